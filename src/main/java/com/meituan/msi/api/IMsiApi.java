package com.meituan.msi.api;

/**
 * Marker of the classes that ServiceLoader registers under IMsiApi.
 */
public interface IMsiApi {
}
