// Stand-in for the app's backend (see BackendServer): app keys and countries, users and their
// sessions, verification codes, referral codes, documents, saved addresses, emergency contacts,
// wallet and scratch cards, and notifications, all kept in memory.
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

class Accounts {
    /** Public fields of a user, as the user replies send them. */
    private static final String[] USER_KEYS = {"first_name", "last_name", "email", "phone", "country_phone_code",
            "picture", "rate", "completed_request", "gender", "social_ids", "login_by", "referral_code",
            "is_document_uploaded", "is_approved", "is_referral"};
    /** Countries served: code, name, phone code, currency code and sign, bonus to the referrer, bonus to the new user. */
    private static final Object[][] COUNTRIES = {
            {"JO", "Jordan", "+962", "JOD", "JD", 2.0, 1.0},
            {"SA", "Saudi Arabia", "+966", "SAR", "SR", 20.0, 10.0},
            {"EG", "Egypt", "+20", "EGP", "E£", 50.0, 25.0}};
    /** Texts the app shows from get_elements_settings: key, title, text ({{{...}}} filled by the app), then title and text in Arabic. */
    private static final String[][] ELEMENTS = {
            {"free_ride_screen", "Free rides", "Invite friends to {{{app_name}}}: each gets {{{amount}}} off rides.",
                    "رحلات مجانية", "ادعُ أصدقاءك إلى {{{app_name}}}: يحصل كلٌّ منهم على خصم {{{amount}}} على الرحلات."},
            {"referral_message", "", "{{{user_name}}} invites you to {{{app_name}}}. Enter code {{{code}}} and get {{{amount}}}.",
                    "", "يدعوك {{{user_name}}} إلى {{{app_name}}}. أدخل الرمز {{{code}}} واحصل على {{{amount}}}."},
            {"referral_screen", "", "Enter a friend's referral code to get a ride bonus.",
                    "", "أدخل رمز الإحالة من صديقك لتحصل على مكافأة رحلة."},
            {"buy_details", "What to buy", "Write what the driver should buy and what it costs; you pay it with the trip.",
                    "ماذا نشتري", "اكتب ما يشتريه السائق وكم يكلّف؛ تدفع ثمنه مع الرحلة."},
            {"button_taxi", "", "Taxi", "", "تاكسي"}, {"button_delivery", "", "Delivery", "", "توصيل"},
            {"button_buy", "", "Buy", "", "شراء"},
            {"modal_first_time_click_delivery", "Delivery", "The driver picks up your parcel and takes it to the destination.",
                    "توصيل", "يستلم السائق طردك ويوصله إلى الوجهة."},
            {"modal_first_time_click_buy", "Buy", "The driver buys what you ask for and brings it to you.",
                    "شراء", "يشتري السائق ما تطلبه ويحضره إليك."}};
    private static final int SENDS_PER_HOUR = 5;
    private static final long BONUS_DAYS = 30;

    private final BackendServer server;
    final List<JsonObject> countries = new ArrayList<>();
    final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, List<Long>> sends = new HashMap<>();
    private final Map<String, JsonArray> deviceTopics = new HashMap<>();
    final Map<String, Double> scratchCards = new HashMap<>();
    private final Map<String, List<JsonObject>> notifications = new HashMap<>();
    private final Map<String, List<JsonObject>> contacts = new HashMap<>();
    private final Map<String, List<JsonObject>> documents = new HashMap<>();
    private final Map<String, List<JsonObject>> walletHistory = new HashMap<>();
    final List<String> smsOutbox = new ArrayList<>();
    /** What getappkeys sends as the app's mirrors (url, url_config) and latest user app version; null sends none. */
    List<String> mirrors;
    String userAppVersion = "1050074";
    /** Texts left with no title and text in a language, as "key/language". */
    final Set<String> untranslated = new HashSet<>();

    Accounts(BackendServer server, Map<String, Function<Req, JsonObject>> routes) {
        this.server = server;
        mirrors = List.of(server.getBaseUrl());
        for (Object[] c : COUNTRIES) {
            countries.add(obj("_id", newId(), "countrycode", c[0], "countryname", c[1], "countryphonecode", c[2],
                    "currencycode", c[3], "currencysign", c[4], "referral_bonus_to_user", c[5],
                    "bonus_to_userreferral", c[6], "is_referral", true));
        }
        routes.put("getappkeys", r -> appKeys());
        routes.put("country_list", r -> obj("success", true, "country", countries));
        routes.put("check_user_registered", this::checkRegistered);
        routes.put("userslogin", this::login);
        routes.put("userregister", this::register);
        routes.put("userupdate", this::update);
        routes.put("getuserdetail", r -> userReply(user(r), ""));
        routes.put("forgotpassword", this::forgotPassword);
        routes.put("update_password", this::updatePassword);
        routes.put("logout", r -> {
            user(r).addProperty("token", "");
            return ok("signed out");
        });
        routes.put("verification-send", this::sendVerification);
        routes.put("verification-check", this::checkVerification);
        // The app names the user by the device token that it signed in with, sent as "token".
        routes.put("update_user_version", r -> {
            users.values().stream().filter(u -> !r.s("token").isEmpty() && r.s("token").equals(str(u, "device_token")))
                    .findFirst().orElseThrow(() -> new Fail(401, "unknown device"))
                    .addProperty("app_version", r.s("app_version"));
            return ok("");
        });
        routes.put("twilio/accessToken", r -> obj("token", "voice-" + userByIdOrToken(r.s("identity")).get("_id").getAsString()
                + "-" + UUID.randomUUID()));
        routes.put("apply_referral_code", this::applyReferral);
        routes.put("get_elements_settings", this::elements);
        routes.put("getuserdocument", r -> obj("success", true, "documents", documents.get(user(r).get("_id").getAsString())));
        routes.put("uploaduserdocument", this::uploadDocument);
        routes.put("get_home_address", this::homeAddress);
        routes.put("set_home_address", this::setHomeAddress);
        routes.put("get_emergency_contact_list", r -> obj("success", true, "emergency_contact_data", contactsOf(user(r))));
        routes.put("add_emergency_contact", this::addContact);
        routes.put("update_emergency_contact", this::updateContact);
        routes.put("delete_emergency_contact", r -> {
            contactsOf(user(r)).remove(contact(r));
            return ok("contact deleted");
        });
        routes.put("send_sms_to_emergency_contact", this::sendSms);
        routes.put("cards", r -> {
            JsonObject u = user(r);
            return obj("success", true, "wallet", num(u, "wallet"), "wallet_currency_code", str(country(u), "currencycode"),
                    "is_use_wallet", num(u, "is_use_wallet"));
        });
        routes.put("change_user_wallet_status", r -> {
            user(r).addProperty("is_use_wallet", r.i("is_use_wallet"));
            return ok("");
        });
        routes.put("get_wallet_history", r -> obj("success", true, "wallet_history", walletHistory.get(user(r).get("_id").getAsString())));
        routes.put("user_use_scratch", this::useScratch);
        routes.put("notifications/history/page", this::notificationPage);
        routes.put("notifications/history/item", this::notificationItem);
        routes.put("notifications/history/unread_count", r -> obj("count",
                notificationsOf(r).stream().filter(n -> !n.get("userRead").getAsBoolean()).count()));
        routes.put("notifications/history/pin", r -> obj("results",
                notificationsOf(r).stream().filter(n -> n.get("pinned").getAsBoolean()).toList(), "pages_count", 1));
        routes.put("notifications/update_device_token", this::updateDeviceToken);
    }

    private JsonObject appKeys() {
        JsonObject reply = ok("");
        if (mirrors != null) {
            // The same map under both app keys, in the per-app form EnvironmentResolver persists and reads back.
            JsonObject perEnv = obj("default", mirrors);
            JsonObject urls = obj("com_gawwac_user", perEnv, "com_queencar_users", perEnv);
            reply.add("url", urls);
            reply.add("url_config", urls);
        }
        for (Object[] kv : new Object[][]{{"android_user_app_google_key", "local-maps-key"},
                {"stripe_publishable_key", ""}, {"hotline_app_id", "local-app"}, {"hotline_app_key", "local-key"},
                {"twilio_number", "+15550100"}, {"user_email_verification", false}, {"user_sms", true},
                {"user_flash_call", false}, {"user_reset_password_flash_call", false}, {"user_reset_password_sms", true},
                {"contact_us_email", "support@localhost"}, {"admin_phone", "+15550101"},
                {"scheduled_request_pre_start_minute", 15}, {"user_path", true}, {"whatsapp_support", "+15550102"},
                {"android_user_app_version_code", userAppVersion}, {"android_user_gawwac_app_version_code", "1050074"}}) {
            reply.add((String) kv[0], GSON.toJsonTree(kv[1]));
        }
        return reply;
    }

    // Users and sessions

    /** The user whose session token the request carries (and whose id, when it names one); else failure 401. */
    JsonObject user(Req r) {
        String token = r.s("token");
        for (JsonObject u : users.values()) {
            if (!token.isEmpty() && token.equals(str(u, "token")) && (r.s("user_id").isEmpty() || r.s("user_id").equals(str(u, "_id")))) {
                return u;
            }
        }
        throw new Fail(401, "invalid session token");
    }

    /** Notification and voice calls name the user by id or by session token. */
    private JsonObject userByIdOrToken(String idOrToken) {
        JsonObject u = users.get(idOrToken);
        for (JsonObject other : users.values()) {
            if (u == null && !idOrToken.isEmpty() && idOrToken.equals(str(other, "token"))) {
                u = other;
            }
        }
        if (u == null) {
            throw new Fail(401, "unknown user");
        }
        return u;
    }

    private JsonObject byPhone(String phone, String code) {
        for (JsonObject u : users.values()) {
            if (phone.equals(str(u, "phone")) && code.equals(str(u, "country_phone_code"))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject bySocialId(String socialId) {
        for (JsonObject u : users.values()) {
            if (!socialId.isEmpty() && u.getAsJsonArray("social_ids").contains(GSON.toJsonTree(socialId))) {
                return u;
            }
        }
        return null;
    }

    JsonObject country(JsonObject u) {
        for (JsonObject c : countries) {
            if (str(c, "_id").equals(str(u, "country_id"))) {
                return c;
            }
        }
        return countries.get(0);
    }

    private JsonObject userReply(JsonObject u, String message) {
        JsonObject reply = ok(message);
        for (String key : USER_KEYS) {
            reply.add(key, u.get(key));
        }
        reply.add("user_id", u.get("_id"));
        reply.add("token", u.get("token"));
        // A blocked rider is not approved until the block ends; check_unblock tells why.
        if (server.rides.blocked(str(u, "_id"))) {
            reply.addProperty("is_approved", 0);
        }
        reply.add("country_details", country(u));
        reply.add("bonus", obj("bonus_wallet", bonus(u), "bonus_end_date", u.get("bonus_end_date")));
        return reply;
    }

    private JsonObject checkRegistered(Req r) {
        if (byPhone(r.required("phone"), r.s("country_phone_code")) == null) {
            throw new Fail(402, "no account uses this phone number");
        }
        return ok("registered");
    }

    private JsonObject login(Req r) {
        JsonObject u = bySocialId(r.s("social_unique_id"));
        if (r.s("social_unique_id").isEmpty()) {
            String phoneOrEmail = r.required("email");
            u = byPhone(phoneOrEmail, r.s("country_phone_code"));
            for (JsonObject other : users.values()) {
                if (u == null && phoneOrEmail.equalsIgnoreCase(str(other, "email"))) {
                    u = other;
                }
            }
            if (u != null && !r.s("password").equals(str(u, "password"))) {
                throw new Fail(403, "wrong password");
            }
        }
        if (u == null) {
            throw new Fail(402, "no such account");
        }
        startSession(u, r);
        return userReply(u, "signed in");
    }

    private void startSession(JsonObject u, Req r) {
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("device_token", r.s("device_token"));
        u.addProperty("app_version", r.s("app_version"));
        if (!r.s("login_by").isEmpty()) {
            u.addProperty("login_by", r.s("login_by"));
        }
    }

    private JsonObject register(Req r) {
        String phone = r.required("phone");
        String code = r.required("country_phone_code");
        String socialId = r.s("social_unique_id");
        if (socialId.isEmpty()) {
            r.required("password");
        }
        if (byPhone(phone, code) != null || bySocialId(socialId) != null) {
            throw new Fail(404, "an account with this phone number exists");
        }
        String id = newId();
        JsonObject c = countries.get(0);
        for (JsonObject each : countries) {
            if (code.equals(str(each, "countryphonecode"))) {
                c = each;
            }
        }
        String referralCode;
        do {
            referralCode = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        } while (byReferralCode(referralCode) != null);
        JsonObject u = obj("_id", id, "first_name", r.required("first_name"), "last_name", r.s("last_name"),
                "email", r.s("email"), "phone", phone, "country_phone_code", code, "picture", "",
                "rate", 0.0, "completed_request", 0, "gender", r.s("gender"),
                "social_ids", socialId.isEmpty() ? List.of() : List.of(socialId), "login_by", "manual",
                "referral_code", referralCode, "is_document_uploaded", 0, "is_approved", 1, "is_referral", 0,
                "password", r.s("password"), "country_id", c.get("_id"), "wallet", 0.0, "is_use_wallet", 0,
                "bonus_wallet", 0.0);
        setPicture(u, r);
        users.put(id, u);
        documents.put(id, new ArrayList<>());
        addDocument(id, "Identity card", 1);
        notifications.put(id, new ArrayList<>());
        contacts.put(id, new ArrayList<>());
        walletHistory.put(id, new ArrayList<>());
        startSession(u, r);
        return userReply(u, "registered");
    }

    private void setPicture(JsonObject u, Req r) {
        if (!r.files.isEmpty()) {
            u.addProperty("picture", "user_profile/" + str(u, "_id") + "_" + nextNumber() + ".jpg");
        }
    }

    private JsonObject update(Req r) {
        JsonObject u = user(r);
        if ("manual".equals(str(u, "login_by")) && !r.s("old_password").equals(str(u, "password"))) {
            throw new Fail(403, "wrong password");
        }
        JsonObject other = byPhone(r.s("phone"), r.s("country_phone_code"));
        if (other != null && other != u) {
            throw new Fail(404, "an account with this phone number exists");
        }
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "country_phone_code", "gender"}) {
            if (!r.s(key).isEmpty()) {
                u.addProperty(key, r.s(key));
            }
        }
        if (!r.s("new_password").isEmpty()) {
            u.addProperty("password", r.s("new_password"));
        }
        setPicture(u, r);
        return userReply(u, "profile updated");
    }

    private JsonObject forgotPassword(Req r) {
        JsonObject u = byPhone(r.s("phone"), r.s("country_phone_code"));
        for (JsonObject other : users.values()) {
            if (u == null && !r.s("email").isEmpty() && r.s("email").equalsIgnoreCase(str(other, "email"))) {
                u = other;
            }
        }
        if (u == null) {
            throw new Fail(402, "no such account");
        }
        secrets.put(str(u, "country_phone_code") + str(u, "phone"), String.format("%04d", RANDOM.nextInt(10000)));
        return ok("a reset code was sent to " + str(u, "country_phone_code") + str(u, "phone"));
    }

    private JsonObject updatePassword(Req r) {
        String code = r.s("country_phone_code");
        JsonObject u = byPhone(r.required("phone"), code);
        if (u == null) {
            throw new Fail(402, "no such account");
        }
        if (!matches(code + r.s("phone"), r.s("secret"))) {
            throw new Fail(405, "the verification code is not valid");
        }
        u.addProperty("password", r.required("password"));
        return ok("password changed");
    }

    // Verification: no SMS or call leaves this machine; lastVerificationCode tells the secret.

    String lastVerificationCode(String number) {
        return secrets.get(number);
    }

    private JsonObject sendVerification(Req r) {
        String number = r.required("number");
        long now = System.currentTimeMillis();
        List<Long> times = sends.computeIfAbsent(number, k -> new ArrayList<>());
        times.removeIf(t -> t < now - 3600_000);
        if (times.size() >= SENDS_PER_HOUR) {
            throw new Fail(40900, "too many tries, wait an hour");
        }
        times.add(now);
        JsonObject reply = ok("code sent");
        reply.addProperty("resend_interval", 30);
        if ("flashcall".equals(r.s("method"))) {
            // The call comes from +1555 and seven digits; those digits are the secret.
            secrets.put(number, "+1555" + String.format("%07d", RANDOM.nextInt(10_000_000)));
            reply.add("flash_call", obj("interception_timeout", 60, "cli_filter", "\\+?1555\\d{7}"));
        } else {
            secrets.put(number, String.format("%04d", RANDOM.nextInt(10000)));
            reply.add("sms", obj("interception_timeout", 120));
        }
        return reply;
    }

    private boolean matches(String number, String secret) {
        String expected = secrets.get(number);
        return expected != null && !secret.isEmpty() && expected.replaceAll("\\D", "").equals(secret.replaceAll("\\D", ""));
    }

    private JsonObject checkVerification(Req r) {
        if (!matches(r.required("number"), r.s("secret"))) {
            throw new Fail(405, "the verification code is not valid");
        }
        return ok("verified");
    }

    // Referral, texts, documents, addresses, contacts

    private JsonObject byReferralCode(String code) {
        for (JsonObject u : users.values()) {
            if (code.equalsIgnoreCase(str(u, "referral_code"))) {
                return u;
            }
        }
        return null;
    }

    /** The referrer gets referral_bonus_to_user in the wallet; the new user bonus_to_userreferral as a bonus for 30 days. */
    private JsonObject applyReferral(Req r) {
        JsonObject u = user(r);
        if (!r.b("is_skip")) {
            JsonObject referrer = byReferralCode(r.s("referral_code"));
            if (referrer == null || referrer == u || u.get("is_referral").getAsInt() == 1) {
                throw new Fail(406, "the referral code is not valid");
            }
            JsonObject c = country(u);
            addWallet(referrer, num(c, "referral_bonus_to_user"), 3, "Referral of " + str(u, "first_name"));
            u.addProperty("bonus_wallet", num(c, "bonus_to_userreferral"));
            u.addProperty("bonus_end_date", iso(System.currentTimeMillis() + BONUS_DAYS * 86_400_000));
        }
        u.addProperty("is_referral", 1);
        JsonObject reply = ok(r.b("is_skip") ? "skipped" : "referral code applied");
        reply.addProperty("is_referral", 1);
        return reply;
    }

    /** The unexpired bonus balance. */
    double bonus(JsonObject u) {
        return str(u, "bonus_end_date").compareTo(now()) > 0 ? num(u, "bonus_wallet") : 0;
    }

    private JsonObject elements(Req r) {
        user(r);
        List<JsonObject> fields = new ArrayList<>();
        for (String[] e : ELEMENTS) {
            Map<String, String> title = new HashMap<>(Map.of("en", e[1], "ar", e[3]));
            Map<String, String> text = new HashMap<>(Map.of("en", e[2], "ar", e[4]));
            title.keySet().removeIf(language -> untranslated.contains(e[0] + "/" + language));
            text.keySet().removeIf(language -> untranslated.contains(e[0] + "/" + language));
            fields.add(obj("_id", e[0], "key", e[0], "type", "text", "icon", "", "title", title, "text", text));
        }
        return obj("success", true, "data", obj("fields", fields));
    }

    /** A document that the rider is asked for: one with option 1 is optional, one with 0 must be uploaded. */
    void addDocument(String userId, String name, int option) {
        documents.get(userId).add(obj("_id", newId(), "name", name, "document_picture", "", "is_expired_date", true,
                "expired_date", "", "is_unique_code", true, "unique_code", "", "option", option, "is_uploaded", 0));
        users.get(userId).addProperty("is_document_uploaded", documentsDone(userId));
    }

    private int documentsDone(String userId) {
        return documents.get(userId).stream().allMatch(d -> num(d, "option") == 1 || num(d, "is_uploaded") == 1) ? 1 : 0;
    }

    private JsonObject uploadDocument(Req r) {
        JsonObject u = user(r);
        String userId = str(u, "_id");
        JsonObject doc = documents.get(userId).stream().filter(d -> str(d, "_id").equals(r.s("document_id")))
                .findFirst().orElseThrow(() -> new Fail(411, "no such document"));
        if (doc.get("is_unique_code").getAsBoolean()) {
            doc.addProperty("unique_code", r.required("unique_code"));
        }
        if (doc.get("is_expired_date").getAsBoolean()) {
            doc.addProperty("expired_date", r.required("expired_date"));
        }
        if (!r.files.isEmpty()) {
            doc.addProperty("document_picture", "user_documents/" + str(doc, "_id") + "_" + nextNumber() + ".jpg");
        }
        doc.addProperty("is_uploaded", str(doc, "document_picture").isEmpty() ? 0 : 1);
        u.addProperty("is_document_uploaded", documentsDone(userId));
        JsonObject reply = doc.deepCopy();
        reply.addProperty("success", true);
        reply.addProperty("error_code", 0);
        reply.add("is_document_uploaded", u.get("is_document_uploaded"));
        return reply;
    }

    private JsonObject homeAddress(Req r) {
        JsonObject u = user(r);
        JsonObject address = new JsonObject();
        for (String key : new String[]{"home_address", "home_location", "work_address", "work_location"}) {
            address.add(key, u.has(key) ? u.get(key) : key.endsWith("address") ? GSON.toJsonTree("") : new JsonArray());
        }
        return obj("success", true, "user_address", address);
    }

    /** Sets the home or the work place, whichever the request names; an empty address clears it. */
    private JsonObject setHomeAddress(Req r) {
        JsonObject u = user(r);
        for (String place : new String[]{"home", "work"}) {
            if (r.p.has(place + "_address")) {
                u.addProperty(place + "_address", r.s(place + "_address"));
                u.add(place + "_location", r.s(place + "_address").isEmpty() ? new JsonArray()
                        : point(r.d(place + "_latitude"), r.d(place + "_longitude")));
            }
        }
        return ok("address saved");
    }

    private List<JsonObject> contactsOf(JsonObject u) {
        return contacts.get(str(u, "_id"));
    }

    private JsonObject contact(Req r) {
        return contactsOf(user(r)).stream().filter(c -> str(c, "_id").equals(r.s("emergency_contact_detail_id")))
                .findFirst().orElseThrow(() -> new Fail(413, "no such contact"));
    }

    private JsonObject addContact(Req r) {
        JsonObject u = user(r);
        String time = now();
        JsonObject c = obj("_id", newId(), "user_id", u.get("_id"), "name", r.required("name"), "phone", r.required("phone"),
                "is_always_share_ride_detail", r.i("is_always_share_ride_detail"), "created_at", time, "updated_at", time);
        contactsOf(u).add(c);
        return obj("success", true, "message", "contact added", "emergency_contact_data", c);
    }

    private JsonObject updateContact(Req r) {
        JsonObject c = contact(r);
        c.addProperty("name", r.required("name"));
        c.addProperty("phone", r.required("phone"));
        c.addProperty("is_always_share_ride_detail", r.i("is_always_share_ride_detail"));
        c.addProperty("updated_at", now());
        return obj("success", true, "message", "contact updated", "emergency_contact_data", c);
    }

    private JsonObject sendSms(Req r) {
        JsonObject u = user(r);
        for (JsonObject c : contactsOf(u)) {
            smsOutbox.add(str(c, "phone") + ": " + str(u, "first_name") + " " + str(u, "last_name")
                    + " needs help. Location: " + r.s("map"));
        }
        return ok("sent to " + contactsOf(u).size() + " contacts");
    }

    // Wallet

    /** Adds (or with a negative amount takes) money and writes the history: comment 1 admin, 2 card, 3 referral, 4 trip. */
    void addWallet(JsonObject u, double amount, int commentId, String description) {
        double total = round2(num(u, "wallet") + amount);
        u.addProperty("wallet", total);
        String currency = str(country(u), "currencycode");
        walletHistory.get(str(u, "_id")).add(0, obj("unique_id", nextNumber(), "wallet_comment_id", commentId,
                "wallet_status", amount >= 0 ? 1 : 2, "created_at", now(), "wallet_description", description,
                "current_rate", 1, "from_currency_code", currency, "to_currency_code", currency,
                "added_wallet", Math.abs(amount), "total_wallet_amount", total));
    }

    private JsonObject useScratch(Req r) {
        JsonObject u = user(r);
        Double amount = scratchCards.remove(r.s("scratch_card_code"));
        if (amount == null) {
            throw new Fail(413, "no such scratch card");
        }
        addWallet(u, amount, 2, "Scratch card");
        JsonObject reply = ok("added to the wallet");
        reply.add("wallet", u.get("wallet"));
        return reply;
    }

    // Notifications

    /** Without an image the media is there with an empty url, as the app's list and details read it. */
    void notify(String userId, String title, String content, String imageUrl, boolean pinned) {
        notifications.get(userId).add(0, obj("_id", newId(), "createdAt", now(), "title", title, "subtitle", "",
                "content", content, "media", obj("url", imageUrl == null ? "" : imageUrl, "type", imageUrl == null ? "" : "image"),
                "userRead", false, "pinned", pinned));
    }

    private List<JsonObject> notificationsOf(Req r) {
        return notifications.get(str(userByIdOrToken(r.s("token")), "_id"));
    }

    /** Pages are numbered from 1, newest first. */
    private JsonObject notificationPage(Req r) {
        List<JsonObject> all = notificationsOf(r);
        int limit = Math.max(1, r.i("limit"));
        int from = Math.min(all.size(), (Math.max(1, r.i("pageNumber")) - 1) * limit);
        return obj("results", all.subList(from, Math.min(all.size(), from + limit)),
                "pages_count", (all.size() + limit - 1) / limit);
    }

    private JsonObject notificationItem(Req r) {
        JsonObject n = notificationsOf(r).stream().filter(each -> str(each, "_id").equals(r.s("notificationId")))
                .findFirst().orElseThrow(() -> new NotFound("no such notification"));
        n.addProperty("userRead", true);
        return n;
    }

    /** The topics this device should follow now, and those the server gave it last time. */
    private JsonObject updateDeviceToken(Req r) {
        JsonObject u = user(r);
        u.addProperty("device_token", r.s("device_token"));
        JsonArray topics = (JsonArray) GSON.toJsonTree(List.of("users", "user_" + str(u, "_id"), "country_" + str(country(u), "countrycode")));
        JsonElement previous = deviceTopics.put(r.s("device_token"), topics);
        return obj("success", true, "data", obj("serverTopicList", topics, "fcmTopicList", previous == null ? new JsonArray() : previous));
    }
}
