/*
 * Stand-in for the booking API server, which can't be had here: the data set read from
 * stubs/api/data.json and the state the stand-in keeps in memory (users, sessions, tokens,
 * searches, schedules, bookings, coupons, ratings), with the JSON every answer is built from.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** The app's long date form, e.g. 2024-05-01T08:30:00.000-0400. */
    static final DateTimeFormatter LONG = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx");
    static final String SESSION_COOKIE = "_stub_session";

    final JsonObject data;
    final String base;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;

    final Map<Long, JsonObject> countries = new LinkedHashMap<>();
    final Map<Long, JsonObject> cities = new LinkedHashMap<>();
    final Map<Long, JsonObject> operators = new LinkedHashMap<>();
    final List<JsonObject> routes = new ArrayList<>();
    final List<JsonObject> ratings = new ArrayList<>();
    /** Mails and contact messages the server would have sent or received. */
    final List<JsonObject> outbox = new ArrayList<>();

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    /** OAuth code to {session id, client id, redirect uri}. */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<Long, Travel> travels = new HashMap<>();
    final Map<String, Schedule> schedules = new HashMap<>();
    final Map<Long, Schedule> schedulesById = new HashMap<>();
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final List<Coupon> coupons = new ArrayList<>();

    static final class User {
        long id;
        String email, password;
        int points;
        JsonObject profile = new JsonObject();
        final Map<Long, JsonObject> travelers = new LinkedHashMap<>();
        byte[] avatar;
        long avatarAt;
    }

    static final class Session {
        final String id;
        final User user;
        boolean active = true;

        Session(String id, User user) {
            this.id = id;
            this.user = user;
        }
    }

    static final class Travel {
        long id;
        JsonObject from, to;
        LocalDate date, returnDate;
        Instant created = Instant.now();
        int polls;
    }

    /** One departure of a route on a date, in the direction searched. */
    static final class Schedule {
        long id;
        String key;
        JsonObject route, operator, from, to;
        ZonedDateTime departs, arrives;
    }

    static final class Seat {
        int id, level, number, stars, price;
        String klass, direction;
        Schedule schedule;
    }

    static final class Ticket {
        long id;
        String number, state = "pending", reasonText;
        int reason;
        JsonObject passenger;
        Seat seat;
        ZonedDateTime created, canceledAt;
        boolean archived;
    }

    static final class Booking {
        String token, offerToken, state = "pending", paymentMethod, currency = "CLP";
        Travel travel;
        Schedule out, in;
        User user;
        JsonObject buyer;
        int discount;
        final List<Seat> seats = new ArrayList<>();
        final List<Ticket> tickets = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final JsonObject rating = new JsonObject();
        ZonedDateTime created;
    }

    static final class Coupon {
        int id, amount;
        String token;
        ZonedDateTime from, expires;
        User owner;
        boolean used;
    }

    Store(JsonObject data, String base) {
        this.data = data;
        this.base = base;
        for (JsonElement e : data.getAsJsonArray("countries")) countries.put(lng(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("cities")) cities.put(lng(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("bus_operators")) operators.put(lng(e, "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("routes")) routes.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("ratings")) ratings.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : data.getAsJsonArray("users")) addUser(e.getAsJsonObject());
    }

    private void addUser(JsonObject u) {
        User user = new User();
        user.id = lng(u, "id");
        user.email = str(u, "email");
        user.password = str(u, "password");
        user.points = u.has("points") ? u.get("points").getAsInt() : 0;
        for (String key : Accounts.PROFILE_KEYS) {
            if (u.has(key) && !u.get(key).isJsonNull()) user.profile.add(key, u.get(key));
        }
        users.put(user.id, user);
        nextId = Math.max(nextId, user.id + 1);
        for (JsonElement t : array(u, "frequent_travelers")) {
            JsonObject traveler = t.getAsJsonObject().deepCopy();
            traveler.addProperty("id", id());
            user.travelers.put(lng(traveler, "id"), traveler);
        }
        for (JsonElement c : array(u, "coupons")) {
            addCoupon(user, c.getAsJsonObject().get("amount").getAsInt(), str(c.getAsJsonObject(), "token"));
        }
        for (JsonElement b : array(u, "bookings")) addPastBooking(user, b.getAsJsonObject());
    }

    /** A booking the data set gives a user, dated relative to today. */
    private void addPastBooking(User user, JsonObject b) {
        JsonObject from = cities.get(lng(b, "from")), to = cities.get(lng(b, "to"));
        int routeIndex = -1;
        for (int i = 0; i < routes.size(); i++) {
            JsonObject r = routes.get(i);
            if (lng(r, "operator_id") == lng(b, "operator_id") && connects(r, from, to)) routeIndex = i;
        }
        LocalDate date = today(from).plusDays(b.get("days_from_now").getAsInt());
        Schedule s = schedule(routeIndex, from, to, date, LocalTime.parse(str(b, "time")));
        Booking booking = newBooking(null, s, null);
        booking.user = user;
        booking.paymentMethod = "webpay";
        booking.created = s.departs.minusDays(3);
        JsonArray passengers = b.getAsJsonArray("passengers");
        for (int i = 0; i < passengers.size(); i++) {
            int number = b.getAsJsonArray("seats").get(i).getAsInt();
            Seat seat = seat(s, levelOf(s, number), number, "outbound");
            booking.seats.add(seat);
            JsonObject p = passengers.get(i).getAsJsonObject().deepCopy();
            p.addProperty("seat_id", seat.id);
            booking.tickets.add(newTicket(p, seat, booking.created));
        }
        booking.buyer = obj("email", user.email, "first_name", str(user.profile, "first_name"),
                "last_name", str(user.profile, "last_name"), "phone", str(user.profile, "phone"));
        booking.state = "payed";
        for (Ticket t : booking.tickets) t.state = "payed";
    }

    // ----- ids, sessions and callers

    synchronized long id() {
        return nextId++;
    }

    String randomToken(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    Session newSession(User user) {
        Session s = new Session(randomToken(24), user);
        sessions.put(s.id, s);
        return s;
    }

    /** The last active session among the session cookies the app sent, or null. */
    Session cookieSession(ApiServer.Req r) {
        for (int i = r.sessionCookies.size() - 1; i >= 0; i--) {
            Session s = sessions.get(r.sessionCookies.get(i));
            if (s != null && s.active) return s;
        }
        return null;
    }

    /** The session behind the access token, else behind the cookie; guest or registered. */
    Session caller(ApiServer.Req r) {
        String token = r.query("access_token");
        if (token != null && !token.isEmpty()) {
            Session s = tokens.get(token);
            if (s != null && s.active) return s;
            throw new ApiServer.ApiError(401, "invalid_token", "The access token is invalid or has expired.");
        }
        Session s = cookieSession(r);
        if (s == null) throw new ApiServer.ApiError(401, "unauthorized", "Start a session first.");
        return s;
    }

    User user(ApiServer.Req r) {
        Session s = caller(r);
        if (s.user == null) throw new ApiServer.ApiError(401, "unauthorized", "Sign in with a registered account first.");
        return s.user;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    // ----- places, times and prices

    /** The time now in the first country's zone, for the stamps the stand-in writes. */
    ZonedDateTime now() {
        return ZonedDateTime.now(ZoneId.of(str(countries.values().iterator().next(), "time_zone")));
    }

    ZoneId zone(JsonObject city) {
        return ZoneId.of(str(countries.get(lng(city, "country_id")), "time_zone"));
    }

    LocalDate today(JsonObject city) {
        return LocalDate.now(zone(city));
    }

    static boolean connects(JsonObject route, JsonObject from, JsonObject to) {
        long f = lng(from, "id"), t = lng(to, "id");
        return lng(route, "from") == f && lng(route, "to") == t || lng(route, "from") == t && lng(route, "to") == f;
    }

    /** Routes run both ways at the same times. */
    Schedule schedule(int routeIndex, JsonObject from, JsonObject to, LocalDate date, LocalTime time) {
        String key = routeIndex + "|" + lng(from, "id") + "|" + date + "|" + time;
        Schedule s = schedules.get(key);
        if (s == null) {
            s = new Schedule();
            s.id = id();
            s.key = key;
            s.route = routes.get(routeIndex);
            s.operator = operators.get(lng(s.route, "operator_id"));
            s.from = from;
            s.to = to;
            s.departs = ZonedDateTime.of(date, time, zone(from));
            s.arrives = s.departs.plusMinutes(s.route.get("minutes").getAsInt()).withZoneSameInstant(zone(to));
            schedules.put(key, s);
            schedulesById.put(s.id, s);
        }
        return s;
    }

    /** The departures from one city to another on a date that have not left yet. */
    List<Schedule> departures(JsonObject from, JsonObject to, LocalDate date) {
        List<Schedule> list = new ArrayList<>();
        ZonedDateTime now = ZonedDateTime.now();
        for (int i = 0; i < routes.size(); i++) {
            if (!connects(routes.get(i), from, to)) continue;
            for (JsonElement t : routes.get(i).getAsJsonArray("times")) {
                Schedule s = schedule(i, from, to, date, LocalTime.parse(t.getAsString()));
                if (s.departs.isAfter(now)) list.add(s);
            }
        }
        list.sort((a, b) -> a.departs.compareTo(b.departs));
        return list;
    }

    JsonArray levels(Schedule s) {
        return data.getAsJsonObject("bus_types").getAsJsonArray(str(s.route, "bus_type"));
    }

    static int seatsPerRow(JsonObject level) {
        JsonArray layout = level.getAsJsonArray("layout");
        return layout.get(0).getAsInt() + layout.get(1).getAsInt();
    }

    /** Every seat of the schedule's bus as {level, number, stars}; numbers run on from one level to the next. */
    List<int[]> seatList(Schedule s) {
        List<int[]> seats = new ArrayList<>();
        JsonArray levels = levels(s);
        for (int l = 0, number = 1; l < levels.size(); l++) {
            JsonObject level = levels.get(l).getAsJsonObject();
            for (int i = seatsPerRow(level) * level.get("rows").getAsInt(); i > 0; i--) {
                seats.add(new int[]{l + 1, number++, level.get("stars").getAsInt()});
            }
        }
        return seats;
    }

    /** The level of a seat number, 0 when no level has it. */
    int levelOf(Schedule s, int number) {
        for (int[] seat : seatList(s)) if (seat[1] == number) return seat[0];
        return 0;
    }

    int price(Schedule s, int stars) {
        double factor = data.getAsJsonObject("price_factors").get(String.valueOf(stars)).getAsDouble();
        return (int) Math.round(s.route.get("price").getAsInt() * factor / 100) * 100;
    }

    double usd(int clp) {
        return Math.round(clp * 100.0 / data.get("usd_rate").getAsDouble()) / 100.0;
    }

    /** Sold or held by another booking, or occupied in the data set's fixed pattern. */
    boolean taken(Schedule s, int number, Booking except) {
        if (Math.floorMod(s.key.hashCode() * 31 + number * 17, 5) == 0) return true;
        for (Booking b : bookings.values()) {
            if (b == except) continue;
            for (Seat seat : b.seats) {
                if (seat.schedule == s && seat.number == number && !canceled(b, seat)) return true;
            }
        }
        return false;
    }

    private static boolean canceled(Booking b, Seat seat) {
        for (Ticket t : b.tickets) if (t.seat == seat) return "canceled".equals(t.state);
        return false;
    }

    Seat seat(Schedule s, int level, int number, String direction) {
        JsonObject spec = levels(s).get(level - 1).getAsJsonObject();
        Seat seat = new Seat();
        seat.id = (int) id();
        seat.schedule = s;
        seat.level = level;
        seat.number = number;
        seat.direction = direction;
        seat.stars = spec.get("stars").getAsInt();
        seat.klass = str(spec, "klass");
        seat.price = price(s, seat.stars);
        return seat;
    }

    // ----- bookings, tickets, coupons

    Booking newBooking(Travel travel, Schedule out, Schedule in) {
        Booking b = new Booking();
        b.token = randomToken(10);
        b.offerToken = randomToken(16);
        b.travel = travel;
        b.out = out;
        b.in = in;
        b.created = now();
        bookings.put(b.token, b);
        return b;
    }

    Ticket newTicket(JsonObject passenger, Seat seat, ZonedDateTime created) {
        Ticket t = new Ticket();
        t.id = id();
        t.number = String.valueOf(40000000 + t.id);
        t.passenger = passenger;
        t.seat = seat;
        t.created = created;
        return t;
    }

    int gross(Booking b) {
        int sum = 0;
        for (Ticket t : b.tickets) sum += t.seat.price;
        return sum;
    }

    /** Marks the booking paid: tickets count as sold, coupons as spent, points are earned. */
    void pay(Booking b) {
        if ("payed".equals(b.state)) return;
        b.state = "payed";
        for (Ticket t : b.tickets) t.state = "payed";
        for (Coupon c : b.coupons) c.used = true;
        if (b.user != null) {
            b.user.points += (gross(b) - b.discount) / data.getAsJsonObject("points").get("clp_per_earned_point").getAsInt();
        }
    }

    Coupon addCoupon(User owner, int amount, String token) {
        Coupon c = new Coupon();
        c.id = (int) id();
        c.token = token != null ? token : randomToken(8);
        c.amount = amount;
        c.owner = owner;
        c.from = now();
        c.expires = c.from.plusYears(1);
        coupons.add(c);
        return c;
    }

    boolean usable(Coupon c) {
        return !c.used && c.expires.isAfter(ZonedDateTime.now());
    }

    JsonObject couponJson(Coupon c) {
        return obj("id", c.id, "token", c.token, "amount", c.amount, "amount_usd", usd(c.amount),
                "valid_from", c.from, "expires_at", c.expires);
    }

    JsonObject scheduleJson(Schedule s, String direction) {
        return obj("id", s.id, "direction", direction, "bus_operator_id", lng(s.operator, "id"),
                "bus_operator", str(s.operator, "official_name"),
                "departure_city_id", lng(s.from, "id"), "departure_city", str(s.from, "name"), "departs_at", s.departs,
                "destination_city_id", lng(s.to, "id"), "destination_city", str(s.to, "name"), "arrives_at", s.arrives,
                "terminal_departure", terminal(s.from), "terminal_arrival", terminal(s.to));
    }

    static String terminal(JsonObject city) {
        return str(city.getAsJsonArray("terminals").get(0).getAsJsonObject(), "terminal_id");
    }

    JsonObject seatJson(Seat s) {
        return obj("id", s.id, "number_with_level", s.level + "-" + s.number, "bus_schedule_id", s.schedule.id,
                "price", s.price, "price_usd", usd(s.price), "seat_klass", s.klass, "seat_klass_stars", String.valueOf(s.stars));
    }

    List<String> refundMethods(Booking b) {
        List<String> methods = new ArrayList<>();
        methods.add("via_coupon");
        if ("webpay".equals(b.paymentMethod)) methods.add("via_bank_transfer");
        if ("paypal_api".equals(b.paymentMethod)) methods.add("via_paypal");
        return methods;
    }

    JsonObject ticketJson(Booking b, Ticket t) {
        int hours = t.seat.schedule.operator.get("cancelation_hours").getAsInt();
        ZonedDateTime until = t.seat.schedule.departs.minusHours(hours);
        JsonObject json = obj("id", t.id, "number", t.number, "state", t.state, "created_at", t.created,
                "cancelation_hours", hours, "cancellation_allowed", "payed".equals(t.state) && until.isAfter(ZonedDateTime.now()),
                "cancellation_allowed_until", until, "canceled_at", t.canceledAt, "condition_notes", new JsonArray(),
                "passenger", t.passenger, "seat", seatJson(t.seat), "allowed_refund_methods", refundMethods(b));
        if (t.canceledAt != null) json.add("reason_of_cancellation", obj("code", t.reason, "free_text", t.reasonText));
        return json;
    }

    JsonObject bookingJson(Booking b) {
        int gross = gross(b), total = gross - b.discount;
        JsonArray tickets = new JsonArray();
        for (Ticket t : b.tickets) if (!t.archived) tickets.add(ticketJson(b, t));
        JsonObject json = obj("token", b.token, "state", b.state, "currency", b.currency, "payment_method", b.paymentMethod,
                "gross_price", gross, "gross_price_usd", usd(gross), "discount", b.discount, "discount_usd", usd(b.discount),
                "total_price", total, "total_price_usd", usd(total), "buyer", b.buyer,
                "outbound_bus_schedule", scheduleJson(b.out, "outbound"),
                "inbound_bus_schedule", b.in == null ? null : scheduleJson(b.in, "inbound"), "tickets", tickets);
        if (b.rating.size() > 0) json.add("rating", b.rating);
        JsonArray offers = new JsonArray();
        String offer = offerDirection(b);
        if (offer != null) offers.add(obj("token", b.offerToken, "direction", offer));
        json.add("rating_offers", offers);
        return json;
    }

    /** Which arrived and paid legs are still to be rated: outbound, inbound, both or none. */
    String offerDirection(Booking b) {
        boolean out = rateable(b, b.out, "outbound"), in = b.in != null && rateable(b, b.in, "inbound");
        return out && in ? "both" : out ? "outbound" : in ? "inbound" : null;
    }

    private boolean rateable(Booking b, Schedule s, String direction) {
        if (b.rating.has(direction) || s.arrives.isAfter(ZonedDateTime.now())) return false;
        for (Ticket t : b.tickets) if (t.seat.schedule == s && "payed".equals(t.state)) return true;
        return false;
    }

    // ----- JSON helpers

    /** Builds an object from name/value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            JsonElement v = json(pairs[i + 1]);
            if (v != null) o.add((String) pairs[i], v);
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return null;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof ZonedDateTime) return new JsonPrimitive(((ZonedDateTime) v).format(LONG));
        JsonArray a = new JsonArray();
        for (Object o : (Iterable<?>) v) a.add(json(o));
        return a;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long lng(JsonElement o, String name) {
        return o.getAsJsonObject().get(name).getAsLong();
    }

    static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** Chilean RUT check: the last character is the mod-11 check digit of the number (K for 10). */
    static boolean validRut(String rut) {
        if (rut == null) return false;
        String clean = rut.replace(".", "").replace("-", "").replace(" ", "").toUpperCase();
        if (!clean.matches("\\d{1,8}[0-9K]")) return false;
        int sum = 0, factor = 2;
        for (int i = clean.length() - 2; i >= 0; i--) {
            sum += (clean.charAt(i) - '0') * factor;
            factor = factor == 7 ? 2 : factor + 1;
        }
        int rest = 11 - sum % 11;
        char check = rest == 11 ? '0' : rest == 10 ? 'K' : (char) ('0' + rest);
        return clean.charAt(clean.length() - 1) == check;
    }
}
