/* Stand-in server for two outside servers that can't be had here (see README): the HY web API
 * (sdkapi.example, box-login verify) and the box log server (boxapi.example, /BoxLog/boxAction).
 * HTTPS on 127.0.0.1:443; the app's JVM points both names here through its hosts file.
 * Run: java Server.java KEYSTORE PASSWORD BOX_SECRET APP_KEY (start.sh does it). */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
    /** bbs_user_id to {username, password, user_id, createDate}. */
    private static final Map<String, String[]> accounts = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/Box/verifyBoxLoginCode", exchange -> answer(exchange, verify(form(exchange), args[3])));
        server.createContext("/BoxLog/boxAction", exchange -> answer(exchange, boxLog(form(exchange), args[2])));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("stand-in server on https://127.0.0.1:443");
    }

    private static synchronized String verify(Map<String, String> form, String appKey) {
        if (!signed(form, appKey)) {
            return failure("sign error");
        }
        if (form.getOrDefault("code", "").isEmpty()) {
            return failure("code is empty");
        }
        String bbsUserId = form.getOrDefault("bbs_user_id", "");
        boolean isNew = !accounts.containsKey(bbsUserId);
        if (isNew) {
            String userId = String.valueOf(100001 + accounts.size());
            accounts.put(bbsUserId, new String[]{"box" + userId, Long.toString(random.nextInt(Integer.MAX_VALUE), 36),
                    userId, String.valueOf(System.currentTimeMillis() / 1000)});
        }
        String[] account = accounts.get(bbsUserId);
        System.out.println("verify bbs_user_id=" + bbsUserId + " user_id=" + account[2] + " is_new=" + isNew);
        return "{\"success\":true,\"data\":{\"username\":" + quote(account[0]) + ",\"password\":" + quote(account[1])
                + ",\"user_id\":" + quote(account[2]) + ",\"access_token\":" + quote(UUID.randomUUID().toString())
                + ",\"isbindphone\":\"0\",\"isidentity\":\"0\",\"is_new\":" + isNew
                + ",\"createDate\":" + quote(account[3]) + "}}";
    }

    private static String boxLog(Map<String, String> form, String boxSecret) {
        if (!signed(form, boxSecret)) {
            System.out.println("box log refused, sign error: " + form);
            return failure("sign error");
        }
        Map<String, String> fields = new TreeMap<>(form);
        fields.remove("sign");
        System.out.println("box log type=" + fields.remove("type") + " " + fields);
        return "{\"success\":true}";
    }

    /** The app's rule: sorted non-empty pairs but sign, joined with &, then &secret=SECRET, MD5 in lower-case hex. */
    private static boolean signed(Map<String, String> form, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(form).entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getValue().isEmpty()) {
                sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        sb.append("&secret=").append(secret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(form.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String failure(String msg) {
        return "{\"success\":false,\"msg\":" + quote(msg) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
