/*
 * Adapts MSI API calls to the IM bridge. Each override turns the typed MSI parameter into an
 * org.json object with toParamObject, wraps the MSI callback with createCallback so bridge results
 * come back as the typed response, and passes both to IMBridgeCalls. Calls that emit ongoing
 * events also get a listener from createListener, tied to a BridgeContext built from the calling
 * container. Event registration and unregistration go through handler classes instead. Events
 * published on such a context are dispatched back to that same container under "dxsdk".
 */
package com.sankuai.xm.im.bridge.msi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiApiContext;
import com.meituan.msi.dxsdk.base.AddDownloadParam;
import com.meituan.msi.dxsdk.base.DeleteSessionParam;
import com.meituan.msi.dxsdk.base.EnterSessionParam;
import com.meituan.msi.dxsdk.base.GetMessageByUUIDParam;
import com.meituan.msi.dxsdk.base.GetMessageByUUIDResponse;
import com.meituan.msi.dxsdk.base.GetMessagesParam;
import com.meituan.msi.dxsdk.base.GetMessagesResponse;
import com.meituan.msi.dxsdk.base.GetMyDXUidResponse;
import com.meituan.msi.dxsdk.base.GetSessionListParam;
import com.meituan.msi.dxsdk.base.GetSessionListResponse;
import com.meituan.msi.dxsdk.base.GetSessionListUnreadCountParam;
import com.meituan.msi.dxsdk.base.GetSessionListUnreadCountResponse;
import com.meituan.msi.dxsdk.base.GetVcardParam;
import com.meituan.msi.dxsdk.base.GetVcardResponse;
import com.meituan.msi.dxsdk.base.IBaseBizAdaptor;
import com.meituan.msi.dxsdk.base.IsDXSDKLoginResponse;
import com.meituan.msi.dxsdk.base.LeaveSessionParam;
import com.meituan.msi.dxsdk.base.LoginPassportParam;
import com.meituan.msi.dxsdk.base.OpenDXSDKEventParam;
import com.meituan.msi.dxsdk.base.OpenDXSDKEventResponse;
import com.meituan.msi.dxsdk.base.PlayVoiceParam;
import com.meituan.msi.dxsdk.base.ReadSessionParam;
import com.meituan.msi.dxsdk.base.RegisterDXSDKEventParam;
import com.meituan.msi.dxsdk.base.RegisterDXSDKEventResponse;
import com.meituan.msi.dxsdk.base.ResendMessageParam;
import com.meituan.msi.dxsdk.base.SendMessageParam;
import com.meituan.msi.dxsdk.base.SendMessageResponse;
import com.meituan.msi.dxsdk.base.UnregisterDXSDKEventParam;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.BridgeContext;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ProtoResultPublisher;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.ResultCallback;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.bridge.business.proto.im.IMBridgeCalls;
import com.sankuai.xm.im.bridge.handler.BaseJsHandler2;
import com.sankuai.xm.im.bridge.handler.RegisterEventJsHandler;
import com.sankuai.xm.im.bridge.handler.UnregisterEventJsHandler;
import com.sankuai.xm.im.bridge.publish.PublisherRegistry;
import com.sankuai.xm.im.utils.IMLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MSIBridge extends IBaseBizAdaptor {
    public static final Gson GSON = new Gson();
    public static final JsonParser JSON_PARSER = new JsonParser();
    /**
     * Short keys that toParamObject renames after serializing, e.g. "st" becomes "start".
     */
    public static final HashMap<String, String> KEY_ALIASES = new HashMap<>();

    static {
        KEY_ALIASES.put("st", "start");
        KEY_ALIASES.put("et", "end");
        KEY_ALIASES.put("ext", "extension");
    }

    public static Gson getGson() {
        return GSON;
    }

    public static JsonParser getJsonParser() {
        return JSON_PARSER;
    }

    /**
     * Serializes the model with Gson, reparses it as an org.json object, then moves each aliased
     * key's value to its long name, e.g. {"st":1,"et":5} becomes {"start":1,"end":5}. A value
     * already under the long name is overwritten. A null model serializes to "null", which
     * JSONObject rejects, so the result is an empty object, as for any other parse failure.
     */
    public static JSONObject toParamObject(Object model) {
        JSONObject o;
        try {
            o = new JSONObject(getGson().toJson(model));
            for (String key : KEY_ALIASES.keySet()) {
                if (!o.has(key)) continue;
                String value = KEY_ALIASES.get(key);
                if (StringUtils.isEmpty(value)) continue;
                // The value is copied before the short key is removed, so it is read while that
                // key still exists.
                o.put(value, o.opt(key));
                o.remove(key);
            }
        } catch (JSONException e) {
            IMLog.exception(e);
            return new JSONObject();
        }
        return o;
    }

    /**
     * Each call builds a new BridgeContext from the MSI context and asks the registry for a
     * listener of the given type, for that event and context.
     */
    public static <T> T createListener(Class<T> eventCls, String event, MsiApiContext context) {
        BridgeContext bridgeContext = buildContext(context);
        return PublisherRegistry.getPublisherCallback(eventCls, event, bridgeContext);
    }

    /**
     * The type is the container type passed through MsiTypeMapper, and the second value joins type
     * and id, e.g. type "mrn" and id "42" give "msi_mrn" and "mrn_42".
     */
    public static BridgeContext buildContext(MsiApiContext context) {
        return BridgeContext.create(
                MsiTypeMapper.toMsiType(context.getContainerInfo().type),
                String.format("%s_%s", context.getContainerInfo().type, context.getContainerInfo().id),
                context.getActivity(),
                new ProtoResultPublisher() {
                    @Override
                    public void publish(JSONObject result) {
                        // Text is reparsed into a Gson JsonObject, the type the pages read. The
                        // event name is the result's "action", or "" when absent.
                        // It goes to the container this context came from, where its pages listen.
                        JsonObject o = (JsonObject) getJsonParser().parse(result.toString());
                        context.getDispatcher().dispatchEvent("dxsdk", result.optString("action"), o);
                    }
                }
        );
    }

    /**
     * Combines buildContext, toParamObject and BaseJsHandler2.create, so it returns null whenever
     * create fails.
     */
    public static <T extends BaseJsHandler2> T createHandler(Class<T> cls, MsiApiContext context, Object msiParam, ResultCallback callback) {
        BridgeContext bridgeContext = buildContext(context);
        return BaseJsHandler2.create(cls, bridgeContext, MSIBridge.toParamObject(msiParam), callback);
    }

    /**
     * Connects the JSON-based ResultCallback to the typed MSI callback. Results are decoded into
     * cls with Gson, except for EmptyResponse, which uses the shared instance without reading
     * data, so a null payload is harmless there. Errors are logged and passed on with their code
     * and message. With a null MSI callback, errors are only logged and results are dropped.
     */
    public final <T> ResultCallback createCallback(final Class<T> cls, final ApiCallback<T> callback) {
        return new ResultCallback() {
            @Override
            public void onResult(JSONObject data) {
                if (callback != null) {
                    T t = cls == EmptyResponse.class ?
                            (T) EmptyResponse.INSTANCE :
                            getGson().fromJson(data.toString(), cls);
                    // The cast is checked against cls; the EmptyResponse branch is taken only when
                    // cls is EmptyResponse, so it always passes.
                    callback.onSuccess(cls.cast(t));
                }
            }

            @Override
            public void onError(int code, String error) {
                BridgeLog.error("methodCallback fail: cls: %s, code: %s, msg: %s", cls, code, error);
                if (callback != null) {
                    callback.onFail(code, error);
                }
            }
        };
    }

    @Override
    public void addDownload(MsiApiContext context, AddDownloadParam msiParam, ApiCallback<EmptyResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.addDownload(param, createCallback(EmptyResponse.class, callback));
    }

    @Override
    public void deleteSession(MsiApiContext context, DeleteSessionParam msiParam, ApiCallback<EmptyResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        // Besides the one-off result, the bridge gets a session-change listener created for the
        // "dxsdk.sessionsChange" event on this container.
        IMBridgeCalls.deleteSession(param, createCallback(EmptyResponse.class, callback), createListener(IMClient.OnSessionChangeListener.class, "dxsdk.sessionsChange", context));
    }

    @Override
    public void enterSession(MsiApiContext context, EnterSessionParam msiParam, ApiCallback<EmptyResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.enterSession(param, createCallback(EmptyResponse.class, callback));
    }

    @Override
    public void getMessageByUUID(MsiApiContext context, GetMessageByUUIDParam msiParam, ApiCallback<GetMessageByUUIDResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.getMessageByUUID(param, createCallback(GetMessageByUUIDResponse.class, callback));
    }

    @Override
    public void getMessages(MsiApiContext context, GetMessagesParam msiParam, ApiCallback<GetMessagesResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.getMessages(param, createCallback(GetMessagesResponse.class, callback));
    }

    @Override
    public void getMyDXUid(MsiApiContext context, ApiCallback<GetMyDXUidResponse> callback) {
        // This call takes no parameter, so null goes in place of a converted object; isDXSDKLogin,
        // startRecord, stopRecord and stopVoice do the same.
        IMBridgeCalls.getMyDXUid(null, createCallback(GetMyDXUidResponse.class, callback));
    }

    @Override
    public void getSessionList(MsiApiContext context, GetSessionListParam msiParam, ApiCallback<GetSessionListResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.getSessionList(param, createCallback(GetSessionListResponse.class, callback));
    }

    @Override
    public void getSessionListUnreadCount(MsiApiContext context, GetSessionListUnreadCountParam msiParam, ApiCallback<GetSessionListUnreadCountResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.getSessionListUnreadCount(param, createCallback(GetSessionListUnreadCountResponse.class, callback));
    }

    @Override
    public void getVcard(MsiApiContext context, GetVcardParam msiParam, ApiCallback<GetVcardResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.getVcard(param, createCallback(GetVcardResponse.class, callback));
    }

    @Override
    public void isDXSDKLogin(MsiApiContext context, ApiCallback<IsDXSDKLoginResponse> callback) {
        IMBridgeCalls.isDXSDKLogin(null, createCallback(IsDXSDKLoginResponse.class, callback));
    }

    @Override
    public void leaveSession(MsiApiContext context, LeaveSessionParam msiParam, ApiCallback<EmptyResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.leaveSession(param, createCallback(EmptyResponse.class, callback));
    }

    @Override
    public void loginPassport(MsiApiContext context, LoginPassportParam msiParam, ApiCallback<EmptyResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.loginPassport(param, createCallback(EmptyResponse.class, callback));
    }

    @Override
    public void openDXSDKEvent(MsiApiContext context, OpenDXSDKEventParam msiParam, ApiCallback<OpenDXSDKEventResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.openDXSDKEvent(param, createCallback(OpenDXSDKEventResponse.class, callback));
    }

    @Override
    public void playVoice(MsiApiContext context, PlayVoiceParam msiParam, ApiCallback<EmptyResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        // Playback also gets an audio play listener for "dxsdk.audioPlay"; stopVoice passes none.
        IMBridgeCalls.playVoice(param, createCallback(EmptyResponse.class, callback), createListener(IAudioPlayListener.class, "dxsdk.audioPlay", context));
    }

    @Override
    public void readSession(MsiApiContext context, ReadSessionParam msiParam, ApiCallback<EmptyResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.readSession(param, createCallback(EmptyResponse.class, callback));
    }

    @Override
    public void registerDXSDKEvent(MsiApiContext context, RegisterDXSDKEventParam msiParam, ApiCallback<RegisterDXSDKEventResponse> callback) {
        // Runs through RegisterEventJsHandler with a context built from this container rather than
        // through IMBridgeCalls. Its success reply is the event id from sendEventId, decoded as
        // RegisterDXSDKEventResponse.
        RegisterEventJsHandler handler = createHandler(RegisterEventJsHandler.class, context, msiParam, createCallback(RegisterDXSDKEventResponse.class, callback));
        handler.handle();
    }

    @Override
    public void resendMessage(MsiApiContext context, ResendMessageParam msiParam, ApiCallback<EmptyResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        // Resend and send both request a SendMessageCallback listener for the same
        // "dxsdk.messagesStatusChange" event.
        IMBridgeCalls.resendMessage(param, createCallback(EmptyResponse.class, callback), createListener(IMClient.SendMessageCallback.class, "dxsdk.messagesStatusChange", context));
    }

    @Override
    public void sendMessage(MsiApiContext context, SendMessageParam msiParam, ApiCallback<SendMessageResponse> callback) {
        JSONObject param = toParamObject(msiParam);
        IMBridgeCalls.sendMessage(param, createCallback(SendMessageResponse.class, callback), createListener(IMClient.SendMessageCallback.class, "dxsdk.messagesStatusChange", context));
    }

    @Override
    public void startRecord(MsiApiContext context, ApiCallback<EmptyResponse> callback) {
        // Start and stop both pass a record listener for "dxsdk.audioRecord", each built from a
        // fresh context.
        IMBridgeCalls.startRecord(null, createCallback(EmptyResponse.class, callback), createListener(IRecordListener.class, "dxsdk.audioRecord", context));
    }

    @Override
    public void stopRecord(MsiApiContext context, ApiCallback<EmptyResponse> callback) {
        IMBridgeCalls.stopRecord(null, createCallback(EmptyResponse.class, callback), createListener(IRecordListener.class, "dxsdk.audioRecord", context));
    }

    @Override
    public void stopVoice(MsiApiContext context, ApiCallback<EmptyResponse> callback) {
        IMBridgeCalls.stopVoice(null, createCallback(EmptyResponse.class, callback));
    }

    @Override
    public void unregisterDXSDKEvent(MsiApiContext context, UnregisterDXSDKEventParam msiParam, ApiCallback<EmptyResponse> callback) {
        // Mirrors registerDXSDKEvent through UnregisterEventJsHandler; success carries no data, so
        // the reply type is EmptyResponse.
        UnregisterEventJsHandler handler = createHandler(UnregisterEventJsHandler.class, context, msiParam, createCallback(EmptyResponse.class, callback));
        handler.handle();
    }

}
