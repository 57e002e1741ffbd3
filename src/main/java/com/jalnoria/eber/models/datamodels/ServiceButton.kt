/*
 * Gson model of one button entry holding its type, icon, key, the JSON _id, and a string-to-string
 * text map.
 */
package com.jalnoria.eber.models.datamodels

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class ServiceButton(
    @SerializedName("type")
    val type: String,
    @SerializedName("text")
    val text: HashMap<String, String>,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("_id")
    val _id: String,
    @SerializedName("key")
    val key: String)
