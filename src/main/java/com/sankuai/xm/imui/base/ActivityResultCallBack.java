/*
 * Lets an object receive activity results forwarded to it, with a shared request-code key.
 */
package com.sankuai.xm.imui.base;

import android.content.Intent;

public interface ActivityResultCallBack {
    String KEY_REQUEST_CODE = "requestCode";
    /**
     * 接收ActivityResult回调
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
