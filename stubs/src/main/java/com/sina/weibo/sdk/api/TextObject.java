// Stand-in for the Weibo open SDK (com.sina.weibo.sdk): the text of a post.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
