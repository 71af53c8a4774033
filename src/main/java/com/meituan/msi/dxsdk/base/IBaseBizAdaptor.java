/*
 * Exposes the IM calls of a mini-program as MSI entries and routes each one to an abstract method
 * that a host subclass implements. Each msi* method is marked @MsiApiMethod with its API name, its
 * request and response classes where there are any, and the scope "dxsdk". It builds a callback
 * with reply and passes that callback, the context and any param to the matching abstract method.
 * The subclass answers later through the callback, which sends success to context.respond and
 * failure to context.error. Nothing in an entry waits for that callback, so the answer can arrive
 * after the entry has returned.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.IMsiCustomApi;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiApiContext;

/**
 * The IM ("dxsdk" scope) APIs of a mini-program. Each MSI entry forwards to the host's method and
 * answers with what its callback reports.
 */
public abstract class IBaseBizAdaptor implements IMsiCustomApi {

    /**
     * Builds the callback that every entry uses. The caller picks T with an explicit type witness
     * such as <EmptyResponse>, so one piece of code serves all response types. The context is
     * captured as a final local, so the callback can still reply long after the entry method has
     * returned.
     */
    public static <T> ApiCallback<T> reply(final MsiApiContext context) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                // The success value goes to the context unchanged, with no copy or conversion.
                // Entries that declare no response class use EmptyResponse here.
                context.respond(response);
            }

            @Override
            public void onFail(int code, String msg) {
                // The failure code and message reach the context exactly as the subclass gave
                // them; no mapping or default is applied here.
                context.error(code, msg);
            }
        };
    }

    /**
     * The entry does no checks of its own, so a null or partly filled param reaches the subclass
     * as it is.
     */
    @MsiApiMethod(name = "addDownload", request = AddDownloadParam.class, scope = "dxsdk")
    public void msiAddDownload(AddDownloadParam param, MsiApiContext context) {
        // The witness binds T to EmptyResponse, which fits the annotation: it names a request
        // class but no response class.
        addDownload(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    /**
     * An implementation reports its outcome only through callback, because the void entry above
     * has no other way to answer.
     */
    public abstract void addDownload(MsiApiContext context, AddDownloadParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "deleteSession", request = DeleteSessionParam.class, scope = "dxsdk")
    public void msiDeleteSession(DeleteSessionParam param, MsiApiContext context) {
        deleteSession(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void deleteSession(MsiApiContext context, DeleteSessionParam param, ApiCallback<EmptyResponse> callback);

    /**
     * enterSession and leaveSession are separate entries with their own param types; nothing in
     * this class ties one to the other.
     */
    @MsiApiMethod(name = "enterSession", request = EnterSessionParam.class, scope = "dxsdk")
    public void msiEnterSession(EnterSessionParam param, MsiApiContext context) {
        enterSession(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void enterSession(MsiApiContext context, EnterSessionParam param, ApiCallback<EmptyResponse> callback);

    /**
     * The response type in the witness must match the annotation's response class, here
     * GetMessageByUUIDResponse.
     */
    @MsiApiMethod(name = "getMessageByUUID", request = GetMessageByUUIDParam.class, response = GetMessageByUUIDResponse.class, scope = "dxsdk")
    public void msiGetMessageByUUID(GetMessageByUUIDParam param, MsiApiContext context) {
        getMessageByUUID(context, param, IBaseBizAdaptor.<GetMessageByUUIDResponse>reply(context));
    }

    public abstract void getMessageByUUID(MsiApiContext context, GetMessageByUUIDParam param, ApiCallback<GetMessageByUUIDResponse> callback);

    @MsiApiMethod(name = "getMessages", request = GetMessagesParam.class, response = GetMessagesResponse.class, scope = "dxsdk")
    public void msiGetMessages(GetMessagesParam param, MsiApiContext context) {
        getMessages(context, param, IBaseBizAdaptor.<GetMessagesResponse>reply(context));
    }

    public abstract void getMessages(MsiApiContext context, GetMessagesParam param, ApiCallback<GetMessagesResponse> callback);

    /**
     * This annotation has no request class, so the entry and its abstract method take only the
     * context and the callback.
     */
    @MsiApiMethod(name = "getMyDXUid", response = GetMyDXUidResponse.class, scope = "dxsdk")
    public void msiGetMyDXUid(MsiApiContext context) {
        getMyDXUid(context, IBaseBizAdaptor.<GetMyDXUidResponse>reply(context));
    }

    public abstract void getMyDXUid(MsiApiContext context, ApiCallback<GetMyDXUidResponse> callback);

    @MsiApiMethod(name = "getSessionList", request = GetSessionListParam.class, response = GetSessionListResponse.class, scope = "dxsdk")
    public void msiGetSessionList(GetSessionListParam param, MsiApiContext context) {
        getSessionList(context, param, IBaseBizAdaptor.<GetSessionListResponse>reply(context));
    }

    public abstract void getSessionList(MsiApiContext context, GetSessionListParam param, ApiCallback<GetSessionListResponse> callback);

    @MsiApiMethod(name = "getSessionListUnreadCount", request = GetSessionListUnreadCountParam.class, response = GetSessionListUnreadCountResponse.class, scope = "dxsdk")
    public void msiGetSessionListUnreadCount(GetSessionListUnreadCountParam param, MsiApiContext context) {
        getSessionListUnreadCount(context, param, IBaseBizAdaptor.<GetSessionListUnreadCountResponse>reply(context));
    }

    public abstract void getSessionListUnreadCount(MsiApiContext context, GetSessionListUnreadCountParam param, ApiCallback<GetSessionListUnreadCountResponse> callback);

    @MsiApiMethod(name = "getVcard", request = GetVcardParam.class, response = GetVcardResponse.class, scope = "dxsdk")
    public void msiGetVcard(GetVcardParam param, MsiApiContext context) {
        getVcard(context, param, IBaseBizAdaptor.<GetVcardResponse>reply(context));
    }

    public abstract void getVcard(MsiApiContext context, GetVcardParam param, ApiCallback<GetVcardResponse> callback);

    /**
     * Same shape as getMyDXUid: there is no param, and the answer is an IsDXSDKLoginResponse.
     */
    @MsiApiMethod(name = "isDXSDKLogin", response = IsDXSDKLoginResponse.class, scope = "dxsdk")
    public void msiIsDXSDKLogin(MsiApiContext context) {
        isDXSDKLogin(context, IBaseBizAdaptor.<IsDXSDKLoginResponse>reply(context));
    }

    public abstract void isDXSDKLogin(MsiApiContext context, ApiCallback<IsDXSDKLoginResponse> callback);

    @MsiApiMethod(name = "leaveSession", request = LeaveSessionParam.class, scope = "dxsdk")
    public void msiLeaveSession(LeaveSessionParam param, MsiApiContext context) {
        leaveSession(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void leaveSession(MsiApiContext context, LeaveSessionParam param, ApiCallback<EmptyResponse> callback);

    /**
     * loginPassport answers with EmptyResponse, so success is signalled only by onSuccess being
     * called.
     */
    @MsiApiMethod(name = "loginPassport", request = LoginPassportParam.class, scope = "dxsdk")
    public void msiLoginPassport(LoginPassportParam param, MsiApiContext context) {
        loginPassport(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void loginPassport(MsiApiContext context, LoginPassportParam param, ApiCallback<EmptyResponse> callback);

    /**
     * Both the param and the response carry free-form JSON, so this entry itself puts no limits on
     * the action or its data.
     */
    @MsiApiMethod(name = "openDXSDKEvent", request = OpenDXSDKEventParam.class, response = OpenDXSDKEventResponse.class, scope = "dxsdk")
    public void msiOpenDXSDKEvent(OpenDXSDKEventParam param, MsiApiContext context) {
        openDXSDKEvent(context, param, IBaseBizAdaptor.<OpenDXSDKEventResponse>reply(context));
    }

    public abstract void openDXSDKEvent(MsiApiContext context, OpenDXSDKEventParam param, ApiCallback<OpenDXSDKEventResponse> callback);

    @MsiApiMethod(name = "playVoice", request = PlayVoiceParam.class, scope = "dxsdk")
    public void msiPlayVoice(PlayVoiceParam param, MsiApiContext context) {
        playVoice(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void playVoice(MsiApiContext context, PlayVoiceParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "readSession", request = ReadSessionParam.class, scope = "dxsdk")
    public void msiReadSession(ReadSessionParam param, MsiApiContext context) {
        readSession(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void readSession(MsiApiContext context, ReadSessionParam param, ApiCallback<EmptyResponse> callback);

    /**
     * The response carries an idIMEvent, and UnregisterDXSDKEventParam has a field with the same
     * name along with action and channelId.
     */
    @MsiApiMethod(name = "registerDXSDKEvent", request = RegisterDXSDKEventParam.class, response = RegisterDXSDKEventResponse.class, scope = "dxsdk")
    public void msiRegisterDXSDKEvent(RegisterDXSDKEventParam param, MsiApiContext context) {
        registerDXSDKEvent(context, param, IBaseBizAdaptor.<RegisterDXSDKEventResponse>reply(context));
    }

    public abstract void registerDXSDKEvent(MsiApiContext context, RegisterDXSDKEventParam param, ApiCallback<RegisterDXSDKEventResponse> callback);

    @MsiApiMethod(name = "resendMessage", request = ResendMessageParam.class, scope = "dxsdk")
    public void msiResendMessage(ResendMessageParam param, MsiApiContext context) {
        resendMessage(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void resendMessage(MsiApiContext context, ResendMessageParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "sendMessage", request = SendMessageParam.class, response = SendMessageResponse.class, scope = "dxsdk")
    public void msiSendMessage(SendMessageParam param, MsiApiContext context) {
        sendMessage(context, param, IBaseBizAdaptor.<SendMessageResponse>reply(context));
    }

    public abstract void sendMessage(MsiApiContext context, SendMessageParam param, ApiCallback<SendMessageResponse> callback);

    /**
     * startRecord, stopRecord and stopVoice take no param. This class enforces no order between
     * starting and stopping.
     */
    @MsiApiMethod(name = "startRecord", scope = "dxsdk")
    public void msiStartRecord(MsiApiContext context) {
        startRecord(context, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void startRecord(MsiApiContext context, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "stopRecord", scope = "dxsdk")
    public void msiStopRecord(MsiApiContext context) {
        stopRecord(context, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void stopRecord(MsiApiContext context, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "stopVoice", scope = "dxsdk")
    public void msiStopVoice(MsiApiContext context) {
        stopVoice(context, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void stopVoice(MsiApiContext context, ApiCallback<EmptyResponse> callback);

    /**
     * Like every other entry, unregisterDXSDKEvent forwards whatever param it gets; matching it
     * against an earlier registration is left to the subclass.
     */
    @MsiApiMethod(name = "unregisterDXSDKEvent", request = UnregisterDXSDKEventParam.class, scope = "dxsdk")
    public void msiUnregisterDXSDKEvent(UnregisterDXSDKEventParam param, MsiApiContext context) {
        unregisterDXSDKEvent(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void unregisterDXSDKEvent(MsiApiContext context, UnregisterDXSDKEventParam param, ApiCallback<EmptyResponse> callback);

}
