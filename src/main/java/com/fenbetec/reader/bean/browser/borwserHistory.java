/*
 * Plain record of a visited book, with a boxed Long id and text fields for the book id, name,
 * author, uri and date. No field is checked, and every one is null until set.
 */
package com.fenbetec.reader.bean.browser;

/**
 * One visit to a book's detail page (BORWSER_HISTORY).
 */
public class borwserHistory {
    /**
     * The id is a boxed Long, so it can be null, for example before a row has an id assigned.
     * Unboxing it then throws.
     */
    private Long id;
    private String bookId;
    private String bookName;
    private String author;
    private String uri;
    /**
     * date is stored as text. Ordering by it compares strings, not time values.
     */
    private String date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
