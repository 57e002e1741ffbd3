package com.jalnoria.eber.models.datamodels;

import c.d.d.x.c_2;

/**
 * Every String getter except for media turns a null field into an empty string, so callers can
 * skip null checks on those.
 */
public class NotificationEntity {

    @c_2("_id")
    private String _id;

    @c_2("createdAt")
    private String createdAt;

    @c_2("title")
    private String title;

    @c_2("media")
    private Media media;

    /**
     * Absent from the payload means false, that is, unread.
     */
    @c_2("userRead")
    private boolean userRead;

    @c_2("subtitle")
    private String subtitle;

    @c_2("content")
    private String content;

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getCreatedAt() {
        return createdAt == null ? "" : createdAt;
    }

    public String getId() {
        return _id == null ? "" : _id;
    }

    /**
     * Unlike the String getters, this can return null when the payload had no media.
     */
    public Media getMedia() {
        return media;
    }

    public String getSubtitle() {
        return subtitle == null ? "" : subtitle;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public boolean isUserRead() {
        return userRead;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserRead(boolean userRead) {
        this.userRead = userRead;
    }
}
