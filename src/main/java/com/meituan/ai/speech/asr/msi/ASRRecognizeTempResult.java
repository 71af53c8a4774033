/*
 * Interim recognition message with a code, a decibel value, text and result identifiers; the two
 * constants, 2 and 3, are the code values declared here.
 */
package com.meituan.ai.speech.asr.msi;

import androidx.annotation.Keep;

import com.meituan.msi.annotations.MsiSupport;

@Keep
@MsiSupport
public class ASRRecognizeTempResult {
    //识别中结果
    public static final int TEMP_RESULT_CODE_DB = 0x02;
    public static final int TEMP_RESULT_CODE_TEMP_RESULT = 0x03;

    public int code;
    public double db;
    public String text;

    public int resIndex;

    public String resAudioId;
}
