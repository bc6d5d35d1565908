/*
 * Stand-in for the game's server (which can't be had): a small HTTP server
 * (com.sun.net.httpserver.HttpServer) on 127.0.0.1, port from the first command-line argument or
 * 8765. It takes the app's form-encoded POSTs (application/x-www-form-urlencoded body with
 * "endPoint", the request's fields, "version" and "os"; the URL path names the end point) and
 * answers JSON (org.json) with HTTP status 200, in the shapes that the parsers under
 * src/main/java/de/dortevik/truthforfriends/api/ read. Everything is kept in memory (Backend);
 * the fixed content is in Content. GET /images/<name> serves uploaded and built-in pictures.
 *
 *   java -cp <classes>:<android-all or org.json> de.dortevik.stubserver.GameServer [port]
 *
 * In-process: new GameServer().start(0) returns the bound port; stop() ends it.
 */
package de.dortevik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

/** The server: HTTP plumbing, start/stop and a small seeding API for tests. */
public class GameServer {

    public static final int DEFAULT_PORT = 8765;

    private final Backend backend = new Backend();
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        GameServer gameServer = new GameServer();
        gameServer.start(port);
        System.out.println("Game server stand-in listening on " + gameServer.getBaseUrl());
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving; returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        backend.setImageBase(getBaseUrl() + "/images/");
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newSingleThreadExecutor();
        server.setExecutor(executor);
        server.start();
        return this.port;
    }

    /** Stops serving at once; the data is kept until the object is dropped. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** "http://127.0.0.1:<port>", the value for AbstractApiRequest.HTTP_HOST. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    // ------------------------------------------------------------------ seeding (tests)

    /**
     * Adds an account as /auth/register and /account/savesettings would (gender -1/0/1, age index
     * -1..5, fbUid or null) and returns its user id.
     */
    public int addUser(String email, String password, String name, int gender, int age, String fbUid) {
        synchronized (backend) {
            Backend.User u = backend.newUser(email.trim().toLowerCase(), password, name);
            u.gender = gender;
            u.age = age;
            u.fbUid = fbUid;
            return u.id;
        }
    }

    /** A new session id for the account with this email (as /auth/login gives), or null. */
    public String login(String email) {
        synchronized (backend) {
            Backend.User u = backend.userByEmail(email);
            return u == null ? null : backend.newSession(u);
        }
    }

    /** The current password of an account (e.g. after /auth/resetpassword "mailed" one), or null. */
    public String getPassword(String email) {
        synchronized (backend) {
            Backend.User u = backend.userByEmail(email);
            return u == null ? null : u.password;
        }
    }

    /** How often the account was nudged by its partners (/game/nudge). */
    public int getNudgesReceived(String email) {
        synchronized (backend) {
            Backend.User u = backend.userByEmail(email);
            return u == null ? 0 : u.nudgesReceived;
        }
    }

    /** How many partner apps (0..3) /game/list sends; 2 at first. */
    public void setPartnerApps(int count) {
        synchronized (backend) {
            backend.partnerApps = count;
        }
    }

    /** The push registration id the account's app last sent with /game/list, or null. */
    public String getPushToken(String email) {
        synchronized (backend) {
            Backend.User u = backend.userByEmail(email);
            return u == null ? null : u.pushToken;
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/images/")) {
                byte[] image = backend.image(path.substring("/images/".length()));
                if (image == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String ext = Backend.imageExtension(image);
                    send(exchange, 200, "jpg".equals(ext) ? "image/jpeg" : "image/" + ext, image);
                }
                return;
            }
            if (!"POST".equals(method)) {
                send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Params params = Params.parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject reply = backend.handle(path, params);
            if (reply == null) {
                send(exchange, 404, "application/json",
                        "{\"error\":{\"id\":0}}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Decoded form fields in the order sent; a name may repeat (possibleAnswerIds[7][]). */
    static final class Params {
        private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

        static Params parse(String body) throws UnsupportedEncodingException {
            Params p = new Params();
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                List<String> list = p.values.get(name);
                if (list == null) {
                    list = new ArrayList<String>();
                    p.values.put(name, list);
                }
                list.add(value);
            }
            return p;
        }

        boolean has(String name) {
            return values.containsKey(name);
        }

        /** The first value, or null. */
        String get(String name) {
            List<String> list = values.get(name);
            return list == null ? null : list.get(0);
        }

        List<String> getAll(String name) {
            List<String> list = values.get(name);
            return list == null ? Collections.<String>emptyList() : list;
        }

        int getInt(String name) throws Backend.ApiError {
            return Backend.parseInt(get(name));
        }

        Iterable<String> keys() {
            return values.keySet();
        }
    }

    /** Writes a small one-colour PNG for the built-in pictures (logo, partner apps, friends). */
    static final class Png {
        static byte[] make(int r, int g, int b) {
            int size = 64;
            byte[] raw = new byte[size * (1 + size * 3)];
            for (int y = 0, i = 0; y < size; y++) {
                raw[i++] = 0; // filter: none
                for (int x = 0; x < size; x++) {
                    raw[i++] = (byte) r;
                    raw[i++] = (byte) g;
                    raw[i++] = (byte) b;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                deflated.write(buffer, 0, deflater.deflate(buffer));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
            byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
            chunk(png, "IHDR", header);
            chunk(png, "IDAT", deflated.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            writeInt(out, data.length);
            out.write(t, 0, 4);
            out.write(data, 0, data.length);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            writeInt(out, (int) crc.getValue());
        }

        private static void writeInt(ByteArrayOutputStream out, int v) {
            out.write(v >>> 24);
            out.write(v >>> 16);
            out.write(v >>> 8);
            out.write(v);
        }
    }
}
