/*
 * Gson model of one text-view entry with text and title maps; every parameter has a default, so
 * Kotlin emits a no-argument constructor and keys absent from the JSON keep those defaults.
 */
package com.jalnoria.eber.models.datamodels

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class TextViewField(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("text")
    val text: HashMap<String, String> = HashMap(),
    @SerializedName("title")
    val title: HashMap<String, String> = HashMap(),
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("_id")
    val _id: String = "",
    @SerializedName("key")
    var key: String = "")
