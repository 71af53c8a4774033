/*
 * Hosts a headless Fragment that asks the system for one permission group and reports the outcome.
 * showRequest builds it, attaches the callback and handler as fields, and adds it under the tag
 * "permissionFraTag". onCreate looks up the entry and calls requestSystemPermission, which starts
 * a 500 ms timer and hands the request to the PermissionHandler. The answer arrives in
 * onRequestPermissionsResult, and finishWithResult reports it and removes the fragment. The
 * requested flag lets onDestroy report -17 only when no result has been sent yet.
 */
package com.meituan.android.privacy.interfaces.def.permission.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.PermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.def.permission.PermissionEntry;
import com.meituan.android.privacy.interfaces.def.permission.PermissionHandler;

public class PermissionRequestFragment extends Fragment {
    public PermissionCallback callback;
    public PermissionHandler handler;
    public String permissionId;
    public String businessId;
    public PermissionEntry permissionEntry;
    public PermissionGuard permissionGuard;
    /**
     * Set by finishWithResult before reporting, so the onDestroy that follows removal does not
     * send a second result.
     */
    public boolean requested = false;
    public Handler timeoutHandler;
    /**
     * Sent as the error of every reported result: 0 if the system answered within 500 ms, 1 once
     * the timer fired first.
     */
    public int resultCode = 0;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // callback and handler are plain fields, not arguments, so a fragment recreated by the
        // framework has them null and does nothing.
        if (isInvalid()) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            permissionId = bundle.getString("permission_id");
            businessId = bundle.getString("business_id");
        }
        permissionGuard = PermissionGuard.Holder.INSTANCE;
        permissionEntry = getPermissionEntry(permissionId);
        requestSystemPermission();

    }

    @Override
    public void onDestroy() {
        // The fragment is going away without having reported, for example because the Activity was
        // torn down during the dialog, so -17 is reported here.
        if (!requested && callback != null && handler != null) {
            handler.dispatchActivityResult(getActivity(), businessId, permissionId, callback, -17, resultCode);
        }

        if (timeoutHandler != null) {
            // Drops the pending timeout message so it cannot touch this fragment after
            // destruction.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isInvalid()) {
            return;
        }
        // A result that arrives for a destroyed or finishing Activity is reported as -17 without
        // checking the grants.
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            if (timeoutHandler != null) {
                // Stops the timer; if 500 ms had already passed, resultCode stays 1.
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            handler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            // On success, grant listeners are notified before the caller receives 2; a denial
            // reports -10.
            if (permissionEntry.checkGrantResults(getActivity(), permissions, grantResults, permissionGuard)) {
                permissionGuard.dispatchGrant(permissionId, 2);
                finishWithResult(2);
            } else {
                finishWithResult(-10);
            }
            return;
        }
        finishWithResult(-17);
    }

    public final void finishWithResult(int result) {
        // Flag first, then report, then remove: removal leads to onDestroy, which must already see
        // requested as true.
        requested = true;
        handler.dispatchActivityResult(getActivity(), businessId, permissionId, callback, result, resultCode);
        removeFragment();
    }

    public final boolean isInvalid() {
        return callback == null || handler == null;
    }

    public final void removeFragment() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Looks up by the shared tag rather than using this, so whichever fragment holds the tag
        // is removed.
        Fragment fragment = fragmentManager.findFragmentByTag("permissionFraTag");
        if (fragment != null) {
            // commitAllowingStateLoss avoids the exception a plain commit throws after the
            // Activity has saved its state.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void showRequest(final Activity activity,
                                   final String bId,
                                   final String pId,
                                   final PermissionCallback callbackA,
                                   final PermissionHandler handlerA) {
        PermissionRequestFragment permissionRequestFragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("permission_id", pId);
        bundle.putString("business_id", bId);
        bundle.putLong("activity_id", System.identityHashCode(activity));
        permissionRequestFragment.setArguments(bundle);
        permissionRequestFragment.callback = callbackA;
        permissionRequestFragment.handler = handlerA;
        // For a missing or closing Activity nothing is added and -17 is reported with error 0.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            if (handlerA != null && callbackA != null) {
                handlerA.dispatchActivityResult(activity, bId, pId, callbackA, -17, 0);
            }
            return;
        }
        Fragment fragmentRemove = activity.getFragmentManager().findFragmentByTag("permissionFraTag");
        FragmentTransaction fragmentTransactionCreate = activity.getFragmentManager().beginTransaction();
        // Any earlier request fragment is removed in the same transaction that adds this one, so
        // one Activity's fragment manager never holds two under this tag.
        if (fragmentRemove != null) {
            fragmentTransactionCreate.remove(fragmentRemove);
        }
        fragmentTransactionCreate.add(permissionRequestFragment, "permissionFraTag");
        fragmentTransactionCreate.commitAllowingStateLoss();
    }

    /**
     * 根据API获取permission列表
     */
    public final PermissionEntry getPermissionEntry(String perId) {
        // Same API 33 remapping as DefaultPermissionGuard.getPermissionEntry: "Storage" becomes
        // "Storage_33" on API 33 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ("Storage".equals(perId) || "Storage.read".equals(perId) || "MultiImgPicker".equals(perId))) {
            return permissionGuard.getPermission(perId + "_33");
        }
        return permissionGuard.getPermission(perId);
    }

    /**
     * 申请系统权限
     */
    @SuppressLint("HandlerLeak")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void requestSystemPermission() {
        // With no registered entry, -8 is reported and the fragment removed without asking the
        // system.
        if (permissionEntry == null) {
            finishWithResult(-8);
            return;
        }

        // Created during onCreate on the main thread, so the no-argument Handler uses the main
        // Looper; its message only marks the request as slow.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                PermissionRequestFragment.this.resultCode = 1;
            }
        };
        timeoutHandler.sendEmptyMessageDelayed(0, 500L);
        // Goes through the PermissionHandler, which in DefaultPermissionGuard forwards to the
        // system requester; the answer comes back in onRequestPermissionsResult.
        handler.requestPermissions(this, permissionEntry.getPermissions(), 1001);
    }

}
