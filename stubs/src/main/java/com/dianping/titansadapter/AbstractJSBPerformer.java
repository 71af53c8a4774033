// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.dianping.titansadapter;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titansmodel.apimodel.BindParams;
import com.dianping.titansmodel.apimodel.FingerprintParams;
import com.dianping.titansmodel.apimodel.PayParams;
import com.dianping.titansmodel.apimodel.ShareParams;
import com.dianping.titansmodel.apimodel.UploadPhotoParams;

/**
 * The app's answers to the container's account, share and payment calls.
 */
public abstract class AbstractJSBPerformer {

    public abstract void getUserInfo(IJSHandlerDelegate<com.dianping.titansmodel.TTUserInfo> jsHandlerDelegate);

    public abstract void share(ShareParams shareParams, IJSHandlerDelegate<com.dianping.titansmodel.TTShareResult> jsHandlerDelegate);

    public abstract void uploadPhoto(UploadPhotoParams uploadPhotoParams, IJSHandlerDelegate<Object> jsHandlerDelegate);

    public abstract void logout(IJSHandlerDelegate<com.dianping.titansmodel.e_2> jsHandlerDelegate);

    public abstract void login(IJSHandlerDelegate<com.dianping.titansmodel.e_2> jsHandlerDelegate);

    public abstract void getCityInfo(IJSHandlerDelegate<Object> jsHandlerDelegate);

    public abstract void pay(PayParams payParams, IJSHandlerDelegate<Object> jsHandlerDelegate);

    public abstract void bind(BindParams bindParams, IJSHandlerDelegate<Object> jsHandlerDelegate);

    public abstract void getFingerprint(FingerprintParams fingerprintParams, IJSHandlerDelegate<com.dianping.titansmodel.TTFingerprintResult> jsHandlerDelegate);
}
