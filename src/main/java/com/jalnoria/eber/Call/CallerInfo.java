package com.jalnoria.eber.Call;

import c.d.d.x.c_2;

import java.io.Serializable;

/**
 * Passed to CallActivity as a Serializable extra keyed by this class's name. Its userId is what an
 * outgoing call connects to.
 */
public class CallerInfo implements Serializable {
    @c_2("userId")
    private String userId;
    @c_2("userFirstName")
    private String firstName;
    @c_2("userLastName")
    private String lastName;
    @c_2("userPictureUrl")
    private String pictureUrl;

    public CallerInfo(String userId, String firstName, String lastName, String pictureUrl) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUrl = pictureUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getUserId() {
        return userId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
