/*
 * Stand-in for the app's backend, which can't be had: an in-process HTTP server on 127.0.0.1 that serves the
 * v3 API (api/v3/), the "next" API (down/), uploaded pictures (uploads/) and the Graph paths the app reads
 * (graph/), keeps in memory what it is sent and answers from that. The app reaches it through the system
 * property down.api.host = baseUrl(). Tests and the start command seed users, friendships, sign-in tokens,
 * pictures, coins, subscriptions, supercharges, paywall settings and verified purchases.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("M/d/yyyy");
    private static final Pattern V3 = Pattern.compile("/api/v3/users/fb([^/]+)/?(.*)");
    /**
     * The optional version segment is matched and dropped, so every Graph version gets the same
     * answers here, unlike the Graph API, whose responses can differ from version to version.
     */
    private static final Pattern GRAPH = Pattern.compile("/graph/(?:v[0-9.]+/)?([^/]+)/?(.*)");
    private static final Pattern COINS = Pattern.compile("coins(\\d+)"), MONTHS = Pattern.compile("^(\\d+)(?:mth|month)"),
            WEEKS = Pattern.compile("^(\\d+)week");
    /** Like type flags (as Friend has them) and the conversation flag of a crush. */
    private static final int BANG = 0, HANG = 1, CRUSH = 2, CRUSH_CONVO = 3;

    private HttpServer server;
    private int nextId = 1;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** Facebook or Account Kit token text, and issued tokens, to the user id. */
    private final Map<String, String> tokens = new HashMap<>(), jwts = new HashMap<>();
    /** Issued tokens that the v3 API no longer takes (refresh_token still does). */
    private final Set<String> expired = new HashSet<>();
    /** Liker to (liked user to type flag), oldest first. */
    private final Map<String, LinkedHashMap<String, Integer>> likes = new HashMap<>();
    /** The deck cards each user was dealt, not dealt again until clear_history. */
    private final Map<String, Set<String>> dealt = new HashMap<>();
    private final List<Convo> convos = new ArrayList<>();
    private final Map<String, List<JsonObject>> locations = new HashMap<>();
    /** Viewed user to viewer ids, oldest first. */
    private final Map<String, List<String>> views = new HashMap<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final Map<String, String> supercharges = new HashMap<>();
    /** Play purchase tokens that verification confirms, to their sku; each grants once. */
    private final Map<String, String> verified = new HashMap<>();
    private final Map<String, JsonArray> purchases = new HashMap<>();
    private final Map<String, JsonObject> paywalls = new HashMap<>(), dpMessages = new HashMap<>();
    /** "a>b": a blocked b; reports likewise, to the reason. A reported profile is hidden from its reporter. */
    private final Set<String> blocks = new HashSet<>();
    private final Map<String, String> reports = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> uploadIds = new HashSet<>();
    /** Users whose pictures fail review, as a nudity check would fail them. */
    private final Set<String> moderated = new HashSet<>();
    private final Map<String, List<String>> albums = new HashMap<>();
    private String dropped, failed;

    private static class Convo {
        int id, flag;
        String a, b;
        long time = System.currentTimeMillis();
        List<Msg> msgs = new ArrayList<>();
    }

    private static class Msg {
        int id;
        String from, text;
        long time = System.currentTimeMillis();
        boolean read;
    }

    public Backend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    //region Seeding
    /** dob as the app sends it, M/D/YYYY, or null for an account that still needs age verification. */
    public synchronized JsonObject addUser(String id, String name, String gender, String interestedIn,
            String dob) {
        JsonObject u = obj("name", name, "first_name", name.split(" ")[0], "gender", gender,
                "interested_in", interestedIn, "dob", dob, "created_at", now(), "updated_at", now(),
                "disabled", false, "sweets_remaining", 0, "email_about_actions", true,
                "email_about_bangability_update", true, "email_about_product_updates", true,
                "email_about_events", true, "fb_bang_match_notification", true);
        users.put(id, u);
        return u;
    }

    public synchronized void addFriends(String a, String b) {
        friends.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new HashSet<>()).add(a);
    }

    /** The Facebook or Account Kit token text that auth/facebook or auth/account-kit accepts for the user. */
    public synchronized void addToken(String token, String userId) {
        tokens.put(token, userId);
    }

    /** Adds a picture to the user's profile album (the first becomes the profile picture); returns its URL. */
    public synchronized String addPicture(String userId, byte[] image) {
        String id = "p" + nextId++;
        files.put(id, image);
        addToAlbum(userId, id);
        return fileUrl(id);
    }

    public synchronized void moderatePictures(String userId) {
        moderated.add(userId);
    }

    public synchronized void setCoins(String userId, int amount) {
        coins.put(userId, amount);
    }

    /** until like "2030-01-01T00:00:00+00:00". */
    public synchronized void setSubscription(String userId, String until) {
        users.get(userId).addProperty("subscription_until", until);
    }

    /** validUntil like "2030-01-01T00:00:00+0000". */
    public synchronized void setSupercharge(String userId, String validUntil) {
        supercharges.put(userId, validUntil);
    }

    /** A Play purchase that verification confirms: googleplay and upgrade grant only these, once. */
    public synchronized void addPurchase(String purchaseToken, String sku) {
        verified.put(purchaseToken, sku);
    }

    /** A like from one user to another, as the app sends it: "hang" (date), "bang" (down) or "crush". */
    public synchronized void addLike(String from, String to, String kind) {
        like(from, to, kind.equals("hang") ? HANG : kind.equals("bang") ? BANG : CRUSH);
        if (kind.equals("crush")) {
            convo(from, to, CRUSH_CONVO);
        }
    }

    /** The like stored from one user to another ("hang", "bang", "crush"), or null. */
    public synchronized String likeOf(String from, String to) {
        Integer flag = likesOf(from).get(to);
        return flag == null ? null : new String[] {"bang", "hang", "crush"}[flag];
    }

    public synchronized int coins(String userId) {
        return coins.getOrDefault(userId, 0);
    }

    /** Requests whose path ends with this go unanswered (a dropped connection) until it is set to null. */
    public synchronized void drop(String pathEnd) {
        dropped = pathEnd;
    }

    /** The tokens issued to the user so far expire: v3 requests sent with one answer "Invalid Access Token". */
    public synchronized void expireTokens(String userId) {
        jwts.forEach((token, id) -> {
            if (id.equals(userId)) {
                expired.add(token);
            }
        });
    }

    /** Requests whose path ends with this answer a server error (500) until it is set to null. */
    public synchronized void fail(String pathEnd) {
        failed = pathEnd;
    }

    /** The paywall display settings the user gets (display_to, display_conditions, display_content, experiment_id). */
    public synchronized void setPaywall(String userId, JsonObject settings) {
        paywalls.put(userId, settings);
    }

    /** The message (title, buttons and their targets) that ends the user's daily picks when the app asks for one. */
    public synchronized void setDailyPicksMessage(String userId, JsonObject message) {
        dpMessages.put(userId, message);
    }

    /** The reason the reporter gave for reporting the user, or null. */
    public synchronized String report(String reporter, String reported) {
        return reports.get(reporter + ">" + reported);
    }

    /** The stored record of a user (the settings JSON), or null. */
    public synchronized JsonObject user(String id) {
        return users.get(id);
    }

    /** Both like each other (both date when hang): a match; returns its conversation id. */
    public synchronized String addMatch(String a, String b, boolean hang) {
        like(a, b, hang ? HANG : BANG);
        return like(b, a, hang ? HANG : BANG).get("fuck_id").getAsString();
    }

    /** Stores a message from a user in a conversation, as add_message does. */
    public synchronized void addMessage(String convoId, String from, String text) {
        Msg msg = new Msg();
        msg.id = nextId++;
        msg.from = from;
        msg.text = text;
        convos.stream().filter(c -> String.valueOf(c.id).equals(convoId)).findFirst().get().msgs.add(msg);
    }

    /** The stored texts of a conversation, oldest first. */
    public synchronized List<String> messages(String convoId) {
        List<String> texts = new ArrayList<>();
        convos.stream().filter(c -> String.valueOf(c.id).equals(convoId)).forEach(c -> c.msgs.forEach(m -> texts.add(m.text)));
        return texts;
    }
    //endregion

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (dropped != null && path.endsWith(dropped)) {
                return;
            }
            if (failed != null && path.endsWith(failed)) {
                send(ex, 500, err(500, "Server error"));
                return;
            }
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            Matcher m;
            if ((m = V3.matcher(path)).matches()) {
                v3(ex, ex.getRequestMethod(), m.group(1), m.group(2), q, body);
            } else if (path.startsWith("/down/")) {
                next(ex, ex.getRequestMethod(), path.substring(6), body);
            } else if (path.startsWith("/uploads/")) {
                upload(ex, path.substring(9), body);
            } else if ((m = GRAPH.matcher(path)).matches()) {
                // graph() is given no query string, so Graph requests need no access token and
                // parameters such as fields, limit or redirect are ignored; the Graph API rejects
                // reads of user data sent without an access token and honours fields.
                graph(ex, m.group(1), m.group(2));
            } else {
                send(ex, 404, err(404, "Not found"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, err(400, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    //region v3 API
    private void v3(HttpExchange ex, String method, String me, String rest, Map<String, String> q, byte[] body)
            throws IOException {
        JsonObject u = users.get(me);
        String[] seg = rest.split("/");
        String other = seg.length > 1 ? seg[1] : null;
        if (u == null) {
            send(ex, 404, err(404, "User not found"));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && expired.contains(auth.substring(auth.lastIndexOf(' ') + 1)) && !seg[0].equals("refresh_token")) {
            // Like the deck's age gate, the error comes in a 200 body, where the app reads it.
            send(ex, 200, err(401, "Invalid Access Token"));
            return;
        }
        JsonObject ageGate = ageGate(u);
        switch (seg[0]) {
            case "authenticate":
                String fbToken = q.get("fb_access_token");
                if (fbToken != null && !me.equals(tokens.get(fbToken))) {
                    send(ex, 401, err(401, "Unknown Facebook token"));
                    return;
                }
                // fall through: authenticate and settings pass the same age gate
            case "settings":
                send(ex, ageGate == null ? 200 : ageGate.get("code").getAsInt(), ageGate == null ? u : ageGate);
                return;
            case "update":
                String dob = parse(body).getAsJsonObject("user").get("dob").getAsString();
                LocalDate.parse(dob, DOB);
                u.addProperty("dob", dob);
                u.addProperty("updated_at", now());
                send(ex, 200, u);
                return;
            case "update_settings":
                q.forEach((k, v) -> u.add(k, GSON.toJsonTree(
                        v.equals("true") || v.equals("false") ? Boolean.valueOf(v) : v)));
                u.addProperty("updated_at", now());
                send(ex, 200, u);
                return;
            case "register":
                u.add("device", parse(body).get("device"));
                send(ex, 200, u);
                return;
            case "delete":
                delete(me);
                send(ex, 200, new JsonObject());
                return;
            case "refresh_token":
                send(ex, 200, token(me));
                return;
            case "":
                // The deck passes the same age gate, its error in a 200 body (where the app reads a FriendList's).
                send(ex, 200, ageGate != null ? ageGate : friendList(me, q, false));
                return;
            case "daily_picks":
                JsonObject picks = friendList(me, q, true);
                if ("true".equals(q.get("dp_message")) && dpMessages.containsKey(me)) {
                    picks.add("dp_message", dpMessages.get(me));
                }
                if ("true".equals(q.get("use_credits"))) {
                    u.addProperty("picks_redeemed", u.has("picks_redeemed") ? u.get("picks_redeemed").getAsInt() + 1 : 1);
                }
                send(ex, 200, picks);
                return;
            case "best_friends":
            case "mutual_friends":
                JsonArray list = new JsonArray();
                boolean best = seg[0].equals("best_friends");
                for (String id : best ? friendsOf(me) : mutual(me, q.get("other_fb_id"))) {
                    if (list.size() < Integer.parseInt(q.getOrDefault("limit", "500")) && shown(me, id)
                            && wanted(q.get("interested_in"), users.get(id))) {
                        list.add(simple(id));
                    }
                }
                send(ex, 200, obj("results", list));
                return;
            case "hang":
            case "bang":
            case "crush":
                likeRoute(ex, method, me, seg[0], other, q.containsKey("special_reason_type"));
                return;
            case "block":
                blocks.add(me + ">" + other);
                send(ex, 200, new JsonObject());
                return;
            case "report_profile":
                Map<String, String> form = params(str(body));
                if (!users.containsKey(form.get("reported_fb_id"))) {
                    send(ex, 404, err(404, "Reported user not found"));
                    return;
                }
                reports.put(me + ">" + form.get("reported_fb_id"), form.get("reason"));
                send(ex, 200, new JsonObject());
                return;
            case "bangs":
                bangs(ex, me, other, seg.length > 2 && seg[2].equals("add_message") ? params(str(body)) : null);
                return;
            case "location":
                List<JsonObject> locs = locations.computeIfAbsent(me, k -> new ArrayList<>());
                JsonObject w = method.equals("POST") ? parse(body) : new JsonObject();
                if (w.has("add")) {
                    for (JsonElement e : w.getAsJsonArray("add")) {
                        e.getAsJsonObject().addProperty("id", String.valueOf(nextId++));
                        e.getAsJsonObject().addProperty("current", locs.isEmpty());
                        locs.add(e.getAsJsonObject());
                    }
                }
                if (w.has("remove")) {
                    for (JsonElement e : w.getAsJsonArray("remove")) {
                        locs.removeIf(l -> l.get("id").equals(e));
                    }
                }
                if (w.has("current_id")) {
                    locs.forEach(l -> l.addProperty("current", l.get("id").equals(w.get("current_id"))));
                }
                send(ex, 200, GSON.toJsonTree(locs));
                return;
            case "viewers":
                List<String> seen = new ArrayList<>(views.getOrDefault(me, new ArrayList<>()));
                Collections.reverse(seen);
                seen = new ArrayList<>(new LinkedHashSet<>(seen));
                seen.removeIf(id -> !shown(me, id));
                JsonArray viewers = new JsonArray();
                page(seen, Integer.parseInt(q.getOrDefault("offset", "0")),
                        Integer.parseInt(q.getOrDefault("limit", "30"))).forEach(id -> viewers.add(viewer(id)));
                send(ex, 200, viewers);
                return;
            case "my_likes":
                List<String> liked = new ArrayList<>(likesOf(me).keySet());
                Collections.reverse(liked);
                liked.removeIf(id -> !shown(me, id));
                JsonArray mine = new JsonArray();
                page(liked, (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * 30, 30)
                        .forEach(id -> mine.add(friend(me, id)));
                send(ex, 200, obj("results", mine));
                return;
            case "clear_history":
                likes.remove(me);
                dealt.remove(me);
                send(ex, 200, new JsonObject());
                return;
            case "coins":
                send(ex, 200, obj("amount", coins.getOrDefault(me, 0)));
                return;
            case "purchases":
                JsonObject p = obj("purchases", purchases.getOrDefault(me, new JsonArray()));
                if (supercharges.containsKey(me)) {
                    p.add("supercharge", obj("valid_until", supercharges.get(me)));
                }
                send(ex, 200, p);
                return;
            case "paywall_display_settings":
                send(ex, paywalls.containsKey(me) ? 200 : 404, paywalls.getOrDefault(me, err(404, "No paywall settings")));
                return;
            case "googleplay":
                googleplay(ex, me, q, body.length > 0);
                return;
            case "upgrade":
                String sku = q.containsKey("receipt") ? verified.get(q.get("receipt")) : null;
                if (sku == null || !kind(sku).equals("subscription")) {
                    send(ex, 402, err(402, "No verified purchase"));
                    return;
                }
                verified.remove(q.get("receipt"));
                record(me, q.get("receipt"), sku);
                subscribe(u, sku);
                send(ex, 200, u);
                return;
            default:
                if (rest.startsWith("get_user")) {
                    String id = rest.substring(8);
                    JsonArray found = new JsonArray();
                    if (shown(me, id)) {
                        if (!id.equals(me)) {
                            views.computeIfAbsent(id, k -> new ArrayList<>()).add(me);
                        }
                        found.add(friend(me, id));
                    }
                    send(ex, 200, obj("results", found));
                    return;
                }
                send(ex, 404, err(404, "Not found"));
        }
    }

    /** GET records a like (a crush costs a coin, a sweet like a stored sweet); DELETE takes one back. */
    private void likeRoute(HttpExchange ex, String method, String me, String kind, String other, boolean sweet)
            throws IOException {
        JsonObject u = users.get(me);
        if (!shown(me, other)) {
            send(ex, 200, err(404, "User not found"));
        } else if (method.equals("DELETE")) {
            likesOf(me).remove(other, kind.equals("hang") ? HANG : BANG);
            send(ex, 200, new JsonObject());
        } else if (kind.equals("crush") ? coins.getOrDefault(me, 0) < 1
                : sweet && u.get("sweets_remaining").getAsInt() < 1) {
            send(ex, 200, err(402, kind.equals("crush") ? "Not enough coins" : "No sweet likes left"));
        } else if (kind.equals("crush")) {
            coins.put(me, coins.get(me) - 1);
            JsonObject r = like(me, other, CRUSH);
            if (!r.has("match_status")) {
                r.addProperty("fuck_id", String.valueOf(convo(me, other, CRUSH_CONVO).id));
            }
            r.addProperty("type_flag", String.valueOf(CRUSH));
            send(ex, 200, r);
        } else {
            if (sweet) {
                u.addProperty("sweets_remaining", u.get("sweets_remaining").getAsInt() - 1);
            }
            send(ex, 200, like(me, other, kind.equals("hang") ? HANG : BANG));
        }
    }

    /** Records a like; when the other user already liked back it is a match: a date if both chose date. */
    private JsonObject like(String me, String other, int flag) {
        likesOf(me).remove(other);
        likesOf(me).put(other, flag);
        JsonObject r = obj("type_flag", flag);
        Integer back = likesOf(other).get(me);
        if (back != null) {
            Convo c = convo(me, other, flag == HANG && back == HANG ? HANG : BANG);
            c.flag = flag == HANG && back == HANG ? HANG : BANG;
            r.addProperty(c.flag == HANG ? "hang_id" : "bang_id", String.valueOf(c.id));
            r.addProperty("fuck_id", String.valueOf(c.id));
            r.addProperty("is_fucking", true);
            r.addProperty("match_status", c.flag == HANG ? "hang" : "bang");
        }
        return r;
    }

    private Convo convo(String a, String b, int flag) {
        for (Convo c : convos) {
            if (c.a.equals(a) && c.b.equals(b) || c.a.equals(b) && c.b.equals(a)) {
                return c;
            }
        }
        Convo c = new Convo();
        c.id = nextId++;
        c.a = a;
        c.b = b;
        c.flag = flag;
        convos.add(c);
        return c;
    }

    /** The inbox (newest first), a thread (newest message first; reading marks the other's read), or a message. */
    private void bangs(HttpExchange ex, String me, String id, Map<String, String> message) throws IOException {
        Convo c = null;
        JsonArray list = new JsonArray();
        for (int i = convos.size() - 1; i >= 0; i--) {
            Convo each = convos.get(i);
            if ((each.a.equals(me) || each.b.equals(me)) && !blocked(each.a, each.b)) {
                c = String.valueOf(each.id).equals(id) ? each : c;
                list.add(convoJson(me, each));
            }
        }
        if (id == null) {
            send(ex, 200, obj("convos", list));
        } else if (message != null) {
            if (c == null) {
                send(ex, 404, err(404, "Conversation not found"));
                return;
            }
            Msg msg = new Msg();
            msg.id = nextId++;
            msg.from = me;
            msg.text = message.get("message");
            c.msgs.add(msg);
            send(ex, 200, msgJson(msg));
        } else {
            // An unknown conversation still gets a body: the app reads its messages unchecked.
            JsonObject thread = c == null ? err(404, "Conversation not found") : obj("id", c.id);
            JsonArray msgs = new JsonArray();
            for (int i = c == null ? -1 : c.msgs.size() - 1; i >= 0; i--) {
                msgs.add(msgJson(c.msgs.get(i)));
                c.msgs.get(i).read |= !c.msgs.get(i).from.equals(me);
            }
            thread.add("messages", msgs);
            send(ex, 200, thread);
        }
    }

    private JsonObject convoJson(String me, Convo c) {
        Msg last = c.msgs.isEmpty() ? null : c.msgs.get(c.msgs.size() - 1);
        long unread = c.msgs.stream().filter(msg -> !msg.read && !msg.from.equals(me)).count();
        return obj(c.flag == HANG ? "hang_id" : "bang_id", String.valueOf(c.id),
                "sender", sender(c.a.equals(me) ? c.b : c.a), "message", last == null ? "" : last.text,
                "timestamp", iso(last == null ? c.time : last.time),
                "msg_unread_count", String.valueOf(unread), "msg_read", unread == 0, "type_flag", c.flag);
    }

    private JsonObject msgJson(Msg msg) {
        return obj("id", msg.id, "sender", sender(msg.from), "message", msg.text, "timestamp", iso(msg.time),
                "read_status", msg.read);
    }

    private JsonObject sender(String id) {
        JsonObject u = users.get(id);
        return obj("fb_id", id, "name", u.get("name"), "profile_pic_url", u.get("profile_pic_url"));
    }

    /**
     * The three googleplay calls differ in their parameters: external_trasnaction_id redeems coins, a JSON body
     * activates a subscription, anything else a 24-hour supercharge. The verified purchase's sku must be of
     * that kind (see kind).
     */
    private void googleplay(HttpExchange ex, String me, Map<String, String> q, boolean hasBody)
            throws IOException {
        String token = q.get("token");
        String sku = token == null ? null : verified.get(token);
        String asked = q.containsKey("external_trasnaction_id") ? "coins"
                : hasBody ? "subscription" : "supercharge";
        if (sku == null || !sku.equals(q.get("sku")) || !kind(sku).equals(asked)) {
            send(ex, 200, err(402, "Purchase not verified"));
            return;
        }
        verified.remove(token);
        record(me, token, sku);
        JsonObject r = new JsonObject();
        if (asked.equals("coins")) {
            coins.put(me, coins.getOrDefault(me, 0) + number(COINS, sku));
            r = obj("amount", coins.get(me), "added", number(COINS, sku));
        } else if (asked.equals("subscription")) {
            subscribe(users.get(me), sku);
        } else {
            supercharges.put(me, OffsetDateTime.now(ZoneOffset.UTC).plusHours(24).truncatedTo(ChronoUnit.SECONDS)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")));
            r = obj("supercharge", obj("valid_until", supercharges.get(me)));
        }
        send(ex, 200, r);
    }

    private void subscribe(JsonObject u, String sku) {
        u.addProperty("subscription_until", OffsetDateTime.now(ZoneOffset.UTC)
                .plusMonths(number(MONTHS, sku)).plusWeeks(number(WEEKS, sku)).truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")));
    }

    private void record(String me, String token, String sku) {
        purchases.computeIfAbsent(me, k -> new JsonArray())
                .add(obj("token", token, "sku", sku, "created_at", now()));
    }

    /**
     * The deck (friends and friends of friends as types asks, without the ones already liked or dealt unless show_all)
     * or the daily picks (any stored user, at most 10), filtered by interested_in (else the stored one) and by
     * min_age/max_age where sent.
     */
    private JsonObject friendList(String me, Map<String, String> q, boolean picks) {
        String types = q.getOrDefault("types", "fofs,friends");
        String in = q.containsKey("interested_in") ? q.get("interested_in") : str(users.get(me), "interested_in");
        JsonArray list = new JsonArray();
        boolean fofs = false;
        for (String id : users.keySet()) {
            boolean friend = friendsOf(me).contains(id);
            boolean fof = !friend && !mutual(me, id).isEmpty();
            Integer age = age(users.get(id));
            if (id.equals(me) || !shown(me, id) || !wanted(in, users.get(id))
                    || !picks && !(friend && types.contains("friends") || fof && types.contains("fofs"))
                    || !"true".equals(q.get("show_all")) && (likesOf(me).containsKey(id)
                            || !picks && dealt.getOrDefault(me, Set.of()).contains(id))
                    || q.containsKey("min_age") && (age == null || age < Integer.parseInt(q.get("min_age")))
                    || q.containsKey("max_age") && (age == null || age > Integer.parseInt(q.get("max_age")))
                    || picks && list.size() == 10) {
                continue;
            }
            fofs |= fof;
            list.add(friend(me, id));
        }
        if (!picks) {
            list.forEach(f -> dealt.computeIfAbsent(me, k -> new HashSet<>()).add(f.getAsJsonObject().get("fb_id").getAsString()));
        }
        return obj("results", list, "interested_in", in, "fofs_available", fofs);
    }

    private JsonObject friend(String me, String id) {
        JsonObject u = users.get(id);
        JsonArray mutuals = new JsonArray();
        mutual(me, id).forEach(m -> mutuals.add(simple(m)));
        Integer age = age(u);
        Integer flag = likesOf(me).get(id);
        return obj("fb_id", id, "name", u.get("name"), "about_me", u.get("about_me"), "school", u.get("school"),
                "work", u.get("work"), "profile_pic_url", u.get("profile_pic_url"), "sex", u.get("gender"),
                "loc", u.get("loc_name"), "age", age == null ? null : String.valueOf(age),
                "pics", String.join(",", pictureUrls(id)), "mutual_friends", mutuals,
                "mutual_string", mutuals.size() + (mutuals.size() == 1 ? " mutual friend" : " mutual friends"),
                "friend_type", friendsOf(me).contains(id) ? "friend" : mutuals.size() > 0 ? "fof" : null,
                "fucked", flag != null, "type_flag", flag);
    }

    private JsonObject viewer(String id) {
        JsonObject u = users.get(id);
        LocalDate dob = dob(u);
        return obj("fb_id", id, "id", id, "photo", u.get("profile_pic_url"), "name", u.get("name"),
                "birthday", dob == null ? null : dob.toString(), "pictures", pictureUrls(id),
                "location", u.has("loc_name") ? obj("name", u.get("loc_name"), "latitude", u.get("loc_lat"),
                        "longitude", u.get("loc_lng")) : null);
    }

    private JsonObject simple(String id) {
        return obj("name", users.get(id).get("name"), "fb_id", id, "gender", users.get(id).get("gender"));
    }

    private void delete(String id) {
        users.remove(id);
        friends.remove(id);
        friends.values().forEach(s -> s.remove(id));
        tokens.values().removeIf(id::equals);
        jwts.values().removeIf(id::equals);
        likes.remove(id);
        likes.values().forEach(l -> l.remove(id));
        convos.removeIf(c -> c.a.equals(id) || c.b.equals(id));
        locations.remove(id);
        views.remove(id);
        views.values().forEach(l -> l.removeIf(id::equals));
        coins.remove(id);
        supercharges.remove(id);
        albums.remove(id);
    }
    //endregion

    //region next API, uploads and Graph
    private void next(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (path.equals("auth/facebook") || path.equals("auth/account-kit")) {
            String id = tokens.get(str(body).trim());
            if (id == null) {
                send(ex, 401, err(401, "Unknown token"));
                return;
            }
            if (users.containsKey(id)) {
                users.get(id).addProperty("disabled", false);
            }
            send(ex, 200, token(id));
            return;
        }
        // The issued token may come in any header, alone or after a scheme such as "Bearer ".
        String me = null;
        for (List<String> values : ex.getRequestHeaders().values()) {
            for (String v : values) {
                me = me != null ? me : jwts.get(v.substring(v.lastIndexOf(' ') + 1));
            }
        }
        if (me == null) {
            send(ex, 401, err(401, "Missing or unknown token"));
        } else if (path.equals("user") && method.equals("HEAD")) {
            send(ex, users.containsKey(me) ? 200 : 404, null);
        } else if (path.equals("pictures/upload-link")) {
            String id = "u" + nextId++;
            uploadIds.add(id);
            send(ex, 200, obj("upload_url", fileUrl(id) + "?signature=" + UUID.randomUUID(),
                    "picture", fileUrl(id)));
        } else if (path.equals("pictures/review")) {
            String url = parse(body).get("picture").getAsString();
            byte[] file = files.get(url.substring(url.lastIndexOf('/') + 1));
            if (file == null || file.length == 0) {
                send(ex, 404, err(404, "Picture not uploaded"));
                return;
            }
            send(ex, 200, obj("url", url, "md5", md5(file), "review_status", moderated.contains(me) ? "moderated" : "pass"));
        } else if (path.equals("new")) {
            JsonObject n = parse(body);
            String dob = LocalDate.parse(n.get("birthday").getAsString().substring(0, 10)).format(DOB);
            JsonObject u = addUser(me, n.get("name").getAsString(), str(n, "gender"), str(n, "interested_in"),
                    dob);
            if (n.has("pictures")) {
                String url = n.getAsJsonObject("pictures").get("profile").getAsString();
                addToAlbum(me, url.substring(url.lastIndexOf('/') + 1));
            }
            send(ex, 200, u);
        } else if (path.equals("user/blocked")) {
            blocks.add(me + ">" + parse(body).get("external_id").getAsString());
            send(ex, 200, new JsonObject());
        } else {
            send(ex, 404, err(404, "Not found"));
        }
    }

    /** PUT stores an upload at a link handed out by pictures/upload-link; GET (or HEAD) serves any stored picture. */
    private void upload(HttpExchange ex, String id, byte[] body) throws IOException {
        if (ex.getRequestMethod().equals("PUT") && uploadIds.remove(id)) {
            files.put(id, body);
            send(ex, 200, new JsonObject());
        } else if (!ex.getRequestMethod().equals("PUT") && files.containsKey(id)) {
            sendBytes(ex, 200, "image/jpeg", files.get(id));
        } else {
            send(ex, 404, err(404, "Not found"));
        }
    }

    /** Graph: {user}/albums (one "Profile Pictures" album), {album}/photos, {user}/picture, {photo}, {user}. */
    private void graph(HttpExchange ex, String id, String edge) throws IOException {
        JsonArray data = new JsonArray();
        List<String> album = albums.getOrDefault(id.replaceFirst("^album", ""), new ArrayList<>());
        if (edge.equals("albums") && !album.isEmpty()) {
            // A user gets at most this one album, holding every picture in the user's album list;
            // the Graph API lists all of a user's albums.
            data.add(obj("id", "album" + id, "name", "Profile Pictures", "type", "profile", "count", album.size(),
                    "cover_photo", obj("id", album.get(0))));
        } else if (edge.equals("photos") && id.startsWith("album")) {
            for (String p : album) {
                JsonObject photo = photo(p);
                // images holds a single entry at the stored picture's own size; the Graph API
                // gives several entries, one for each size it serves.
                photo.add("images", GSON.toJsonTree(List.of(obj("source", photo.get("source"),
                        "width", photo.get("width"), "height", photo.get("height")))));
                data.add(photo);
            }
        } else if (edge.equals("picture") && !pictureIds(id).isEmpty()) {
            // The picture bytes are sent straight back with 200; the Graph API's picture edge
            // answers by default with a redirect to the image's URL unless redirect=0 is passed.
            sendBytes(ex, 200, "image/jpeg", files.get(pictureIds(id).get(0)));
            return;
        } else if (edge.isEmpty() && (files.containsKey(id) || users.containsKey(id))) {
            // The photo node's fields come from photo(); a user node gives only id and name, and
            // any fields asked for are ignored.
            send(ex, 200, files.containsKey(id) ? photo(id) : obj("id", id, "name", users.get(id).get("name")));
            return;
        } else if (!edge.equals("albums") && !edge.equals("photos")) {
            // The error object has only message and code; Graph API errors also carry type and
            // fbtrace_id.
            send(ex, 404, obj("error", obj("message", "Unsupported get request", "code", 100)));
            return;
        }
        // The list has no paging object, so a caller sees every entry in one response; Graph API
        // lists come with paging cursors.
        send(ex, 200, obj("data", data));
    }

    private JsonObject photo(String id) {
        BufferedImage img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(files.get(id)));
        } catch (IOException e) {
            // not an image that ImageIO reads: no size
        }
        // created_time is the time of this request, not of the upload, and it ends in Z; the Graph
        // API gives the photo's creation time with a +0000 offset. picture and source are the same
        // full-size URL here, whereas the Graph API's picture is a smaller thumbnail.
        return obj("id", id, "name", "", "created_time", now(), "picture", fileUrl(id), "source", fileUrl(id),
                "width", img == null ? 0 : img.getWidth(), "height", img == null ? 0 : img.getHeight());
    }
    //endregion

    //region Helpers
    private void addToAlbum(String userId, String fileId) {
        albums.computeIfAbsent(userId, k -> new ArrayList<>()).add(fileId);
        JsonObject u = users.get(userId);
        if (u != null && !u.has("profile_pic_url")) {
            u.addProperty("profile_pic_url", fileUrl(fileId));
        }
        if (u != null) {
            u.addProperty("profile_pics", String.join(",", pictureUrls(userId)));
        }
    }

    /** The album, with the profile picture first when it is one of the stored ones. */
    private List<String> pictureIds(String userId) {
        List<String> ids = new ArrayList<>(albums.getOrDefault(userId, new ArrayList<>()));
        String profile = users.containsKey(userId) ? str(users.get(userId), "profile_pic_url") : null;
        String id = profile == null ? "" : profile.substring(profile.lastIndexOf('/') + 1);
        if (profile != null && profile.equals(fileUrl(id)) && files.containsKey(id)) {
            ids.remove(id);
            ids.add(0, id);
        }
        return ids;
    }

    private List<String> pictureUrls(String userId) {
        List<String> urls = new ArrayList<>();
        pictureIds(userId).forEach(id -> urls.add(fileUrl(id)));
        return urls;
    }

    private String fileUrl(String id) {
        return baseUrl() + "uploads/" + id;
    }

    /** A JWT-like opaque token (unsigned), bound to the user id. */
    private JsonObject token(String id) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String jwt = b64.encodeToString(obj("alg", "none", "typ", "JWT").toString().getBytes(UTF_8)) + "."
                + b64.encodeToString(obj("sub", id, "jti", UUID.randomUUID().toString()).toString().getBytes(UTF_8))
                + ".";
        jwts.put(jwt, id);
        return obj("token", jwt);
    }

    private LinkedHashMap<String, Integer> likesOf(String id) {
        return likes.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    private Set<String> friendsOf(String id) {
        return friends.getOrDefault(id, new HashSet<>());
    }

    private List<String> mutual(String a, String b) {
        List<String> m = new ArrayList<>(friendsOf(a));
        m.retainAll(friendsOf(b));
        return m;
    }

    private boolean blocked(String a, String b) {
        return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
    }

    /** A stored, active user of 18 or more that neither side has blocked and that I have not reported. */
    private boolean shown(String me, String id) {
        Integer age = users.containsKey(id) ? age(users.get(id)) : null;
        return age != null && age >= 18 && !users.get(id).get("disabled").getAsBoolean() && !blocked(me, id)
                && !reports.containsKey(me + ">" + id);
    }

    private static boolean wanted(String interestedIn, JsonObject u) {
        return interestedIn == null || interestedIn.equals("both")
                || interestedIn.equalsIgnoreCase(str(u, "gender"));
    }

    private static LocalDate dob(JsonObject u) {
        String dob = str(u, "dob");
        return dob == null ? null : LocalDate.parse(dob, DOB);
    }

    private static Integer age(JsonObject u) {
        LocalDate dob = dob(u);
        return dob == null ? null : Period.between(dob, LocalDate.now()).getYears();
    }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        return list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size()));
    }

    /**
     * "coins" for a sku with coins and a count (downcoins50, downcoins50_50off), "subscription" for one starting with months
     * or weeks (3mthsub7daytrial25off, 1monthsub, 1weeksub), else "supercharge".
     */
    private static String kind(String sku) {
        return COINS.matcher(sku).find() ? "coins" : MONTHS.matcher(sku).find() || WEEKS.matcher(sku).find() ? "subscription" : "supercharge";
    }

    private static int number(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** A JSON object of keys and values; a value may be a JsonElement, a plain value or null. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** The age gate's error: 412 with no birth date, 403 under 18; null for an adult. */
    private static JsonObject ageGate(JsonObject u) {
        Integer age = age(u);
        return age == null ? err(412, "Age verification needed")
                : age < 18 ? err(403, "You must be 18 or older to use this app") : null;
    }

    private static JsonObject err(int code, String exception) {
        return obj("error", true, "code", code, "exception", exception);
    }

    private static JsonObject parse(byte[] body) {
        return JsonParser.parseString(str(body)).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String str(byte[] body) {
        return new String(body, UTF_8);
    }

    private static String now() {
        return iso(System.currentTimeMillis());
    }

    private static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        sendBytes(ex, status, "application/json",
                json == null ? new byte[0] : json.toString().getBytes(UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = bytes.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
    //endregion
}
