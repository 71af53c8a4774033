/*
 * Holds one request parameter either as a fixed value or as a ParamProvider; getValue prefers a
 * non-null stored value and otherwise asks the provider on every read, while refresh copies the
 * provider's current answer into value.
 */
package com.meituan.passport.pojo.request;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.meituan.passport.interfaces.ParamProvider;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ParamValue<T> {

    public T value;
    public ParamProvider<T> provider;

    public ParamValue(ParamProvider<T> provider) {
        setProvider(provider);
    }

    public ParamValue(T value) {
        setValue(value);
    }

    /**
     * 设置参数Provider
     *
     * @param provider 参数Provider
     */
    public static <T> ParamValue<T> fromProvider(@NonNull ParamProvider<T> provider) {
        return new ParamValue<>(provider);
    }

    /**
     * 直接设置参数Value
     *
     * @param value 参数值
     */
    public static <T> ParamValue<T> fromValue(T value) {
        return new ParamValue<>(value);
    }

    public T getValue() {
        // With both fields null the result is null; if refresh stored a null, later reads still
        // fall back to the provider.
        return value == null && provider != null ? provider.getParam() : value;
    }

    // Stores the provider's current value so later reads no longer ask the provider.
    public void refresh() {
        if (provider != null) {
            value = provider.getParam();
        }
    }

    public void setProvider(ParamProvider<T> provider) {
        this.provider = provider;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
