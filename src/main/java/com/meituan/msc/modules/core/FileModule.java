package com.meituan.msc.modules.core;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.msc.extern.MSCEnvHelper;
import com.meituan.msc.lib.interfaces.IFileModule;
import com.meituan.msc.modules.manager.BaseModule;
import com.meituan.msc.modules.manager.ModuleName;

import java.io.File;

/**
 * Maps "mscfile://PATH" to files/msc/PATH in the app's private storage.
 */
@ModuleName(name = "FileModule")
public class FileModule extends BaseModule implements IFileModule {
    public static final String FILE_PROTOCOL = "mscfile";

    @Override
    public String getFileProtocol() {
        return FILE_PROTOCOL;
    }

    @Override
    public boolean isSupportedScheme(String scheme) {
        return FILE_PROTOCOL.equals(scheme);
    }

    @Override
    public String resolveFileUri(String uri) {
        String prefix = FILE_PROTOCOL + "://";
        Context context = MSCEnvHelper.getContext();
        // Gives null when there is no application context, when the URI is null or empty, or when
        // the URI uses any other scheme.
        if (context == null || TextUtils.isEmpty(uri) || !uri.startsWith(prefix)) {
            return null;
        }
        String path = uri.substring(prefix.length());
        // This is a plain substring test, so any path containing "..", even a name like "a..b", is
        // refused. This keeps the result from climbing out of the msc folder.
        if (path.contains("..")) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "msc"), path).getAbsolutePath();
    }
}
