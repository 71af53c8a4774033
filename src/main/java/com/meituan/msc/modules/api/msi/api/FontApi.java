/*
 * Serves loadFontFace: it resolves the requested source to a URI, maps that URI to a local font
 * file, builds a Typeface from it and registers it under the requested family with
 * IFontfaceModule. DIO URIs and schemes the file module supports go through a shared DioFileCache.
 * A plain file URI uses the path after the scheme. Failures use codes -1 (no context or
 * unparseable URI), -2 (null typeface), -3 (no existing file) and -4 (no font module).
 */
package com.meituan.msc.modules.api.msi.api;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.dio.easy.DioFile;
import com.meituan.dio.easy.DioFileCache;
import com.meituan.msc.common.utils.FileUtils;
import com.meituan.msc.common.utils.UriUtils;
import com.meituan.msc.lib.interfaces.IFileModule;
import com.meituan.msc.lib.interfaces.IFontfaceModule;
import com.meituan.msc.modules.api.msi.MSCApi;
import com.meituan.msc.modules.reporter.MSCLogger;
import com.meituan.msi.annotations.MsiApiEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.annotations.MsiSupport;
import com.meituan.msi.bean.ApiBean;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 设置局部字体的msi接口
 */
@MsiApiEnv(name = "msc")
public class FontApi extends MSCApi {

    /**
     * Shared by all FontApi instances; created by getCachedFontPath on first use in the "fontface"
     * cache directory.
     */
    public static DioFileCache dioFileCache;
    public static final Pattern schemePattern = Pattern.compile("^[\\w]+://");


    @MsiApiMethod(name = "loadFontFace", request = FontFaceParams.class)
    public void loadFontFace(final FontFaceParams params, final ApiBean apiBean) {
        String source = resolveFontSource(getAppId(), params.source);

        IFileModule fileModule = getModule(IFileModule.class);
        String fontFilePath = null;

        Context context = null;
        if (apiBean.getApiContext() != null && apiBean.getApiContext().getContext() != null) {
            context = apiBean.getApiContext().getContext();
        }
        if (context == null) {
            apiBean.fail(-1, "error: internal context is null");
            return;
        }

        Uri uri;
        //校验uri，如果不合法就返回错误
        try {
            uri = Uri.parse(source);
        } catch (Exception e) {
            apiBean.fail(-1, "error: invalid fontface path.");
            return;
        }
        String scheme = uri.getScheme();
        // A missing cached file here is only logged; the null path later fails with -3.
        if (UriUtils.isDioUri(uri)) {
            fontFilePath = getCachedFontPath(context, source);
            if (TextUtils.isEmpty(fontFilePath)) {
                MSCLogger.warn("[FontFace@loadFontFace]", "dio file path should not be null!" + uri);
            }
        } else if (fileModule != null && fileModule.isSupportedScheme(scheme)) {
            // The file module turns the URI into a file URI string, which is then looked up
            // through the same DIO cache.
            String fileUriStr = fileModule.resolveFileUri(uri.toString());
            if (!TextUtils.isEmpty(fileUriStr)) {
                fontFilePath = getCachedFontPath(context, fileUriStr);
            } else {
                MSCLogger.warn("[FontFace@loadFontFace]", "file path should not be null!" + uri);
            }
        } else if (TextUtils.equals(scheme, "file") && source.length() > 7) {
            // file://xx
            fontFilePath = source.substring(7);
        }

        if (!TextUtils.isEmpty(fontFilePath) && new File(fontFilePath).exists()) {
            Typeface typeface = Typeface.createFromFile(fontFilePath);
            if (typeface != null) {
                IFontfaceModule fontfaceModule = getModule(IFontfaceModule.class);
                if (fontfaceModule != null) {
                    fontfaceModule.addFontface(params.family, typeface);
                    apiBean.success("success");
                } else {
                    apiBean.fail(-4, "error: internal error, fontfaceModule is null.");
                }
            } else {
                apiBean.fail(-2, "error: fontface file error or path error.");
            }
        } else {
            apiBean.fail(-3, "error: fontface path is error.");
        }
    }

    /**
     * Returns the absolute path of the cache's local copy of fileUrl only when that file exists,
     * otherwise null.
     */
    public final String getCachedFontPath(Context context, String fileUrl) {
        if (dioFileCache == null) {
            File cacheDir = FileUtils.getCacheDir(context, "fontface");
            dioFileCache = new DioFileCache(cacheDir);
        }

        File fontFile = dioFileCache.getLocalFile(new DioFile(fileUrl));

        if (fontFile != null && fontFile.exists()) {
            return fontFile.getAbsolutePath();
        }

        return null;
    }


    @MsiSupport
    public static class FontFaceParams {
        public String family;
        public String source;
    }

    public final String resolveFontSource(String appId, String source) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(source)) {
            return source;
        }
        //有fileUri协议就返回
        if (schemePattern.matcher(source).find()) {
            return source;
        }
        return "mscfile://msc_" + appId + source;
    }
}
