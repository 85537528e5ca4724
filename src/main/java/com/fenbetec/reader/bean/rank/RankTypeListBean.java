/*
 * Holds one server answer listing books: result and msg strings and a list of DataBean, each one
 * book with its ids, cover, author, counts, tickets and latest update. DataBean is Serializable
 * while the outer class is not declared so here, which lets a single book be serialized on its
 * own. Every field is a String, numbers and flags included, so callers parse them. Nothing here
 * sorts, filters or checks the list.
 */
package com.fenbetec.reader.bean.rank;

import com.fenbetec.reader.bean.base.Base;
import java.io.Serializable;
import java.util.List;

/**
 * Books of a rank, a category or a search.
 */
public class RankTypeListBean extends Base {
    private String result;
    private String msg;
    /**
     * Stored by reference, and null until set. Callers must handle both null and an empty list.
     */
    private List<DataBean> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Its fields are public as well as having getters and setters, so code can change a book
     * directly without going through a setter. Nothing in the class can tell the two ways apart.
     */
    public static class DataBean implements Serializable {
        public String last_update_time;
        /**
         * Ticket totals per day, week, month and overall are separate strings; nothing derives one
         * from another or keeps them consistent.
         */
        public String day_ticket;
        public String week_ticket;
        public String month_ticket;
        public String all_ticket;
        /**
         * read_num, comment_num, fav_num and down_num are counts as text, for example "1024", and
         * must be parsed before any arithmetic or numeric sort. Sorting the raw strings would put
         * "9" after "1024".
         */
        public String read_num;
        public String comment_num;
        public String fav_num;
        public String down_num;
        public String create_date;
        public String source_id;
        public String intro;
        public String author;
        /**
         * book_main_id and source_id are two separate id fields; this class does not relate them.
         */
        public String book_main_id;
        public String category;
        public String cover;
        public String description;
        /**
         * A code kept as text, holding whatever value was set.
         */
        public String finish_type;
        public String last_update_content;
        public String name;
        public String uri;
        /**
         * A string, not a boolean, so whether a book is on the shelf is read by comparing text,
         * with null when the answer left it out.
         */
        public String is_exsit_book_shelf;

        public String getLast_update_time() {
            return last_update_time;
        }

        public void setLast_update_time(String last_update_time) {
            this.last_update_time = last_update_time;
        }

        public String getDay_ticket() {
            return day_ticket;
        }

        public void setDay_ticket(String day_ticket) {
            this.day_ticket = day_ticket;
        }

        public String getWeek_ticket() {
            return week_ticket;
        }

        public void setWeek_ticket(String week_ticket) {
            this.week_ticket = week_ticket;
        }

        public String getMonth_ticket() {
            return month_ticket;
        }

        public void setMonth_ticket(String month_ticket) {
            this.month_ticket = month_ticket;
        }

        public String getAll_ticket() {
            return all_ticket;
        }

        public void setAll_ticket(String all_ticket) {
            this.all_ticket = all_ticket;
        }

        public String getRead_num() {
            return read_num;
        }

        public void setRead_num(String read_num) {
            this.read_num = read_num;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getFav_num() {
            return fav_num;
        }

        public void setFav_num(String fav_num) {
            this.fav_num = fav_num;
        }

        public String getDown_num() {
            return down_num;
        }

        public void setDown_num(String down_num) {
            this.down_num = down_num;
        }

        public String getCreate_date() {
            return create_date;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getBook_main_id() {
            return book_main_id;
        }

        public void setBook_main_id(String book_main_id) {
            this.book_main_id = book_main_id;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getFinish_type() {
            return finish_type;
        }

        public void setFinish_type(String finish_type) {
            this.finish_type = finish_type;
        }

        public String getLast_update_content() {
            return last_update_content;
        }

        public void setLast_update_content(String last_update_content) {
            this.last_update_content = last_update_content;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String getIs_exsit_book_shelf() {
            return is_exsit_book_shelf;
        }

        public void setIs_exsit_book_shelf(String is_exsit_book_shelf) {
            this.is_exsit_book_shelf = is_exsit_book_shelf;
        }
    }
}
