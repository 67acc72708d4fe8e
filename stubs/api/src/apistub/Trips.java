/*
 * Stand-in for the booking API server, which can't be had here: shared infos, cities and weather,
 * searches and their results, seat maps, bookings and their payment, cancellation, archive and
 * rating of tickets, the help look-up, and the images, QR codes and plain pages the app opens.
 */
package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Req;
import apistub.ApiServer.Resp;
import apistub.Store.Booking;
import apistub.Store.Coupon;
import apistub.Store.Schedule;
import apistub.Store.Seat;
import apistub.Store.Ticket;
import apistub.Store.Travel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static apistub.ApiServer.invalid;
import static apistub.ApiServer.notFound;
import static apistub.Store.flag;
import static apistub.Store.lng;
import static apistub.Store.obj;
import static apistub.Store.str;

final class Trips {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String[] WEATHER = {"clear-day", "partly-cloudy-day", "cloudy", "rain"};
    /** The forecast's dates: the app keeps their first ten characters (yyyy-MM-dd) and drops the next fifteen. */
    private static final DateTimeFormatter FORECAST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    private final Store s;

    Trips(ApiServer api, Store store) {
        this.s = store;
        api.on("GET", "infos.json", this::infos);
        api.on("GET", "infos/general_infos.json", r -> stamps());
        api.on("GET", "infos/terms_and_conditions.json", r -> terms());
        api.on("GET", "infos/faq.json", r -> obj("faq", s.data.get("faq")));
        api.on("GET", "search_time_contents.json", r -> obj("search_time_contents", withImages("search_time_contents", "tips", "icons")));
        api.on("GET", "promotion_infos.json", r -> obj("promotion_infos", withImages("promotions", "promotions", "images")));
        api.on("GET", "cities.json", this::cities);
        api.on("GET", "cities/*.json", r -> {
            JsonObject city = city(r.args[0]);
            return obj("id", lng(city, "id"), "name", str(city, "name"), "country_id", lng(city, "country_id"),
                    "url_name", str(city, "url_name"), "weather", weather(city));
        });
        api.on("POST", "bus_travels.json", this::newTravel);
        api.on("GET", "search_progresses/*.json", r -> {
            Travel t = travel(r.args[0]);
            t.polls++;
            return obj("progress_status", t.polls >= 2 ? "complete" : String.valueOf(t.polls * 50));
        });
        api.on("GET", "bus_travels/*/search_results.json", this::searchResults);
        api.on("GET", "bus_travels/*/directions/*/bus_operators.json", this::operatorsFound);
        api.on("GET", "bus_travels/*/directions/*/bus_operators/*/search_results.json", this::operatorResults);
        api.on("GET", "bus_operators/*/ratings.json", this::ratings);
        api.on("POST", "bookings.json", this::newBooking);
        api.on("GET", "bookings/*/seats.json", this::seatMaps);
        api.on("POST", "bookings/*/seats.json", this::selectSeats);
        api.on("POST", "bookings/*/passengers.json", this::passengers);
        api.on("POST", "bookings/*/coupon_payment.json", this::couponPayment);
        api.on("GET", "bookings/*/payment.json", this::verifyPayment);
        api.on("POST", "bookings/*/payment.json", this::verifyPayment);
        api.on("POST", "bookings/*/tickets/*/cancel.json", this::cancel);
        api.on("POST", "bookings/*/tickets/*/archive.json", r -> {
            s.caller(r);
            ticket(booking(r.args[0]), r.args[1]).archived = true;
            return null;
        });
        api.on("POST", "users/rating_offers/*/rate.json", this::rate);
        api.on("GET", "help/bookings/*/tickets.json", r -> obj("booking", s.bookingJson(helpBooking(r))));
        api.on("POST", "help/bookings/*/resend_ticket.json", this::resend);
        api.on("GET", "/images/*/*/*.png", this::image);
        api.on("GET", "/qr/*.png", r -> Resp.of("image/png", Png.solid(0x202020 + Math.floorMod(r.args[0].hashCode(), 0x606060), 96)));
        api.on("GET", "/payments/*", this::paymentPage);
        api.on("GET", "/operators/*", r -> {
            JsonObject op = operatorBySlug(r.args[0]);
            return Resp.html(str(op, "official_name"), "Tickets of this operator are sold on its own site.");
        });
    }

    // ----- infos

    private JsonObject images(String kind, Object key) {
        String url = s.base + "/images/" + kind + "/" + key + "/";
        return obj("thumb", url + "thumb.png", "medium", url + "medium.png", "bigger", url + "bigger.png",
                "updated_at", str(s.data, "updated_at"));
    }

    private List<JsonObject> withImages(String list, String kind, String field) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.add(field, images(kind, lng(item, "id")));
            items.add(item);
        }
        return items;
    }

    private List<JsonObject> ratingsOf(JsonObject op) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rating : s.ratings) if (lng(rating, "operator_id") == lng(op, "id")) list.add(rating);
        list.sort(Comparator.comparing((JsonObject o) -> ZonedDateTime.parse(str(o, "date"), Store.LONG)).reversed());
        return list;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static double score(JsonObject rating) {
        return (rating.get("bus_score").getAsInt() + rating.get("punctuality_score").getAsInt() + rating.get("staff_score").getAsInt()) / 3.0;
    }

    private double average(List<JsonObject> ratings, String field) {
        double sum = 0;
        for (JsonObject o : ratings) sum += field == null ? score(o) : o.get(field).getAsInt();
        return ratings.isEmpty() ? 0 : round1(sum / ratings.size());
    }

    private JsonObject operatorJson(JsonObject op) {
        String slug = str(op, "slug");
        return obj("id", lng(op, "id"), "official_name", str(op, "official_name"), "internal_name", str(op, "internal_name"),
                "slug", slug, "average_rating", average(ratingsOf(op), null), "bookable", flag(op, "bookable"),
                "allows_e_ticketing", flag(op, "allows_e_ticketing"), "phone", str(op, "phone"),
                "change_date_policy", str(op, "change_date_policy"), "icons", images("icons", slug), "images", images("operators", slug));
    }

    private Object infos(Req r) {
        List<JsonObject> countries = new ArrayList<>(), operators = new ArrayList<>(), terminals = new ArrayList<>();
        for (JsonObject c : s.countries.values()) {
            countries.add(obj("id", lng(c, "id"), "official_name", str(c, "official_name"),
                    "internal_name", str(c, "internal_name"), "in_use", flag(c, "in_use")));
        }
        for (JsonObject op : s.operators.values()) operators.add(operatorJson(op));
        for (JsonObject city : s.cities.values()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : city.getAsJsonArray("terminals")) {
                JsonObject t = e.getAsJsonObject();
                String where = str(t, "terminal_address") + ", " + str(city, "name");
                list.add(obj("terminal_id", str(t, "terminal_id"), "terminal_address", str(t, "terminal_address"),
                        "terminal_map_url", "https://www.openstreetmap.org/search?query=" + URLEncoder.encode(where, StandardCharsets.UTF_8)));
            }
            terminals.add(obj("city_name", str(city, "name"), "city_id", String.valueOf(lng(city, "id")), "bus_terminals", list));
        }
        return obj("countries", countries, "nationalities", s.data.get("nationalities"), "bus_operators", operators,
                "city_terminals", terminals);
    }

    private JsonObject stamps() {
        JsonObject o = new JsonObject();
        for (String set : new String[]{"bus_operators", "countries", "nationalities", "terms_and_conditions", "faq",
                "search_time_contents", "promotion_infos"}) {
            o.addProperty(set + "_updated_at", str(s.data, "updated_at"));
        }
        // No promotions, no promotions stamp (the app then leaves "promotions" out of the drawer).
        if (s.data.getAsJsonArray("promotions").size() == 0) o.remove("promotion_infos_updated_at");
        return o;
    }

    private JsonObject terms() {
        JsonObject terms = s.data.getAsJsonObject("terms").deepCopy(), policies = new JsonObject();
        for (JsonObject op : s.operators.values()) policies.addProperty(String.valueOf(lng(op, "id")), str(op, "cancellation_policy"));
        terms.add("cancellation_policies", policies);
        return terms;
    }

    // ----- cities and weather

    private JsonObject city(String id) {
        JsonObject city = null;
        try {
            city = s.cities.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
            // not a city id
        }
        if (city == null) throw notFound("No city " + id);
        return city;
    }

    private static JsonObject cityJson(JsonObject c) {
        return obj("id", lng(c, "id"), "name", str(c, "name"), "country_id", lng(c, "country_id"), "url_name", str(c, "url_name"));
    }

    /** A country's cities; with departure_city_id only those a route reaches, with latitude/longitude also the closest one. */
    private Object cities(Req r) {
        String country = r.need("country");
        JsonObject found = null;
        for (JsonObject c : s.countries.values()) if (country.equals(str(c, "internal_name"))) found = c;
        if (found == null) throw notFound("No country " + country);
        String departure = r.param("departure_city_id");
        JsonObject from = departure == null ? null : city(departure);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject city : s.cities.values()) {
            if (lng(city, "country_id") != lng(found, "id") || city == from) continue;
            boolean reached = from == null;
            for (JsonObject route : s.routes) reached |= from != null && Store.connects(route, from, city);
            if (reached) list.add(cityJson(city));
        }
        JsonObject json = obj("cities", list);
        if (r.param("latitude") != null && r.param("longitude") != null) {
            double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
            String limit = r.param("distance_in_meters");
            JsonObject closest = null;
            double best = limit == null ? Double.MAX_VALUE : Double.parseDouble(limit);
            for (JsonObject city : s.cities.values()) {
                double d = meters(lat, lng, city.get("lat").getAsDouble(), city.get("lng").getAsDouble());
                if (lng(city, "country_id") == lng(found, "id") && d <= best) {
                    best = d;
                    closest = city;
                }
            }
            if (closest != null) json.add("closest_city", cityJson(closest));
        }
        return json;
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Today's weather and four days of forecast, worked out from the latitude, the season and the date. */
    private JsonObject weather(JsonObject city) {
        LocalDate today = s.today(city);
        JsonArray forecast = new JsonArray();
        for (int d = 1; d <= 4; d++) {
            LocalDate day = today.plusDays(d);
            forecast.add(obj("code", sky(city, day), "date", day.atStartOfDay(s.zone(city)).format(FORECAST_DATE), "high", high(city, day)));
        }
        return obj("now", obj("code", sky(city, today), "temp", high(city, today) - 4), "forecast", forecast);
    }

    private static String sky(JsonObject city, LocalDate day) {
        return WEATHER[Math.floorMod(Objects.hash(lng(city, "id"), day.toEpochDay()), WEATHER.length)];
    }

    private static int high(JsonObject city, LocalDate day) {
        double lat = city.get("lat").getAsDouble();
        double summer = Math.cos(2 * Math.PI * (day.getDayOfYear() - 15) / 365.0) * (lat < 0 ? 1 : -1);
        return (int) Math.round(30 - Math.abs(lat) * 0.35 + 7 * summer + Math.floorMod(Objects.hash(lng(city, "id"), day), 5) - 2);
    }

    // ----- searches

    private Object newTravel(Req r) {
        Travel t = new Travel();
        try {
            t.from = s.cities.get(Long.parseLong(r.need("bus_travel[departure_city_id]")));
            t.to = s.cities.get(Long.parseLong(r.need("bus_travel[destination_city_id]")));
        } catch (NumberFormatException e) {
            throw invalid("The cities are not valid.");
        }
        if (t.from == null || t.to == null) throw invalid("The cities are not valid.");
        if (t.from == t.to) throw invalid("The departure and destination cities must differ.");
        t.date = day(r.need("bus_travel[departure_date]"));
        if (t.date.isBefore(s.today(t.from))) throw invalid("The departure date has passed.");
        String back = r.param("bus_travel[return_date]");
        if (back != null && !back.isEmpty()) {
            t.returnDate = day(back);
            if (t.returnDate.isBefore(t.date)) throw invalid("The return date is before the departure date.");
        }
        t.id = s.id();
        s.travels.put(t.id, t);
        return Resp.json(201, obj("id", String.valueOf(t.id)));
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text, DAY);
        } catch (DateTimeParseException e) {
            throw invalid("Dates are written dd-MM-yyyy.");
        }
    }

    private Travel travel(String id) {
        Travel t = null;
        try {
            t = s.travels.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
            // not a search id
        }
        if (t == null) throw notFound("No search " + id);
        return t;
    }

    /** A search older than search_ttl_minutes is answered with 410, so the app searches again. */
    private void fresh(Travel t) {
        if (t.created.plusSeconds(60L * s.data.get("search_ttl_minutes").getAsInt()).isBefore(Instant.now())) {
            throw new ApiError(410, "search_outdated", "The search results are outdated. Please search again.");
        }
    }

    private static List<JsonObject> classes(Store s, Schedule sc) {
        Map<Integer, JsonObject> byStars = new LinkedHashMap<>();
        for (JsonElement e : s.levels(sc)) byStars.putIfAbsent(e.getAsJsonObject().get("stars").getAsInt(), e.getAsJsonObject());
        return new ArrayList<>(byStars.values());
    }

    private String site(Schedule sc) {
        return s.base + "/operators/" + str(sc.operator, "slug") + "?schedule=" + sc.id;
    }

    /** One result per departure and seat class, with the seats of that class still free. */
    private List<JsonObject> results(Req r, JsonObject from, JsonObject to, LocalDate date) {
        List<JsonObject> items = new ArrayList<>();
        for (Schedule sc : s.departures(from, to, date)) {
            if (r.operatorFilter != null && !r.operatorFilter.equals(String.valueOf(lng(sc.operator, "id")))) continue;
            for (JsonObject level : classes(s, sc)) {
                int stars = level.get("stars").getAsInt(), free = 0;
                for (int[] seat : s.seatList(sc)) if (seat[2] == stars && !s.taken(sc, seat[1], null)) free++;
                items.add(obj("id", sc.id + "-" + stars, "bus_operator_id", lng(sc.operator, "id"),
                        "bus_operator_name", str(sc.operator, "official_name"), "departure_time", sc.departs, "arrival_time", sc.arrives,
                        "price", s.price(sc, stars), "seat_klass", str(level, "klass"), "seat_klass_stars", stars,
                        "travel_time", sc.route.get("minutes").getAsInt(), "url", site(sc), "bookable", flag(sc.operator, "bookable"),
                        "terminal_departure", Store.terminal(sc.from), "terminal_arrival", Store.terminal(sc.to),
                        "available_seats", String.valueOf(free)));
            }
        }
        return items;
    }

    private Object searchResults(Req r) {
        Travel t = travel(r.args[0]);
        fresh(t);
        JsonObject json = new JsonObject();
        direction(r, json, "outbound", t.from, t.to, t.date);
        if (t.returnDate != null) direction(r, json, "inbound", t.to, t.from, t.returnDate);
        return json;
    }

    private void direction(Req r, JsonObject json, String name, JsonObject from, JsonObject to, LocalDate date) {
        List<JsonObject> items = results(r, from, to, date);
        json.add(name, obj("search_results", items));
        if (items.isEmpty()) {
            json.add(name + "_no_results_message", obj("message", "There are no departures from " + str(from, "name") + " to "
                    + str(to, "name") + " on " + date.format(DAY) + "."));
        }
    }

    /** A direction's results, narrowed by max_price, bus_operator_ids[] and seat_klass_stars[]. */
    private List<JsonObject> directionResults(Req r) {
        Travel t = travel(r.args[0]);
        fresh(t);
        List<JsonObject> items;
        if ("outbound".equals(r.args[1])) items = results(r, t.from, t.to, t.date);
        else if ("inbound".equals(r.args[1]) && t.returnDate != null) items = results(r, t.to, t.from, t.returnDate);
        else throw notFound("No direction " + r.args[1]);
        String max = r.param("max_price");
        List<String> ids = r.params("bus_operator_ids[]"), stars = r.params("seat_klass_stars[]");
        items.removeIf(o -> max != null && o.get("price").getAsInt() > Integer.parseInt(max)
                || !ids.isEmpty() && !ids.contains(o.get("bus_operator_id").getAsString())
                || !stars.isEmpty() && !stars.contains(o.get("seat_klass_stars").getAsString()));
        return items;
    }

    private Object operatorsFound(Req r) {
        Map<Long, JsonObject> found = new LinkedHashMap<>();
        for (JsonObject item : directionResults(r)) {
            long id = item.get("bus_operator_id").getAsLong();
            JsonObject op = found.computeIfAbsent(id, k -> {
                JsonObject o = operatorJson(s.operators.get(k));
                o.add("lowest_prices", new JsonObject());
                o.addProperty("bus_schedules_count", 0);
                return o;
            });
            JsonObject lowest = op.getAsJsonObject("lowest_prices");
            String stars = item.get("seat_klass_stars").getAsString();
            int price = item.get("price").getAsInt();
            if (!lowest.has(stars) || lowest.get(stars).getAsInt() > price) lowest.addProperty(stars, price);
            op.addProperty("bus_schedules_count", op.get("bus_schedules_count").getAsInt() + 1);
        }
        return obj("bus_operators", new ArrayList<>(found.values()));
    }

    /** One operator's results in a direction, sorted (sort_by price or departure, order asc or desc) and paged. */
    private Object operatorResults(Req r) {
        List<JsonObject> items = directionResults(r);
        items.removeIf(o -> !o.get("bus_operator_id").getAsString().equals(r.args[2]));
        Comparator<JsonObject> order = "price".equals(r.param("sort_by"))
                ? Comparator.comparingInt(o -> o.get("price").getAsInt())
                : Comparator.comparing(o -> ZonedDateTime.parse(str(o, "departure_time"), Store.LONG));
        items.sort("desc".equals(r.param("order")) ? order.reversed() : order);
        JsonObject infos = new JsonObject();
        if (!items.isEmpty()) {
            List<JsonObject> byTime = new ArrayList<>(items);
            byTime.sort(Comparator.comparing(o -> ZonedDateTime.parse(str(o, "departure_time"), Store.LONG)));
            for (int i = 0; i < 2; i++) {
                String when = str(byTime.get(i == 0 ? 0 : byTime.size() - 1), "departure_time");
                String name = i == 0 ? "earliest_departure" : "latest_departure";
                infos.addProperty(name, when);
                infos.addProperty(name + "_in_milli_sec", ZonedDateTime.parse(when, Store.LONG).toInstant().toEpochMilli());
            }
            infos.addProperty("minimum_travel_time", items.stream().mapToInt(o -> o.get("travel_time").getAsInt()).min().getAsInt());
        }
        int page = Math.max(1, r.param("page") == null ? 1 : Integer.parseInt(r.param("page")));
        int perPage = Math.max(1, r.param("per_page") == null ? 10 : Integer.parseInt(r.param("per_page")));
        int from = Math.min(items.size(), (page - 1) * perPage);
        return obj("search_results", items.subList(from, Math.min(items.size(), from + perPage)), "infos", infos,
                "pagination", obj("page", page, "per_page", perPage, "total_count", items.size(),
                        "total_pages", (items.size() + perPage - 1) / perPage));
    }

    private Object ratings(Req r) {
        JsonObject op = null;
        try {
            op = s.operators.get(Long.parseLong(r.args[0]));
        } catch (NumberFormatException ignored) {
            // not an operator id
        }
        if (op == null) throw notFound("No bus operator " + r.args[0]);
        List<JsonObject> ratings = ratingsOf(op), list = new ArrayList<>();
        for (JsonObject o : ratings) list.add(obj("date", str(o, "date"), "user_rating", round1(score(o)), "opinion", str(o, "opinion")));
        return obj("total_count", ratings.size(), "average_punctuality_score", average(ratings, "punctuality_score"),
                "average_staff_score", average(ratings, "staff_score"), "average_bus_score", average(ratings, "bus_score"),
                "ratings", list);
    }

    // ----- bookings

    /** A result id is "<schedule id>-<class stars>"; it must be a departure of the search that has not left. */
    private Schedule result(String id, JsonObject from, JsonObject to, LocalDate date) {
        String[] parts = id.split("-");
        Schedule sc = null;
        try {
            sc = s.schedulesById.get(Long.parseLong(parts[0]));
        } catch (NumberFormatException ignored) {
            // not a result id
        }
        if (sc == null || parts.length != 2 || sc.from != from || sc.to != to || !sc.departs.toLocalDate().equals(date)) {
            throw notFound("No search result " + id);
        }
        if (sc.departs.isBefore(ZonedDateTime.now())) {
            throw new ApiError(410, "search_outdated", "This bus has already left. Please search again.");
        }
        return sc;
    }

    private Object newBooking(Req r) {
        Store.Session caller = s.caller(r);
        Travel t = travel(r.need("booking[bus_travel_id]"));
        fresh(t);
        Schedule out = result(r.need("booking[outbound_search_result_id]"), t.from, t.to, t.date), in = null;
        String inbound = r.param("booking[inbound_search_result_id]");
        if (inbound != null && !inbound.isEmpty()) {
            if (t.returnDate == null) throw invalid("This search has no return trip.");
            in = result(inbound, t.to, t.from, t.returnDate);
        }
        Booking b = s.newBooking(t, out, in);
        b.user = caller.user;
        JsonObject json = obj("token", b.token);
        if (!flag(out.operator, "bookable")) json.addProperty("outbound_resource_url", site(out));
        if (in != null && !flag(in.operator, "bookable")) json.addProperty("inbound_resource_url", site(in));
        return Resp.json(201, json);
    }

    private Booking booking(String token) {
        Booking b = s.bookings.get(token);
        if (b == null) throw notFound("No booking " + token);
        return b;
    }

    private static void pending(Booking b) {
        if (!"pending".equals(b.state)) throw invalid("This booking is already paid.");
    }

    private Ticket ticket(Booking b, String id) {
        for (Ticket t : b.tickets) if (String.valueOf(t.id).equals(id)) return t;
        throw notFound("No ticket " + id);
    }

    /** Each inner array of a level's map is one column, front to back; the hallway and the back row fill it out. */
    private JsonObject seatMap(Schedule sc, Booking b) {
        JsonObject map = new JsonObject();
        JsonArray levels = s.levels(sc);
        int first = 1;
        for (int l = 0; l < levels.size(); l++) {
            JsonObject level = levels.get(l).getAsJsonObject();
            int left = level.getAsJsonArray("layout").get(0).getAsInt(), perRow = Store.seatsPerRow(level);
            int rows = level.get("rows").getAsInt(), stars = level.get("stars").getAsInt(), price = s.price(sc, stars);
            boolean last = l == levels.size() - 1;
            JsonArray columns = new JsonArray();
            for (int c = 0; c <= perRow; c++) {
                JsonArray column = new JsonArray();
                for (int row = 0; row < rows + (last ? 1 : 0); row++) {
                    int n = first + row * perRow + (c < left ? c : c - 1);
                    column.add(c == left ? obj("type", "hallway")
                            : row == rows ? obj("type", c == perRow ? "bathroom" : "empty")
                            : obj("type", "seat", "number", String.valueOf(n), "available", String.valueOf(!s.taken(sc, n, b)),
                            "seat_klass_stars", String.valueOf(stars), "seat_klass", str(level, "klass"),
                            "price", price, "price_usd", s.usd(price)));
                }
                columns.add(column);
            }
            first += rows * perRow;
            map.add(String.valueOf(l + 1), obj("bus_schedule_id", String.valueOf(sc.id),
                    "level_klasses", Arrays.asList(str(level, "klass")), "seat_map", columns));
        }
        return map;
    }

    private Object seatMaps(Req r) {
        s.caller(r);
        Booking b = booking(r.args[0]);
        JsonObject prices = new JsonObject();
        for (Schedule sc : b.in == null ? Arrays.asList(b.out) : Arrays.asList(b.out, b.in)) {
            for (JsonObject level : classes(s, sc)) {
                String stars = level.get("stars").getAsString();
                if (!prices.has(stars)) prices.add(stars, new JsonArray());
                int price = s.price(sc, level.get("stars").getAsInt());
                JsonObject entry = obj("seat_klass", str(level, "klass"), "price", price, "price_usd", s.usd(price));
                if (!prices.getAsJsonArray(stars).contains(entry)) prices.getAsJsonArray(stars).add(entry);
            }
        }
        return obj("seat_maps", obj("outbound", seatMap(b.out, b), "inbound", b.in == null ? null : seatMap(b.in, b)),
                "classes_prices", prices);
    }

    /** Holds the seats named "<level>-<number>" for the booking, in place of any held before. */
    private Object selectSeats(Req r) {
        s.caller(r);
        Booking b = booking(r.args[0]);
        pending(b);
        List<Seat> seats = new ArrayList<>();
        addSeats(seats, b, b.out, "outbound", r.params("booking[seat_numbers_outbound][]"));
        if (seats.isEmpty()) throw invalid("Choose at least one seat.");
        if (b.in != null) addSeats(seats, b, b.in, "inbound", r.params("booking[seat_numbers_inbound][]"));
        b.seats.clear();
        b.seats.addAll(seats);
        b.tickets.clear();
        List<JsonObject> list = new ArrayList<>();
        for (Seat seat : seats) list.add(s.seatJson(seat));
        JsonObject json = obj("seats", list, "tickets_schema", ticketsSchema(b),
                "api_data_outbound_schema", busStopsSchema(b.out), "api_data_inbound_schema", b.in == null ? null : busStopsSchema(b.in));
        return Resp.json(201, json);
    }

    private void addSeats(List<Seat> seats, Booking b, Schedule sc, String direction, List<String> numbers) {
        for (String name : numbers) {
            String[] parts = name.split("-");
            int level, number;
            try {
                level = Integer.parseInt(parts[0]);
                number = Integer.parseInt(parts[1]);
            } catch (RuntimeException e) {
                throw invalid("There is no seat " + name + ".");
            }
            if (parts.length != 2 || s.levelOf(sc, number) != level) throw invalid("There is no seat " + name + ".");
            if (s.taken(sc, number, b)) throw invalid("Seat " + name + " is no longer free.");
            for (Seat seat : seats) if (seat.schedule == sc && seat.number == number) throw invalid("Seat " + name + " is chosen twice.");
            seats.add(s.seat(sc, level, number, direction));
        }
    }

    private boolean needsPassengerData(Booking b) {
        return flag(b.out.operator, "passenger_data") || b.in != null && flag(b.in.operator, "passenger_data");
    }

    private JsonObject ticketsSchema(Booking b) {
        if (!needsPassengerData(b)) return null;
        JsonObject properties = new JsonObject(), choices = s.data.getAsJsonObject("ticket_schema");
        for (String name : choices.keySet()) properties.add(name, obj("property_type", "string", "values", choices.get(name)));
        properties.add("profession", obj("property_type", "string"));
        properties.add("date_of_birth", obj("property_type", "date"));
        return obj("required", Arrays.asList("gender", "marital_status", "profession", "date_of_birth"), "properties", properties);
    }

    private JsonObject busStopsSchema(Schedule sc) {
        if (!flag(sc.operator, "bus_stops")) return null;
        return obj("required", Arrays.asList("departure_bus_stop", "destination_bus_stop"),
                "properties", obj("departure_bus_stop", stops(sc.from), "destination_bus_stop", stops(sc.to)));
    }

    private static JsonObject stops(JsonObject city) {
        List<JsonObject> values = new ArrayList<>();
        for (JsonElement e : city.getAsJsonArray("terminals")) {
            String name = str(e.getAsJsonObject(), "terminal_id");
            values.add(obj("title", name, "value", name));
        }
        return obj("property_type", "string", "values", values);
    }

    /** Buyer, one passenger per held seat, coupons and payment method; prices are worked out from the seats. */
    private Object passengers(Req r) {
        s.caller(r);
        Booking b = booking(r.args[0]);
        pending(b);
        if (b.seats.isEmpty()) throw invalid("Choose the seats first.");
        String method = r.need("booking[payment_method]");
        if (!method.equals("webpay") && !method.equals("paypal_api")) throw invalid("Unknown payment method " + method + ".");
        JsonObject buyer = obj("email", r.need("booking[email]"), "first_name", r.need("booking[first_name]"),
                "last_name", r.need("booking[last_name]"), "phone", r.need("booking[phone]"),
                "address", r.param("booking[address]"), "city", r.param("booking[city]"));
        if (!str(buyer, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("The e-mail address is not valid.");
        String latam = r.param("booking[latam_pass_rut]");
        if (latam != null && !latam.isEmpty() && !Store.validRut(latam)) throw invalid("The LATAM Pass RUT is not valid.");
        List<Ticket> tickets = new ArrayList<>();
        Set<Seat> filled = new HashSet<>();
        for (String text : r.params("booking[tickets][]")) {
            JsonObject p;
            try {
                p = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw invalid("A passenger is not valid JSON.");
            }
            p.remove("apiCallStatus");
            Seat seat = null;
            for (Seat held : b.seats) if (p.has("seat_id") && p.get("seat_id").getAsInt() == held.id) seat = held;
            if (seat == null || !filled.add(seat)) throw invalid("Each passenger needs a seat of the booking of their own.");
            for (String field : new String[]{"first_name", "last_name", "identification", "nationality"}) {
                if (str(p, field) == null || str(p, field).trim().isEmpty()) throw invalid("A passenger's " + field.replace('_', ' ') + " is missing.");
            }
            if (!"passport".equals(str(p, "document")) && !Store.validRut(str(p, "identification"))) {
                throw invalid("The RUT " + str(p, "identification") + " is not valid.");
            }
            if (needsPassengerData(b)) {
                JsonObject data = p.has("api_data") && p.get("api_data").isJsonObject() ? p.getAsJsonObject("api_data") : new JsonObject();
                for (String field : new String[]{"gender", "marital_status", "profession", "date_of_birth"}) {
                    if (str(data, field) == null || str(data, field).isEmpty()) throw invalid("The operator needs each passenger's " + field.replace('_', ' ') + ".");
                }
            }
            tickets.add(s.newTicket(p, seat, s.now()));
        }
        if (filled.size() != b.seats.size()) throw invalid("Every seat needs a passenger.");
        checkBusStops(r.param("booking[api_data_outbound]"), b.out);
        if (b.in != null) checkBusStops(r.param("booking[api_data_inbound]"), b.in);
        List<Coupon> coupons = new ArrayList<>();
        int covered = 0;
        for (String id : r.params("booking[coupons][]")) {
            Coupon found = null;
            for (Coupon c : s.coupons) if (String.valueOf(c.id).equals(id) && s.usable(c)) found = c;
            if (found == null || coupons.contains(found)) throw invalid("Coupon " + id + " can't be used.");
            coupons.add(found);
            covered += found.amount;
        }
        b.tickets.clear();
        b.tickets.addAll(tickets);
        b.coupons.clear();
        b.coupons.addAll(coupons);
        b.discount = Math.min(covered, s.gross(b));
        b.buyer = buyer;
        b.paymentMethod = method;
        b.currency = "USD".equals(r.param("booking[currency]")) ? "USD" : "CLP";
        return Resp.json(201, s.bookingJson(b));
    }

    private static void checkBusStops(String apiData, Schedule sc) {
        if (!flag(sc.operator, "bus_stops")) return;
        JsonObject data;
        try {
            data = JsonParser.parseString(String.valueOf(apiData)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw invalid("Choose the bus stops of " + str(sc.operator, "official_name") + ".");
        }
        for (String stop : new String[]{"departure_bus_stop", "destination_bus_stop"}) {
            boolean known = false;
            for (JsonElement e : (stop.startsWith("departure") ? sc.from : sc.to).getAsJsonArray("terminals")) {
                known |= str(e.getAsJsonObject(), "terminal_id").equals(str(data, stop));
            }
            if (!known) throw invalid("Choose the bus stops of " + str(sc.operator, "official_name") + ".");
        }
    }

    /** Pays with coupons alone; coupons worth more than the seats leave a payback coupon for the rest. */
    private Object couponPayment(Req r) {
        s.caller(r);
        Booking b = booking(r.args[0]);
        pending(b);
        if (b.tickets.isEmpty()) throw invalid("Add the passengers first.");
        int covered = 0, gross = s.gross(b);
        for (Coupon c : b.coupons) covered += c.amount;
        if (covered < gross) throw invalid("The coupons don't cover the total; pay the rest on the payment page.");
        b.paymentMethod = "coupons";
        s.pay(b);
        JsonObject json = obj("booking", s.bookingJson(b));
        if (covered > gross) json.add("payback_coupon", s.couponJson(s.addCoupon(b.user, covered - gross, null)));
        return json;
    }

    /** The billing service's answer: unpaid unless a test marked the booking paid. */
    private Object verifyPayment(Req r) {
        s.caller(r);
        Booking b = booking(r.args[0]);
        if (!"payed".equals(b.state)) throw new ApiError(402, "payment_pending", "The payment of this booking has not been confirmed.");
        return obj("booking", s.bookingJson(b));
    }

    private Object paymentPage(Req r) {
        Booking b = s.bookings.get(r.args[0]);
        if (b == null) return Resp.html("Payment", "There is no booking " + r.args[0] + ".");
        int total = s.gross(b) - b.discount;
        return Resp.html("Payment", "Booking " + b.token + ": " + total + " CLP (" + s.usd(total) + " USD). "
                + ("payed".equals(b.state) ? "This booking is paid." : "This booking has not been paid."));
    }

    /** Refunds: a coupon worth 85 % of the seat, a bank transfer (webpay) or PayPal (paypal_api). */
    private Object cancel(Req r) {
        s.caller(r);
        Booking b = booking(r.args[0]);
        Ticket t = ticket(b, r.args[1]);
        if (!"payed".equals(t.state)) throw invalid("Only paid tickets can be canceled.");
        int hours = t.seat.schedule.operator.get("cancelation_hours").getAsInt();
        if (!t.seat.schedule.departs.minusHours(hours).isAfter(ZonedDateTime.now())) throw invalid("The time to cancel this ticket has passed.");
        int reason;
        try {
            reason = Integer.parseInt(r.need("reason_of_cancellation"));
        } catch (NumberFormatException e) {
            reason = 0;
        }
        if (reason < 1 || reason > 4) throw invalid("The reason of cancellation is not valid.");
        String method = r.need("refund_method");
        if (!s.refundMethods(b).contains(method)) throw invalid("This ticket can't be refunded " + method.replace('_', ' ') + ".");
        if (method.equals("via_bank_transfer")) {
            for (String field : new String[]{"fullname", "bank_name", "bank_account_number", "bank_account"}) r.need(field);
            if (!Store.validRut(r.need("bank_account_rut"))) throw invalid("The RUT of the bank account is not valid.");
        }
        t.state = "canceled";
        t.canceledAt = s.now();
        t.reason = reason;
        t.reasonText = r.param("what_reason");
        JsonObject json = obj("success", "true");
        if (method.equals("via_coupon")) json.add("coupon", s.couponJson(s.addCoupon(b.user, (int) Math.round(t.seat.price * 0.85), null)));
        return json;
    }

    private Object rate(Req r) {
        s.caller(r);
        Booking b = null;
        for (Booking candidate : s.bookings.values()) if (candidate.offerToken.equals(r.args[0])) b = candidate;
        if (b == null) throw notFound("No rating offer " + r.args[0]);
        String offer = s.offerDirection(b);
        if (offer == null) throw invalid("There is nothing to rate in this booking.");
        Map<String, JsonObject> given = new LinkedHashMap<>();
        for (String dir : offer.equals("both") ? Arrays.asList("outbound", "inbound") : Arrays.asList(offer)) {
            String p = "rating_offer[" + dir + "][";
            int bus = score(r, p + "bus_score]", 1), punctuality = score(r, p + "punctuality_score]", 1);
            int staff = score(r, p + "staff_score]", 1);
            int recorrido = r.param(p + "recorrido_score]") == null ? 0 : score(r, p + "recorrido_score]", 0);
            given.put(dir, obj("bus_score", bus, "staff_score", staff, "punctuality_score", punctuality,
                    "average_score", round1((bus + staff + punctuality) / 3.0), "opinion", r.param(p + "opinion]"),
                    "recorrido_score", recorrido, "opinion_recorrido", r.param(p + "opinion_recorrido]")));
        }
        for (Map.Entry<String, JsonObject> e : given.entrySet()) {
            JsonObject rating = e.getValue();
            b.rating.add(e.getKey(), rating);
            Schedule sc = e.getKey().equals("outbound") ? b.out : b.in;
            s.ratings.add(obj("operator_id", lng(sc.operator, "id"), "date", s.now(), "bus_score", rating.get("bus_score"),
                    "punctuality_score", rating.get("punctuality_score"), "staff_score", rating.get("staff_score"),
                    "opinion", rating.get("opinion")));
        }
        return new JsonObject();
    }

    private static int score(Req r, String name, int min) {
        int v;
        try {
            v = Integer.parseInt(r.need(name));
        } catch (NumberFormatException e) {
            v = -1;
        }
        if (v < min || v > 5) throw invalid(name + " must be a score from " + min + " to 5.");
        return v;
    }

    // ----- help

    /** A booking found by its code and the buyer's e-mail address. */
    private Booking helpBooking(Req r) {
        Booking b = s.bookings.get(r.args[0]);
        String email = r.param("email");
        if (b == null || b.buyer == null || email == null || !email.equalsIgnoreCase(str(b.buyer, "email"))) {
            throw notFound("There is no booking with this code and e-mail address.");
        }
        return b;
    }

    private Object resend(Req r) {
        Booking b = helpBooking(r);
        if (!"payed".equals(b.state)) throw invalid("This booking has no paid tickets.");
        s.outbox.add(obj("to", str(b.buyer, "email"), "subject", "Your tickets " + b.token));
        return obj("message", "The tickets were sent to " + str(b.buyer, "email") + ".");
    }

    // ----- images

    private JsonObject operatorBySlug(String slug) {
        for (JsonObject op : s.operators.values()) if (slug.equals(str(op, "slug"))) return op;
        throw notFound("No bus operator " + slug);
    }

    /** A solid square: an operator's colour for its icons and images, another colour for every other key. */
    private Object image(Req r) {
        int rgb = 0x303F9F + Math.floorMod(r.args[1].hashCode(), 0x8080);
        if (r.args[0].equals("icons") || r.args[0].equals("operators")) {
            rgb = Integer.parseInt(str(operatorBySlug(r.args[1]), "color").substring(1), 16);
        }
        int size = r.args[2].equals("thumb") ? 48 : r.args[2].equals("medium") ? 72 : 96;
        return Resp.of("image/png", Png.solid(rgb, size));
    }
}
