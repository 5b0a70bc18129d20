package server;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Part of the stand-in for the game's server (see {@link StandInServer}): everything it knows, in
 * memory, with seed data built here (companies and their coupons, crazy-nanas catalogue, rubies
 * options, shield packages, a few players), and one method per request. Callers hold its lock.
 */
public class State {

    static final long MIN = 60000L, DAY = 24 * 60 * MIN, RECHARGE = 5 * MIN;
    static final int MAX_CATCHERS = 5, NANAS_AROUND = 8;
    static final double RADIUS_KM = 0.5;
    static final int[] RANKS = {50, 100, 200, 400, 600, 800, 1000, 1500, 2250, 3000};

    static class User {
        String id, fullName, email, password, faceBookId = "", image = "", gender = "0", birth = "0001-01-01";
        String spoof = "0";
        int nanas, rubies = 20, thiefs = 3, shields = 1, magnets = 2, batteries = 2, catchers = MAX_CATCHERS;
        int attacks, redeems, invitations;
        long catcherTime, lootNext;
        Set<String> following = new LinkedHashSet<String>(), followers = new LinkedHashSet<String>();
        Set<String> caughtCampaigns = new HashSet<String>(), paidRewards = new HashSet<String>(), levelsPaid = new HashSet<String>();
        Map<String, String> packageTokens = new HashMap<String, String>();
        List<Map<String, String>> notifications = new ArrayList<Map<String, String>>();
    }

    /** A kind of nana: a company's coupon campaign, or an item (rubies, thief, magnet, ...). */
    static class Campaign {
        String id, company, name, couponType, campaignType, price, rubiesPrice = "0", trivia = "0", typeId, worldLevel, redeemText, details, barCode;
        int escapeMinutes = 3 * 24 * 60, expiryDays = 30;
    }

    final String filesUrl; // where the pictures are served
    final Gson gson = new Gson();
    final Random random = new Random(18089);
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> sessions = new HashMap<String, String>(); // token -> user id
    final Map<String, Map<String, String>> companies = new LinkedHashMap<String, Map<String, String>>();
    final List<Campaign> campaigns = new ArrayList<Campaign>();
    final Map<String, Map<String, Object>> nanas = new LinkedHashMap<String, Map<String, Object>>(); // world nanas
    final Map<String, Set<String>> caught = new HashMap<String, Set<String>>(); // user id -> nana ids
    final Map<String, Map<String, String>> coupons = new LinkedHashMap<String, Map<String, String>>();
    final List<Map<String, String>> nanaMojis = new ArrayList<Map<String, String>>();
    final List<Map<String, Object>> crazyCatalogue = new ArrayList<Map<String, Object>>();
    final List<Map<String, String>> shieldPackages = new ArrayList<Map<String, String>>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    int nextId = 100, nextCampaign;

    State(int port) {
        filesUrl = "http://127.0.0.1:" + port + "/files/";
        company("1", "Burger Place");
        company("2", "Coffee Corner");
        company("3", "Shoe Shop");
        company("25", "CRAZY NANAS");
        // Placed around a player in this order, round and round.
        campaign("1", "Free fries", "0", "Regular", "3", "1").details = "Free fries with any burger";
        campaign("2", "Coffee quiz", "0", "QR", "5", "2").trivia = "2";
        campaign("25", "Crazy headphones", "100", "Regular", "150", "3").rubiesPrice = "10";
        campaign("3", "10% off shoes", "0", "EAN13", "20", "4").barCode = "5901234123457";
        campaign("3", "Crazy sneakers", "200", "Regular", "120", "5").rubiesPrice = "15";
        campaign(null, "Thief", "400", "", "1", "6");
        campaign(null, "Magnet", "1200", "", "1", "7");
        campaign(null, "Battery", "1300", "", "1", "8");
        campaign(null, "Rubies", "300", "", "3", "9");
        campaign(null, "Shield", "900", "", "1", "10");
        campaign("2", "Cake of the day", "0", "MiniSite", "4", "11");
        campaign(null, "Electrical catcher", "500", "", "5", "12");
        String[] prizes = {"Cap", "T-shirt", "Watch", "Phone", "Tablet", "Bike", "Laptop", "Scooter", "Trip", "Car", "Boat"};
        for (int level = 1; level <= 11; level++) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (int i = 1; i <= 3; i++) {
                String id = "cz" + level + "_" + i;
                list.add(map("ID", id, "Name", "Crazy " + prizes[level - 1] + " " + i, "ImageFile", filesUrl + id + ".png",
                        "BigImageFile", filesUrl + id + "_big.png", "CrazyNanaType", i == 1 ? "100" : "200"));
            }
            Map<String, Object> page = new LinkedHashMap<String, Object>();
            page.put("WorldLevel", "" + level);
            page.put("NanasList", list);
            crazyCatalogue.add(page);
        }
        shieldPackages.add(map("ID", "shields_1", "Line1", "1 SHIELD", "Line2", "stops 1 attack", "RubisPrice", "10", "ShieldsReceiveNumber", "1"));
        shieldPackages.add(map("ID", "shields_3", "Line1", "3 SHIELDS", "Line2", "stops 3 attacks", "RubisPrice", "25", "ShieldsReceiveNumber", "3"));
        shieldPackages.add(map("ID", "shields_7", "Line1", "7 SHIELDS", "Line2", "stops 7 attacks", "RubisPrice", "50", "ShieldsReceiveNumber", "7"));
        // A few players to find, follow and rob.
        User dana = user("Dana Levi", "dana@example.com", "dana1234");
        User omer = user("Omer Cohen", "omer@example.com", "omer1234");
        User noa = user("Noa Katz", "noa@example.com", "noa12345");
        dana.birth = omer.birth = noa.birth = "1995-05-05";
        omer.rubies = 40;
        noa.shields = 0;
        noa.rubies = 12;
        link(dana, omer);
        link(omer, dana);
        link(noa, dana);
    }

    // ---- seed helpers

    private void company(String id, String name) {
        companies.put(id, map("ID", id, "Name", name, "ImageFile", filesUrl + "company_" + id + ".png"));
    }

    private Campaign campaign(String company, String name, String couponType, String campaignType, String price, String typeId) {
        Campaign c = new Campaign();
        c.id = "k" + (campaigns.size() + 1);
        c.company = company;
        c.name = name;
        c.couponType = couponType;
        c.campaignType = campaignType;
        c.price = price;
        c.typeId = typeId;
        c.worldLevel = "1";
        c.redeemText = company == null ? "" : "Show this coupon at any " + companies.get(company).get("Name") + " branch";
        c.details = name;
        c.barCode = "NANA-" + c.id.toUpperCase(Locale.ROOT);
        campaigns.add(c);
        return c;
    }

    private User user(String name, String email, String password) {
        User u = new User();
        u.id = "" + nextId++;
        u.fullName = name;
        u.email = email;
        u.password = password;
        u.catcherTime = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    private void link(User from, User to) {
        from.following.add(to.id);
        to.followers.add(from.id);
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String utc(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    static String str(String s) {
        return s == null ? "" : s.trim();
    }

    // ---- accounts

    byte[] upload(String name) {
        return uploads.get(name);
    }

    User byName(String name) {
        for (User u : users.values()) if (u.fullName.equalsIgnoreCase(str(name))) return u;
        return null;
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(str(email))) return u;
        return null;
    }

    /** The token's user, or null when the token is unknown. */
    User session(String token) {
        return users.get(sessions.get(str(token)));
    }

    private String login(User u, String result) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, u.id);
        return gson.toJson(map("Result", result, "accessToken", token, "IDUser", u.id));
    }

    String signIn(Map<String, String> f) {
        User u = byEmail(f.get("userEmail"));
        if (u == null || !u.password.equals(f.get("userPassword"))) return gson.toJson(map("Result", "2"));
        return login(u, "1");
    }

    String signUp(Map<String, String> f) {
        String name = str(f.get("userFullName")), email = str(f.get("userEmail")), password = str(f.get("userPassword"));
        if (name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty())
            return gson.toJson(map("Result", "Please fill in a name, a valid e-mail and a password"));
        if (byEmail(email) != null) return gson.toJson(map("Result", "This e-mail is already registered"));
        if (byName(name) != null) return gson.toJson(map("Result", "This name is already taken"));
        return login(user(name, email, password), "true");
    }

    String authenticateFaceBook(Map<String, String> f, byte[] photo) {
        String fbId = str(f.get("FaceBookId"));
        if (fbId.isEmpty()) return gson.toJson(map("Result", "Facebook sign-in failed"));
        User u = null;
        for (User x : users.values()) if (x.faceBookId.equals(fbId)) u = x;
        if (u == null && !str(f.get("userEmail")).isEmpty()) u = byEmail(f.get("userEmail"));
        if (u == null) {
            String name = str(f.get("userFullName"));
            u = user(name.isEmpty() || byName(name) != null ? name + " " + nextId : name, str(f.get("userEmail")), "");
            u.gender = str(f.get("userGender")).isEmpty() ? "0" : str(f.get("userGender"));
            String[] mdy = str(f.get("userDateOfBirth")).split("/");
            if (mdy.length == 3) u.birth = mdy[2] + "-" + mdy[0] + "-" + mdy[1];
            if (photo != null) u.image = photo(u, photo);
        }
        u.faceBookId = fbId;
        return login(u, "true");
    }

    private String photo(User u, byte[] bytes) {
        String name = "photo_" + u.id + "_" + nextId++ + ".jpg";
        uploads.put(name, bytes);
        return filesUrl + name;
    }

    String nameTakenBesides(User u, String name) {
        User other = byName(name);
        return "" + (other != null && other != u);
    }

    String setUserDetails(User u, Map<String, String> f, byte[] photo) {
        String name = str(f.get("userFullName")), email = str(f.get("userEmail")), password = str(f.get("userPassword"));
        User sameName = byName(name), sameEmail = byEmail(email);
        String[] dmy = str(f.get("userDateOfBirth")).split("-");
        if (name.isEmpty() || (sameName != null && sameName != u) || (!email.isEmpty() && sameEmail != null && sameEmail != u) || dmy.length != 3)
            return "false";
        u.fullName = name;
        u.birth = dmy[2] + "-" + dmy[1] + "-" + dmy[0];
        if (f.containsKey("userGender")) u.gender = str(f.get("userGender"));
        if (!email.isEmpty()) u.email = email;
        if (!password.isEmpty()) u.password = password;
        if (photo != null) u.image = photo(u, photo);
        return "true";
    }

    /** Adds the catchers recharged since the last one went (one per RECHARGE, up to MAX_CATCHERS). */
    private void recharge(User u) {
        long now = System.currentTimeMillis();
        while (u.catchers < MAX_CATCHERS && now - u.catcherTime >= RECHARGE) {
            u.catchers++;
            u.catcherTime += RECHARGE;
        }
    }

    static int level(int nanas) {
        int i = 0;
        if (nanas >= RANKS[0]) for (i = 1; i < RANKS.length && nanas > RANKS[i]; i++) ;
        return i + 1;
    }

    private int unread(User u) {
        int n = 0;
        for (Map<String, String> m : nanaMojis) if (m.get("receiver").equals(u.id) && m.get("read").equals("false")) n++;
        return n;
    }

    String userDetails(User u) {
        recharge(u);
        long now = System.currentTimeMillis();
        int unreadNotifications = 0;
        for (Map<String, String> n : u.notifications) if (n.get("NotificationRead").equals("false")) unreadNotifications++;
        return gson.toJson(map("IDUser", u.id, "userFullName", u.fullName, "userEmail", u.email, "ImageFile", u.image,
                "userGender", u.gender, "userDateOfBirth", u.birth, "userWorldLevel", "" + level(u.nanas),
                "userNanas", "" + u.nanas, "userRubies", "" + u.rubies, "userThiefs", "" + u.thiefs, "userShields", "" + u.shields,
                "userMagnets", "" + u.magnets, "userBatteries", "" + u.batteries, "ElectricalCatcher", "" + u.catchers,
                "ElectricalCatcherLastTime", utc(u.catcherTime), "userCountFollowers", "" + u.followers.size(),
                "userCountFollowing", "" + u.following.size(), "userCountNanaMoji", "" + unread(u),
                "userCountNotifications", "" + unreadNotifications,
                "DailyLootUntiNextTime", "" + Math.max(0, (u.lootNext - now + MIN - 1) / MIN),
                "UserSpoofDetection", u.spoof, "ServerTime", utc(now)));
    }

    String spoof(User u) {
        u.spoof = u.spoof.equals("0") ? "100" : "200";
        return "true";
    }

    // ---- nanas

    String nanasAssets(String have) {
        List<Map<String, String>> missing = new ArrayList<Map<String, String>>();
        Set<String> types = new LinkedHashSet<String>();
        for (Campaign c : campaigns) types.add(c.typeId);
        for (String t : types)
            if (!str(have).contains("q" + t + "q")) missing.add(map("NanaTypeID", t, "SpriteMainImageFile", filesUrl + "sprite_" + t + ".png"));
        return gson.toJson(missing);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Set<String> caught(User u) {
        if (!caught.containsKey(u.id)) caught.put(u.id, new HashSet<String>());
        return caught.get(u.id);
    }

    /** The nanas within RADIUS_KM of lat/lng that the user has not caught; tops them up to NANAS_AROUND. */
    String nanasAround(User u, String lat, String lng) {
        double la, ln;
        try {
            la = Double.parseDouble(lat);
            ln = Double.parseDouble(lng);
        } catch (Exception e) {
            return "[]"; // no fix yet
        }
        long now = System.currentTimeMillis();
        List<Map<String, Object>> around = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : nanas.values())
            if (!caught(u).contains(n.get("ID")) && (Long) n.get("until") > now
                    && km(la, ln, Double.parseDouble((String) n.get("latitude")), Double.parseDouble((String) n.get("longitude"))) <= RADIUS_KM)
                around.add(n);
        while (around.size() < NANAS_AROUND) {
            double bearing = random.nextDouble() * 2 * Math.PI, dist = 0.03 + random.nextDouble() * (RADIUS_KM - 0.08);
            around.add(newNana(campaigns.get(nextCampaign++ % campaigns.size()),
                    la + Math.toDegrees(dist / 6371 * Math.cos(bearing)),
                    ln + Math.toDegrees(dist / 6371 * Math.sin(bearing) / Math.cos(Math.toRadians(la)))));
        }
        List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : around) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>(n);
            copy.remove("campaign");
            copy.remove("until");
            copy.put("distance", km(la, ln, Double.parseDouble((String) n.get("latitude")), Double.parseDouble((String) n.get("longitude"))));
            answer.add(copy);
        }
        answer.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
        return gson.toJson(answer);
    }

    private Map<String, Object> newNana(Campaign c, double lat, double lng) {
        String id = "n" + nextId++;
        long now = System.currentTimeMillis();
        Map<String, Object> n = new LinkedHashMap<String, Object>();
        n.put("ID", id);
        n.put("Price", c.price);
        n.put("Name", c.name);
        n.put("TypeID", c.typeId);
        n.put("latitude", String.format(Locale.US, "%.6f", lat));
        n.put("longitude", String.format(Locale.US, "%.6f", lng));
        n.put("CouponType", c.couponType);
        n.put("CouponRubiesPrice", c.rubiesPrice);
        n.put("WorldLevel", c.worldLevel);
        n.put("Hint", "A " + c.name + " nana is hiding here");
        n.put("RedeemText", c.redeemText);
        n.put("TriviaAnswer", c.trivia);
        n.put("TriviaImageFile", c.trivia.equals("0") ? "" : filesUrl + "trivia_" + c.id + ".png");
        n.put("SpriteSelfieImageFile", filesUrl + "selfie_sprite_" + c.typeId + ".png");
        n.put("BarCode", c.barCode);
        n.put("Details", c.details);
        n.put("ExpiryDate", utc(now + c.expiryDays * DAY));
        n.put("CouponIconeImageFile", filesUrl + "icon_" + c.id + ".png");
        n.put("CouponImageFile", filesUrl + "coupon_" + c.id + ".png");
        n.put("MainAnimationRoute", filesUrl + "sprite_" + c.typeId + ".png");
        n.put("SelfieAnimationRoute", filesUrl + "selfie_sprite_" + c.typeId + ".png");
        n.put("SelfieImageFile", filesUrl + "selfie_" + c.id + ".png");
        n.put("campaign", c);
        n.put("until", now + DAY);
        nanas.put(id, n);
        return n;
    }

    static String catchMethod(String couponType) {
        switch (couponType) {
            case "0": return "setNanaCatch";
            case "100": case "200": return "setCrazyNanaCatch";
            case "300": return "setCollectingRubisNanaCatch";
            case "400": return "setThiefNanaCatch";
            case "500": return "setElectricalNanaCatch";
            case "700": return "setNastyNanaCatch";
            case "800": return "setTutorialNanaCatch";
            case "900": return "setShieldNanaCatch";
            case "1000": return "setTreasureChestNanaCatch";
            case "1100": return "setSparkyNanaCatch";
            case "1200": return "setMagnetNanaCatch";
            case "1300": return "setBatteryNanaCatch";
            default: return "setStuckNanaCatch";
        }
    }

    String nanaCatch(User u, String method, Map<String, String> f) {
        recharge(u);
        Map<String, Object> n = nanas.get(str(f.get("nanaID")));
        if (n == null || (Long) n.get("until") < System.currentTimeMillis()) return "this nana is gone";
        Campaign c = (Campaign) n.get("campaign");
        if (!catchMethod(c.couponType).equals(method)) return "wrong catch for this nana";
        if ("true".equals(f.get("spoof"))) {
            spoof(u);
            return "true"; // recorded, no coupon: the app then sends the user to its spoof notice
        }
        boolean coupon = c.company != null, crazy = c.couponType.equals("100") || c.couponType.equals("200");
        if (caught(u).contains(n.get("ID")) || (c.couponType.equals("0") && u.caughtCampaigns.contains(c.id)))
            return "already caught nana associated with this campaign";
        if (u.catchers == 0) return "no electrical catcher";
        if (crazy && u.rubies < num(c.rubiesPrice, 0)) return "not enough rubies";
        if (u.catchers-- == MAX_CATCHERS) u.catcherTime = System.currentTimeMillis();
        if (crazy) u.rubies -= num(c.rubiesPrice, 0);
        int amount = num(c.price, 1);
        switch (c.couponType) {
            case "300": u.rubies += amount; break;
            case "400": u.thiefs += amount; break;
            case "500": u.catchers = Math.min(MAX_CATCHERS, u.catchers + amount); break;
            case "900": u.shields += amount; break;
            case "1200": u.magnets += amount; break;
            case "1300": u.batteries += amount; break;
        }
        caught(u).add((String) n.get("ID"));
        u.caughtCampaigns.add(c.id);
        u.nanas++;
        if (coupon) {
            Map<String, String> cp = new LinkedHashMap<String, String>();
            for (String k : new String[]{"TypeID", "Price", "longitude", "latitude", "BarCode", "SelfieImageFile", "CouponImageFile",
                    "CouponIconeImageFile", "MainAnimationRoute", "SelfieAnimationRoute", "Name", "Details", "ExpiryDate",
                    "CouponType", "CouponRubiesPrice", "RedeemText"})
                cp.put(k, (String) n.get(k));
            newCoupon(cp, u, c);
        }
        return "true";
    }

    private Map<String, String> newCoupon(Map<String, String> cp, User owner, Campaign c) {
        cp.put("ID", "c" + nextId++);
        cp.put("Burned", "false");
        cp.put("Redeemed", "false");
        cp.put("CampaignType", c.campaignType);
        cp.put("GiftStatus", "0");
        cp.put("CrazyNanasWinnerFillForm", "false");
        cp.put("owner", owner.id);
        cp.put("company", c.company);
        cp.put("campaign", c.id);
        cp.put("caughtAt", "" + System.currentTimeMillis());
        coupons.put(cp.get("ID"), cp);
        return cp;
    }

    /** Magnet / battery use and the catcher bought with 3 rubies. */
    String use(User u, String what) {
        recharge(u);
        if (what.equals("magnet")) {
            if (u.magnets <= 0) return "You have no magnets left";
            u.magnets--;
            return "true";
        }
        if (u.catchers >= MAX_CATCHERS) return "Your catcher is fully charged";
        if (what.equals("battery")) {
            if (u.batteries <= 0) return "You have no batteries left";
            u.batteries--;
        } else {
            if (u.rubies < 3) return "Not enough rubies";
            u.rubies -= 3;
        }
        u.catchers++;
        return "true";
    }

    // ---- economy

    String dailyLoot(User u, Map<String, String> f, boolean withRubies) {
        long now = System.currentTimeMillis();
        if (withRubies) {
            if (u.rubies < 5) return "Not enough rubies";
            u.rubies -= 5;
        } else if (u.lootNext > now) return "The daily loot is not ready yet";
        u.thiefs += Math.max(0, Math.min(3, num(f.get("userThiefs"), 0)));
        u.rubies += Math.max(0, Math.min(3, num(f.get("userRubies"), 0)));
        u.shields += Math.max(0, Math.min(3, num(f.get("userShields"), 0)));
        u.magnets += Math.max(0, Math.min(3, num(f.get("userMagnets"), 0)));
        u.lootNext = now + DAY;
        return "true";
    }

    String levelUp(User u, String level) {
        int l = num(level, 0);
        if (l < 2 || l > level(u.nanas) || !u.levelsPaid.add("" + l)) return "false";
        u.rubies += 5 * l;
        return "true";
    }

    private void notify(User to, User from, String type, String text) {
        to.notifications.add(0, map("ActionOnParamID", from.id, "ActionOnParamName", from.fullName, "NotificationType", type,
                "NotificationRead", "false", "ActionOnUserID", from.id, "CreationDate", utc(System.currentTimeMillis()),
                "Text", text, "ImageFile", from.image));
    }

    String attack(User u, String victimId) {
        User v = users.get(str(victimId));
        if (v == null || v == u) return "AttackFaile-This player cannot be robbed";
        if (u.thiefs <= 0) return "AttackFaile-You have no thieves left";
        u.thiefs--;
        u.attacks++;
        if (v.shields > 0) {
            v.shields--;
            notify(v, u, "attackprotected", u.fullName + " tried to rob you, your shield protected you");
            return "protected";
        }
        if (v.rubies <= 0) {
            notify(v, u, "attacksucceedednorubis", u.fullName + " tried to rob you, you had no rubies");
            return "AttackFaile-" + v.fullName + " has no rubies to rob";
        }
        int n = 1 + random.nextInt(Math.min(5, v.rubies));
        v.rubies -= n;
        u.rubies += n;
        notify(v, u, "attacksucceeded", u.fullName + " robbed you " + n + " rubies");
        return "rob-" + n;
    }

    /** The rubies rewards not yet paid, with the player's progress. */
    private List<Map<String, String>> rewards(User u) {
        List<Map<String, String>> all = new ArrayList<Map<String, String>>();
        all.add(map("Type", "catch10", "Headline", "NANA HUNTER", "Text", "Catch 10 nanas", "Reward", "5", "Quantity", "" + u.nanas, "FromQuantity", "10"));
        all.add(map("Type", "follow3", "Headline", "SOCIAL", "Text", "Follow 3 friends", "Reward", "3", "Quantity", "" + u.following.size(), "FromQuantity", "3"));
        all.add(map("Type", "rob3", "Headline", "THIEF", "Text", "Try to rob 3 times", "Reward", "5", "Quantity", "" + u.attacks, "FromQuantity", "3"));
        all.add(map("Type", "invite2", "Headline", "INVITER", "Text", "Invite 2 friends", "Reward", "3", "Quantity", "" + u.invitations, "FromQuantity", "2"));
        all.add(map("Type", "redeem1", "Headline", "SHOPPER", "Text", "Redeem a coupon", "Reward", "2", "Quantity", "" + u.redeems, "FromQuantity", "1"));
        all.removeIf(r -> u.paidRewards.contains(r.get("Type")));
        return all;
    }

    String rubiesOptions(User u) {
        return gson.toJson(rewards(u));
    }

    String rubiesReward(User u, String type) {
        for (Map<String, String> r : rewards(u))
            if (r.get("Type").equals(type) && num(r.get("Quantity"), 0) >= num(r.get("FromQuantity"), 1)) {
                u.paidRewards.add(type);
                u.rubies += num(r.get("Reward"), 0);
                return "true";
            }
        return "false";
    }

    String shieldPackages(User u) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> p : shieldPackages) {
            Map<String, String> copy = new LinkedHashMap<String, String>(p);
            String token = UUID.randomUUID().toString();
            u.packageTokens.put(p.get("ID"), token);
            copy.put("TempBuyPackageToken", token);
            list.add(copy);
        }
        return gson.toJson(list);
    }

    String buyShields(User u, String packageId) {
        for (Map<String, String> p : shieldPackages)
            if (p.get("ID").equals(str(packageId)) && u.rubies >= num(p.get("RubisPrice"), 0)) {
                u.rubies -= num(p.get("RubisPrice"), 0);
                u.shields += num(p.get("ShieldsReceiveNumber"), 0);
                return "true";
            }
        return "false";
    }

    /** A Play purchase report: no shields are given, since the stand-in cannot verify a purchase with Google. */
    String shieldsPurchase(User u, Map<String, String> f) {
        if (!str(f.get("TempBuyPackageToken")).equals(u.packageTokens.get(str(f.get("packageID"))))) return "unknown package";
        return "purchase could not be verified";
    }

    // ---- coupons

    String companies(User u) {
        Set<String> held = new HashSet<String>();
        for (Map<String, String> c : coupons.values()) if (c.get("owner").equals(u.id)) held.add(c.get("company"));
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : companies.values()) if (held.contains(c.get("ID")) && !c.get("ID").equals("25")) list.add(c);
        return gson.toJson(list);
    }

    String coupons(User u, String companyId, String couponType) {
        long now = System.currentTimeMillis();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : coupons.values())
            if (c.get("owner").equals(u.id) && c.get("company").equals(str(companyId))
                    && (str(couponType).isEmpty() || c.get("CouponType").equals(str(couponType)))) {
                Map<String, String> copy = new LinkedHashMap<String, String>(c);
                int escape = 0;
                for (Campaign k : campaigns) if (k.id.equals(c.get("campaign"))) escape = k.escapeMinutes;
                copy.put("EscapeMinutesNumber", "" + (escape - (now - Long.parseLong(c.get("caughtAt"))) / MIN));
                for (String k : new String[]{"owner", "company", "campaign", "caughtAt"}) copy.remove(k);
                list.add(0, copy);
            }
        return gson.toJson(list);
    }

    private Map<String, String> owned(User u, String couponId) {
        Map<String, String> c = coupons.get(str(couponId));
        return c != null && c.get("owner").equals(u.id) ? c : null;
    }

    String redeem(User u, String couponId) {
        Map<String, String> c = owned(u, couponId);
        if (c == null || c.get("Redeemed").equals("true") || c.get("GiftStatus").equals("100")) return "false";
        c.put("Redeemed", "true");
        u.redeems++;
        return "true";
    }

    String winnerForm(User u, Map<String, String> f) {
        Map<String, String> c = owned(u, f.get("couponID"));
        if (c == null || !c.get("CouponType").equals("200") || str(f.get("fullName")).isEmpty()
                || str(f.get("phone")).isEmpty() || str(f.get("address")).isEmpty()) return "false";
        c.put("CrazyNanasWinnerFillForm", "true");
        return "true";
    }

    String crazyNanas() {
        return gson.toJson(crazyCatalogue);
    }

    /** The sender keeps the coupon marked as given ("100"); the friend gets it as a gift ("200"). */
    String gift(User u, String couponId, String friendId) {
        Map<String, String> c = owned(u, couponId);
        User friend = users.get(str(friendId));
        if (c == null || friend == null || friend == u || !c.get("GiftStatus").equals("0") || (c.get("Redeemed").equals("true")
                && !(c.get("CampaignType").equals("MiniSite") && c.get("Burned").equals("false"))))
            return "false";
        c.put("GiftStatus", "100");
        Map<String, String> copy = new LinkedHashMap<String, String>(c);
        Campaign k = null;
        for (Campaign x : campaigns) if (x.id.equals(c.get("campaign"))) k = x;
        newCoupon(copy, friend, k).put("GiftStatus", "200");
        notify(friend, u, "sendnanaasagift", u.fullName + " sent you a gift: " + c.get("Name"));
        return "true";
    }

    // ---- social

    private Map<String, String> person(User me, User x, boolean counts) {
        Map<String, String> m = map("UserID", x.id);
        if (counts) {
            m.put("userCountFollowing", "" + x.following.size());
            m.put("userCountFollowers", "" + x.followers.size());
        }
        m.putAll(map("userFullName", x.fullName, "ImageFile", x.image, "FollowingOnMe", "" + x.following.contains(me.id),
                "iFollow", "" + me.following.contains(x.id), "userNanas", "" + x.nanas, "userWorldLevel", "" + level(x.nanas)));
        return m;
    }

    private boolean matches(User x, String q) {
        q = str(q).toLowerCase(Locale.ROOT);
        return q.contains("@") ? x.email.equalsIgnoreCase(q) : x.fullName.toLowerCase(Locale.ROOT).contains(q);
    }

    String follows(User me, String q, String userId, String page, boolean following) {
        User of = users.containsKey(str(userId)) ? users.get(str(userId)) : me;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (String id : following ? of.following : of.followers) if (matches(users.get(id), q)) list.add(person(me, users.get(id), false));
        int from = (Math.max(1, num(page, 1)) - 1) * 25;
        return gson.toJson(from >= list.size() ? new ArrayList<Object>() : list.subList(from, Math.min(list.size(), from + 25)));
    }

    String suggested(User me, String q, String userId) {
        User of = users.containsKey(str(userId)) ? users.get(str(userId)) : me;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (User x : users.values()) if (x != of && !of.following.contains(x.id) && matches(x, q)) list.add(person(me, x, true));
        return gson.toJson(list);
    }

    String faceBookUsers(User me, String q, String ids) {
        Set<String> fb = new HashSet<String>();
        for (String id : str(ids).split(",")) fb.add(id.trim());
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (User x : users.values()) if (x != me && !x.faceBookId.isEmpty() && fb.contains(x.faceBookId) && matches(x, q)) list.add(person(me, x, true));
        return gson.toJson(list);
    }

    String invite(User u, String email) {
        if (!str(email).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "false";
        u.invitations++;
        return "true";
    }

    String follow(User me, String userId, boolean follow) {
        User x = users.get(str(userId));
        if (x == null || x == me) return "false";
        if (!follow) {
            me.following.remove(x.id);
            x.followers.remove(me.id);
        } else if (me.following.add(x.id)) {
            x.followers.add(me.id);
            notify(x, me, "followinguser", me.fullName + " is following you");
        }
        return "true";
    }

    /** All the user's notifications, newest first; listing them marks them read. */
    String notifications(User u, String page) {
        int from = Math.min(u.notifications.size(), (Math.max(1, num(page, 1)) - 1) * 25);
        List<Map<String, String>> shown = u.notifications.subList(from, Math.min(u.notifications.size(), from + 25));
        String answer = gson.toJson(shown);
        for (Map<String, String> n : shown) n.put("NotificationRead", "true");
        return answer;
    }

    String nanaMojis(User u) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : nanaMojis)
            if (m.get("receiver").equals(u.id) && m.get("read").equals("false"))
                list.add(map("ID", m.get("ID"), "SenderUserID", m.get("SenderUserID"), "userFullName", m.get("userFullName"), "NanaMojiTypeID", m.get("NanaMojiTypeID")));
        return gson.toJson(list);
    }

    String sendNanaMoji(User u, String typeId, String receiverId) {
        User to = users.get(str(receiverId));
        int type = num(typeId, 0);
        if (to == null || to == u || type < 1 || type > 8) return "The nanamoji could not be sent";
        nanaMojis.add(map("ID", "m" + nextId++, "SenderUserID", u.id, "userFullName", u.fullName, "NanaMojiTypeID", "" + type,
                "receiver", to.id, "read", "false"));
        notify(to, u, "nanamojisending", u.fullName + " sent you a nanamoji");
        return "ok";
    }

    String readNanaMoji(User u, String id) {
        for (Map<String, String> m : nanaMojis)
            if (m.get("ID").equals(str(id)) && m.get("receiver").equals(u.id)) {
                m.put("read", "true");
                return "true";
            }
        return "false";
    }
}
