package com.meituan.msi.dispather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.meituan.msc.MscTestEnv;
import com.meituan.msc.lib.interfaces.IFontfaceModule;
import com.meituan.msc.modules.api.msi.api.FileApi;
import com.meituan.msc.modules.container.MSCActivity;
import com.meituan.msc.modules.page.view.PageViewWrapper;
import com.meituan.msc.modules.preload.PreloadResultData;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.IEventListener;
import com.meituan.msi.api.cipher.DecryptResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MsiDispatcherTest {
    private MSCActivity activity;
    private MsiDispatcher dispatcher;

    @Before
    public void setUp() {
        MscTestEnv.init();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("wow://www.app.example/msc?appId=appMsi&targetPath=/pages/index/index"));
        activity = Robolectric.buildActivity(MSCActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dispatcher = activity.getLifecycleHandler().getMsiDispatcher();
    }

    private ApiResponse<?> call(String scope, String name, String params) {
        final ApiResponse<?>[] result = new ApiResponse<?>[1];
        dispatcher.invoke(scope, name, params, new IEventListener<ApiResponse<?>>() {
            @Override
            public void onEvent(ApiResponse<?> response) {
                result[0] = response;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no answer to " + scope + "." + name, result[0]);
        return result[0];
    }

    @Test
    public void decryptAnswersThePlainText() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        String encrypted = Base64.encodeToString(cipher.doFinal("hello msi".getBytes("UTF-8")), Base64.NO_WRAP);

        ApiResponse<?> response = call(null, "decrypt", "{\"decryptStr\":\"" + encrypted + "\",\"decryptKey\":\"0123456789abcdef\"}");
        assertEquals(0, response.code);
        assertEquals("hello msi", ((DecryptResponse) response.data).result);

        ApiResponse<?> unsupported = call(null, "decrypt", "{\"decryptStr\":\"" + encrypted + "\",\"decryptKey\":\"k\",\"decryptType\":3}");
        assertEquals(500, unsupported.code);
        assertEquals(1, unsupported.errorInfo.type);
    }

    @Test
    public void unknownApisAndApisWhoseClassIsAbsentAreNotFound() {
        assertEquals(MsiDispatcher.CODE_NOT_FOUND, call(null, "noSuchApi", null).code);
        // "toast" is registered in ServiceLoader, but its class is not in the app
        assertEquals(MsiDispatcher.CODE_NOT_FOUND, call(null, "showToast", "{}").code);
    }

    @Test
    public void missingRequiredOrOutOfRangeParamsAreRejectedBeforeTheApiRuns() {
        ApiResponse<?> response = call("speech", "asrInit", "{\"appKey\":\"k\"}");
        assertEquals(MsiDispatcher.CODE_PARAM_ERROR, response.code);
        assertTrue(response.msg.contains("secretKey"));
        assertEquals(MsiDispatcher.CODE_PARAM_ERROR, call(null, "setBackgroundTextStyle", "{}").code);
    }

    @Test
    public void mscApisWorkOnTheirContainer() throws Exception {
        assertEquals(0, call(null, "setBackgroundColor", "{\"backgroundColor\":\"#ff0000\"}").code);
        PageViewWrapper page = activity.getLifecycleHandler().getPageManager().getTopPage();
        assertEquals(0xffff0000, ((ColorDrawable) page.getBackground()).getColor());
        assertEquals(0, call(null, "setBackgroundTextStyle", "{\"textStyle\":\"dark\"}").code);
        assertTrue(page.backgroundTextDark);
        assertEquals(500, call(null, "setBackgroundColor", "{\"backgroundColor\":\"#ff0000\",\"pageId\":9999}").code);

        ApiResponse<?> file = call(null, "getFileProtocol", null);
        assertEquals("mscfile", ((FileApi.FileProtocolResponse) file.data).fileProtocol);

        File font = new File(activity.getCacheDir(), "test-font.ttf");
        FileOutputStream out = new FileOutputStream(font);
        out.write(new byte[]{0, 1, 0, 0});
        out.close();
        ApiResponse<?> loaded = call(null, "loadFontFace", "{\"family\":\"wow\",\"source\":\"file://" + font.getAbsolutePath() + "\"}");
        assertEquals(0, loaded.code);
        IFontfaceModule fonts = activity.getLifecycleHandler().getEngine().getModule(IFontfaceModule.class);
        assertNotNull(fonts.getTypeface("wow", Typeface.NORMAL, activity.getAssets()));
        assertEquals(-3, call(null, "loadFontFace", "{\"family\":\"wow\",\"source\":\"file:///no/such.ttf\"}").code);

        ApiResponse<?> preload = call(null, "preloadMSCBiz", "{\"appId\":\"appPreload\",\"targetPath\":\"/pages/a\"}");
        assertEquals("appPreload", ((PreloadResultData) preload.data).appId);
        ApiResponse<?> again = call(null, "preloadMSCBiz", "{\"appId\":\"appPreload\"}");
        assertEquals("msc runtime exist, preload cancel!", again.msg);
    }

    @Test
    public void pageResultIsSetOnTheContainerActivity() {
        assertEquals(0, call(null, "setPageResult", "{\"resultCode\":-1,\"resultData\":\"done\"}").code);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra("resultData"));
    }

    @Test
    public void hostFeaturesTheAppLacksAnswerTheirErrors() {
        ApiResponse<?> wx = call(null, "openWxMiniProgram", "{\"miniProgramId\":\"gh_1\"}");
        assertEquals(500, wx.code);
        assertEquals("wxAppId is empty", wx.msg);

        ApiResponse<?> city = call(null, "pickCity", "{}");
        assertEquals("宿主尚未支持", city.msg);
        ApiResponse<?> cityById = call(null, "getCityById", "{\"cityId\":1}");
        assertEquals("宿主尚未支持", cityById.msg);
        assertEquals(29001, cityById.errorInfo.code);
    }

    @Test
    public void networkStatusAnswersAfterTheLocationPermission() {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ApiResponse<?> response = call(null, "getNetworkStatus", "{}");
        assertEquals(0, response.code);
    }

    @Test
    public void yodaVerificationNeedsARequestCodeAndAnswersTheVerificationResult() {
        ApiResponse<?> wrong = call(null, "yodaVerify", "{}");
        assertEquals("Wrong Yoda API param.", wrong.msg);
        assertEquals(2, wrong.errorInfo.type);
        // no verification server here: the verification fails with its error
        ApiResponse<?> verify = call(null, "yodaVerify", "{\"requestCode\":\"rc-1\"}");
        assertEquals("verification service unavailable", verify.msg);
        assertEquals(1, verify.errorInfo.type);
        assertEquals(2, verify.errorInfo.code);
    }
}
