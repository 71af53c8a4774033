package com.meituan.msi.api;

/**
 * An API supplied by a business module rather than by MSI itself.
 */
public interface IMsiCustomApi extends IMsiApi {
}
