package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a trip's chat, from get_trip_messages and send_trip_message: its text and who
 * wrote it, the rider ("user") or the driver ("provider").
 */
public class ChatMessage {

    @SerializedName("sender")
    @Expose
    private String sender;

    @SerializedName("message")
    @Expose
    private String message;

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }
}
