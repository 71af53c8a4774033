/*
 * Picks a camera focus mode by matching ordered preference lists against what the device reports
 * in Camera.Parameters, then writes the choice back into those parameters. applyFocusMode builds
 * the preference order from its three flags and asks findSupportedValue for the first match;
 * findSupportedValue only searches and logs.
 */
package com.meituan.android.edfu.camerainterface.cameraDevice;

import android.hardware.Camera;
import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class CameraConfiguration {

    public static final Pattern SEMICOLON_PATTERN = Pattern.compile(";");

    /**
     * Returns the first of desiredValues, in the caller's order, that supportedValues contains, so
     * argument order sets priority. A null supportedValues or no match gives null. Example:
     * desired (continuous-picture, auto) against supported [auto, macro] yields auto.
     */
    public static String findSupportedValue(String valueName, Collection<String> supportedValues, String... desiredValues){

        Log.i("CameraConfiguration", "Requesting " + valueName + " value from among: " + Arrays.toString(desiredValues));
        Log.i("CameraConfiguration", "Supported " + valueName + " values: " + supportedValues);
        if(supportedValues != null){
            for (String desiredValue: desiredValues) {
                if (supportedValues.contains(desiredValue)){
                    Log.i("CameraConfiguration", "Can set " + valueName + " to: " + desiredValue);
                    return desiredValue;
                }
            }
        }
        Log.i("CameraConfiguration", "No supported values match");
        return null;
    }

    public static void applyFocusMode(Camera.Parameters parameters, boolean bAutoFocus, boolean bVideoMode, boolean bDisableMacro){

        String focusMode = null;
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (bAutoFocus) {
            if (bVideoMode || bDisableMacro) {
                focusMode = findSupportedValue("focus mode", supportedFocusModes, Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                focusMode = findSupportedValue("focus mode", supportedFocusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

        // Runs when autofocus was off and also when no autofocus mode matched. For example,
        // bAutoFocus false with macro allowed tries macro, then EDOF.
        if (!bDisableMacro && focusMode == null) {
            focusMode = findSupportedValue("focus mode", supportedFocusModes, Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
        }

        if (focusMode != null) {
            // Skips the setter when the mode is unchanged; with no match at all the parameters
            // stay untouched.
            if (focusMode.equals(parameters.getFocusMode())) {
                Log.i("CameraConfiguration", "Focus mode already set to " + focusMode);
            } else {
                parameters.setFocusMode(focusMode);
            }
        }
    }


}
