/*
 * Holds a cover and a name with plain getters and setters; unlike the answer beans, it has no
 * result or msg and does not extend Base.
 */
package com.fenbetec.reader.bean;

/**
 * One entry of the article editor's list.
 */
public class ChoiceListBean {
    private String cover;
    private String name;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
