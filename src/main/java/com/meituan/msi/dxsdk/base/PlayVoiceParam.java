/*
 * Request body of playVoice: a file path and a message uuid.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class PlayVoiceParam {
    public String path;
    public String msgUuid;
}
