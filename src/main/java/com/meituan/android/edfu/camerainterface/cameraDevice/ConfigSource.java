/*
 * Declares an empty interface with no methods, fields or constants.
 */
package com.meituan.android.edfu.camerainterface.cameraDevice;

public interface ConfigSource {


}
