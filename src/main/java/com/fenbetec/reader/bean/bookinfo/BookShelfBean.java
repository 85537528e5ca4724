/*
 * Holds a single integer flag, is_exsit, behind a getter and setter; it reads 0 until it is set.
 */
package com.fenbetec.reader.bean.bookinfo;

import com.fenbetec.reader.bean.base.Base;

/**
 * Whether a book is on the user's shelf on the server.
 */
public class BookShelfBean extends Base {
    private int is_exsit;

    public int getIs_exsit() {
        return is_exsit;
    }

    public void setIs_exsit(int is_exsit) {
        this.is_exsit = is_exsit;
    }
}
