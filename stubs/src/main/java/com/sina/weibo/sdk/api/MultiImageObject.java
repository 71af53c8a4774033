// Stand-in for the Weibo open SDK (com.sina.weibo.sdk): the images of a post, as content URIs.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
