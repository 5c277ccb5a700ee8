package wechat;

import backend.BackendServer;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for WeChat's OAuth token endpoint, which cannot be had here: it answers
 * {@code https://api.weixin.qq.com/sns/oauth2/access_token} as the app names it (HttpParams.requestWxToken).
 * The JVM option {@code -Djdk.net.hosts.file=stubs/hosts} maps api.weixin.qq.com to 127.0.0.1; the
 * server listens there on port 443 with its own certificate from {@code stubs/server/wechat.p12},
 * which the test JVM trusts through {@code -Djavax.net.ssl.trustStore} (surefire's argLine).
 *
 * <p>Form or query fields appid, secret, code and grant_type=authorization_code give
 * {@code {access_token, expires_in, refresh_token, openid, scope}}: the openid is derived from appid
 * and code, so one code always gives the same user and different codes different users; the tokens
 * are new each time. A missing field or another grant_type gives {@code {errcode, errmsg}}.
 */
public final class WeChatOAuth {
    public static final String HOST = "api.weixin.qq.com";
    public static final int PORT = 443;
    static final String KEY_STORE = "stubs/server/wechat.p12";
    static final char[] PASSWORD = "stand-in".toCharArray();
    private static HttpsServer server;

    private WeChatOAuth() {
    }

    /** Starts the server once per class loader; a port held by another one (same answers) is left to it. */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (server != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 16);
        } catch (BindException e) {
            System.err.println("[wechat] 127.0.0.1:" + PORT + " not bound here: " + e.getMessage());
            return;
        }
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/sns/oauth2/access_token", WeChatOAuth::token);
        s.start();
        server = s;
    }

    private static void token(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        BackendServer.decodeForm(ex.getRequestURI().getRawQuery(), p);
        BackendServer.decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String appId = p.get("appid"), secret = p.get("secret"), code = p.get("code");
        JsonObject answer = new JsonObject();
        if (appId == null || secret == null || code == null || appId.isEmpty() || secret.isEmpty() || code.isEmpty()) {
            answer.addProperty("errcode", 41002);
            answer.addProperty("errmsg", "appid, secret or code missing");
        } else if (!"authorization_code".equals(p.get("grant_type"))) {
            answer.addProperty("errcode", 40002);
            answer.addProperty("errmsg", "invalid grant_type");
        } else {
            answer.addProperty("access_token", random());
            answer.addProperty("expires_in", 7200);
            answer.addProperty("refresh_token", random());
            answer.addProperty("openid", "o" + digest(appId + ":" + code).substring(0, 27));
            answer.addProperty("scope", "snsapi_userinfo");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random() {
        byte[] b = new byte[32];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
