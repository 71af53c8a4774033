/*
 * Tracks two rotations and reports them through OnDisplayChangedListener. One is the display's
 * rotation, reported in degrees only when it changes. The other is the device's physical angle
 * from OrientationEventListener, snapped to 0, 90, 180 or 270. start attaches a Display, enables
 * sensor callbacks and reports the current rotation at once; stop disables them and drops the
 * Display, after which callbacks return early. lastRotation is shared by the sensor callback,
 * start and isLandscape.
 */
package com.meituan.android.edfu.camerainterface.cameraOrientation;

import android.content.Context;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

//android 屏幕角度检测
public class ScreenOrientationDetector {

    /**
     * Maps the Surface.ROTATION_* constants to degrees for the callbacks and isLandscape.
     */
    private static final SparseIntArray ROTATION_DEGREES = new SparseIntArray();

    static {
        ROTATION_DEGREES.put(Surface.ROTATION_0, 0);
        ROTATION_DEGREES.put(Surface.ROTATION_90, 90);
        ROTATION_DEGREES.put(Surface.ROTATION_180, 180);
        ROTATION_DEGREES.put(Surface.ROTATION_270, 270);
    }

    private Display display;
    private final OrientationEventListener orientationListener;
    private int lastRotation = 0;
    private Context context;

    private OnDisplayChangedListener listener;

    public interface OnDisplayChangedListener {
        /**
         *  系统屏幕旋转, param: 0, 90, 180, 270
         */
        void onDisplayOrientationChanged(int displayRotation);
        /***
         * 设备自己的角度变化
         *  param: 0, 90, 180, 270
         */
        void onDeviceOrientationChanged(int degrees);
    }

    public ScreenOrientationDetector(Context context, final OnDisplayChangedListener listener){
        this.listener = listener;
        this.context = context;
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int i) {
                //i 范围在[0,359]
                if (i == OrientationEventListener.ORIENTATION_UNKNOWN ||
                        getDisplay() == null) {
                    return;
                }

                //display方向
                int rotation = getDisplay().getRotation();
                // Compares the raw Surface constant, so the display callback fires once per
                // rotation change rather than on every sensor event.
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    getListener().onDisplayOrientationChanged(ROTATION_DEGREES.get(lastRotation));
                }

                if (getListener() != null){

                //设备自己的角度变化，
                // (i + 45) / 90 * 90 取0,90,180,270,360中最近的数
                int degrees = (i + 45) / 90 * 90;
                // Rounding examples: i = 44 gives 0, i = 46 gives 90, and i = 350 gives 360, which
                // is folded to 0 below. With system auto-rotate on, angles that round to 180 (i
                // from 135 to 224) are dropped, so upside-down is never reported then.
                if (isAutoRotateEnabled() && degrees % 360 == 180){
                    return;
                }

                    degrees %= 360;
                    getListener().onDeviceOrientationChanged(degrees);
                }
            }
        };
    }

    public void stop(){
        orientationListener.disable();
        display = null;
    }

    public void start(Display display){
        this.display = display;
        orientationListener.enable();
        int outsideRotation = this.display.getRotation();
        lastRotation = outsideRotation;
        // Reports the starting rotation right away, because the sensor callback only reports
        // changes from lastRotation, which was just synced here.
        listener.onDisplayOrientationChanged(ROTATION_DEGREES.get(outsideRotation));
    }

    //设置中是否打开了自动转屏
    public boolean isAutoRotateEnabled()
    {
        try
        {
            // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting counts as off.
            return 1 ==
                    Settings.System.getInt(context.getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION);
        }
        catch(Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    //当前屏幕旋转角度是否为90或270
    public boolean isLandscape(){
        // Uses the last rotation seen by start or the sensor callback; before start it is 0, so
        // this returns false.
        int degree = ROTATION_DEGREES.get(lastRotation);
        if (degree == 90 || degree == 270){
            return true;
        } else {
            return false;
        }
    }

    private Display getDisplay(){
        return this.display;
    }

    private OnDisplayChangedListener getListener(){
        return this.listener;
    }
}
