/*
 * Models one feature of a place search reply as Gson reads it: identifiers and names as strings, a
 * relevance number, place types, coordinates as raw number lists, a Properties and a Geometry
 * object, and a list of Context entries. Each getter returns the stored field as is, and each
 * setter replaces it with no checks. A list returned by a getter is the feature's own list, so
 * changing it changes the feature. Fields whose keys are absent stay null, lists included.
 */
package com.jalnoria.eber.customAutoComplete.box;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Feature {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * placeType, bbox, center and context start as null rather than empty lists, so code reading
     * them must handle null when the JSON omits the key.
     */
    @Expose
    @SerializedName("place_type")
    private List<String> placeType = null;
    @Expose
    @SerializedName("relevance")
    private Integer relevance;
    /**
     * matching_text and matching_place_name are read as separate keys from text and place_name;
     * neither pair is derived from the other here.
     */
    @Expose
    @SerializedName("matching_text")
    private String matchingText;
    @Expose
    @SerializedName("matching_place_name")
    private String matchingPlaceName;
    @Expose
    @SerializedName("place_name")
    private String placeName;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("properties")
    private Properties properties;
    /**
     * bbox and center keep whatever count and order of numbers the JSON gives, and nothing here
     * checks their length.
     */
    @Expose
    @SerializedName("bbox")
    private List<Double> bbox = null;
    @Expose
    @SerializedName("center")
    private List<Double> center = null;
    @Expose
    @SerializedName("geometry")
    private Geometry geometry;
    @Expose
    @SerializedName("context")
    private List<Context> context = null;

    public List<Double> getBbox() {
        return bbox;
    }

    public List<Double> getCenter() {
        return center;
    }

    public List<Context> getContext() {
        return context;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getId() {
        return id;
    }

    public String getMatchingPlaceName() {
        return matchingPlaceName;
    }

    public String getMatchingText() {
        return matchingText;
    }

    public String getPlaceName() {
        return placeName;
    }

    public List<String> getPlaceType() {
        return placeType;
    }

    public Properties getProperties() {
        return properties;
    }

    public Integer getRelevance() {
        return relevance;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setBbox(List<Double> bbox) {
        this.bbox = bbox;
    }

    public void setCenter(List<Double> center) {
        this.center = center;
    }

    public void setContext(List<Context> context) {
        this.context = context;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMatchingPlaceName(String matchingPlaceName) {
        this.matchingPlaceName = matchingPlaceName;
    }

    public void setMatchingText(String matchingText) {
        this.matchingText = matchingText;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setPlaceType(List<String> placeType) {
        this.placeType = placeType;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void setRelevance(Integer relevance) {
        this.relevance = relevance;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }
}
