/*
 * Stand-in for the booking API server, which can't be had here: users and sessions (register,
 * e-mail and social sign-in, guest sessions, OAuth code and token), profile and avatar, password,
 * frequent travelers, coupons and points, the user's bookings, RUT check and contact messages.
 */
package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Req;
import apistub.ApiServer.Resp;
import apistub.Store.Booking;
import apistub.Store.Coupon;
import apistub.Store.Session;
import apistub.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static apistub.ApiServer.invalid;
import static apistub.ApiServer.notFound;
import static apistub.Store.obj;
import static apistub.Store.str;

final class Accounts {

    static final String[] PROFILE_KEYS = {"first_name", "last_name", "nationality", "document", "identification",
            "phone", "address", "city", "gender", "birthday"};
    private static final String[] TRAVELER_KEYS = {"first_name", "last_name", "nationality", "document", "identification", "phone"};
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final Store s;

    Accounts(ApiServer api, Store store) {
        this.s = store;
        api.on("POST", "users.json", this::register);
        api.on("POST", "users/sign_in.json", this::signIn);
        api.on("DELETE", "users/sign_out.json", this::signOut);
        api.on("POST", "users/guests.json", r -> started(s.newSession(null), 201, new JsonObject()));
        api.on("DELETE", "users/guests.json", this::signOut);
        api.on("POST", "/oauth/authorize", this::authorize);
        api.on("POST", "/oauth/token", this::token);
        api.on("POST", "users/password.json", this::forgotPassword);
        api.on("PUT", "users/password.json", this::changePassword);
        api.on("GET", "users/profile.json", r -> profile(s.user(r)));
        api.on("POST", "users/profile.json", this::saveProfile);
        api.on("GET", "/avatars/*.png", this::avatar);
        api.on("GET", "users/frequent_travelers.json",
                r -> obj("frequent_travelers", new ArrayList<>(s.user(r).travelers.values())));
        api.on("POST", "users/frequent_travelers.json", r -> saveTraveler(r, s.user(r), new JsonObject()));
        api.on("PUT", "users/frequent_travelers/*.json", r -> saveTraveler(r, s.user(r), traveler(r)));
        api.on("DELETE", "users/frequent_travelers/*.json", this::deleteTraveler);
        api.on("GET", "users/coupons.json", this::coupons);
        api.on("GET", "users/bookings.json", this::bookings);
        api.on("POST", "bookings/associate_with_current_user.json", this::associate);
        api.on("POST", "tools/validate_rut.json", r -> obj("valid_rut", Store.validRut(r.param("rut"))));
        api.on("POST", "contacts.json", this::contact);
        api.on("POST", "users/*.json", this::socialSignIn);
    }

    /** The answer of a call that starts a session: it carries the session cookie. */
    private static Resp started(Session session, int status, JsonObject body) {
        Resp resp = Resp.json(status, body);
        resp.cookie = Store.SESSION_COOKIE + "=" + session.id + "; Path=/; HttpOnly";
        return resp;
    }

    private Object register(Req r) {
        String first = r.need("user[first_name]"), last = r.need("user[last_name]");
        String email = r.need("user[email]"), password = r.need("user[password]");
        if (!email.matches(EMAIL)) throw invalid("The e-mail address is not valid.");
        if (s.userByEmail(email) != null) throw invalid("The e-mail address is already registered.");
        if (password.length() < 6) throw invalid("The password needs at least 6 characters.");
        User u = new User();
        u.id = s.id();
        u.email = email;
        u.password = password;
        u.profile.addProperty("first_name", first);
        u.profile.addProperty("last_name", last);
        s.users.put(u.id, u);
        s.outbox.add(obj("to", email, "subject", "Confirm your account"));
        return Resp.json(201, obj("email", email));
    }

    private Object signIn(Req r) {
        User u = s.userByEmail(r.need("user[email]"));
        if (u == null || u.password == null || !u.password.equals(r.param("user[password]"))) {
            // 422, not 401: the JDK's HttpURLConnection (the app's under Robolectric) drops the body of
            // a 401 to a streamed POST, and with it the message the login screen shows.
            throw new ApiError(422, "invalid_credentials", "Invalid e-mail or password.");
        }
        return started(s.newSession(u), 200, obj("email", u.email));
    }

    /** users/facebook.json and users/gplus.json accept the sign-in tokens of the data set's social accounts. */
    private Object socialSignIn(Req r) {
        String provider = r.args[0];
        if (!provider.equals("facebook") && !provider.equals("gplus")) throw notFound("Unknown provider " + provider);
        String token = r.need("access_token");
        for (JsonElement e : s.data.getAsJsonArray("social_accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (provider.equals(str(account, "provider")) && token.equals(str(account, "token"))) {
                User u = s.users.get(Store.lng(account, "user_id"));
                return started(s.newSession(u), 200, obj("email", u.email));
            }
        }
        throw new ApiError(401, "invalid_token", "The " + provider + " sign-in could not be verified.");
    }

    /** Ends the session named by the cookie and every access token given to it. */
    private Object signOut(Req r) {
        Session session = s.cookieSession(r);
        if (session != null) {
            session.active = false;
            s.tokens.values().removeIf(t -> t == session);
        }
        return null;
    }

    /** Any client id is accepted; the code is answered as JSON, which is how the app reads it. */
    private Object authorize(Req r) {
        Session session = s.cookieSession(r);
        if (session == null) throw new ApiError(401, "unauthorized", "There is no session to authorize.");
        String clientId = r.param("client_id");
        if (clientId == null) throw new ApiError(400, "invalid_request", "client_id is missing.");
        if (!"code".equals(r.param("response_type"))) throw new ApiError(400, "unsupported_response_type", "Only response_type=code is supported.");
        String code = s.randomToken(20);
        s.codes.put(code, new String[]{session.id, clientId, String.valueOf(r.param("redirect_uri"))});
        return obj("code", code);
    }

    private Object token(Req r) {
        if (!"authorization_code".equals(r.param("grant_type"))) throw new ApiError(400, "unsupported_grant_type", "Only authorization_code is supported.");
        String[] grant = s.codes.remove(String.valueOf(r.param("code")));
        if (grant == null || !grant[1].equals(r.param("client_id")) || !grant[2].equals(String.valueOf(r.param("redirect_uri")))) {
            throw new ApiError(400, "invalid_grant", "The authorization code is invalid.");
        }
        Session session = s.sessions.get(grant[0]);
        if (!session.active) throw new ApiError(400, "invalid_grant", "The session has ended.");
        String token = s.randomToken(32);
        s.tokens.put(token, session);
        // The answer gives the token a lifetime of 7200 seconds, but caller in Store never checks
        // when a token was made, so in this stub a token stays valid until sign-out ends its
        // session. Under OAuth 2.0, expires_in is the access token's lifetime, so a server that
        // honours it stops accepting the token once that time has passed.
        return obj("access_token", token, "token_type", "bearer", "expires_in", 7200, "created_at", Instant.now().getEpochSecond());
    }

    private Object forgotPassword(Req r) {
        User u = s.userByEmail(r.need("user[email]"));
        if (u == null) throw invalid("No account uses this e-mail address.");
        s.outbox.add(obj("to", u.email, "subject", "Reset your password"));
        return Resp.json(201, new JsonObject());
    }

    private Object changePassword(Req r) {
        User u = s.user(r);
        if (u.password == null || !u.password.equals(r.param("user[current_password]"))) {
            throw invalid("The current password is not correct.");
        }
        String password = r.need("user[password]");
        if (password.length() < 6) throw invalid("The password needs at least 6 characters.");
        u.password = password;
        return new JsonObject();
    }

    private JsonObject profile(User u) {
        JsonObject p = u.profile.deepCopy();
        p.addProperty("id", u.id);
        p.addProperty("email", u.email);
        if (u.avatar != null) p.addProperty("avatar", s.base + "/avatars/" + u.id + ".png?" + u.avatarAt);
        return p;
    }

    /** Saves the user[...] fields sent; user[avatar] is Base64 PNG data. */
    private Object saveProfile(Req r) {
        User u = s.user(r);
        String email = r.param("user[email]");
        if (email != null && !email.equalsIgnoreCase(u.email)) {
            if (!email.matches(EMAIL)) throw invalid("The e-mail address is not valid.");
            if (s.userByEmail(email) != null) throw invalid("The e-mail address is already registered.");
            u.email = email;
        }
        for (String key : PROFILE_KEYS) {
            String v = r.param("user[" + key + "]");
            if (v != null) u.profile.addProperty(key, v);
        }
        String avatar = r.param("user[avatar]");
        if (avatar != null) {
            try {
                u.avatar = Base64.getDecoder().decode(avatar);
            } catch (IllegalArgumentException e) {
                throw invalid("The avatar is not Base64 data.");
            }
            u.avatarAt = Instant.now().getEpochSecond();
        }
        return profile(u);
    }

    private Object avatar(Req r) {
        User u = s.users.get(Long.parseLong(r.args[0]));
        if (u == null || u.avatar == null) throw notFound("No avatar.");
        return Resp.of("image/png", u.avatar);
    }

    private JsonObject traveler(Req r) {
        JsonObject t = s.user(r).travelers.get(Long.parseLong(r.args[0]));
        if (t == null) throw notFound("No frequent traveler " + r.args[0]);
        return t;
    }

    private Object saveTraveler(Req r, User u, JsonObject saved) {
        JsonObject t = saved.deepCopy();
        for (String key : TRAVELER_KEYS) {
            String v = r.param("frequent_traveler[" + key + "]");
            if (v != null) t.addProperty(key, v);
        }
        if (str(t, "first_name") == null || str(t, "first_name").isEmpty() || str(t, "last_name") == null || str(t, "last_name").isEmpty()) {
            throw invalid("The traveler needs a first and a last name.");
        }
        if ("rut".equals(str(t, "document")) && !Store.validRut(str(t, "identification"))) throw invalid("The RUT is not valid.");
        boolean created = !t.has("id");
        if (created) t.addProperty("id", s.id());
        u.travelers.put(Store.lng(t, "id"), t);
        return created ? Resp.json(201, t) : t;
    }

    private Object deleteTraveler(Req r) {
        traveler(r);
        s.user(r).travelers.remove(Long.parseLong(r.args[0]));
        return null;
    }

    /** The user's usable coupons and points; with a token parameter, the usable coupon of that code for any session. */
    private Object coupons(Req r) {
        String code = r.query("token");
        List<JsonObject> list = new ArrayList<>();
        if (code != null) {
            s.caller(r);
            for (Coupon c : s.coupons) if (c.token.equalsIgnoreCase(code) && s.usable(c)) list.add(s.couponJson(c));
            return obj("coupons", list);
        }
        User u = s.user(r);
        for (Coupon c : s.coupons) if (c.owner == u && s.usable(c)) list.add(s.couponJson(c));
        JsonObject rules = s.data.getAsJsonObject("points");
        int minimum = rules.get("minimum_cashable_points").getAsInt();
        JsonObject points = obj("counter", u.points, "minimum_cashable_points", minimum,
                "current_clp", u.points * rules.get("clp_per_point").getAsInt(), "maximum_clp", rules.get("maximum_clp").getAsInt(),
                "missing", Math.max(0, minimum - u.points));
        return obj("coupons", list, "points", points);
    }

    /** The user's bookings past the payment step, without archived tickets. */
    private Object bookings(Req r) {
        User u = s.user(r);
        JsonArray list = new JsonArray();
        for (Booking b : s.bookings.values()) {
            if (b.user != u || "pending".equals(b.state)) continue;
            JsonObject json = s.bookingJson(b);
            if (json.getAsJsonArray("tickets").size() > 0) list.add(json);
        }
        return obj("bookings", list);
    }

    /** Paid guest bookings bought with the user's e-mail become the user's. */
    private Object associate(Req r) {
        User u = s.user(r);
        List<String> tokens = new ArrayList<>();
        for (Booking b : s.bookings.values()) {
            if (b.user == null && b.buyer != null && !"pending".equals(b.state) && u.email.equalsIgnoreCase(str(b.buyer, "email"))) {
                b.user = u;
                tokens.add(b.token);
            }
        }
        return obj("booking_tokens", tokens);
    }

    private Object contact(Req r) {
        String email = r.need("email");
        if (!email.matches(EMAIL)) throw invalid("The e-mail address is not valid.");
        s.outbox.add(obj("from", email, "name", r.need("name"), "subject", r.need("subject"), "message", r.need("message"),
                "phone", r.param("phone")));
        return Resp.json(201, new JsonObject());
    }
}
