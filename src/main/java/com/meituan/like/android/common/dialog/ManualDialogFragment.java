/*
 * Confirm/cancel dialog fragment with an optional title, a content line and two button labels.
 * Builder.build() puts the non-empty texts into the arguments bundle and hands both click
 * listeners straight to the fragment's fields. onViewCreated reads the bundle back, fills default
 * labels for missing button texts, and wires each button to call its listener and then dismiss.
 * priority() and isAllowInterrupt() override BaseDialogFragment with a fixed 9.9 and no
 * interruption.
 */
package com.meituan.like.android.common.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseDialogFragment;

public class ManualDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys; build() writes a key only when its text is non-empty, so an absent key means
     * unset.
     */
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String CANCEL_BUTTON_TEXT = "cancel_button_text";
    private static final String CONFIRM_BUTTON_TEXT = "confirm_button_text";

    /**
     * Filled from the arguments in onViewCreated; stay null when there are no arguments.
     */
    private String titleText;
    private String contentText;
    private String cancelButtonText;
    private String confirmButtonText;
    /**
     * Set by Builder.build(); either may be null, in which case that button only dismisses.
     */
    private View.OnClickListener cancelButtonClickListener;
    private View.OnClickListener continueButtonClickListener;

    public void setCancelButtonClickListener(View.OnClickListener cancelButtonClickListener) {
        this.cancelButtonClickListener = cancelButtonClickListener;
    }

    public void setConfirmButtonListener(View.OnClickListener confirmButtonClickListener) {
        this.continueButtonClickListener = confirmButtonClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is null when no dialog has been created, so the key listener is attached
        // only when one exists.
        if(getDialog() != null){
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // Back dismisses with state loss allowed; returning false leaves the event
                // unconsumed, and this runs for both the down and the up of the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss();
                }

                return false;
            });
        }

        // Same layout that getDialogLayout returns.
        return inflater.inflate(R.layout.common_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are not saved, so a dialog restored after the activity was recreated is
        // closed instead of offering buttons that no longer reach the caller.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }

        // Without arguments every text stays null, so no default button labels are filled in and
        // the buttons show empty.
        if(getArguments() != null){
            Bundle bundle = getArguments();
            if(bundle.containsKey(TITLE)){
                this.titleText = bundle.getString(TITLE);
            }
            if(bundle.containsKey(CONTENT)){
                // Defaults to null, so a missing content key leaves the content view empty.
                this.contentText = bundle.getString(CONTENT, null);
            }
            if(bundle.containsKey(CANCEL_BUTTON_TEXT)){
                // The passport_cancel fallback applies both when the key is absent and when it
                // maps to null.
                this.cancelButtonText = bundle.getString(CANCEL_BUTTON_TEXT, getString(R.string.passport_cancel));
            }else{
                this.cancelButtonText = getString(R.string.passport_cancel);
            }

            if(bundle.containsKey(CONFIRM_BUTTON_TEXT)){
                this.confirmButtonText = bundle.getString(CONFIRM_BUTTON_TEXT, getString(R.string.passport_continue));
            }else{
                this.confirmButtonText = getString(R.string.passport_continue);
            }
        }

        TextView title = view.findViewById(R.id.common_title);
        // A null or empty title hides the title view instead of leaving a blank line.
        if(TextUtils.isEmpty(this.titleText)){
            title.setVisibility(View.GONE);
        }else{
            title.setVisibility(View.VISIBLE);
            title.setText(this.titleText);
        }
        TextView content = view.findViewById(R.id.common_content);
        content.setText(this.contentText);

        TextView cancel = view.findViewById(R.id.common_cancel);
        cancel.setText(this.cancelButtonText);
        // The caller's listener runs first, then the dialog closes whether or not a listener was
        // set.
        cancel.setOnClickListener(v -> {

            if(cancelButtonClickListener != null){
                cancelButtonClickListener.onClick(v);
            }
            dismissAllowingStateLoss();
        });
        TextView agree = view.findViewById(R.id.common_agree);
        agree.setText(confirmButtonText);
        agree.setOnClickListener(v -> {

            if(continueButtonClickListener != null){
                continueButtonClickListener.onClick(v);
            }
            dismissAllowingStateLoss();
        });

        // Transparent window background so only the layout's own drawing shows.
        if(getDialog().getWindow() != null){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Overrides BaseDialogFragment's layout hook with the same layout onCreateView inflates.
     */
    @Override
    public View getDialogLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.common_dialog, container, false);
    }

    @Override
    public float priority() {
        // Higher than OperationDialogFragment's 5.0.
        return 9.9F;
    }

    @Override
    public boolean isAllowInterrupt() {
        return false;
    }

    /**
     * The only configuration path: getInstance() returns a fresh builder on each call, and every
     * setter returns the builder for chaining.
     */
    public static class Builder{
        private String titleText;
        private String contentText;
        private String cancelButtonText;
        private String confirmButtonText;

        private View.OnClickListener cancelButtonClickListener;
        private View.OnClickListener confirmButtonClickListener;


        private Builder(){

        }

        public static Builder getInstance(){
            return new Builder();
        }

        public Builder setCancelButtonClickListener(View.OnClickListener cancelButtonClickListener) {
            this.cancelButtonClickListener = cancelButtonClickListener;
            return this;
        }

        public Builder setCancelButtonText(String cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
            return this;
        }

        public Builder setConfirmButtonClickListener(View.OnClickListener confirmButtonClickListener) {
            this.confirmButtonClickListener = confirmButtonClickListener;
            return this;
        }

        public Builder setConfirmButtonText(String confirmButtonText) {
            this.confirmButtonText = confirmButtonText;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * Empty strings count as unset: setTitleText("") writes no TITLE key, so the title view is
         * hidden, and setConfirmButtonText("") ends up showing passport_continue.
         */
        public ManualDialogFragment build(){
            ManualDialogFragment manualDialogFragment = new ManualDialogFragment();
            Bundle bundle = new Bundle();
            if(!TextUtils.isEmpty(this.titleText)){
                bundle.putString(TITLE, this.titleText);
            }
            if(!TextUtils.isEmpty(this.contentText)){
                bundle.putString(CONTENT, this.contentText);
            }
            if(!TextUtils.isEmpty(this.confirmButtonText)){
                bundle.putString(CONFIRM_BUTTON_TEXT, this.confirmButtonText);
            }
            if(!TextUtils.isEmpty(this.cancelButtonText)){
                bundle.putString(CANCEL_BUTTON_TEXT, this.cancelButtonText);
            }
            manualDialogFragment.setArguments(bundle);
            // Listeners go straight to fields and never enter the bundle.
            manualDialogFragment.setConfirmButtonListener(this.confirmButtonClickListener);
            manualDialogFragment.setCancelButtonClickListener(this.cancelButtonClickListener);
            return manualDialogFragment;
        }
    }
}
