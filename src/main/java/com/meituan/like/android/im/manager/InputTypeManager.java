/*
 * Persists the chosen chat input mode under the "inputType" key through CIPStorageUtil. The mode
 * reads as voice when nothing has been stored yet, and a lazily created singleton gives shared
 * access.
 */
package com.meituan.like.android.im.manager;

import com.meituan.like.android.common.utils.CIPStorageUtil;

public class InputTypeManager {

    public static InputTypeManager instance;

    public static InputTypeManager getInstance() {
        if (instance == null) {
            instance = new InputTypeManager();
        }
        return instance;
    }

    public String getInputType() {
        return CIPStorageUtil.getInstance().getString(
                "inputType",
                "inputTypeVoice"
        );
    }

    public void setInputType(String inputType) {
        CIPStorageUtil.getInstance().setString("inputType", inputType);
    }

    public boolean isVoiceInput() {
        // Any other stored string counts as non-voice input.
        return "inputTypeVoice".equals(getInputType());
    }

}
