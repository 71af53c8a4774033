/*
 * Shows a storage-permission prompt as a DialogFragment, kept to one instance per FragmentManager
 * under a fixed tag so that the static show and dismiss helpers always find the same fragment.
 * Tapping the open button sends the user to the permission settings screen and sets
 * waitingForSettings. When the fragment resumes after that, onResume checks the storage write
 * permission, reports the outcome through PermissionCallback and dismisses the dialog. Tapping the
 * not-open button dismisses the dialog and reports close. Both buttons are wrapped in
 * StatisticsClickListener, so each click is also reported when the statistics library is
 * initialized.
 */
package com.sankuai.android.share.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.android.share.ShareIdRes;
import com.sankuai.android.share.ShareLayoutRes;
import com.sankuai.android.share.common.util.DimenUtils;
import com.sankuai.android.share.common.util.DrawableBuilder;
import com.sankuai.android.share.util.ShareUtils;
import com.sankuai.android.share.util.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

public class PermissionDialog extends DialogFragment {

    private static final String SHARE_PERMISSION_TAG = "sharePermission";
    private static final String BG_NOT_OPEN_BOTTOM_LEFT = "";
    private static final String BG_NOT_OPEN_BOTTOM_RIGHT = "";
    private static final float BG_CORNER_RADIUS = 12f;
    private static final float VIEW_CORNER_RADIUS = 22.5f;

    /**
     * May be null; every use checks it first.
     */
    public PermissionCallback callback;
    /**
     * Set only by the open button. onResume acts only while it is true and then clears it, so an
     * ordinary resume, such as the first showing, reports nothing.
     */
    public boolean waitingForSettings;

    /**
     * Does nothing for a null manager or when nothing under the tag is added. Dismissal allows
     * state loss, so it can run after the activity has saved its state.
     */
    public static void dismissPermissionDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }

        Fragment oldFrag = fragmentManager.findFragmentByTag(SHARE_PERMISSION_TAG);
        if (oldFrag instanceof DialogFragment && oldFrag.isAdded()) {
            ((DialogFragment) oldFrag).dismissAllowingStateLoss();
        }
    }

    /**
     * Reuses any DialogFragment already under the tag and creates a new PermissionDialog only when
     * the tag holds none. A reused dialog keeps the callback it already had and does not receive
     * this one.
     */
    public static void showPermissionDialog(FragmentManager fragmentManager, PermissionCallback callback) {
        if (fragmentManager == null) {
            return;
        }

        Fragment oldFrag = fragmentManager.findFragmentByTag(SHARE_PERMISSION_TAG);
        if (!(oldFrag instanceof DialogFragment)) {
            PermissionDialog frag = new PermissionDialog();
            frag.setCallback(callback);
            oldFrag = frag;
        }

        // Adds the fragment only when it is not already added, so repeated calls never stack a
        // second copy.
        if (!oldFrag.isAdded()) {
            fragmentManager.beginTransaction().add(oldFrag, SHARE_PERMISSION_TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // 去除Dialog的padding
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window lets the rounded white drawable set in onViewCreated show
            // without the window's own background behind it.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(ShareLayoutRes.share_permission_dialog, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (callback != null && waitingForSettings) {
            // A positive result is treated as granted. Zero or negative reports close.
            int ret = Privacy.createPermissionGuard().checkPermission(getActivity(), "Storage.write", "");
            if (ret > 0) {
                callback.open();
            } else {
                callback.close();
            }
            // Runs while the fragment is resumed, when getActivity() is available.
            dismissPermissionDialog(getActivity().getSupportFragmentManager());
            // Cleared after reporting so that the next resume does not report again.
            waitingForSettings = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View notOpenView = view.findViewById(ShareIdRes.notOpenView);
        View openView = view.findViewById(ShareIdRes.openView);

        // 根布局白底
        DrawableBuilder.create().solidColor(Color.WHITE).cornerRadius(DimenUtils.dp2px(getActivity(), BG_CORNER_RADIUS)).applyTo(view);

        // The corner radius is given in dp and converted to pixels. White is passed as the
        // fallback color for parsing.
        DrawableBuilder.create().solidColor(com.sankuai.common.utils.ColorUtils.parseColor(BG_NOT_OPEN_BOTTOM_LEFT,
                Color.WHITE)).cornerRadius(DimenUtils.dp2px(getActivity(), VIEW_CORNER_RADIUS)).applyTo(notOpenView);

        // Both gradient ends come from the same constant and fallback, so the fill is one uniform
        // color.
        DrawableBuilder.create().gradientColors(com.sankuai.common.utils.ColorUtils.parseColor(BG_NOT_OPEN_BOTTOM_RIGHT,
                Color.YELLOW), com.sankuai.common.utils.ColorUtils.parseColor(BG_NOT_OPEN_BOTTOM_RIGHT, Color.YELLOW))
                .cornerRadius(DimenUtils.dp2px(getActivity(), VIEW_CORNER_RADIUS)).applyTo(openView);

        notOpenView.setOnClickListener(new StatisticsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before close is reported.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.close();
                }
            }
        }));

        openView.setOnClickListener(new StatisticsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.openPermissionSettings(getActivity());
                // The outcome is not known here. It is read in onResume when the user comes back
                // from the settings screen.
                waitingForSettings = true;
            }
        }));

        if (Statistics.isInitialized()) {
            StatisticsReporter.reportView("",
                    null).setCid("").send();
        }
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public interface PermissionCallback {
        void open();

        void close();
    }

    /**
     * Runs the wrapped listener first, which may be null, and then reports a click carrying the
     * button text. It reports only when the view is a TextView and statistics are initialized.
     * Other views just run the listener.
     */
    public static class StatisticsClickListener implements View.OnClickListener {
        public final View.OnClickListener listener;

        public StatisticsClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }

            if (v instanceof TextView) {
                if (Statistics.isInitialized()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("button_name", ((TextView) v).getText());
                    StatisticsReporter.reportClick("",
                            map).setCid("").send();
                }
            }
        }
    }
}
