/*
 * Stand-in for the app's backend, written for local runs and tests; it is not the real service.
 * Store is the server's in-memory state, seeded from /stubserver/seed.json at every start:
 * agents with their PINs, sessions, OTPs, balances, the catalogue, history rows and inbox
 * messages. Every method that reads or changes state is synchronized; replies are JSON text or
 * "" as the app's callers expect them.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Store {

    /** The key the app encodes PINs with (AES/ECB/PKCS5Padding, output Base64 on one line). */
    static final String PIN_KEY = "ENCRYPT_KEY_HERE";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String EXPIRED = meta(-101, "Your session has expired");
    static final String ELSEWHERE = meta(-100, "This account has logged on another device. Please login again to resume service.");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final long OTP_LIFETIME_MS = 5 * 60 * 1000L;
    /** Days a transferred amount stays valid in the recipient's balance. */
    static final int TRANSFER_VALID_DAYS = 180;

    static final class Agent {
        String mobile, pin, agentName, email, parent, otpSwitch, threshould, allowCardReward;
        String subAccountId, subAccountEmail, token, deviceToken;
        long agentId;
        int agentType, isFirstLogin, tcFlag;
        Double minAmount, maxAmount, transferAmountMin, transferAmountMax;
        boolean transferRefused;
        final List<Bucket> buckets = new ArrayList<Bucket>();
        final List<JsonObject> history = new ArrayList<JsonObject>();
        final List<Message> messages = new ArrayList<Message>();
        /** Successful charge / transfer replies by accessCode, so a repeat does not move money twice. */
        final Map<String, String> replies = new HashMap<String, String>();
    }

    static final class Bucket {
        long cents;
        LocalDate expiry;
    }

    static final class Message {
        String id, subject, content, url;
        int type, status;
        LocalDateTime created;
    }

    static final class Otp {
        String mobile, code, recipient;
        long cents, created;
    }

    final Map<String, Agent> agents = new LinkedHashMap<String, Agent>();
    final Map<String, String> sessions = new HashMap<String, String>();
    final Map<String, String> loginTokens = new HashMap<String, String>();
    /** Session tokens ended by a login of the same agent on another device (their calls get -100). */
    final Set<String> replaced = new HashSet<String>();
    final Map<String, Otp> loginOtps = new HashMap<String, Otp>();
    final Map<String, Otp> transferOtps = new HashMap<String, Otp>();
    final Map<String, String> lastOtps = new HashMap<String, String>();
    final SecureRandom random = new SecureRandom();
    JsonObject version;
    String effectiveTime;
    JsonArray denos, dataPacks, specials, otherAmountPromotions, seedMessages, refusedNumbers;
    long serial = 20000000L;

    // ---------------------------------------------------------------- seed

    static Store load() {
        InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("/stubserver/seed.json is not on the class path");
        }
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Store s = new Store();
        s.version = seed.getAsJsonObject("version");
        s.effectiveTime = seed.getAsJsonObject("params").get("APP_effective_time").getAsString();
        s.denos = seed.getAsJsonArray("denos");
        s.dataPacks = seed.getAsJsonArray("dataPacks");
        s.specials = seed.getAsJsonArray("specials");
        s.otherAmountPromotions = seed.getAsJsonArray("otherAmountPromotions");
        s.refusedNumbers = seed.getAsJsonArray("refusedNumbers");
        s.seedMessages = seed.getAsJsonArray("messages");
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (JsonElement e : seed.getAsJsonArray("agents")) {
            JsonObject o = e.getAsJsonObject();
            Agent a = new Agent();
            a.mobile = str(o, "mobile");
            a.pin = str(o, "pin");
            a.agentId = o.get("agentId").getAsLong();
            a.agentType = o.get("agentType").getAsInt();
            a.agentName = str(o, "agentName");
            a.email = str(o, "email");
            a.parent = str(o, "parent");
            a.otpSwitch = str(o, "otpSwitch");
            a.threshould = str(o, "threshould");
            a.allowCardReward = str(o, "allowCardReward");
            a.isFirstLogin = o.get("isFirstLogin").getAsInt();
            a.tcFlag = o.get("tcFlag").getAsInt();
            a.minAmount = dbl(o, "minAmount");
            a.maxAmount = dbl(o, "maxAmount");
            a.transferAmountMin = dbl(o, "transferAmountMin");
            a.transferAmountMax = dbl(o, "transferAmountMax");
            a.transferRefused = o.has("transferRefused") && o.get("transferRefused").getAsBoolean();
            a.subAccountId = str(o, "subAccountId");
            a.subAccountEmail = str(o, "subAccountEmail");
            for (JsonElement b : o.getAsJsonArray("balances")) {
                credit(a, parseMoney(str(b.getAsJsonObject(), "money")),
                        today.plusDays(b.getAsJsonObject().get("expiresInDays").getAsInt()));
            }
            s.agents.put(a.mobile, a);
        }
        int order = 0;
        for (JsonElement e : s.seedMessages) {
            JsonObject o = e.getAsJsonObject();
            order++;
            for (Agent a : s.agents.values()) {
                if (!"*".equals(str(o, "to")) && !a.mobile.equals(str(o, "to"))) {
                    continue;
                }
                Message m = new Message();
                m.id = str(o, "id");
                m.type = o.get("type").getAsInt();
                m.subject = str(o, "subject");
                m.content = str(o, "content");
                m.url = str(o, "url");
                m.status = o.get("read").getAsBoolean() ? 1 : 2;
                m.created = now.minusDays(o.get("daysAgo").getAsInt()).minusMinutes(order);
                a.messages.add(m);
            }
        }
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("history")) {
            JsonObject o = e.getAsJsonObject();
            Agent owner = s.agents.get(str(o, "owner"));
            LocalDateTime t = o.has("daysAgo") ? now.minusDays(o.get("daysAgo").getAsInt()).minusMinutes(++i) : null;
            owner.history.add(s.row(owner, str(o, "money"), str(o, "payer"), str(o, "payee"),
                    o.get("tradeType").getAsInt(), o.get("valueType").getAsInt(), t, "TX" + (++s.serial)));
        }
        for (Agent a : s.agents.values()) {
            Collections.sort(a.history, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    return y.get("tradeTime").getAsString().compareTo(x.get("tradeTime").getAsString());
                }
            });
        }
        return s;
    }

    // ---------------------------------------------------------------- helpers

    static String meta(int code, String message) {
        JsonObject m = new JsonObject();
        m.addProperty("code", code);
        m.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("meta", m);
        return GSON.toJson(o);
    }

    static String ok(String data) {
        JsonObject o = GSON.fromJson(meta(0, ""), JsonObject.class);
        if (data != null) {
            o.addProperty("data", data);
        }
        return GSON.toJson(o);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    /** Amount text ("12", "12.5") in cents, or null when it is not a positive-or-zero number. */
    static Long parseMoney(String s) {
        try {
            BigDecimal d = new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
            return d.signum() < 0 ? null : d.movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    static long cents(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
    }

    static String encodePin(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PIN_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain PIN behind an encoded one, or null when it does not decode. */
    static String decodePin(String encoded) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PIN_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(encoded.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String newOtp(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        lastOtps.put(mobile, code);
        System.out.println("OTP for " + mobile + ": " + code);
        return code;
    }

    static long total(Agent a) {
        long sum = 0;
        LocalDate today = LocalDate.now();
        for (Iterator<Bucket> it = a.buckets.iterator(); it.hasNext(); ) {
            Bucket b = it.next();
            if (b.expiry.isBefore(today)) {
                it.remove();
            } else {
                sum += b.cents;
            }
        }
        return sum;
    }

    /** Takes the amount from the buckets that expire first. The caller checks the total. */
    static void debit(Agent a, long cents) {
        for (Iterator<Bucket> it = a.buckets.iterator(); it.hasNext() && cents > 0; ) {
            Bucket b = it.next();
            long take = Math.min(b.cents, cents);
            b.cents -= take;
            cents -= take;
            if (b.cents == 0) {
                it.remove();
            }
        }
    }

    static void credit(Agent a, long cents, LocalDate expiry) {
        for (Bucket b : a.buckets) {
            if (b.expiry.equals(expiry)) {
                b.cents += cents;
                return;
            }
        }
        Bucket b = new Bucket();
        b.cents = cents;
        b.expiry = expiry;
        a.buckets.add(b);
        Collections.sort(a.buckets, new Comparator<Bucket>() {
            @Override
            public int compare(Bucket x, Bucket y) {
                return x.expiry.compareTo(y.expiry);
            }
        });
    }

    JsonObject row(Agent owner, String money, String payer, String payee, int tradeType, int valueType,
                   LocalDateTime time, String serialNumber) {
        JsonObject r = new JsonObject();
        r.addProperty("money", money);
        r.addProperty("payeeNumber", payee == null ? "" : payee);
        r.addProperty("payerNumber", payer);
        r.addProperty("serialNumber", serialNumber);
        r.addProperty("status", 1);
        r.addProperty("subAccountId", owner.subAccountId == null ? "0" : owner.subAccountId);
        r.addProperty("subAccountNumber", owner.subAccountId == null ? "" : owner.mobile);
        r.addProperty("tradeTime", time == null ? "" : TIME.format(time));
        r.addProperty("tradeType", tradeType);
        r.addProperty("valueType", valueType);
        return r;
    }

    static JsonObject findById(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- sessions

    synchronized Agent agentFor(String token) {
        String mobile = token == null ? null : sessions.get(token);
        return mobile == null ? null : agents.get(mobile);
    }

    /** The reply for a token with no session: -100 when another device's login ended it, else -101. */
    synchronized String noSession(String token) {
        return replaced.contains(token) ? ELSEWHERE : EXPIRED;
    }

    synchronized String loginToken(String username) {
        if (empty(username)) {
            return meta(-99, "Invalid mobile number or PIN");
        }
        String t = randomHex(16);
        loginTokens.put(username, t);
        JsonObject o = new JsonObject();
        o.addProperty("token", t);
        return GSON.toJson(o);
    }

    /** Form login. An interactive login (no loginType) must carry the login token just issued. */
    synchronized String login(Map<String, String> p) {
        Agent a = agents.get(p.get("username"));
        if (a == null || empty(p.get("password")) || !a.pin.equals(p.get("password").trim())) {
            return meta(-99, "Invalid mobile number or PIN");
        }
        if (!"1".equals(p.get("loginType"))) {
            String issued = loginTokens.remove(a.mobile);
            if (issued == null || !issued.equals(p.get("logintoken"))) {
                return meta(-99, "Your login has timed out, please try again");
            }
        }
        if (a.token != null) {
            sessions.remove(a.token);
            // a re-login that names the session it renews (oldtoken) is the same device
            if (!a.token.equals(p.get("oldtoken"))) {
                replaced.add(a.token);
            }
        }
        a.token = randomHex(16);
        sessions.put(a.token, a.mobile);
        if (p.containsKey("deviceToken")) {
            a.deviceToken = p.get("deviceToken");
        }
        return ok(a.token);
    }

    synchronized String logout(Agent a) {
        sessions.remove(a.token);
        a.token = null;
        return "";
    }

    synchronized String user(Agent a) {
        JsonObject d = new JsonObject();
        d.addProperty("agentId", String.valueOf(a.agentId));
        d.addProperty("agentName", a.agentName);
        d.addProperty("agentType", a.agentType);
        d.addProperty("allowCardReward", a.allowCardReward);
        d.addProperty("email", a.email);
        d.addProperty("username", a.mobile);
        d.addProperty("isFirstLogin", a.isFirstLogin);
        d.addProperty("tcFlag", a.tcFlag);
        d.addProperty("otpSwitch", a.otpSwitch);
        d.addProperty("threshould", a.threshould);
        d.addProperty("subAccountId", a.subAccountId);
        d.addProperty("minAmount", a.minAmount);
        d.addProperty("maxAmount", a.maxAmount);
        d.addProperty("transferAmountMin", a.transferAmountMin);
        d.addProperty("transferAmountMax", a.transferAmountMax);
        JsonObject o = GSON.fromJson(meta(0, ""), JsonObject.class);
        o.add("data", d);
        return GSON.toJson(o);
    }

    synchronized String subAccountInfo(Agent a) {
        JsonObject o = new JsonObject();
        o.addProperty("emailAddress", a.subAccountEmail != null ? a.subAccountEmail : a.email);
        return GSON.toJson(o);
    }

    synchronized String sendLoginOtp(Agent a, Map<String, String> p) {
        if (!a.mobile.equals(p.get("phoneNumber"))) {
            return meta(-99, "Invalid mobile number");
        }
        Otp otp = new Otp();
        otp.mobile = a.mobile;
        otp.code = newOtp(a.mobile);
        otp.created = System.currentTimeMillis();
        loginOtps.put(a.mobile, otp);
        return "";
    }

    synchronized String checkLoginOtp(Agent a, Map<String, String> p) {
        Otp otp = loginOtps.get(a.mobile);
        if (otp == null || !a.mobile.equals(p.get("phoneNumber"))
                || System.currentTimeMillis() - otp.created > OTP_LIFETIME_MS
                || !otp.code.equals(p.get("code") == null ? "" : p.get("code").trim())) {
            return meta(-99, "invalid OTP");
        }
        loginOtps.remove(a.mobile);
        return meta(0, "");
    }

    /** agent/modify/2/{agentId}/0/{pageStatus} or agent/modify/2/0/{subAccountId}/{pageStatus}. */
    synchronized String acceptTerms(Agent a, List<String> rest) {
        if (rest.size() != 4) {
            return meta(-99, "Invalid request");
        }
        boolean own = !"0".equals(rest.get(1)) && rest.get(1).equals(String.valueOf(a.agentId));
        boolean sub = "0".equals(rest.get(1)) && rest.get(2).equals(a.subAccountId);
        if (!own && !sub) {
            return meta(-99, "Invalid account");
        }
        if (!"1".equals(rest.get(3))) {
            return meta(-99, "Please accept the terms and conditions");
        }
        a.tcFlag = 1;
        return "";
    }

    synchronized String changePin(Agent a, Map<String, String> p, boolean firstLogin) {
        String oldPin = p.get("oldpin"), pin = p.get("pin"), repeat = p.get("repeatpin");
        if (empty(oldPin) || empty(pin) || empty(repeat)) {
            return meta(-99, "Please enter all PIN fields");
        }
        if (!a.pin.equals(oldPin.trim())) {
            return meta(-99, "The old PIN is incorrect");
        }
        if (!pin.trim().equals(repeat.trim())) {
            return meta(-99, "The new PINs do not match");
        }
        String plain = decodePin(pin);
        if (plain == null || plain.length() < 6) {
            return meta(-99, "The PIN must have at least 6 digits");
        }
        if (a.pin.equals(pin.trim())) {
            return meta(-99, "The new PIN must differ from the old PIN");
        }
        a.pin = pin.trim();
        if (firstLogin) {
            a.isFirstLogin = 0;
        }
        return "";
    }

    // ---------------------------------------------------------------- settings

    synchronized String version() {
        return GSON.toJson(version);
    }

    synchronized void setVersion(String forceUpdate, String latest) {
        version = new JsonObject();
        version.addProperty("forceUpdate", forceUpdate);
        version.addProperty("version", latest);
    }

    synchronized String effectiveTime() {
        JsonObject o = new JsonObject();
        o.addProperty("paramName", "APP_effective_time");
        o.addProperty("paramValue", effectiveTime);
        JsonArray list = new JsonArray();
        list.add(o);
        return GSON.toJson(list);
    }

    // ---------------------------------------------------------------- balances and catalogue

    synchronized String totalMoney(Agent a) {
        JsonObject o = new JsonObject();
        o.addProperty("money", money(total(a)));
        return GSON.toJson(o);
    }

    /** Balances with expiry; with the total first for agent/EloadTransfers. */
    synchronized String balances(Agent a, boolean totalFirst) {
        JsonArray list = new JsonArray();
        long sum = total(a);
        if (totalFirst) {
            JsonObject t = new JsonObject();
            t.addProperty("money", money(sum));
            t.addProperty("expiredTime", "");
            list.add(t);
        }
        for (Bucket b : a.buckets) {
            JsonObject o = new JsonObject();
            o.addProperty("money", money(b.cents));
            o.addProperty("expiredTime", DAY.format(b.expiry));
            list.add(o);
        }
        return GSON.toJson(list);
    }

    static JsonArray select(JsonArray from, String channel, String typeKey, int type, boolean homeOnly, boolean intChannel) {
        JsonArray out = new JsonArray();
        for (JsonElement e : from) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonElement ch = o.get("channel");
            boolean inChannel = channel == null || (ch.isJsonArray() ? ch.getAsJsonArray().contains(new com.google.gson.JsonPrimitive(channel))
                    : ch.getAsString().equals(channel));
            if (!inChannel || (typeKey != null && o.get(typeKey).getAsInt() != type)) {
                continue;
            }
            if (homeOnly && !(o.has("popular") ? o.get("popular").getAsBoolean() : "1".equals(str(o, "isHomescreen")))) {
                continue;
            }
            o.remove("popular");
            if (intChannel) {
                o.addProperty("channel", Integer.parseInt(ch.getAsString()));
            }
            out.add(o);
        }
        return out;
    }

    synchronized String homeData(String channel) {
        JsonObject o = new JsonObject();
        o.add("denoInfoVO", select(denos, channel, null, 0, true, false));
        o.add("datapackInfoInfoVO", select(dataPacks, channel, null, 0, true, false));
        return GSON.toJson(o);
    }

    synchronized String awardDenos() {
        return GSON.toJson(select(specials, null, null, 0, false, false));
    }

    synchronized String allDenos(String channel) {
        return GSON.toJson(select(denos, channel, null, 0, false, true));
    }

    synchronized String packsByType(int type, String channel) {
        return GSON.toJson(select(dataPacks, channel, "datapackType", type, false, false));
    }

    synchronized String promotionByAmount(String amount) {
        Long c = parseMoney(amount);
        if (c == null || c <= 0) {
            return meta(-99, "Invalid amount");
        }
        JsonObject o = new JsonObject();
        String id = null;
        for (JsonElement e : otherAmountPromotions) {
            JsonObject p = e.getAsJsonObject();
            if (c >= cents(p.get("from").getAsDouble()) && c <= cents(p.get("to").getAsDouble())) {
                id = str(p, "promotionTopupId");
            }
        }
        o.addProperty("promotionTopupId", id);
        return GSON.toJson(o);
    }

    // ---------------------------------------------------------------- charges

    /** kind: "topup", "datapack" or "award" (SIM bonus). Replies with meta 0 on success. */
    synchronized String charge(Agent a, String kind, Map<String, String> p) {
        String key = kind + ":" + p.get("accessCode");
        if (!empty(p.get("accessCode")) && a.replies.containsKey(key)) {
            return a.replies.get(key);
        }
        if (a.agentType != 3) {
            return meta(-99, "This account cannot sell top-ups");
        }
        String customer = p.get("mobileNum");
        if (customer == null || !customer.matches("[89]\\d{7}")) {
            return meta(-99, "Invalid mobile number");
        }
        if (refusedNumbers.contains(new com.google.gson.JsonPrimitive(customer))) {
            return meta(-102, "This number cannot be topped up at the moment");
        }
        long price;
        int valueType;
        if ("datapack".equals(kind)) {
            JsonObject pack = findById(dataPacks, String.valueOf(p.get("datapackId")));
            if (pack == null) {
                return meta(-99, "This data pack is not available");
            }
            price = parseMoney(str(pack, "datapackPrice"));
            valueType = pack.get("datapackType").getAsInt() == 3 ? 3 : 2;
            if (valueType == 3) {
                LocalDate begin = parseRoamDate(p.get("roamEffectDate"));
                if (begin == null || begin.isBefore(LocalDate.now()) || begin.isAfter(LocalDate.now().plusDays(30))) {
                    return meta(-99, "Invalid roaming begin date");
                }
            }
        } else if ("award".equals(kind) || !empty(p.get("denoId"))) {
            JsonObject deno = findById("award".equals(kind) ? specials : denos, String.valueOf(p.get("denoId")));
            if (deno == null) {
                return meta(-99, "This denomination is not available");
            }
            if ("award".equals(kind) && !"1".equals(a.allowCardReward)) {
                return meta(-99, "SIM Bonus is not available for this account");
            }
            price = parseMoney(str(deno, "denoPrice"));
            valueType = 1;
        } else {
            Long amount = parseMoney(p.get("otherAmount"));
            if (amount == null || amount <= 0
                    || (a.minAmount != null && amount < cents(a.minAmount))
                    || (a.maxAmount != null && a.maxAmount != 0 && amount > cents(a.maxAmount))) {
                return meta(-99, "Invalid amount");
            }
            price = amount;
            valueType = 4;
        }
        if (total(a) < price) {
            return meta(-99, "Insufficient balance");
        }
        debit(a, price);
        String serialNumber = "TX" + (++serial);
        a.history.add(0, row(a, "-" + money(price), a.mobile, customer, 3, valueType,
                LocalDateTime.now().withNano(0), serialNumber));
        String reply = ok(serialNumber);
        if (!empty(p.get("accessCode"))) {
            a.replies.put(key, reply);
        }
        return reply;
    }

    /** "yyyy.MM.dd 0:0:0" as DataTimeFragment sends it (fields may lack leading zeros). */
    static LocalDate parseRoamDate(String s) {
        try {
            String[] d = s.trim().split(" ")[0].split("\\.");
            return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- transfers

    /** Recipients are the sender's own sub-agents (MD to its D, D to its R). */
    Agent recipientOf(Agent a, String mobile) {
        Agent to = mobile == null ? null : agents.get(mobile.trim());
        return to != null && a.mobile.equals(to.parent) ? to : null;
    }

    synchronized String recipient(Agent a, Map<String, String> p) {
        Agent to = recipientOf(a, p.get("mobileNumber"));
        if (to == null) {
            return meta(-99, "Invalid recipient number");
        }
        JsonObject o = new JsonObject();
        o.addProperty("agentName", to.agentName);
        o.addProperty("email", to.email);
        o.addProperty("mobileNumber", to.mobile);
        return GSON.toJson(o);
    }

    synchronized String sendTransferOtp(Agent a, Map<String, String> p) {
        Agent to = recipientOf(a, p.get("mobileNumber"));
        Long c = parseMoney(p.get("money"));
        if (to == null) {
            return meta(-99, "Invalid recipient number");
        }
        if (c == null || c <= 0) {
            return meta(-99, "Invalid transfer amount");
        }
        Otp otp = new Otp();
        otp.mobile = a.mobile;
        otp.recipient = to.mobile;
        otp.cents = c;
        otp.created = System.currentTimeMillis();
        otp.code = newOtp(a.mobile);
        String uid = randomHex(12);
        transferOtps.put(uid, otp);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        return GSON.toJson(o);
    }

    synchronized String transfer(Agent a, Map<String, String> p) {
        String key = "transfer:" + p.get("accessCode");
        if (!empty(p.get("accessCode")) && a.replies.containsKey(key)) {
            return a.replies.get(key);
        }
        if (a.agentType != 1 && a.agentType != 2) {
            return meta(-99, "This account cannot transfer e-load");
        }
        if (!empty(p.get("agentId")) && !p.get("agentId").equals(String.valueOf(a.agentId))) {
            return meta(-99, "Invalid account");
        }
        Long c = parseMoney(p.get("money"));
        if (c == null || c <= 0
                || (a.transferAmountMin != null && c < cents(a.transferAmountMin))
                || (a.transferAmountMax != null && a.transferAmountMax != 0 && c > cents(a.transferAmountMax))) {
            return meta(-99, "Invalid transfer amount");
        }
        Agent to = recipientOf(a, p.get("mobileNumber"));
        if (to == null) {
            return meta(-99, "Invalid recipient number");
        }
        String uid = p.get("uid"), code = p.get("validate_code");
        if (!empty(uid) || !empty(code)) {
            Otp otp = uid == null ? null : transferOtps.get(uid);
            if (otp == null || !otp.mobile.equals(a.mobile)
                    || System.currentTimeMillis() - otp.created > OTP_LIFETIME_MS) {
                return meta(-99, "The OTP has expired, please request a new one");
            }
            if (code == null || !otp.code.equals(code.trim()) || !otp.recipient.equals(to.mobile) || otp.cents != c) {
                return meta(-99, "invalid OTP");
            }
        } else if ("0".equals(a.otpSwitch) && parseMoney(a.threshould) != null && c >= parseMoney(a.threshould)) {
            return meta(-99, "An OTP is needed for this amount");
        }
        if (to.transferRefused) {
            return meta(-102, "The recipient cannot receive transfers at the moment");
        }
        if (total(a) < c) {
            return meta(-99, "Insufficient balance");
        }
        if (!empty(uid)) {
            transferOtps.remove(uid);
        }
        debit(a, c);
        credit(to, c, LocalDate.now().plusDays(TRANSFER_VALID_DAYS));
        String serialNumber = "TX" + (++serial);
        int tradeType = a.agentType == 1 ? 9 : 1;
        LocalDateTime now = LocalDateTime.now().withNano(0);
        a.history.add(0, row(a, "-" + money(c), a.mobile, to.mobile, tradeType, 0, now, serialNumber));
        to.history.add(0, row(to, money(c), a.mobile, to.mobile, tradeType, 0, now, serialNumber));
        // TransferResultActivity cuts the new balance out of this text, between "is $" and ". Current".
        String reply = ok("You have transferred $" + money(c) + " to " + to.mobile + ". Your balance is $"
                + money(total(a)) + ". Current reference: " + serialNumber);
        if (!empty(p.get("accessCode"))) {
            a.replies.put(key, reply);
        }
        return reply;
    }

    // ---------------------------------------------------------------- history

    synchronized String history(Agent a, int page, int size, Map<String, String> p) {
        String transType = p.get("transType"), status = p.get("status");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject r : a.history) {
            if (!empty(transType) && !"-1".equals(transType) && !transType.equals(r.get("tradeType").getAsString())) {
                continue;
            }
            if (!empty(status) && !"-1".equals(status) && !status.equals(r.get("status").getAsString())) {
                continue;
            }
            rows.add(r);
        }
        return page(rows, page, size);
    }

    /** One page of rows with the page count, as the history and the inbox reply. */
    static String page(List<JsonObject> rows, int page, int size) {
        JsonArray dataset = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); size > 0 && i < Math.min(rows.size(), page * size); i++) {
            dataset.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalPage", size <= 0 ? 0 : (rows.size() + size - 1) / size);
        o.add("dataset", dataset);
        return GSON.toJson(o);
    }

    // ---------------------------------------------------------------- inbox

    static void sortMessages(List<Message> list) {
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message x, Message y) {
                return y.created.compareTo(x.created);
            }
        });
    }

    /** type "1" lists promotions, anything else information messages. */
    synchronized String inboxList(Agent a, int page, int size, String type) {
        int wanted = "1".equals(type) ? 1 : 2;
        sortMessages(a.messages);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Message m : a.messages) {
            if (m.type != wanted) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("subject", m.subject);
            o.addProperty("createTime", TIME.format(m.created));
            o.addProperty("status", m.status);
            o.addProperty("type", m.type);
            o.addProperty("check", false);
            rows.add(o);
        }
        return page(rows, page, size);
    }

    Message message(Agent a, String id) {
        for (Message m : a.messages) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Reads one message and marks it read; a url starting with "/" is made absolute with base. */
    synchronized String inboxRead(Agent a, String id, String base) {
        Message m = message(a, id);
        if (m == null) {
            return meta(-99, "This message no longer exists");
        }
        m.status = 1;
        JsonObject o = new JsonObject();
        o.addProperty("content", m.content);
        o.addProperty("url", empty(m.url) ? "" : m.url.startsWith("/") ? base + m.url : m.url);
        return GSON.toJson(o);
    }

    /** Deletes the given ids; replies "{}" (the app takes a reply shorter than 8 characters as done). */
    synchronized String inboxDelete(Agent a, List<String> ids) {
        int removed = 0;
        for (String id : ids) {
            Message m = message(a, id.trim());
            if (m != null) {
                a.messages.remove(m);
                removed++;
            }
        }
        return removed == 0 ? meta(-99, "This message no longer exists") : "{}";
    }

    synchronized void addMessage(Agent a, int type, String subject) {
        Message m = new Message();
        m.id = String.valueOf(++serial);
        m.type = type;
        m.subject = subject;
        m.content = subject;
        m.url = "";
        m.status = 2;
        m.created = LocalDateTime.now().withNano(0);
        a.messages.add(m);
    }

    synchronized String newMsgCount(Agent a) {
        int n = 0;
        for (Message m : a.messages) {
            if (m.status == 2) {
                n++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("newmsgcount", n);
        return GSON.toJson(o);
    }

    /** Subject and content of a seeded message, for the notice page its url points at. */
    synchronized String[] notice(String id) {
        for (JsonElement e : seedMessages) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "id").equals(id)) {
                return new String[]{str(o, "subject"), str(o, "content")};
            }
        }
        return null;
    }
}
