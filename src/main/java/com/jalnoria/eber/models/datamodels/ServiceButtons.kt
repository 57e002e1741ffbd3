/*
 * Wraps the JSON fields array so Gson parses it into ServiceButton entries.
 */
package com.jalnoria.eber.models.datamodels

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class ServiceButtons(@SerializedName("fields")
                          val fields: ArrayList<ServiceButton>)
