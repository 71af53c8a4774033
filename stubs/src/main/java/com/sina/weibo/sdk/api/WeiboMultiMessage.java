// Stand-in for the Weibo open SDK (com.sina.weibo.sdk): one post with text and images.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public MultiImageObject multiImageObject;
}
