/*
 * Holds one product's id, title, description and price with plain getters and setters; it does not
 * extend Base.
 */
package com.fenbetec.reader.bean;

/**
 * A product offered in the VIP screen.
 */
public class SkuDetailBean {
    private String description;
    /**
     * Kept as text, so it is shown as given and must be parsed before any arithmetic.
     */
    private String price;
    private String productId;
    private String title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
