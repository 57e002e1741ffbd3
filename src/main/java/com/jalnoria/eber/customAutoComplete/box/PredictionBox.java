/*
 * Models the top level of a place search reply: the query as a list of strings, the list of
 * Feature results, and an attribution string and a type string, all read by Gson under the
 * annotated keys.
 */
package com.jalnoria.eber.customAutoComplete.box;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PredictionBox {

    @Expose
    @SerializedName("query")
    private List<String> query = null;
    /**
     * features is null, not empty, when the reply has no features key.
     */
    @Expose
    @SerializedName("features")
    private List<Feature> features = null;
    @Expose
    @SerializedName("attribution")
    private String attribution;
    @Expose
    @SerializedName("type")
    private String type;

    public String getAttribution() {
        return attribution;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public List<String> getQuery() {
        return query;
    }

    public String getType() {
        return type;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    public void setQuery(List<String> query) {
        this.query = query;
    }

    public void setType(String type) {
        this.type = type;
    }
}
