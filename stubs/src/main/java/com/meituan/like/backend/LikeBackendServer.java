// Stand-in for the app's backend (the LikeApis service behind BusinessApiService): a small HTTP/1.1 server on
// 127.0.0.1 that answers the app's endpoints from what it was sent and what it holds.
package com.meituan.like.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every answer is {"status", "message", "data"}: status 200 on success, 400 for a missing or bad
 * parameter, 401 when a user-bound endpoint gets no token. Unknown paths get HTTP 404.
 * It holds agents, follows, pinned conversations, message pins and votes, deleted conversations,
 * reported events, user interests and profiles, ban states and uploaded images.
 */
public final class LikeBackendServer extends LocalHttpServer {

    private static final int OK = 200;
    private static final int BAD_REQUEST = 400;
    private static final int NOT_LOGGED_IN = 401;
    private static final int FORBIDDEN = 403;
    private static final int ACCOUNT_NORMAL = 1;

    private final Gson gson = new Gson();

    private final Map<String, JsonObject> agents = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Boolean> follows = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> pinnedByUser = new ConcurrentHashMap<>();
    private final Map<String, Integer> messagePins = new ConcurrentHashMap<>();
    private final Map<String, Integer> messageVotes = new ConcurrentHashMap<>();
    private final Map<String, Integer> exposures = new ConcurrentHashMap<>();
    private final List<String> deletedConversations = new CopyOnWriteArrayList<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final List<String> interestTags = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> userInterests = new ConcurrentHashMap<>();
    private final Map<String, long[]> bans = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public LikeBackendServer start() throws IOException {
        listen("like-backend");
        return this;
    }

    // ---- what the server holds -------------------------------------------------------------

    public void addAgent(String pubId, String agentId, String name) {
        JsonObject agent = new JsonObject();
        agent.addProperty("pubId", pubId);
        agent.addProperty("agentId", agentId);
        agent.addProperty("name", name);
        // a plain chat agent (the type the app's swipe page keeps)
        agent.addProperty("agentType", "0");
        agent.addProperty("canPin", true);
        agents.put(pubId, agent);
    }

    public void addInterestTag(String name) {
        interestTags.add(name);
    }

    /**
     * Bans a user from start to end (epoch millis); status is the user account status answered.
     */
    public void banUser(String userId, int accountStatus, long start, long end) {
        bans.put(userId, new long[]{accountStatus, start, end});
    }

    /**
     * The name and avatar the user gave in the user center.
     */
    public void setProfile(String userId, String username, String avatarUrl) {
        JsonObject profile = new JsonObject();
        profile.addProperty("username", username);
        profile.addProperty("avatarurl", avatarUrl);
        profiles.put(userId, profile);
    }

    /**
     * "METHOD path?query" of every request received, in order.
     */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Bodies of the behaviour and action events received, in order.
     */
    public List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    // ---- HTTP ------------------------------------------------------------------------------

    @Override
    void handle(String method, String target, Map<String, String> headers, byte[] body, OutputStream out) throws Exception {
        String path = target;
        Map<String, String> query = new LinkedHashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            query = decodePairs(target.substring(q + 1));
        }
        requests.add(method + " " + target);
        Call call = new Call(method, path, query, headers, body);
        String contentType = "application/json; charset=UTF-8";
        byte[] payload;
        int httpCode = 200;
        if (path.startsWith("/s/")) {
            // a short link: redirect to the H5 page of the same name
            String location = url() + "/h5/" + path.substring(3)
                    + (q >= 0 ? target.substring(q) : "");
            out.write(("HTTP/1.1 302 Found\r\nLocation: " + location
                    + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return;
        }
        if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
            respond(out, "200 OK", "application/octet-stream", images.get(path.substring(8)));
            return;
        }
        if (path.startsWith("/extrastorage/")) {
            JsonObject uploaded = upload(call);
            respond(out, uploaded.has("error") ? "401 Unauthorized" : "200 OK", "application/json; charset=UTF-8",
                    gson.toJson(uploaded).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/h5/")) {
            contentType = "text/html; charset=UTF-8";
            payload = page(call).getBytes(StandardCharsets.UTF_8);
        } else {
            String sign = headers.get("mtgsig");
            JsonObject answer = sign != null && !sign.equals(sign(method, target, body))
                    ? answer(FORBIDDEN, "签名校验失败", null) : route(call);
            httpCode = answer == null ? 404 : 200;
            payload = (answer == null ? "{\"error\":\"not found\"}" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        }
        respond(out, httpCode + (httpCode == 200 ? " OK" : " Not Found"), contentType, payload);
    }

    /**
     * The request signature the app's signing interceptor sends in "mtgsig":
     * hex(sha256(method + "\n" + path?query + "\n" + body)).
     */
    private static String sign(String method, String target, byte[] body) {
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            digest.update((method.toUpperCase(Locale.ROOT) + "\n" + target + "\n").getBytes(StandardCharsets.UTF_8));
            digest.update(body);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A shared H5 page (/s/... redirects to it): /h5/... answers an HTML page whose title is the "title" query parameter
     * (or the last path segment).
     */
    private static String page(Call call) {
        String title = call.query.get("title");
        if (empty(title)) {
            title = call.path.substring(call.path.lastIndexOf('/') + 1);
        }
        String escaped = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escaped
                + "</title></head><body>" + escaped + "</body></html>";
    }

    private static final class Call {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> headers;
        final byte[] body;

        Call(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        String userId() {
            String id = headers.get("userid");
            return id != null ? id : query.get("userId");
        }

        boolean loggedIn() {
            String token = headers.get("token");
            return token != null && !token.isEmpty();
        }

        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (Exception e) {
                return null;
            }
        }
    }

    // ---- endpoints -------------------------------------------------------------------------

    private JsonObject route(Call call) {
        switch (call.path) {
            case "/app/v2/agent/discover":
                return needLogin(call) ? notLoggedIn() : discover(call);
            case "/app/v2/agent/discoverVisitor":
                return discover(call);
            case "/app/v1/agent/detail":
                return agentDetail(call);
            case "/app/v1/agent/exposure":
            case "/api/v1/agent/feature/browse":
                return exposure(call);
            case "/app/v1/friendship/follow":
                return follow(call, true);
            case "/app/v1/friendship/unfollow":
                return follow(call, false);
            case "/app/v1/conversation/deleteOne":
            case "/app/v1/conversation/deleteOneStory":
            case "/app/v1/conversation/resetOne":
                return needLogin(call) ? notLoggedIn() : conversationChange(call);
            case "/app/v1/conversation/pinnedOne":
                return needLogin(call) ? notLoggedIn() : pinConversation(call);
            case "/app/v1/conversation/getPinnedList":
                return needLogin(call) ? notLoggedIn() : pinnedList(call);
            case "/app/v1/conversation/agentPinnedTopList":
            case "/app/v1/conversation/agentPinnedTopListVisitor":
                return pinnedTopAgents(call);
            case "/app/v1/conversation/message/pin":
                return messagePin(call);
            case "/app/v1/conversation/message/vote":
                return messageVote(call);
            case "/app/v1/conversation/resendMsg":
            case "/app/v1/conversation/rollbackMsg":
                return messageChange(call);
            case "/app/v1/conversation/getGenerateNewReplyMsg":
                return generateNewReply(call);
            case "/app/v1/conversation/sendGenerateNewReplyMsg":
                return sendGenerateNewReply(call);
            case "/app/v1/conversation/getPreviousByMsgId":
                return previousMsgId(call);
            case "/app/v1/rtc/chatContent":
                return needLogin(call) ? notLoggedIn() : callContent(call);
            case "/app/v1/event/report":
            case "/app/data/v1/device/action/data/report":
            case "/app/v1/data/v1/statistic/page-stay-time":
                return report(call);
            case "/app/v1/activity/getResource":
                return ok(JsonNull.INSTANCE);
            case "/app/v1/agent/inspirational/reply":
                return inspirationalReply(call);
            case "/app/user/v1/query/interests/list":
                return interestList(call);
            case "/app/user/v1/modify/preferences/tags":
                return needLogin(call) ? notLoggedIn() : submitInterests(call);
            case "/app/user/v1/query/base/info":
                return needLogin(call) ? notLoggedIn() : baseInfo(call);
            case "/api/v1/user/ban/status/get":
                return needLogin(call) ? notLoggedIn() : banStatus(call);
            case "/app/v1/image/upload/token":
                return uploadToken(call);
            case "/app/v1/image/audit":
                return imageAudit(call);
            default:
                return null;
        }
    }

    private static boolean needLogin(Call call) {
        return !call.loggedIn();
    }

    private static JsonObject answer(int status, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        json.add("data", data == null ? JsonNull.INSTANCE : data);
        return json;
    }

    private static JsonObject ok(JsonElement data) {
        return answer(OK, "成功", data);
    }

    private static JsonObject badRequest(String what) {
        return answer(BAD_REQUEST, "参数错误: " + what, null);
    }

    private static JsonObject notLoggedIn() {
        return answer(NOT_LOGGED_IN, "请先登录", null);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String string(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return null;
        }
        return json.get(key).getAsString();
    }

    private JsonObject agentWithState(JsonObject agent) {
        JsonObject copy = agent.deepCopy();
        copy.addProperty("isFollow", Boolean.TRUE.equals(follows.get(string(agent, "agentId"))));
        return copy;
    }

    private JsonObject discover(Call call) {
        int pageIndex;
        int pageSize;
        try {
            // pages count from 0, as the app's swipe page asks for the one after the discover page's
            pageIndex = Integer.parseInt(call.query.getOrDefault("pageIndex", "0"));
            pageSize = Integer.parseInt(call.query.getOrDefault("pageSize", "10"));
        } catch (NumberFormatException e) {
            return badRequest("pageIndex/pageSize");
        }
        if (pageIndex < 0 || pageSize < 1) {
            return badRequest("pageIndex/pageSize");
        }
        List<JsonObject> all;
        synchronized (agents) {
            all = new ArrayList<>(agents.values());
        }
        JsonArray list = new JsonArray();
        int from = pageIndex * pageSize;
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            list.add(agentWithState(all.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        String sessionId = call.query.get("sessionId");
        data.addProperty("sessionId", empty(sessionId) ? UUID.randomUUID().toString() : sessionId);
        return ok(data);
    }

    private JsonObject agentDetail(Call call) {
        String pubIds = call.query.get("pubId");
        String agentIds = call.query.get("agentId");
        if (empty(pubIds) && empty(agentIds)) {
            return badRequest("pubId");
        }
        JsonArray list = new JsonArray();
        synchronized (agents) {
            for (JsonObject agent : agents.values()) {
                if (contains(pubIds, string(agent, "pubId")) || contains(agentIds, string(agent, "agentId"))
                        || contains(agentIds, string(agent, "pubId"))) {
                    list.add(agentWithState(agent));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    private static boolean contains(String commaList, String value) {
        if (empty(commaList) || empty(value)) {
            return false;
        }
        for (String item : commaList.split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject exposure(Call call) {
        String agentId = string(call.json(), "agentId");
        if (empty(agentId)) {
            return badRequest("agentId");
        }
        int count = exposures.merge(agentId, 1, Integer::sum);
        return ok(gson.toJsonTree(count));
    }

    private JsonObject follow(Call call, boolean follow) {
        String followId = string(call.json(), "followId");
        if (empty(followId)) {
            return badRequest("followId");
        }
        follows.put(followId, follow);
        return ok(gson.toJsonTree(follow));
    }

    private JsonObject conversationChange(Call call) {
        String pubId = string(call.json(), "pubId");
        if (empty(pubId)) {
            return badRequest("pubId");
        }
        if (call.path.endsWith("/deleteOne")) {
            deletedConversations.add(pubId);
            Map<String, String> pinned = pinnedByUser.get(String.valueOf(call.userId()));
            if (pinned != null) {
                pinned.remove(pubId);
            }
        }
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject pinConversation(Call call) {
        JsonObject json = call.json();
        String pubId = string(json, "pubId");
        String pinnedType = string(json, "pinnedType");
        if (empty(pubId) || empty(pinnedType)) {
            return badRequest("pubId/pinnedType");
        }
        Map<String, String> pinned = pinnedByUser.computeIfAbsent(String.valueOf(call.userId()),
                key -> Collections.synchronizedMap(new LinkedHashMap<>()));
        pinned.put(pubId, pinnedType);
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject pinnedList(Call call) {
        JsonArray list = new JsonArray();
        Map<String, String> pinned = pinnedByUser.get(String.valueOf(call.userId()));
        if (pinned != null) {
            synchronized (pinned) {
                for (Map.Entry<String, String> entry : pinned.entrySet()) {
                    JsonObject info = new JsonObject();
                    info.addProperty("pubId", entry.getKey());
                    info.addProperty("pinnedType", entry.getValue());
                    list.add(info);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    private JsonObject pinnedTopAgents(Call call) {
        JsonArray list = new JsonArray();
        Map<String, String> pinned = pinnedByUser.get(String.valueOf(call.userId()));
        if (pinned != null) {
            synchronized (pinned) {
                for (Map.Entry<String, String> entry : pinned.entrySet()) {
                    JsonObject agent = agents.get(entry.getKey());
                    if ("top".equals(entry.getValue()) && agent != null) {
                        list.add(agentWithState(agent));
                    }
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    private JsonObject messagePin(Call call) {
        JsonObject json = call.json();
        String dxMsgId = string(json, "dxMsgId");
        if (empty(dxMsgId) || json.get("pin") == null) {
            return badRequest("dxMsgId/pin");
        }
        messagePins.put(dxMsgId, json.get("pin").getAsInt());
        return ok(JsonNull.INSTANCE);
    }

    private JsonObject messageVote(Call call) {
        JsonObject json = call.json();
        String dxMsgId = string(json, "dxMsgId");
        if (empty(dxMsgId) || json.get("type") == null) {
            return badRequest("dxMsgId/type");
        }
        int type = json.get("type").getAsInt();
        messageVotes.put(dxMsgId, type);
        return ok(gson.toJsonTree(type));
    }

    /**
     * A regenerated reply (resendMsg): the agent answers the user's message that the reply msgId answered again,
     * as a new whole reply whose history holds the earlier takes. A backtrace (rollbackMsg): the agent's side
     * takes back the conversation after msgId.
     */
    private JsonObject messageChange(Call call) {
        JsonObject json = call.json();
        Conversation conv = Conversation.of(this, string(json, "agentId"), string(json, "dxUserId"), string(json, "msgId"));
        if (conv == null) {
            return badRequest("msgId/agentId/dxUserId");
        }
        com.sankuai.xm.server.IMServer im = com.sankuai.xm.server.IMServer.getInstance();
        if (call.path.endsWith("/rollbackMsg")) {
            return im.cancelAsAgent(conv.pubId, conv.uid, conv.msgId) == null ? badRequest("msgId") : ok(JsonNull.INSTANCE);
        }
        org.json.JSONObject old = conv.agentMessage();
        String asked = conv.userMessageBefore();
        if (old == null || asked == null) {
            return badRequest("msgId");
        }
        try {
            org.json.JSONArray history = new org.json.JSONArray(empty(string(json, "historyMsgList")) ? "[]" : string(json, "historyMsgList"));
            history.put(new org.json.JSONObject().put("content", old.optString("text")));
            org.json.JSONObject reply = new org.json.JSONObject()
                    .put("text", replyTo(asked, history.length() + 1))
                    .put("extension", new org.json.JSONObject().put("msgSequenceType", 2)
                            .put("historyMsgList", history.toString()).toString());
            im.deliverAsAgent(conv.pubId, conv.uid, (short) old.optInt("channel"), 1, reply);
        } catch (org.json.JSONException e) {
            return badRequest("historyMsgList");
        }
        return ok(JsonNull.INSTANCE);
    }

    /**
     * Takes of a new reply (getGenerateNewReplyMsg): three answers to the user's message that the reply
     * oldAgentMsgId answered, numbered after the takes the reply already has.
     */
    private JsonObject generateNewReply(Call call) {
        Conversation conv = Conversation.of(this, call.query.get("agentId"), call.query.get("dxUserId"),
                call.query.get("oldAgentMsgId"));
        org.json.JSONObject old = conv == null ? null : conv.agentMessage();
        String asked = conv == null ? null : conv.userMessageBefore();
        if (old == null || asked == null) {
            return badRequest("agentId/dxUserId/oldAgentMsgId");
        }
        int takes;
        try {
            String extension = old.optString("extension");
            takes = new org.json.JSONArray(new org.json.JSONObject(empty(extension) ? "{}" : extension)
                    .optString("historyMsgList", "[]")).length() + 1;
        } catch (org.json.JSONException e) {
            takes = 1;
        }
        JsonArray list = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("content", replyTo(asked, takes + i));
            item.addProperty("isSelected", i == 1);
            item.addProperty("reGenerateMsgSuccessStatus", true);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("generateMsgList", list);
        return ok(data);
    }

    /** The agent's answer to what the user said, in its take-th version. */
    private static String replyTo(String asked, int take) {
        return "关于“" + asked + "”，换个说法（第" + take + "版）";
    }

    /**
     * The IM stand-in's conversation of the dx user uid with the account of an agent, around its message msgId.
     */
    private static final class Conversation {
        final long pubId;
        final long uid;
        final long msgId;
        final List<org.json.JSONObject> messages;

        private Conversation(long pubId, long uid, long msgId) {
            this.pubId = pubId;
            this.uid = uid;
            this.msgId = msgId;
            messages = com.sankuai.xm.server.IMServer.getInstance().getPubConversation(pubId, uid);
        }

        /** Null when the agent is unknown or an id is not a number. */
        static Conversation of(LikeBackendServer server, String agentId, String uid, String msgId) {
            String pubId = empty(agentId) ? null : server.pubIdOf(agentId);
            try {
                return pubId == null ? null : new Conversation(Long.parseLong(pubId), Long.parseLong(uid), Long.parseLong(msgId));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int indexOf(long id) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).optLong("msgId") == id) {
                    return i;
                }
            }
            return -1;
        }

        /** The agent's message msgId, or null. */
        org.json.JSONObject agentMessage() {
            int at = indexOf(msgId);
            return at >= 0 && messages.get(at).optLong("fromUid") == pubId ? messages.get(at) : null;
        }

        /** The text of the user's last message before msgId, or null. */
        String userMessageBefore() {
            for (int i = indexOf(msgId) - 1; i >= 0; i--) {
                org.json.JSONObject m = messages.get(i);
                if (m.optLong("fromUid") == uid && !m.optString("text").isEmpty()) {
                    return m.optString("text");
                }
            }
            return null;
        }
    }

    private JsonObject sendGenerateNewReply(Call call) {
        JsonObject json = call.json();
        if (empty(string(json, "agentId")) || empty(string(json, "newAgentMsgContent"))) {
            return badRequest("agentId/newAgentMsgContent");
        }
        return deliverNewReply(json);
    }

    /**
     * The stored message of the user's conversation with the agent before msgId (0 when there is none).
     */
    private JsonObject previousMsgId(Call call) {
        Conversation conv = Conversation.of(this, call.query.get("agentId"), call.userId(), call.query.get("msgId"));
        if (conv == null || conv.msgId <= 0) {
            return badRequest("msgId/agentId");
        }
        long previous = 0;
        for (org.json.JSONObject m : conv.messages) {
            if (m.optLong("msgId") < conv.msgId) {
                previous = m.optLong("msgId");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("previousDxMsgId", previous);
        return ok(data);
    }

    // ---- voice call records: what each call said, kept under its RTC session id ------------

    private final Map<String, List<JsonObject>> callContents = new ConcurrentHashMap<>();

    /**
     * Stores one turn of the call rtcSessionId, as the call's side records it while the call runs; role is "user"
     * for the user's words, else the agent's.
     */
    public void addCallContent(String rtcSessionId, String role, String content) {
        JsonObject turn = new JsonObject();
        turn.addProperty("role", role);
        turn.addProperty("content", content);
        callContents.computeIfAbsent(rtcSessionId, k -> new CopyOnWriteArrayList<>()).add(turn);
    }

    private JsonObject callContent(Call call) {
        String rtcSessionId = call.query.get("rtcSessionId");
        int pageNum;
        int pageSize;
        try {
            pageNum = Integer.parseInt(call.query.getOrDefault("pageNum", "1"));
            pageSize = Integer.parseInt(call.query.getOrDefault("pageSize", "20"));
        } catch (NumberFormatException e) {
            return badRequest("pageNum/pageSize");
        }
        if (empty(rtcSessionId) || pageNum < 1 || pageSize < 1) {
            return badRequest("rtcSessionId/pageNum/pageSize");
        }
        List<JsonObject> turns = callContents.getOrDefault(rtcSessionId, Collections.emptyList());
        JsonArray list = new JsonArray();
        int from = (pageNum - 1) * pageSize;
        for (int i = from; i < Math.min(turns.size(), from + pageSize); i++) {
            list.add(turns.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", turns.size());
        data.add("list", list);
        return ok(data);
    }

    private JsonObject report(Call call) {
        JsonObject json = call.json();
        if (json == null) {
            return badRequest("body");
        }
        json.addProperty("path", call.path);
        events.add(json);
        return ok(gson.toJsonTree(events.size()));
    }

    private JsonObject inspirationalReply(Call call) {
        String agentId = call.query.get("agentId");
        if (empty(agentId)) {
            return badRequest("agentId");
        }
        JsonObject data = new JsonObject();
        String requestId = call.query.get("inspirationalReplyRequestId");
        data.addProperty("inspirationalReplyRequestId", empty(requestId) ? UUID.randomUUID().toString() : requestId);
        data.add("inspirationalReplies", suggestedReplies(agentId, call.query.get("userId"), requestId,
                string(data, "inspirationalReplyRequestId")));
        return ok(data);
    }

    // ---- the chat's agent side: rewritten replies and suggested replies, from the IM stand-in's conversation ----

    private static final int REPLIES_PER_PAGE = 3;
    private final Map<String, Integer> replyPages = new ConcurrentHashMap<>();

    private String pubIdOf(String agentId) {
        synchronized (agents) {
            for (JsonObject agent : agents.values()) {
                if (agentId.equals(string(agent, "agentId"))) {
                    return string(agent, "pubId");
                }
            }
        }
        return null;
    }

    /**
     * The reply the user rewrote (or picked among the generated ones) becomes the agent's new reply: the agent sends
     * it, as a whole reply, into the conversation of the old one (the dx user's conversation with the agent's account).
     */
    private JsonObject deliverNewReply(JsonObject json) {
        String pubId = pubIdOf(string(json, "agentId"));
        long uid;
        long oldMsgId;
        try {
            uid = Long.parseLong(string(json, "dxUserId"));
            oldMsgId = Long.parseLong(string(json, "oldAgentMsgId"));
        } catch (RuntimeException e) {
            return badRequest("dxUserId/oldAgentMsgId");
        }
        if (pubId == null) {
            return badRequest("agentId");
        }
        com.sankuai.xm.server.IMServer im = com.sankuai.xm.server.IMServer.getInstance();
        for (org.json.JSONObject old : im.getPubConversation(Long.parseLong(pubId), uid)) {
            if (old.optLong("msgId") == oldMsgId && old.optLong("fromUid") == Long.parseLong(pubId)) {
                try {
                    org.json.JSONObject reply = new org.json.JSONObject()
                            .put("text", string(json, "newAgentMsgContent"))
                            .put("extension", new org.json.JSONObject().put("msgSequenceType", 2).toString());
                    im.deliverAsAgent(Long.parseLong(pubId), uid, (short) old.optInt("channel"), 1, reply);
                } catch (org.json.JSONException e) {
                    return badRequest("newAgentMsgContent");
                }
                return ok(JsonNull.INSTANCE);
            }
        }
        return badRequest("oldAgentMsgId");
    }

    /**
     * Replies the user may send next, one per sentence of the agent's last text in the user's conversation with it:
     * a first request answers the first page, a later one with the same request id the next page.
     */
    private JsonArray suggestedReplies(String agentId, String userId, String askedRequestId, String requestId) {
        JsonArray replies = new JsonArray();
        String pubId = pubIdOf(agentId);
        long uid;
        try {
            // the sign-in stand-in's users are the IM's uids
            uid = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return replies;
        }
        if (pubId == null) {
            return replies;
        }
        String last = null;
        for (org.json.JSONObject m : com.sankuai.xm.server.IMServer.getInstance()
                .getPubConversation(Long.parseLong(pubId), uid)) {
            if (m.optLong("fromUid") == Long.parseLong(pubId) && !m.optString("text").isEmpty()) {
                last = m.optString("text");
            }
        }
        if (last == null) {
            return replies;
        }
        List<String> sentences = new ArrayList<>();
        for (String sentence : last.split("[。！？!?\\n]")) {
            if (!sentence.trim().isEmpty()) {
                sentences.add(sentence.trim());
            }
        }
        int from = empty(askedRequestId) ? 0 : replyPages.getOrDefault(askedRequestId, sentences.size());
        int to = Math.min(sentences.size(), from + REPLIES_PER_PAGE);
        for (int i = from; i < to; i++) {
            JsonObject reply = new JsonObject();
            reply.addProperty("inspirationReply", "“" + sentences.get(i) + "”，能再多说说吗？");
            reply.addProperty("inspirationReplyId", requestId + "-" + i);
            reply.addProperty("isDefaultReply", false);
            replies.add(reply);
        }
        replyPages.put(requestId, to);
        return replies;
    }

    /**
     * The tags to choose from; a user who has submitted interests has none left.
     */
    private JsonObject interestList(Call call) {
        JsonArray list = new JsonArray();
        if (!userInterests.containsKey(String.valueOf(call.userId()))) {
            for (String name : interestTags) {
                JsonObject tag = new JsonObject();
                tag.addProperty("name", name);
                list.add(tag);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    private JsonObject submitInterests(Call call) {
        JsonObject json = call.json();
        if (json == null || json.get("interests") == null || !json.get("interests").isJsonArray()) {
            return badRequest("interests");
        }
        for (JsonElement interest : json.getAsJsonArray("interests")) {
            if (!interestTags.contains(interest.getAsString())) {
                return badRequest("interests: " + interest.getAsString());
            }
        }
        userInterests.put(String.valueOf(call.userId()), json);
        return ok(JsonNull.INSTANCE);
    }

    /**
     * The user's id with the profile held for it (none: the id alone).
     */
    private JsonObject baseInfo(Call call) {
        String userId = String.valueOf(call.userId());
        JsonObject data = profiles.containsKey(userId) ? profiles.get(userId).deepCopy() : new JsonObject();
        data.addProperty("id", Long.parseLong(userId));
        return ok(data);
    }

    private JsonObject banStatus(Call call) {
        String userId = String.valueOf(call.userId());
        long[] ban = bans.get(userId);
        long now = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        boolean banned = ban != null && now >= ban[1] && now < ban[2];
        data.addProperty("userAccountStatus", banned ? (int) ban[0] : ACCOUNT_NORMAL);
        data.addProperty("banStartTime", banned ? ban[1] : 0);
        data.addProperty("banEndTime", banned ? ban[2] : 0);
        data.addProperty("userIdentityStatus", call.loggedIn() ? 1 : 0);
        return ok(data);
    }

    private JsonObject uploadToken(Call call) {
        String token = UUID.randomUUID().toString();
        long expireTime = System.currentTimeMillis() + 10 * 60 * 1000L;
        uploadTokens.put(token, String.valueOf(expireTime));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("expireTime", expireTime);
        return ok(data);
    }

    /**
     * Image upload (multipart, "Authorization" = an upload token this server gave out): keeps the
     * file and answers {"success", "data"} with its link, size and name in data.
     */
    private JsonObject upload(Call call) {
        JsonObject result = new JsonObject();
        JsonObject answer = new JsonObject();
        String token = call.headers.get("authorization");
        if (token == null || !uploadTokens.containsKey(token)) {
            result.addProperty("success", false);
            result.addProperty("error", "invalid upload token");
            return result;
        }
        String contentType = call.headers.getOrDefault("content-type", "");
        int b = contentType.indexOf("boundary=");
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        String fileName = "image";
        byte[] data = call.body;
        if (b >= 0) {
            String boundary = "--" + contentType.substring(b + 9).trim();
            int partStart = body.indexOf(boundary);
            int headerEnd = partStart < 0 ? -1 : body.indexOf("\r\n\r\n", partStart);
            int partEnd = headerEnd < 0 ? -1 : body.indexOf("\r\n" + boundary, headerEnd);
            if (headerEnd >= 0 && partEnd >= 0) {
                String headers = body.substring(partStart, headerEnd);
                int f = headers.indexOf("filename=\"");
                if (f >= 0) {
                    fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
                }
                data = body.substring(headerEnd + 4, partEnd).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        String key = UUID.randomUUID().toString().replace("-", "") + "_" + fileName;
        images.put(key, data);
        answer.addProperty("originalLink", url() + "/images/" + key);
        answer.addProperty("originalFileName", fileName);
        answer.addProperty("originalFileSize", data.length);
        answer.addProperty("fileKey", key);
        answer.addProperty("isImage", true);
        answer.addProperty("isExist", false);
        result.addProperty("success", true);
        result.add("data", answer);
        return result;
    }

    private JsonObject imageAudit(Call call) {
        String url = string(call.json(), "url");
        if (empty(url)) {
            return badRequest("url");
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", url);
        String uploaded = url() + "/images/";
        result.addProperty("pass", url.startsWith(uploaded) && images.containsKey(url.substring(uploaded.length())) ? 1 : 0);
        JsonArray list = new JsonArray();
        list.add(result);
        return ok(list);
    }
}
