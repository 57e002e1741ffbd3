package com.jalnoria.eber.parser;

import com.jalnoria.eber.util.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class used to parse the direction response</p>
 */
public class DirectionsParser {

    /**
     * <p>This method is used to decode the poly line points.</p>
     * <p>Poly Line points are encoded with Algorithm.</p>
     * <p>This method does decoding of Poly Line points.</p>
     *
     * @param encodedData encoded Poly Line points
     * @return Decoded points as a <code>List of LatLon</code> points
     */
    private List<LatLng> decodePolyline(String encodedData) {

        List<LatLng> polyline = new ArrayList<LatLng>();
        int index = 0, len = encodedData.length();
        int lat = 0, lng = 0;

        // Each point holds two zig-zag varints: characters are offset by 63, carry 5 bits each,
        // and 0x20 marks a further chunk. Values are deltas summed into lat and lng; for example,
        // "_p~iF" gives 3850000, which is 38.5 degrees.
        while (index < len) {
            int b, shift = 0, result = 0;
            // A truncated string makes charAt throw StringIndexOutOfBoundsException, which
            // parseRoutes does not catch.
            do {
                b = encodedData.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Undoes the zig-zag sign: odd results are negative, so 3 becomes -2 and 4 becomes 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedData.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;


            polyline.add(new LatLng((((double) lat / 1E5)), (((double) lng / 1E5))));
        }

        return polyline;
    }

    /**
     * <p>This method is invoked to parse route details from Google Direction API response</p>
     *
     * @param jObject the Json reponse parsed
     * @return A <code>List</code> of routes, each a list of lat/lng maps
     */
    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes, jLegs, jSteps;

        try {
            jRoutes = jObject.getJSONArray("routes");
            for (int a = 0, alen = jRoutes.length(); a < alen; a++) {
                jLegs = ((JSONObject) jRoutes.get(a)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
                // The steps of all legs go into one path, so each route gives one entry.
                for (int b = 0, blen = jLegs.length(); b < blen; b++) {
                    jSteps = ((JSONObject) jLegs.get(b)).getJSONArray("steps");
                    for (int c = 0, clen = jSteps.length(); c < clen; c++) {
                        String polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(c)).get("polyline")).get("points");
                        List<LatLng> list = decodePolyline(polyline);
                        for (int l = 0, llen = list.size(); l < llen; l++) {
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString(list.get(l).latitude));
                            hm.put("lng", Double.toString(list.get(l).longitude));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            Logger.e("ParserPathJSON", e);
        }
        return routes;
    }
}
