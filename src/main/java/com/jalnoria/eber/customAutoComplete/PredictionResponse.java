/*
 * Holds a parsed prediction reply: the list of Prediction entries and the status string, matched
 * to JSON keys by the serialized names. A key missing from the JSON leaves its field null.
 */
package com.jalnoria.eber.customAutoComplete;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PredictionResponse {

    @Expose
    @SerializedName("predictions")
    private ArrayList<Prediction> predictions = null;
    @Expose
    @SerializedName("status")
    private String status;

    public ArrayList<Prediction> getPredictions() {
        return predictions;
    }

    public String getStatus() {
        return status;
    }

    public void setPredictions(ArrayList<Prediction> predictions) {
        this.predictions = predictions;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
