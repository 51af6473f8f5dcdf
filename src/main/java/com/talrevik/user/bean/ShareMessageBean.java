/*
 * Read-only share content: the title, description and image go with contentUrl. With no setters,
 * missing fields stay null, and id stays 0.
 */
package com.talrevik.user.bean;

/**
 * The link that the share event posts.
 */
public class ShareMessageBean {
    private int id;
    private String title;
    private String description;
    private String contentUrl;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
