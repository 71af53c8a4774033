// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk): one image of a note, as a content URI.
package com.xingin.xhssharesdk.model.sharedata;

import android.net.Uri;

public class XhsImageResourceBean {
    public final Uri uri;

    public XhsImageResourceBean(Uri uri) {
        this.uri = uri;
    }
}
