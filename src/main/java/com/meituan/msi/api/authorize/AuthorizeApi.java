/*
 * Answers "authorize" by looking up the system permission mapped to the requested scope and asking
 * for it through the caller's ApiBean. An unknown scope or missing param fails at once with
 * "invalid scope"; otherwise the permission result decides between success with an empty string
 * and "auth deny". The scene token from the _mt part of the params goes along with the request.
 */
package com.meituan.msi.api.authorize;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.bean.MsiBean;
import com.meituan.msi.context.PermissionResultCallback;

/**
 * "authorize": asks the user for the system permission behind a mini-program scope
 * ("scope.record" is the microphone). handleNormalPermission is where the app's hook shows its
 * microphone notice before the request.
 */
public class AuthorizeApi implements IMsiApi {
    /**
     * Filled once by the static block below; four scopes are mapped, and any other scope has no
     * permission name.
     */
    public static final BidirectionalMap SCOPES = new BidirectionalMap();

    static {
        SCOPES.put("scope.record", "Microphone");
        SCOPES.put("scope.camera", "Camera");
        SCOPES.put("scope.userLocation", "Locate.once");
        SCOPES.put("scope.writePhotosAlbum", "Storage");
    }

    @MsiApiMethod(name = "authorize", request = AuthorizeParam.class)
    public void authorize(AuthorizeParam param, ApiBean api) {
        // A null param gives no permission name, so it takes the same error path as an unmapped
        // scope.
        String permissionName = param == null ? null : SCOPES.getValue(param.scope);
        if (permissionName == null) {
            api.onError("invalid scope: " + (param == null ? null : param.scope));
            return;
        }
        handleNormalPermission(param, permissionName, api);
    }

    public void handleNormalPermission(AuthorizeParam authorizeParam, String permissionName, MsiBean bean) {
        // Callers pass the ApiBean received by authorize, so the cast holds for them.
        final ApiBean api = (ApiBean) bean;
        // The _mt part is optional; without it the request goes out with a null token.
        String sceneToken = authorizeParam._mt == null ? null : authorizeParam._mt.sceneToken;
        api.requestPermissions(new String[]{permissionName}, sceneToken, new PermissionResultCallback() {
            @Override
            public void onResult(String sceneToken, String[] permission, int[] action, String data) {
                // Only a positive first action counts as granted; a null or empty array, zero or a
                // negative value all fail with "auth deny".
                if (action != null && action.length > 0 && action[0] > 0) {
                    api.onSuccess("");
                } else {
                    api.onError("auth deny");
                }
            }
        });
    }
}
