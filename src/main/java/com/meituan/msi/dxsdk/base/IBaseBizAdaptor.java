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

    public static <T> ApiCallback<T> reply(final MsiApiContext context) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                context.respond(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.error(code, msg);
            }
        };
    }

    @MsiApiMethod(name = "addDownload", request = AddDownloadParam.class, scope = "dxsdk")
    public void msiAddDownload(AddDownloadParam param, MsiApiContext context) {
        a(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void a(MsiApiContext context, AddDownloadParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "deleteSession", request = DeleteSessionParam.class, scope = "dxsdk")
    public void msiDeleteSession(DeleteSessionParam param, MsiApiContext context) {
        b(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void b(MsiApiContext context, DeleteSessionParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "enterSession", request = EnterSessionParam.class, scope = "dxsdk")
    public void msiEnterSession(EnterSessionParam param, MsiApiContext context) {
        c(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void c(MsiApiContext context, EnterSessionParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "getMessageByUUID", request = GetMessageByUUIDParam.class, response = GetMessageByUUIDResponse.class, scope = "dxsdk")
    public void msiGetMessageByUUID(GetMessageByUUIDParam param, MsiApiContext context) {
        d(context, param, IBaseBizAdaptor.<GetMessageByUUIDResponse>reply(context));
    }

    public abstract void d(MsiApiContext context, GetMessageByUUIDParam param, ApiCallback<GetMessageByUUIDResponse> callback);

    @MsiApiMethod(name = "getMessages", request = GetMessagesParam.class, response = GetMessagesResponse.class, scope = "dxsdk")
    public void msiGetMessages(GetMessagesParam param, MsiApiContext context) {
        e(context, param, IBaseBizAdaptor.<GetMessagesResponse>reply(context));
    }

    public abstract void e(MsiApiContext context, GetMessagesParam param, ApiCallback<GetMessagesResponse> callback);

    @MsiApiMethod(name = "getMyDXUid", response = GetMyDXUidResponse.class, scope = "dxsdk")
    public void msiGetMyDXUid(MsiApiContext context) {
        f(context, IBaseBizAdaptor.<GetMyDXUidResponse>reply(context));
    }

    public abstract void f(MsiApiContext context, ApiCallback<GetMyDXUidResponse> callback);

    @MsiApiMethod(name = "getSessionList", request = GetSessionListParam.class, response = GetSessionListResponse.class, scope = "dxsdk")
    public void msiGetSessionList(GetSessionListParam param, MsiApiContext context) {
        g(context, param, IBaseBizAdaptor.<GetSessionListResponse>reply(context));
    }

    public abstract void g(MsiApiContext context, GetSessionListParam param, ApiCallback<GetSessionListResponse> callback);

    @MsiApiMethod(name = "getSessionListUnreadCount", request = GetSessionListUnreadCountParam.class, response = GetSessionListUnreadCountResponse.class, scope = "dxsdk")
    public void msiGetSessionListUnreadCount(GetSessionListUnreadCountParam param, MsiApiContext context) {
        h(context, param, IBaseBizAdaptor.<GetSessionListUnreadCountResponse>reply(context));
    }

    public abstract void h(MsiApiContext context, GetSessionListUnreadCountParam param, ApiCallback<GetSessionListUnreadCountResponse> callback);

    @MsiApiMethod(name = "getVcard", request = GetVcardParam.class, response = GetVcardResponse.class, scope = "dxsdk")
    public void msiGetVcard(GetVcardParam param, MsiApiContext context) {
        i(context, param, IBaseBizAdaptor.<GetVcardResponse>reply(context));
    }

    public abstract void i(MsiApiContext context, GetVcardParam param, ApiCallback<GetVcardResponse> callback);

    @MsiApiMethod(name = "isDXSDKLogin", response = IsDXSDKLoginResponse.class, scope = "dxsdk")
    public void msiIsDXSDKLogin(MsiApiContext context) {
        j(context, IBaseBizAdaptor.<IsDXSDKLoginResponse>reply(context));
    }

    public abstract void j(MsiApiContext context, ApiCallback<IsDXSDKLoginResponse> callback);

    @MsiApiMethod(name = "leaveSession", request = LeaveSessionParam.class, scope = "dxsdk")
    public void msiLeaveSession(LeaveSessionParam param, MsiApiContext context) {
        k(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void k(MsiApiContext context, LeaveSessionParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "loginPassport", request = LoginPassportParam.class, scope = "dxsdk")
    public void msiLoginPassport(LoginPassportParam param, MsiApiContext context) {
        l(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void l(MsiApiContext context, LoginPassportParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "openDXSDKEvent", request = OpenDXSDKEventParam.class, response = OpenDXSDKEventResponse.class, scope = "dxsdk")
    public void msiOpenDXSDKEvent(OpenDXSDKEventParam param, MsiApiContext context) {
        m(context, param, IBaseBizAdaptor.<OpenDXSDKEventResponse>reply(context));
    }

    public abstract void m(MsiApiContext context, OpenDXSDKEventParam param, ApiCallback<OpenDXSDKEventResponse> callback);

    @MsiApiMethod(name = "playVoice", request = PlayVoiceParam.class, scope = "dxsdk")
    public void msiPlayVoice(PlayVoiceParam param, MsiApiContext context) {
        n(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void n(MsiApiContext context, PlayVoiceParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "readSession", request = ReadSessionParam.class, scope = "dxsdk")
    public void msiReadSession(ReadSessionParam param, MsiApiContext context) {
        o(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void o(MsiApiContext context, ReadSessionParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "registerDXSDKEvent", request = RegisterDXSDKEventParam.class, response = RegisterDXSDKEventResponse.class, scope = "dxsdk")
    public void msiRegisterDXSDKEvent(RegisterDXSDKEventParam param, MsiApiContext context) {
        p(context, param, IBaseBizAdaptor.<RegisterDXSDKEventResponse>reply(context));
    }

    public abstract void p(MsiApiContext context, RegisterDXSDKEventParam param, ApiCallback<RegisterDXSDKEventResponse> callback);

    @MsiApiMethod(name = "resendMessage", request = ResendMessageParam.class, scope = "dxsdk")
    public void msiResendMessage(ResendMessageParam param, MsiApiContext context) {
        q(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void q(MsiApiContext context, ResendMessageParam param, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "sendMessage", request = SendMessageParam.class, response = SendMessageResponse.class, scope = "dxsdk")
    public void msiSendMessage(SendMessageParam param, MsiApiContext context) {
        r(context, param, IBaseBizAdaptor.<SendMessageResponse>reply(context));
    }

    public abstract void r(MsiApiContext context, SendMessageParam param, ApiCallback<SendMessageResponse> callback);

    @MsiApiMethod(name = "startRecord", scope = "dxsdk")
    public void msiStartRecord(MsiApiContext context) {
        s(context, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void s(MsiApiContext context, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "stopRecord", scope = "dxsdk")
    public void msiStopRecord(MsiApiContext context) {
        t(context, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void t(MsiApiContext context, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "stopVoice", scope = "dxsdk")
    public void msiStopVoice(MsiApiContext context) {
        u(context, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void u(MsiApiContext context, ApiCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "unregisterDXSDKEvent", request = UnregisterDXSDKEventParam.class, scope = "dxsdk")
    public void msiUnregisterDXSDKEvent(UnregisterDXSDKEventParam param, MsiApiContext context) {
        v(context, param, IBaseBizAdaptor.<EmptyResponse>reply(context));
    }

    public abstract void v(MsiApiContext context, UnregisterDXSDKEventParam param, ApiCallback<EmptyResponse> callback);

}
