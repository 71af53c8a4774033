/*
 * Converts a response body into a Bitmap by decoding its source stream with BitmapFactory.
 */
package com.meituan.passport.network.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meituan.passport.utils.IoUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Converter;

import java.io.InputStream;

public class BitmapResponseConverter implements Converter<ResponseBody, Bitmap> {

    @Override
    public Bitmap convert(ResponseBody body) {
        InputStream is = null;
        try {
            is = body.source();
            return BitmapFactory.decodeStream(is);
        } finally {
            // The stream is closed whether decoding returns or throws, and decodeStream yields
            // null for bytes it cannot decode.
            IoUtils.closeQuietly(is);
        }
    }
}
