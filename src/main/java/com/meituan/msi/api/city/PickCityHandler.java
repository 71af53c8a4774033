/*
 * Async handler type, bound to pickCity's param and response classes, that the API passes to
 * handleByExtension.
 */
package com.meituan.msi.api.city;

import com.meituan.msi.extend.IExtendableApiHandlerAsync;

public abstract class PickCityHandler implements IExtendableApiHandlerAsync<PickCityParam, PickCityResponse> {
}
