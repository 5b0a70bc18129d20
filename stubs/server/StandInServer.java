/*
 * Answers the app's HTTP requests from an in-memory State on 127.0.0.1. handle sends /files/ paths
 * to stored uploads or generated pictures, answers getServerTime with the clock, and reads every
 * other path as an endpoint whose fields come from the query plus a form or multipart body. route
 * maps each endpoint name to a State method under the State's lock, and answers null (HTTP 401)
 * when an endpoint that needs a session gets no live accessToken. Any exception becomes HTTP 500
 * with its text.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's server, which is not part of this project: a plain HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers the app's requests (see the package web)
 * from the in-memory {@link State}. Every endpoint is a POST of form (or multipart) fields to
 * /&lt;endpoint&gt;; GET /getServerTime answers the time, GET /files/&lt;name&gt; serves pictures.
 * Run it with main (port 18089 unless given), or from tests with start(port) / stop() / reset().
 */
public class StandInServer {

    public static final int PORT = 18089;

    private final HttpServer http;
    private final int port;
    private volatile State state;

    private StandInServer(int port) throws IOException {
        this.port = port;
        state = new State(port);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    public static StandInServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets everything and seeds the state again. */
    public void reset() {
        state = new State(port);
    }

    public State state() {
        return state;
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        int code = 200;
        byte[] body;
        String type = "text/plain; charset=utf-8";
        try {
            if (name.startsWith("files/")) {
                body = state.upload(name.substring(6));
                // A stored upload is served as JPEG; any other name gets a generated PNG, so a
                // picture request never gets a 404.
                type = body != null ? "image/jpeg" : "image/png";
                if (body == null) body = picture(name);
            } else if (name.equals("getServerTime")) {
                body = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> f = new HashMap<String, String>();
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                // Query fields are read before the body, so a body field with the same name
                // replaces the query value.
                fields(ex.getRequestURI().getRawQuery(), f);
                byte[] raw = read(ex.getRequestBody());
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.startsWith("multipart/")) multipart(raw, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), f, files);
                else fields(new String(raw, StandardCharsets.ISO_8859_1), f);
                // Only the file part named ImageFile reaches route; any other uploaded file is
                // dropped.
                String answer = route(state, name, f, files.get("ImageFile"));
                if (answer == null) {
                    code = 401;
                    answer = "Unauthorized";
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Answers one endpoint; null = HTTP 401 (no live session where one is needed). */
    static String route(State s, String name, Map<String, String> f, byte[] photo) {
        synchronized (s) {
            switch (name) {
                case "signIn": return s.signIn(f);
                case "signUp": return s.signUp(f);
                case "authenticateFaceBook": return s.authenticateFaceBook(f, photo);
                case "userFullNameExist": return "" + (s.byName(f.get("userFullName")) != null);
                case "userEmailExist": return "" + (s.byEmail(f.get("userEmail")) != null);
                case "resetPassword": return "" + (s.byEmail(f.get("userEmail")) != null);
            }
            State.User u = s.session(f.get("accessToken"));
            if (u == null) return null;
            switch (name) {
                case "userFullNameExistBesidesThisUser": return s.nameTakenBesides(u, f.get("userFullName"));
                case "setUserDetails": return s.setUserDetails(u, f, photo);
                case "getUserDetails": return s.userDetails(u);
                case "setUserSpoofMockLocation": return s.spoof(u);
                case "getNanasAssets": return s.nanasAssets(f.get("NanasAssets"));
                case "getNanasAroundMe": return s.nanasAround(u, f.get("lat"), f.get("lng"));
                case "setMagnetNanaUsing": return s.use(u, "magnet");
                case "setBatteryNanaUsing": return s.use(u, "battery");
                case "setBuyElectricalCatcher": return s.use(u, "catcher");
                case "setUserDailyLootWinning": return s.dailyLoot(u, f, false);
                case "setUserDailyLootWinningWithRubies": return s.dailyLoot(u, f, true);
                case "setUserLevelUpAchievement": return s.levelUp(u, f.get("userWorldLevel"));
                case "setNewAttack": return s.attack(u, f.get("userID"));
                case "getRubiesOptionsList": return s.rubiesOptions(u);
                case "setRubiesReward": return s.rubiesReward(u, f.get("type"));
                case "getShieldsPackageList": return s.shieldPackages(u);
                case "setShieldsBuyingByRubis": return s.buyShields(u, f.get("packageID"));
                case "setShieldsPackageBuying": return s.shieldsPurchase(u, f);
                case "getCompaniesList": return s.companies(u);
                case "getMyNanasListByCompany": return s.coupons(u, f.get("companyID"), f.get("couponType"));
                case "setNanaRedeem": return s.redeem(u, f.get("couponID"));
                case "setCrazyNanasWinnerFormData": return s.winnerForm(u, f);
                case "getCrazyNanas": return s.crazyNanas();
                case "setSendNanaAsaGift": return s.gift(u, f.get("couponID"), f.get("userID"));
                case "getFollowingsList": return s.follows(u, f.get("q"), f.get("userID"), f.get("page"), true);
                case "getFollowersList": return s.follows(u, f.get("q"), f.get("userID"), f.get("page"), false);
                case "getSuggestedUsersList": return s.suggested(u, f.get("q"), f.get("userID"));
                case "getFaceBookUsersList": return s.faceBookUsers(u, f.get("q"), f.get("FaceBookIds"));
                case "setNewInvitation": return s.invite(u, f.get("userEmail"));
                case "setFollowUser": return s.follow(u, f.get("userID"), true);
                case "setUnFollowUser": return s.follow(u, f.get("userID"), false);
                case "getNotificationsList": return s.notifications(u, f.get("page"));
                case "getNanaMojiList": return s.nanaMojis(u);
                case "setNewNanaMojiSending": return s.sendNanaMoji(u, f.get("nanaMojiTypeID"), f.get("receiverUserID"));
                case "setNewNanaMojiRead": return s.readNanaMoji(u, f.get("nanaMojiID"));
            }
            // Every name of the form set…NanaCatch goes to nanaCatch, which gets the full endpoint
            // name to tell them apart.
            if (name.startsWith("set") && name.endsWith("NanaCatch")) return s.nanaCatch(u, name, f);
            return "unknown endpoint " + name;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void fields(String form, Map<String, String> f) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts into f, file parts (those with a filename) into files. */
    private static void multipart(byte[] raw, String boundary, Map<String, String> f, Map<String, byte[]> files) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            // The two chars dropped are the CRLF before the next boundary. ISO-8859-1 maps each
            // byte to one char and back, so file bytes survive the string split unchanged.
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) files.put(name, value);
            else f.put(name, new String(value, StandardCharsets.UTF_8));
        }
    }

    /** A plain one-colour PNG for any picture the state names (coupons, sprites, brands). */
    private static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.7f, 0.9f));
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
