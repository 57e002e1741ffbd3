/*
 * Requests a route between two points from the directions endpoint and hands it back as a drawable
 * polyline. drawRoute builds the origin, destination and key query and sends it with a Retrofit
 * instance created on the maps base URL. It then passes a valid reply's text to DirectionsTask.
 * That task parses the JSON off the main thread with DirectionsParser, turns the points into
 * PolylineOptions and calls RouteCallback.onRouteReady on the main thread. Missing inputs or a
 * failed request mean the callback is never called, while a parse failure still calls it with
 * null.
 */
package com.jalnoria.eber.route;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.parser.DirectionsParser;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.queencar.users.R;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RouteDrawer {
    private PreferenceHelper sessionManager;
    private Activity activity;
    private RouteCallback callback;
    private DirectionsParser directionsParser;

    public RouteDrawer(Activity activity, RouteCallback callback) {
        this.callback = callback;
        this.activity = activity;
        this.sessionManager = PreferenceHelper.getInstance(activity);
    }

    public void drawRoute(LatLng pickupLatLng, LatLng destinationLatLng, boolean isDirectionFound) {
        // All three conditions must hold: pickup and destination are non-null and isDirectionFound
        // is true. Otherwise the method does nothing.
        if (pickupLatLng != null && isDirectionFound & destinationLatLng != null) {
            try {
                // A failure while clearing the cache is only printed, so the route request still
                // goes out.
                sessionManager.clearCache();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each point is written as "lat,lng": for example, a pickup at 12.5, 77.25 gives the
            // origin "12.5,77.25".
            String origin = pickupLatLng.latitude + "," + pickupLatLng.longitude;
            String dest = destinationLatLng.latitude + "," + destinationLatLng.longitude;

            HashMap<String, String> params = new HashMap<>();
            params.put("origin", origin);
            params.put("destination", dest);
            params.put("key", sessionManager.getGoogleKey());

            // A new, uncached Retrofit is built on every call on the maps base URL, not the shared
            // ApiClient.getRetrofit instance that uses the app's base URL.
            ApiService apiService = new ApiClient().createRetrofit(PreferenceHelper.getMapsBaseUrl()).create(ApiService.class);
            apiService.getDirections(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // An unsuccessful response, or a network failure in onFailure, ends silently with no
                    // callback.
                    if (ResponseValidator.getInstance().isValidResponse(response)) {
                        try {
                            // The body text is read here, and only the parsing is moved to the
                            // background task.
                            new DirectionsTask().execute(response.body().string());
                        } catch (Exception e) {
                            Logger.e(RouteDrawer.class.getSimpleName(), e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.w(RouteDrawer.class.getSimpleName(), t);
                }
            });
        }
    }

    public class DirectionsTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... strings) {
            // Stays null when the JSON or the parsing fails, and onPostExecute treats null as zero
            // routes.
            List<List<HashMap<String, String>>> routes = null;
            String jsonDirection;
            JSONObject jObject;
            try {
                jsonDirection = strings[0];
                jObject = new JSONObject(jsonDirection);
                directionsParser = new DirectionsParser();
                routes = directionsParser.parseRoutes(jObject);
            } catch (Exception e) {
                Logger.e("PathDrawOnMap", e);
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            super.onPostExecute(result);
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;
            int routeSize = 0;
            if (result != null) {
                routeSize = result.size();
            }
            // Each route gets a fresh PolylineOptions, so only the last route reaches the
            // callback: two routes give the second one's polyline. With zero routes, lineOptions
            // stays null and null is passed on.
            for (int i = 0; i < routeSize; i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                int pathSize = path.size();
                for (int j = 0; j < pathSize; j++) {
                    HashMap<String, String> point = path.get(j);
                    // Each point map must hold parsable "lat" and "lng" strings, because a missing
                    // key makes parseDouble throw here on the main thread.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                Logger.i("PATH_POINTS", "" + points.toString());
                lineOptions.addAll(points);
                lineOptions.width(15);
                lineOptions.color(ResourcesCompat.getColor(activity.getResources(),R.color.color_text_contrast,null));
            }
            // The second argument is always an empty list here.
            callback.onRouteReady(lineOptions, new ArrayList<>());
        }
    }

    public interface RouteCallback {
        /**
         * lineOptions is null when no route was parsed.
         */
        void onRouteReady(PolylineOptions lineOptions, List<LatLng> cachePoints);
    }
}
