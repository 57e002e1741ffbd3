// Stand-in for the app's backend (see BackendServer): cities and their vehicle types and fares,
// the drivers (a plain stand-in: a few per type, parked near each city centre, moved only by
// advance), trips from request to invoice, rating and history, cancellations and their limits, and
// each trip's chat (the rider's messages and the driver's answers, written through answer).
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class Rides {
    /** Cities: country code, name, centre, time zone, price factor. */
    private static final Object[][] CITIES = {
            {"JO", "Amman", 31.9539, 35.9106, "Asia/Amman", 1.0},
            {"SA", "Riyadh", 24.7136, 46.6753, "Asia/Riyadh", 5.0},
            {"EG", "Cairo", 30.0444, 31.2357, "Africa/Cairo", 10.0}};
    /** Vehicle types of each city: name, kind, base price, per km, per minute (times the city's factor), default. */
    private static final Object[][] TYPES = {
            {"Economy", "taxi", 1.0, 0.4, 0.1, true}, {"Comfort", "taxi", 1.5, 0.6, 0.15, false},
            {"Delivery", "delivery", 1.2, 0.5, 0.05, false}, {"Buy", "buy", 2.0, 0.5, 0.05, false}};
    private static final String[] LANGUAGES = {"English", "Arabic", "French"};
    private static final String[] FIRST_NAMES = {"Omar", "Lina", "Sami", "Rana", "Karim", "Maya", "Tariq", "Nour"};
    private static final String[] LAST_NAMES = {"Haddad", "Khalil", "Nasser", "Saleh"};
    private static final String[] CARS = {"Toyota Corolla", "Hyundai Elantra", "Kia Cerato", "Nissan Sunny"};
    private static final double CITY_RADIUS_KM = 50;
    private static final double NEARBY_KM = 10;
    private static final int CANCEL_LIMIT = 3;
    private static final long DAY = 86_400_000;

    private final BackendServer server;
    private final Accounts accounts;
    final List<JsonObject> cities = new ArrayList<>();
    private final Map<String, JsonObject> types = new LinkedHashMap<>();
    private final Map<String, JsonObject> providers = new LinkedHashMap<>();
    private final List<JsonObject> languages = new ArrayList<>();
    private final Map<String, JsonObject> trips = new LinkedHashMap<>();
    private final Map<String, List<Long>> cancellations = new HashMap<>();
    private final Map<String, JsonArray> messages = new HashMap<>();
    final Map<String, Double> promoCodes = new HashMap<>();
    private final Set<String> promoUses = new HashSet<>();

    Rides(BackendServer server, Map<String, Function<Req, JsonObject>> routes) {
        this.server = server;
        this.accounts = server.accounts;
        for (String name : LANGUAGES) {
            languages.add(obj("_id", newId(), "name", name));
        }
        int k = 0;
        for (Object[] c : CITIES) {
            JsonObject country = accounts.countries.stream().filter(each -> str(each, "countrycode").equals(c[0])).findFirst().get();
            JsonObject city = obj("_id", newId(), "cityname", c[1], "countryname", country.get("countryname"),
                    "countrycode", c[0], "currency", country.get("currencysign"), "city_lat_long", point((double) c[2], (double) c[3]),
                    "timezone", c[4], "unit", 1, "is_payment_mode_card", 0, "is_payment_mode_cash", 1,
                    "is_promo_apply_for_card", 1, "is_promo_apply_for_cash", 1, "is_ask_user_for_fixed_fare", false,
                    "waiting_minutes_after_arrived", 3, "waiting_count_after_arrived", 2, "is_tip", false,
                    "price_for_waiting_time", round2(0.05 * (double) c[5]));
            cities.add(city);
            for (Object[] t : TYPES) {
                double factor = (double) c[5];
                JsonObject type = obj("_id", newId(), "city_id", city.get("_id"), "surge_hours", List.of(),
                        "base_price", round2((double) t[2] * factor), "base_price_distance", 1.0,
                        "price_per_unit_distance", round2((double) t[3] * factor), "price_for_total_time", round2((double) t[4] * factor),
                        "max_space", "taxi".equals(t[1]) ? 4 : 1, "tax", 0.0, "cancellation_fee", round2((double) t[2] * factor),
                        "type_details", obj("typename", t[0], "kind_type", t[1], "type_image_url", "type_images/" + t[0] + ".png",
                                "map_pin_image_url", "map_pins/" + t[0] + ".png", "description", t[0] + " in " + c[1],
                                "is_default_selected", t[5]));
                types.put(str(type, "_id"), type);
                for (int n = 0; n < 2; n++, k++) {
                    double r = 0.006 + 0.002 * (k % 8);
                    String id = newId();
                    providers.put(id, obj("_id", id, "first_name", FIRST_NAMES[k % 8], "last_name", LAST_NAMES[k % 4],
                            "gender", k % 2 == 0 ? "male" : "female", "country_phone_code", country.get("countryphonecode"),
                            "phone", String.format("79%07d", k), "picture", "provider_profiles/" + id + ".jpg",
                            "car_model", CARS[k % 4], "car_number", String.format("%02d-%05d", 10 + k % 40, 1000 + k),
                            "rate", 5.0, "rate_count", 0, "bearing", (k * 40) % 360,
                            "provider_location", point((double) c[2] + r * Math.cos(k), (double) c[3] + r * Math.sin(k)),
                            "service_type_id", id(type), "trip_id", "",
                            "languages", k % 3 == 0 ? List.of(id(languages.get(0))) : List.of(id(languages.get(k % 3 - 1)), id(languages.get(k % 3))),
                            "accessibility", k % 4 == 0 ? List.of("handicap", "baby_seat", "hotspot") : List.of()));
                }
            }
        }
        routes.put("getlanguages", r -> obj("success", true, "languages", languages));
        routes.put("typelist_selectedcountrycity", this::typeList);
        routes.put("getfareestimate", this::fareEstimate);
        routes.put("getnearbyprovider", this::nearbyProviders);
        routes.put("get_provider_info", r -> obj("success", true, "provider", provider(r.s("provider_id"))));
        routes.put("createtrip", this::createTrip);
        routes.put("usergettripstatus", this::tripStatus);
        routes.put("canceltrip", this::cancelTrip);
        routes.put("get_cancellation_limits", r -> {
            JsonObject reply = ok("");
            reply.addProperty("limit", CANCEL_LIMIT);
            JsonObject t = trips.get(r.s("tripId"));
            reply.addProperty("count", t == null ? 0 : recentCancellations(str(t, "user_id")).size());
            return reply;
        });
        routes.put("check_unblock", this::checkUnblock);
        routes.put("user_update_timeout_counter", r -> {
            JsonObject t = trips.get(r.s("trip_id"));
            if (t == null || num(t, "is_provider_status") != 4) {
                throw new Fail(409, "no waiting trip");
            }
            t.addProperty("waiting_count_after_arrived", (int) num(t, "waiting_count_after_arrived") + 1);
            return ok("waiting time extended");
        });
        routes.put("usersetdestination", this::setDestination);
        routes.put("apply_promo_code", this::applyPromo);
        routes.put("getgooglemappath", this::tripPath);
        routes.put("getuserinvoice", r -> {
            JsonObject t = trip(r);
            if (num(t, "is_trip_end") != 1) {
                throw new Fail(409, "the trip has not ended");
            }
            JsonObject reply = obj("success", true, "trip", t, "trip_service", tripService(t));
            if (!str(t, "purchase_cost").isEmpty()) {
                reply.add("buy_data", obj("purchase_cost", t.get("purchase_cost"), "purchase_note", t.get("purchase_note")));
            }
            return reply;
        });
        routes.put("user_submit_invoice", r -> {
            trip(r).addProperty("is_user_invoice_show", 1);
            return ok("");
        });
        routes.put("usergiverating", this::rate);
        routes.put("pay_payment", this::pay);
        routes.put("usertripdetail", r -> {
            JsonObject t = trip(r);
            return obj("success", true, "trip", t, "provider", providers.get(str(t, "provider_id")), "trip_service", tripService(t));
        });
        routes.put("userhistory", r -> obj("success", true, "trips", tripsOf(accounts.user(r), false)));
        routes.put("getfuturetrip", r -> obj("success", true, "trips", tripsOf(accounts.user(r), true)));
        routes.put("_driver/advance", r -> {
            int status = advance(r.s("trip_id"));
            return obj("success", status >= 0, "is_provider_status", status);
        });
        routes.put("get_trip_messages", r -> obj("success", true, "data", messages(trip(r))));
        routes.put("send_trip_message", r -> {
            JsonObject t = trip(r);
            messages(t).add(obj("sender", "user", "message", r.required("message")));
            return obj("success", true, "data", messages(t));
        });
        routes.put("_driver/message", r -> obj("success", answer(r.s("trip_id"), r.required("message"))));
    }

    private static String id(JsonObject o) {
        return str(o, "_id");
    }

    private JsonObject provider(String id) {
        JsonObject p = providers.get(id);
        if (p == null) {
            throw new Fail(413, "no such driver");
        }
        return p;
    }

    private JsonObject type(String id) {
        JsonObject t = types.get(id);
        if (t == null) {
            throw new Fail(412, "no such service type");
        }
        return t;
    }

    private JsonObject city(JsonObject type) {
        return cities.stream().filter(c -> id(c).equals(str(type, "city_id"))).findFirst().get();
    }

    /** The city whose centre is nearest to the point, if within its radius. */
    JsonObject nearestCity(double lat, double lng, double radiusKm) {
        return cities.stream().filter(c -> distance(c.getAsJsonArray("city_lat_long"), lat, lng) <= radiusKm * 1000)
                .min(Comparator.comparingDouble(c -> distance(c.getAsJsonArray("city_lat_long"), lat, lng))).orElse(null);
    }

    private JsonObject typeList(Req r) {
        accounts.user(r);
        JsonObject city = nearestCity(r.d("latitude"), r.d("longitude"), CITY_RADIUS_KM);
        if (city == null) {
            throw new Fail(412, "there is no service in this area");
        }
        return obj("success", true, "city_detail", city, "payment_gateway", List.of(), "currency", city.get("currency"),
                "server_time", now(), "city_types", types.values().stream().filter(t -> str(t, "city_id").equals(id(city))).toList());
    }

    /** Base price covers base_price_distance; then per unit of distance and per minute; then tax. */
    private static double fare(JsonObject type, double km, double minutes) {
        double fare = num(type, "base_price") + Math.max(0, km - num(type, "base_price_distance")) * num(type, "price_per_unit_distance")
                + minutes * num(type, "price_for_total_time");
        return round2(fare * (1 + num(type, "tax") / 100));
    }

    /** distance comes in metres and time in seconds, as the distance matrix gives them. */
    private JsonObject fareEstimate(Req r) {
        accounts.user(r);
        JsonObject type = type(r.s("service_type_id"));
        double km = r.d("distance") / 1000;
        double minutes = r.d("time") / 60;
        double fare = fare(type, km, minutes);
        JsonObject reply = ok("");
        for (Object[] kv : new Object[][]{{"estimated_fare", fare}, {"distance", round2(km)}, {"time", round2(minutes)},
                {"trip_type", 0},
                {"is_delivery", "delivery".equals(str(type.getAsJsonObject("type_details"), "kind_type"))},
                {"min_fare", num(type, "base_price")}, {"min_rate", round2(fare * 0.1)}, {"max_rate", round2(fare * 0.1)}}) {
            reply.add((String) kv[0], GSON.toJsonTree(kv[1]));
        }
        return reply;
    }

    /** Free drivers of the type within reach of the point who meet the rider's filters, nearest first. */
    private List<JsonObject> freeProviders(JsonObject request, double lat, double lng) {
        List<String> genders = strings(request, "received_trip_from_gender");
        List<String> accessibility = strings(request, "accessibility");
        List<String> spoken = strings(request, "provider_language");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : providers.values()) {
            List<String> has = new ArrayList<>();
            p.getAsJsonArray("accessibility").forEach(a -> has.add(a.getAsString()));
            List<String> speaks = new ArrayList<>();
            p.getAsJsonArray("languages").forEach(a -> speaks.add(a.getAsString()));
            if (str(p, "service_type_id").equals(str(request, "service_type_id")) && str(p, "trip_id").isEmpty()
                    && distance(p.getAsJsonArray("provider_location"), lat, lng) <= NEARBY_KM * 1000 && (genders.isEmpty() || genders.contains(str(p, "gender")))
                    && has.containsAll(accessibility) && (spoken.isEmpty() || speaks.stream().anyMatch(spoken::contains))) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> distance(p.getAsJsonArray("provider_location"), lat, lng)));
        return found;
    }

    private static double distance(JsonArray at, double lat, double lng) {
        return Maps.meters(at.get(0).getAsDouble(), at.get(1).getAsDouble(), lat, lng);
    }

    private JsonObject nearbyProviders(Req r) {
        accounts.user(r);
        List<JsonObject> found = freeProviders(r.p, r.d("latitude"), r.d("longitude"));
        if (found.isEmpty()) {
            throw new Fail(899, "no driver is available right now");
        }
        return obj("success", true, "providers", found);
    }

    // Trips

    private JsonObject trip(Req r) {
        JsonObject u = accounts.user(r);
        JsonObject t = trips.get(r.s("trip_id"));
        if (t == null || !str(t, "user_id").equals(id(u))) {
            throw new Fail(409, "the trip was not found");
        }
        return t;
    }

    /** The user's trip that is not cancelled, not waiting for its scheduled time and not yet rated. */
    private JsonObject currentTrip(String userId) {
        JsonObject current = null;
        for (JsonObject t : trips.values()) {
            if (str(t, "user_id").equals(userId) && num(t, "is_trip_cancelled") == 0
                    && !t.get("is_schedule_trip").getAsBoolean() && num(t, "is_provider_rated") == 0) {
                current = t;
            }
        }
        return current;
    }

    private List<JsonObject> tripsOf(JsonObject u, boolean scheduled) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : trips.values()) {
            boolean waiting = t.get("is_schedule_trip").getAsBoolean() && num(t, "is_trip_cancelled") == 0;
            boolean done = num(t, "is_trip_end") == 1 || num(t, "is_trip_cancelled") == 1;
            if (str(t, "user_id").equals(id(u)) && (scheduled ? waiting : done && !waiting)) {
                list.add(0, t);
            }
        }
        return list;
    }

    private JsonObject createTrip(Req r) {
        JsonObject u = accounts.user(r);
        if (currentTrip(id(u)) != null) {
            throw new Fail(464, "an earlier trip is not finished");
        }
        JsonObject type = type(r.s("service_type_id"));
        JsonObject city = city(type);
        boolean scheduled = r.d("start_time") > 0;
        boolean hasDestination = !r.s("d_latitude").isEmpty();
        String id = newId();
        int number = nextNumber();
        JsonObject t = obj("_id", id, "unique_id", number, "invoice_number", String.format("INV%06d", number),
                "user_id", id(u), "user_create_time", now(), "service_type_id", id(type), "city_id", id(city),
                "source_address", r.s("source_address"), "source_location", point(r.d("latitude"), r.d("longitude")),
                "destination_address", r.s("destination_address"),
                "destination_location", hasDestination ? point(r.d("d_latitude"), r.d("d_longitude")) : new JsonArray(),
                "accessibility", strings(r.p, "accessibility"), "currency", city.get("currency"), "unit", city.get("unit"),
                "payment_mode", r.i("payment_mode"), "is_fixed_fare", r.b("is_fixed_fare"), "fixed_price", r.d("fixed_price"),
                "surge_multiplier", r.d("surge_multiplier"), "is_surge_hours", r.i("is_surge_hours"), "timezone", r.s("timezone"),
                "purchase_cost", r.s("purchase_cost"), "purchase_note", r.s("purchase_note"),
                "is_schedule_trip", scheduled, "server_start_time_for_schedule", scheduled ? iso(System.currentTimeMillis() + (long) r.d("start_time")) : "",
                "is_provider_accepted", 0, "is_provider_status", 0, "is_provider_rated", 0, "is_trip_end", 0, "is_trip_cancelled", 0,
                "is_tip", city.get("is_tip"), "trip_type", 0, "trip_type_amount", 0, "waiting_count_after_arrived", 0, "promo_code", "",
                "provider_id", "", "current_provider", "", "provider_location", new JsonArray(), "bearing", 0,
                "start_trip_to_end_trip_locations", new JsonArray(), "provider_arrived_time", "", "provider_trip_start_time", "");
        for (String key : new String[]{"total", "total_after_surge_fees", "total_after_wallet_payment", "promo_payment",
                "referral_payment", "wallet_payment", "bonus_amount", "tip_amount", "total_time", "total_distance"}) {
            t.addProperty(key, 0.0);
        }
        // The rider's choice of driver travels with the trip, to choose its driver now or at its time.
        JsonObject filters = new JsonObject();
        for (String key : new String[]{"service_type_id", "latitude", "longitude", "accessibility", "received_trip_from_gender", "provider_language"}) {
            if (r.p.has(key)) {
                filters.add(key, r.p.get(key));
            }
        }
        t.add("filters", filters);
        if (!scheduled) {
            List<JsonObject> free = freeProviders(filters, r.d("latitude"), r.d("longitude"));
            if (free.isEmpty()) {
                throw new Fail(899, "no driver is available right now");
            }
            assign(t, free.get(0));
        }
        trips.put(id, t);
        JsonObject reply = ok(scheduled ? "trip scheduled" : "trip created");
        reply.addProperty("trip_id", id);
        JsonObject p = providers.get(str(t, "provider_id"));
        if (p != null) {
            reply.add("provider_id", p.get("_id"));
            for (String key : new String[]{"first_name", "last_name", "picture", "phone", "car_model", "car_number"}) {
                reply.add(key, p.get(key));
            }
        }
        return reply;
    }

    private void assign(JsonObject t, JsonObject p) {
        p.addProperty("trip_id", id(t));
        t.add("provider_id", p.get("_id"));
        t.add("current_provider", p.get("_id"));
        t.add("provider_first_name", p.get("first_name"));
        t.add("provider_last_name", p.get("last_name"));
        t.add("provider_location", p.get("provider_location"));
        t.add("bearing", p.get("bearing"));
    }

    private JsonObject tripStatus(Req r) {
        JsonObject t = currentTrip(id(accounts.user(r)));
        if (t == null) {
            throw new Fail(409, "no trip in progress");
        }
        JsonObject type = types.get(str(t, "service_type_id"));
        JsonObject city = city(type);
        int status = (int) num(t, "is_provider_status");
        double fee = status == 4 ? num(type, "cancellation_fee") : 0;
        double waited = status != 4 ? 0 : Math.max(0, (System.currentTimeMillis() - millis(str(t, "provider_arrived_time"))) / 60000.0
                - num(city, "waiting_minutes_after_arrived") * (num(t, "waiting_count_after_arrived") + 1));
        return obj("success", true, "trip", t, "city_detail", city, "payment_gateway", List.of(), "cancellation_fee", fee,
                "cancellation_fee_provider", fee, "is_promo_used", str(t, "promo_code").isEmpty() ? 0 : 1,
                "map_pin_image_url", type.getAsJsonObject("type_details").get("map_pin_image_url"),
                "price_for_waiting_time", city.get("price_for_waiting_time"), "total_wait_time", round2(waited),
                "waiting_time_start_after_minute", city.get("waiting_minutes_after_arrived"));
    }

    /** Free until the driver arrives; while the driver waits at the pickup, the type's cancellation fee from the wallet. */
    private JsonObject cancelTrip(Req r) {
        JsonObject t = trip(r);
        JsonObject u = accounts.user(r);
        if (num(t, "is_trip_cancelled") == 1 || num(t, "is_provider_status") >= 6) {
            throw new Fail(410, "the trip can no longer be cancelled");
        }
        double fee = num(t, "is_provider_status") == 4 ? num(types.get(str(t, "service_type_id")), "cancellation_fee") : 0;
        if (fee > 0) {
            accounts.addWallet(u, -fee, 4, "Cancellation fee, trip " + str(t, "unique_id"));
        }
        t.addProperty("is_trip_cancelled", 1);
        t.addProperty("cancel_reason", r.s("cancel_reason"));
        t.addProperty("total", fee);
        JsonObject p = providers.get(str(t, "provider_id"));
        if (p != null) {
            p.addProperty("trip_id", "");
        }
        cancellations.computeIfAbsent(id(u), k -> new ArrayList<>()).add(System.currentTimeMillis());
        return ok(fee > 0 ? "trip cancelled, fee " + fee : "trip cancelled");
    }

    private List<Long> recentCancellations(String userId) {
        List<Long> times = cancellations.computeIfAbsent(userId, k -> new ArrayList<>());
        times.removeIf(time -> time < System.currentTimeMillis() - DAY);
        return times;
    }

    /** Blocked for a day after the limit of cancellations: until the oldest counted one is a day old. */
    boolean blocked(String userId) {
        return recentCancellations(userId).size() >= CANCEL_LIMIT;
    }

    private JsonObject checkUnblock(Req r) {
        List<Long> times = recentCancellations(r.s("id"));
        boolean blocked = blocked(r.s("id"));
        JsonObject reply = ok("");
        reply.addProperty("blocking_reason", blocked ? "cancellation_limit" : "");
        reply.addProperty("time_to_unblock", blocked ? (times.get(0) + DAY - System.currentTimeMillis()) / 1000 : 0);
        return reply;
    }

    private JsonObject setDestination(Req r) {
        JsonObject t = trip(r);
        if (num(t, "is_trip_end") == 1 || num(t, "is_trip_cancelled") == 1) {
            throw new Fail(409, "the trip has ended");
        }
        t.add("destination_location", point(r.d("d_latitude"), r.d("d_longitude")));
        t.addProperty("destination_address", r.s("destination_address"));
        return ok("destination changed");
    }

    /** A promo code is used once per rider, on a trip that has none yet. */
    private JsonObject applyPromo(Req r) {
        JsonObject t = trip(r);
        String code = r.s("promocode");
        Double amount = promoCodes.get(code);
        if (amount == null || !str(t, "promo_code").isEmpty() || num(t, "is_trip_end") == 1 || !promoUses.add(str(t, "user_id") + " " + code)) {
            throw new Fail(407, "the promo code is not valid");
        }
        t.addProperty("promo_code", code);
        t.addProperty("promo_amount", amount);
        return ok("promo code applied");
    }

    private JsonObject tripPath(Req r) {
        JsonObject t = trip(r);
        JsonArray to = t.getAsJsonArray("destination_location");
        JsonArray from = t.getAsJsonArray("source_location");
        String route = to.size() < 2 ? "" : GSON.toJson(server.maps.directions(from.get(0).getAsDouble(), from.get(1).getAsDouble(),
                to.get(0).getAsDouble(), to.get(1).getAsDouble()));
        return obj("success", true, "triplocation", obj("google_pick_up_location_to_destination_location", route,
                "start_trip_to_end_trip_locations", t.get("start_trip_to_end_trip_locations")));
    }

    private JsonObject tripService(JsonObject t) {
        JsonObject type = types.get(str(t, "service_type_id"));
        return obj("service_type_name", type.getAsJsonObject("type_details").get("typename"), "type_details", type.get("type_details"));
    }

    private JsonObject rate(Req r) {
        JsonObject t = trip(r);
        if (num(t, "is_trip_end") != 1 || num(t, "is_provider_rated") == 1) {
            throw new Fail(409, "the trip cannot be rated");
        }
        JsonObject p = providers.get(str(t, "provider_id"));
        double count = num(p, "rate_count");
        p.addProperty("rate", round2((num(p, "rate") * count + r.d("rating")) / (count + 1)));
        p.addProperty("rate_count", count + 1);
        t.addProperty("is_provider_rated", 1);
        t.addProperty("review", r.s("review"));
        return ok("thank you");
    }

    /** Pays the ended trip's tip, if any, and settles it. */
    private JsonObject pay(Req r) {
        JsonObject t = trip(r);
        if (num(t, "is_provider_status") != 9) {
            throw new Fail(409, "the trip has not ended");
        }
        double tip = Math.max(0, r.d("tip_amount"));
        t.addProperty("tip_amount", num(t, "tip_amount") + tip);
        t.addProperty("total", round2(num(t, "total") + tip));
        t.addProperty("total_after_wallet_payment", round2(num(t, "total_after_wallet_payment") + tip));
        t.addProperty("is_trip_end", 1);
        return ok("paid");
    }

    /** The trip's chat: the rider's ("user") and the driver's ("provider") messages in the order written. */
    private JsonArray messages(JsonObject t) {
        return messages.computeIfAbsent(id(t), k -> new JsonArray());
    }

    // The driver's side

    /** The trip's driver writes in its chat; false when the trip is unknown or has no driver. */
    boolean answer(String tripId, String text) {
        JsonObject t = trips.get(tripId);
        if (t == null || str(t, "provider_id").isEmpty()) {
            return false;
        }
        messages(t).add(obj("sender", "provider", "message", text));
        return true;
    }

    int advance(String tripId) {
        JsonObject t = trips.get(tripId);
        if (t == null || num(t, "is_trip_cancelled") == 1 || num(t, "is_provider_status") == 9) {
            return -1;
        }
        JsonObject u = accounts.users.get(str(t, "user_id"));
        if (t.get("is_schedule_trip").getAsBoolean()) {
            JsonObject filters = t.getAsJsonObject("filters");
            List<JsonObject> free = freeProviders(filters, num(filters, "latitude"), num(filters, "longitude"));
            if (free.isEmpty() || currentTrip(id(u)) != null) {
                return -1;
            }
            assign(t, free.get(0));
            t.addProperty("is_schedule_trip", false);
            return 0;
        }
        JsonObject p = providers.get(str(t, "provider_id"));
        int status = (int) num(t, "is_provider_status");
        if (status == 0) {
            status = 2;
            t.addProperty("is_provider_accepted", 1);
            accounts.notify(id(u), "Your driver is coming", str(p, "first_name") + " accepted your trip in a " + str(p, "car_model") + ".", null, false);
        } else if (status == 2) {
            status = 4;
            p.add("provider_location", t.get("source_location"));
            t.addProperty("provider_arrived_time", now());
        } else if (status == 4) {
            status = 6;
            t.addProperty("provider_trip_start_time", now());
            t.getAsJsonArray("start_trip_to_end_trip_locations").add(t.get("source_location"));
        } else {
            status = 9;
            complete(t, p, u);
        }
        t.addProperty("is_provider_status", status);
        t.add("provider_location", p.get("provider_location"));
        return status;
    }

    /**
     * The drive goes from pickup to destination (or ends where it began) at the maps' set speed.
     * The fare is paid by promo, then bonus, then the wallet when the rider uses it; the rest is due.
     */
    private void complete(JsonObject t, JsonObject p, JsonObject u) {
        JsonArray from = t.getAsJsonArray("source_location");
        JsonArray to = t.getAsJsonArray("destination_location").size() == 2 ? t.getAsJsonArray("destination_location") : from;
        double km = Maps.meters(from.get(0).getAsDouble(), from.get(1).getAsDouble(), to.get(0).getAsDouble(), to.get(1).getAsDouble()) / 1000;
        double minutes = km / Maps.SPEED_KMH * 60;
        JsonObject type = types.get(str(t, "service_type_id"));
        double total = t.get("is_fixed_fare").getAsBoolean() ? num(t, "fixed_price") : fare(type, km, minutes);
        if (num(t, "is_surge_hours") == 1 && num(t, "surge_multiplier") > 0 && !t.get("is_fixed_fare").getAsBoolean()) {
            total = round2(total * num(t, "surge_multiplier"));
        }
        double due = total;
        double promo = Math.min(num(t, "promo_amount"), due);
        due -= promo;
        double bonus = Math.min(accounts.bonus(u), due);
        u.addProperty("bonus_wallet", round2(num(u, "bonus_wallet") - bonus));
        due -= bonus;
        double wallet = num(u, "is_use_wallet") == 1 ? Math.min(Math.max(0, num(u, "wallet")), due) : 0;
        if (wallet > 0) {
            accounts.addWallet(u, -wallet, 4, "Trip " + str(t, "unique_id"));
        }
        due -= wallet;
        for (Object[] kv : new Object[][]{{"total_distance", km}, {"total_time", minutes}, {"total", total},
                {"total_after_surge_fees", total}, {"promo_payment", promo}, {"bonus_amount", bonus},
                {"wallet_payment", wallet}, {"total_after_wallet_payment", due}}) {
            t.addProperty((String) kv[0], round2((double) kv[1]));
        }
        // Where tips are on, the trip ends when the rider pays the tip (pay_payment).
        t.addProperty("is_trip_end", t.get("is_tip").getAsBoolean() ? 0 : 1);
        t.getAsJsonArray("start_trip_to_end_trip_locations").add(to);
        p.add("provider_location", to);
        p.addProperty("trip_id", "");
        u.addProperty("completed_request", (int) num(u, "completed_request") + 1);
        accounts.notify(id(u), "Trip completed", "Trip " + str(t, "unique_id") + ": " + round2(total) + " " + str(t, "currency") + ".", null, false);
    }
}
