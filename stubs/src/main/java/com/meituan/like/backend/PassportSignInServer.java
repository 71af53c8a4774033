// Stand-in for the sign-in server behind AccountApi, UserApi and OperatorApi: a small HTTP/1.1 server
// on 127.0.0.1. It sends SMS codes (kept for the test's "phone" to read), logs in with a code it
// issued or with a carrier token it exchanges at CarrierGateway, refreshes and revokes the tokens
// it issued, and tells the IM stand-in (IMServer) each token it issues or revokes: the user id is
// the user's IM uid. A user id and token are issued per account; errors answer HTTP 400/401 with
// {"code", "message"}.
//
// The mobile number reaches it RSA-encrypted with the app's public key; no private key exists on
// this machine, so an SMS account is keyed by the device (unionid) and country code of the request,
// and a code it sent is good once, within five minutes.
package com.meituan.like.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sankuai.xm.server.IMServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class PassportSignInServer extends LocalHttpServer {

    private static final long CODE_TTL_MILLIS = 5 * 60 * 1000L;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUserId = new AtomicLong(10001);
    /** issued code -> expiry time */
    private final Map<String, Long> codes = new ConcurrentHashMap<>();
    /** account key -> user id */
    private final Map<String, Long> accounts = new ConcurrentHashMap<>();
    /** token -> user id */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final List<String> sentCodes = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public PassportSignInServer start() throws IOException {
        listen("passport-signin");
        return this;
    }

    /** The SMS codes sent so far, last one last: what the user's phone receives. */
    public List<String> sentCodes() {
        return sentCodes;
    }

    public List<String> requests() {
        return requests;
    }

    /** True while the token was issued here and not revoked. */
    public boolean isTokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    // ---- endpoints -------------------------------------------------------------------------

    private JsonObject route(String path, Map<String, String> headers, Map<String, String> form, JsonObject json) {
        switch (path) {
            case "/app/user/v1/auth/sendCode":
                return sendCode(json);
            case "/app/user/v1/auth/smsLogin":
                return smsLogin(form);
            case "/app/user/v1/auth/login":
                return oneKeyLogin(json);
            case "/app/user/v1/auth/refreshToken":
                return refreshToken(headers.get("token"));
            case "/app/user/v1/auth/logout":
                return logout(json);
            default:
                return null;
        }
    }

    private JsonObject sendCode(JsonObject body) {
        String encrypted = body == null || !body.has("mobileEncrypt") || body.get("mobileEncrypt").isJsonNull()
                ? "" : body.get("mobileEncrypt").getAsString();
        if (encrypted.isEmpty()) {
            return error(400, 101012, "手机号格式不正确");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(code, System.currentTimeMillis() + CODE_TTL_MILLIS);
        sentCodes.add(code);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("message", "验证码已发送");
        return answer;
    }

    private JsonObject smsLogin(Map<String, String> form) {
        String code = form.get("code");
        Long expiry = code == null ? null : codes.remove(code);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return error(400, 101157, "验证码错误或已过期");
        }
        if (empty(form.get("encryptMobile"))) {
            return error(400, 101012, "手机号格式不正确");
        }
        String account = "sms:" + form.get("countryCode") + ":" + form.get("unionid");
        return user(account, null);
    }

    private JsonObject oneKeyLogin(JsonObject body) {
        String accessToken = body == null || !body.has("accessToken") || body.get("accessToken").isJsonNull()
                ? null : body.get("accessToken").getAsString();
        String number = CarrierGateway.exchange(accessToken);
        if (number == null) {
            return error(400, 101235, "运营商授权失败");
        }
        return user("mobile:" + number, number);
    }

    private JsonObject refreshToken(String token) {
        Long userId = token == null ? null : tokens.remove(token);
        if (userId == null) {
            return error(401, 101190, "登录已失效");
        }
        IMServer.getInstance().revokeToken(userId, token);
        String fresh = newToken(userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", fresh);
        return answer;
    }

    private JsonObject logout(JsonObject body) {
        String token = body == null || !body.has("token") ? null : body.get("token").getAsString();
        Long userId = token == null ? null : tokens.remove(token);
        if (userId == null) {
            return error(401, 101190, "登录已失效");
        }
        IMServer.getInstance().revokeToken(userId, token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", "");
        return answer;
    }

    private JsonObject user(String account, String mobile) {
        long userId = accounts.computeIfAbsent(account, key -> nextUserId.getAndIncrement());
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        user.addProperty("token", newToken(userId));
        user.addProperty("username", "用户" + userId);
        user.addProperty("mobile", mobile == null ? "" : mobile.substring(0, 3) + "****" + mobile.substring(7));
        user.addProperty("userState", 0);
        return user;
    }

    private String newToken(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        IMServer.getInstance().setToken(userId, token);
        return token;
    }

    private static JsonObject error(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("httpStatus", status);
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    // ---- HTTP ------------------------------------------------------------------------------

    @Override
    void handle(String method, String target, Map<String, String> headers, byte[] data, OutputStream out) throws Exception {
        String body = new String(data, StandardCharsets.UTF_8);
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        requests.add(method + " " + path);
        Map<String, String> form = new LinkedHashMap<>();
        JsonObject json = null;
        String contentType = headers.getOrDefault("content-type", "");
        if (contentType.contains("x-www-form-urlencoded")) {
            form = decodePairs(body);
        } else if (!body.trim().isEmpty()) {
            json = JsonParser.parseString(body).getAsJsonObject();
        }
        JsonObject answer = route(path, headers, form, json);
        int status = answer == null ? 404 : answer.has("httpStatus") ? answer.remove("httpStatus").getAsInt() : 200;
        byte[] payload = (answer == null ? "{\"code\":404,\"message\":\"not found\"}" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 401 ? "Unauthorized" : "Bad Request";
        respond(out, status + " " + reason, "application/json; charset=UTF-8", payload);
    }
}
