/*
 * Decodes a File into a Bitmap through the BgURLDetailTrafficTrace decoder at the requested width
 * and height, then wraps the bitmap in the a_2 and b_2 resource types this decoder interface must
 * return.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PicassoFileDecoder implements com.bumptech.glide.load.e_2<File, com.bumptech.glide.load.resource.gifbitmap.a_2> {

    public BgURLDetailTrafficTrace decoder;

    public PicassoFileDecoder(BgURLDetailTrafficTrace decoder) {
        this.decoder = decoder;
    }

    @Override
    public com.bumptech.glide.load.engine.j_2<com.bumptech.glide.load.resource.gifbitmap.a_2> a(File source, int width, int height) throws IOException {

        Bitmap bitmap = null;
        FileInputStream fis = null;
        // The stream is closed in finally even when decode throws, and a failing close is ignored
        // so it neither replaces the decode exception nor discards a decoded bitmap.
        try {
            fis = new FileInputStream(source);
            bitmap = decoder.decode(fis, width, height);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return new com.bumptech.glide.load.resource.gifbitmap.b_2(new com.bumptech.glide.load.resource.gifbitmap.a_2(com.bumptech.glide.load.resource.bitmap.c_2.g(bitmap, null, com.bumptech.glide.n.e()), null));
    }

    @Override
    public String getId() {
        return "com.squareup.picasso.PicassoFileToStreamDecoder";
    }
}
