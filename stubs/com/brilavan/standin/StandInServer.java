/*
 * Stand-in servers for the tests and the example (stubs/, JDK only); see README.
 * Over HTTP on the port given to start(): the SDK's own pay server (/alipay/v3/sign,
 * /alipay/cycle/v2/pay) and config server (/getWxApp/v3). Over HTTPS on port 443: plain stand-ins
 * for WeChat Pay (/pay/unifiedorder) and WeChat OAuth (/sns/oauth2/access_token,
 * /sns/oauth2/refresh_token, /sns/userinfo), whose fixed hosts the JVM resolves to this machine
 * through -Djdk.net.hosts.file; the certificate is the key store that -Djavax.net.ssl.trustStore
 * names. The app's keys and WeChat config are handed to it before it starts.
 */
package com.brilavan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

    private static final Pattern JSON_FIELD =
            Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    private final String appId;
    private final String appKey;
    /** package -> appid, mchid, apikey, appsecret, notifyurl */
    private final Map<String, String[]> wxApps = new ConcurrentHashMap<>();
    private final Map<String, Boolean> usedCodes = new ConcurrentHashMap<>();
    /** access token -> openid */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** refresh token -> appid */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private HttpsServer https;

    /**
     * @param appId  the app's id at the SDK's servers
     * @param appKey the key that signs the app's requests
     */
    public StandInServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * The WeChat config that /getWxApp/v3 gives the app of the package, and that WeChat Pay and
     * OAuth check.
     */
    public StandInServer addWxApp(String pkg, String appid, String mchid, String apikey, String appsecret,
                                  String notifyurl) {
        wxApps.put(pkg, new String[]{appid, mchid, apikey, appsecret, notifyurl});
        return this;
    }

    public void start(int httpPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/alipay/v3/sign", handler(this::aliSign));
        http.createContext("/alipay/cycle/v2/pay", handler(this::aliCyclePay));
        http.createContext("/getWxApp/v3", handler(this::wxConfig));
        http.start();

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/pay/unifiedorder", handler(this::unifiedOrder));
        https.createContext("/sns/oauth2/access_token", handler(this::accessToken));
        https.createContext("/sns/oauth2/refresh_token", handler(this::refreshToken));
        https.createContext("/sns/userinfo", handler(this::userInfo));
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private interface Answer {
        String answer(Map<String, String> query, String body) throws Exception;
    }

    private static HttpHandler handler(Answer answer) {
        return exchange -> {
            byte[] out;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                out = answer.answer(query(exchange), body).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        };
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** The request's base64 "value" parameter; a '+' that the URL left unencoded reads as a space. */
    private static String value(Map<String, String> query) {
        String value = query.getOrDefault("value", "").replace(' ', '+');
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }

    // ---- the SDK's own pay server

    private String aliSign(Map<String, String> query, String body) {
        Map<String, String> req = json(value(query));
        for (String field : new String[]{"appid", "tradeId", "paySubject", "payPrice"}) {
            if (req.get(field) == null || req.get(field).isEmpty()) {
                return error(400, "missing " + field);
            }
        }
        if (!appId.equals(req.get("appid"))) {
            return error(403, "unknown appid");
        }
        int price = Integer.parseInt(req.get("payPrice"));
        if (price <= 0) {
            return error(400, "invalid payPrice");
        }
        Map<String, String> order = new TreeMap<>();
        order.put("method", "alipay.trade.app.pay");
        order.put("out_trade_no", req.get("tradeId"));
        order.put("subject", req.get("paySubject"));
        order.put("total_amount", String.format("%d.%02d", price / 100, price % 100));
        return "{\"code\":200,\"data\":\"" + alipayOrder(order) + "\"}";
    }

    private String aliCyclePay(Map<String, String> query, String body) {
        Map<String, String> req = json(value(query));
        String sign = req.remove("sign");
        if (sign == null || !sign.equals(md5(signText(req) + "key=" + appKey).toUpperCase())) {
            return error(401, "sign error");
        }
        if (!appId.equals(req.get("appid"))) {
            return error(403, "unknown appid");
        }
        String type = req.get("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            return error(400, "unknown cycle type " + type);
        }
        if (req.get("agreement_id") == null || req.get("tradeId") == null) {
            return error(400, "missing agreement_id or tradeId");
        }
        Map<String, String> order = new TreeMap<>();
        order.put("method", "alipay.trade.app.pay");
        order.put("agreement_no", req.get("agreement_id"));
        order.put("cycle_type", type);
        order.put("out_trade_no", req.get("tradeId"));
        order.put("subject", req.getOrDefault("paySubject", ""));
        return "{\"code\":200,\"data\":\"" + alipayOrder(order) + "\"}";
    }

    /** An Alipay order string, its values URL-encoded, signed with the app key. */
    private String alipayOrder(Map<String, String> order) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : order.entrySet()) {
            text.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        return text.append("sign=").append(md5(text + "key=" + appKey)).toString();
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\"}";
    }

    // ---- the SDK's own config server

    private String wxConfig(Map<String, String> query, String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : value(query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String[] app = wxApps.get(params.getOrDefault("package", ""));
        if (app == null || !appId.equals(params.get("appid"))) {
            return "<xml><resultCode>1</resultCode></xml>";
        }
        return "<xml><resultCode>0</resultCode><appid>" + app[0] + "</appid><mchid>" + app[1] + "</mchid><apikey>"
                + app[2] + "</apikey><appsecret>" + app[3] + "</appsecret><notifyurl>" + app[4] + "</notifyurl></xml>";
    }

    // ---- WeChat Pay

    private String unifiedOrder(Map<String, String> query, String body) throws Exception {
        Map<String, String> order = xml(body);
        String sign = order.remove("sign");
        String[] app = wxAppBy(order.get("appid"));
        if (app == null || !app[1].equals(order.get("mch_id"))) {
            return payFail("appid and mch_id do not match");
        }
        // Only an MD5 sign over the sorted non-empty fields is accepted, and sign_type is never
        // read, unlike WeChat Pay, which also accepts HMAC-SHA256 signs.
        if (sign == null || !sign.equals(md5(signText(order) + "key=" + app[2]).toUpperCase())) {
            return payFail("签名错误");
        }
        // This stub checks only total_fee and out_trade_no, while WeChat Pay also rejects an order
        // that lacks body, nonce_str, notify_url, trade_type or spbill_create_ip.
        if (!order.getOrDefault("total_fee", "").matches("[1-9][0-9]*")) {
            return payFail("total_fee invalid");
        }
        if (order.getOrDefault("out_trade_no", "").isEmpty()) {
            return payFail("out_trade_no missing");
        }
        // WeChat Pay's success answer also carries appid, mch_id, nonce_str, trade_type and its
        // own sign; this one holds only the codes and the prepay_id.
        return "<xml><return_code><![CDATA[SUCCESS]]></return_code><return_msg><![CDATA[OK]]></return_msg>"
                + "<result_code><![CDATA[SUCCESS]]></result_code><prepay_id><![CDATA[wx" + token(14)
                + "]]></prepay_id></xml>";
    }

    private static String payFail(String message) {
        return "<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[" + message
                + "]]></return_msg></xml>";
    }

    // ---- WeChat OAuth

    private String accessToken(Map<String, String> query, String body) {
        String[] app = wxAppBy(query.get("appid"));
        if (app == null || !app[3].equals(query.get("secret"))) {
            // An unknown appid gets 40125 here, while WeChat answers an invalid appid with 40013.
            return oauthError(40125, "invalid appsecret");
        }
        String code = query.get("code");
        // Any non-empty code is taken here, and an unused code never expires, while WeChat accepts
        // only a code it issued, and only for a few minutes.
        if (code == null || code.isEmpty() || !"authorization_code".equals(query.get("grant_type"))) {
            return oauthError(40029, "invalid code");
        }
        if (usedCodes.putIfAbsent(code, Boolean.TRUE) != null) {
            return oauthError(40163, "code been used");
        }
        String refreshToken = token(32);
        refreshTokens.put(refreshToken, app[0]);
        return newAccessToken(app[0], refreshToken);
    }

    private String refreshToken(Map<String, String> query, String body) {
        String refreshToken = query.get("refresh_token");
        String appid = query.get("appid");
        if (refreshToken == null || appid == null || !appid.equals(refreshTokens.get(refreshToken))
                || !"refresh_token".equals(query.get("grant_type"))) {
            return oauthError(40030, "invalid refresh_token");
        }
        return newAccessToken(appid, refreshToken);
    }

    private String newAccessToken(String appid, String refreshToken) {
        String openid = openid(appid);
        String accessToken = token(32);
        accessTokens.put(accessToken, openid);
        // expires_in says 7200 seconds, but nothing in this stub ever expires an access or refresh
        // token, while WeChat's access token lapses after that time and its refresh token after 30
        // days.
        return "{\"access_token\":\"" + accessToken + "\",\"expires_in\":7200,\"refresh_token\":\"" + refreshToken
                + "\",\"openid\":\"" + openid + "\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"u" + openid.substring(1)
                + "\"}";
    }

    private String userInfo(Map<String, String> query, String body) {
        String openid = query.get("openid");
        if (openid == null || !openid.equals(accessTokens.get(query.getOrDefault("access_token", "")))) {
            return oauthError(40001, "invalid credential, access_token is invalid or not latest");
        }
        // WeChat's userinfo also returns province, city, country and privilege, which this answer
        // leaves out.
        return "{\"openid\":\"" + openid + "\",\"nickname\":\"微信用户" + openid.substring(openid.length() - 4)
                + "\",\"sex\":0,\"headimgurl\":\"\",\"unionid\":\"u" + openid.substring(1) + "\"}";
    }

    /** The stand-in has one WeChat user: its openid differs from app to app. */
    private static String openid(String appid) {
        return "o" + md5("user@" + appid).substring(0, 27);
    }

    private static String oauthError(int code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}";
    }

    // ---- helpers

    private String[] wxAppBy(String appid) {
        for (String[] app : wxApps.values()) {
            if (app[0].equals(appid)) {
                return app;
            }
        }
        return null;
    }

    /** key=value& for each non-empty value, keys sorted. */
    private static String signText(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return text.toString();
    }

    private String token(int length) {
        StringBuilder token = new StringBuilder();
        while (token.length() < length) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        return token.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a flat JSON object; null values are left out. */
    private static Map<String, String> json(String text) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = JSON_FIELD.matcher(text);
        while (m.find()) {
            String value = m.group(2) != null ? unescape(m.group(2)) : m.group(3);
            if (!"null".equals(m.group(3))) {
                fields.put(unescape(m.group(1)), value);
            }
        }
        return fields;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(e);
            }
        }
        return out.toString();
    }

    private static Map<String, String> xml(String text) throws Exception {
        Map<String, String> fields = new HashMap<>();
        NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                fields.put(child.getNodeName(), child.getTextContent());
            }
        }
        return fields;
    }
}
