/*
 * Generic holder whose public fields are filled from the response body; toString prints all three,
 * using data's own toString.
 */
package com.meituan.like.android.common.base;

import androidx.annotation.NonNull;

/**
 * 业务接口通用返回结构：status 为业务状态码（200 为成功），message 为提示文案，data 为业务数据
 */
public class BaseResponse<T> {
    public int status;
    public String message;
    public T data;

    @NonNull
    @Override
    public String toString() {
        return "BaseResponse{status=" + status + ", message=" + message + ", data=" + data + "}";
    }
}
