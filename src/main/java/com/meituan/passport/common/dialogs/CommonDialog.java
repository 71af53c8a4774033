/*
 * Shows a two-button confirmation dialog whose text, image, title, compact padding and emphasis
 * mode come from an arguments Bundle, usually filled by the nested builder. onViewCreated first
 * copies the Bundle into the public fields, then binds those fields to the views of
 * passport_dialog. Click listeners are kept only in fields, never in the Bundle, so a copy that
 * the framework recreates through the empty constructor has no listeners and its buttons only
 * dismiss. Each button runs its listener first and then dismisses the dialog.
 */
package com.meituan.passport.common.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.passport.utils.DisplayUtil;
import com.sankuai.common.utils.ColorUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonDialog extends DialogFragment {
    public View.OnClickListener continueClickListener;
    public View.OnClickListener cancelClickListener;
    public String message;
    public String continueButtonText;
    public String cancelButtonText;
    public int imageRes;
    public String title;
    public boolean small = false;
    public int expect = 0;

    /**
     * If the superclass call throws, the failure is logged with this fragment's tag and the dialog
     * is dismissed rather than left half set up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("CommonDialog", "onActivityCreated tag=" + getTag());
            dismissAllowingStateLoss();
        }
    }

    /**
     * The framework rebuilds fragments through this no-argument constructor, so all configuration
     * has to travel in the arguments Bundle.
     */
    public CommonDialog() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // 对话框显示的时候, 点击手机back键可以消失...
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's own key
                // handling still runs after the dismiss.
                return false;
            });
        }
        return inflater.inflate(R.layout.passport_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // With no message key the field keeps its current value, null unless set directly, and
            // setText(null) shows an empty view.
            if (bundle.containsKey("message")) {
                message = bundle.getString("message");
            }
            if (bundle.containsKey("continueButtonText")) {
                // The builder never stores an empty button label, so a missing key falls back to
                // the default passport string.
                continueButtonText = bundle.getString("continueButtonText",
                        getString(R.string.passport_continue));
            } else {
                continueButtonText = getString(R.string.passport_continue);
            }
            if (bundle.containsKey("cancelButtonText")) {
                cancelButtonText = bundle.getString("cancelButtonText", getString(R.string.passport_cancel));
            } else {
                cancelButtonText = getString(R.string.passport_cancel);
            }
            if (bundle.containsKey("imageRes")) {
                // The builder writes this key only when imageRes is not -1, so with the builder
                // default the key is absent and the field stays 0.
                imageRes = bundle.getInt("imageRes", -1);
            }
            if (bundle.containsKey("title")) {
                title = bundle.getString("title", null);
            }
            // The capitalised keys "Small" and "Expect" must match the ones the builder writes, or
            // the defaults false and 0 are used.
            small = bundle.getBoolean("Small",false);
            expect = bundle.getInt("Expect",0);
        }
        // Compact mode pads the background with 50dp on the left and right and 105dp on the top
        // and bottom, which shrinks the visible card.
        if (small) {
            view.findViewById(R.id.passport_warning_bg).setPadding(
                    DisplayUtil.dp2px(getContext(), 50.0F),
                    DisplayUtil.dp2px(getContext(), 105.0F),
                    DisplayUtil.dp2px(getContext(), 50.0F),
                    DisplayUtil.dp2px(getContext(), 105.0F)
            );
        }
        TextView mTextView = view.findViewById(R.id.passport_warning_message);
        mTextView.setText(message);

        TextView cancelButton = view.findViewById(R.id.passport_warning_cancel);
        cancelButton.setText(cancelButtonText);
        if (cancelButtonText != null) {
            // The accessibility suffix is added to the label so screen readers announce it as a
            // button; a null label leaves the description unset.
            cancelButton.setContentDescription(cancelButtonText + getString(R.string.passport_accessibility_button));
        }
        // The listener runs before the dismiss, so it still sees the dialog attached while it
        // handles the tap.
        cancelButton.setOnClickListener(v -> {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            }
            dismissAllowingStateLoss();
        });


        TextView continueButton = view.findViewById(R.id.passport_warning_agree);
        if (expect == Expect.CANCEL) {
            continueButton.setTextColor(ColorUtils.parseColor("", Color.BLACK));
        } else if (expect == Expect.CONTINUE) {
            continueButton.setTextColor(ColorUtils.parseColor("", Color.BLACK));
        }
        continueButton.setText(continueButtonText);
        if (continueButtonText != null) {
            continueButton.setContentDescription(continueButtonText + getString(R.string.passport_accessibility_button));
        }
        continueButton.setOnClickListener(v -> {
            if (continueClickListener != null) {
                continueClickListener.onClick(v);
            }
            dismissAllowingStateLoss();
        });

        ImageView imageView = view.findViewById(R.id.passport_warning_image);
        // Both -1 and 0 mean no image: for example the builder default -1 leaves the key out, the
        // field stays 0, and the image is hidden.
        if (imageRes != -1 && imageRes != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageRes);
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView titleView = view.findViewById(R.id.passport_warning_title);
        // An empty or null title hides the title view completely, so no blank space is left for
        // it.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * The normal show commits a transaction that can throw once the host's state has been saved;
     * the fallback adds the same fragment with commitAllowingStateLoss so the dialog still
     * appears.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Only the field is set, so calling this after the view exists still works, because the click
     * lambdas read the field when a tap happens.
     */
    public void setCancelButtonClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setContinueButtonClickListener(View.OnClickListener continueClickListener) {
        this.continueClickListener = continueClickListener;
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time and only its int constants
     * matter at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Expect{
        /**
         * The value 0, the default in both the dialog and the builder, matches neither constant.
         */
        int CANCEL = 1;
        int CONTINUE = 2;
    }

    /**
     * Collects dialog settings and turns them into an arguments Bundle. Only message, the two
     * labels and the two listeners have chained setters; title, imageRes, small and expect are set
     * through the public fields.
     */
    public static class CommonDialogBuilder {
        public String message;
        public String continueButtonText;
        public String cancelButtonText;
        public View.OnClickListener continueClickListener;
        public View.OnClickListener cancelClickListener;
        public String title;
        public int imageRes = -1;
        public boolean small = false;
        public int expect = 0;

        public CommonDialogBuilder message(String message) {
            this.message = message;
            return this;
        }

        public CommonDialogBuilder continueButtonText(String continueButtonText) {
            this.continueButtonText = continueButtonText;
            return this;
        }

        public CommonDialogBuilder cancelButtonText(String cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
            return this;
        }

        public CommonDialogBuilder continueButtonClickListener(View.OnClickListener continueClickListener) {
            this.continueClickListener = continueClickListener;
            return this;
        }

        public CommonDialogBuilder cancelButtonClickListener(View.OnClickListener cancelClickListener) {
            this.cancelClickListener = cancelClickListener;
            return this;
        }

        public static CommonDialogBuilder newBuilder() {
            return new CommonDialogBuilder();
        }

        /**
         * Empty strings and imageRes -1 are left out of the Bundle so the dialog uses its
         * defaults. Small and Expect are always written. The listeners go straight onto the new
         * instance because they cannot be stored in a Bundle.
         */
        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog();
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(this.message)) {
                bundle.putString("message", this.message);
            }
            if (!TextUtils.isEmpty(this.continueButtonText)) {
                bundle.putString("continueButtonText", this.continueButtonText);
            }
            if (!TextUtils.isEmpty(this.cancelButtonText)) {
                bundle.putString("cancelButtonText", this.cancelButtonText);
            }
            if (imageRes != -1) {
                bundle.putInt("imageRes", imageRes);
            }
            if(!TextUtils.isEmpty(title)){
                bundle.putString("title", title);
            }
            bundle.putBoolean("Small",small);
            bundle.putInt("Expect",expect);
            dialog.setArguments(bundle);
            dialog.setContinueButtonClickListener(continueClickListener);
            dialog.setCancelButtonClickListener(cancelClickListener);
            return dialog;
        }
    }
}
