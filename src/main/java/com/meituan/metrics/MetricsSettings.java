/*
 * Settings contract: enable switch, app version, device id, upload toggle.
 */
package com.meituan.metrics;

public interface MetricsSettings {

	boolean isEnabled();

	String getAppVersion();

	String getDeviceId();

	void setUploadEnabled(boolean uploadEnabled);

	boolean isUploadEnabled();
}
