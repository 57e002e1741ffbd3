/*
 * Maps the JSON purchase_cost and purchase_note to strings, and is Java-serializable so instances
 * can be passed between components.
 */
package com.jalnoria.eber.models.datamodels

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BuyData(@SerializedName("purchase_cost")
                   val purchaseCost: String,
                   @SerializedName("purchase_note")
                   val purchaseNote: String) : Serializable
