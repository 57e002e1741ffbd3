/*
 * Wraps the JSON fields array so Gson parses it into a list of TextViewField entries.
 */
package com.jalnoria.eber.models.datamodels

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class TextViewFields(@SerializedName("fields")
                          val fields: ArrayList<TextViewField>)
