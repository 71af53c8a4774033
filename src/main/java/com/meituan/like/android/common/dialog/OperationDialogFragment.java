/*
 * Dialog that plays one resource chosen by type: a Lottie animation from a URL, an MP4 through
 * AnimVideoView, or a PNG or GIF that Glide loads into an image view. Builder.build() packs type,
 * link, resource and a positive loop count into arguments. onViewCreated reads them, shows only
 * the matching view and wires dismissal from the close button, from the end of a single Lottie
 * play, or from video completion after a 300 ms fade. When a link is set, tapping the root view
 * opens it with ACTION_VIEW. The close handler and onDestroyView both stop and release the video
 * player.
 */
package com.meituan.like.android.common.dialog;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseDialogFragment;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.sankuai.meituan.animplayer.AnimVideoView;
import com.sankuai.meituan.animplayer.utils.ScaleType;

import java.util.Map;

public class OperationDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys written by Builder.build() and read in onViewCreated.
     */
    private static final String TYPE = "type";
    private static final String SCHEME = "scheme";
    private static final String LOOP_COUNT = "loopCount";
    private static final String RESOURCE = "resource";

    private String type;

    private String scheme;

    /**
     * Stays 1 when the argument is absent, which build() causes for any count of zero or less.
     */
    private int loopCount = 1;

    private String resource;

    /**
     * Types other than lottie and mp4, including null or unknown values, go to the image branch;
     * there only png loads as a still image and every other value loads as a GIF.
     */
    public static final String TYPE_LOTTIE = "lottie";
    public static final String TYPE_MP4 = "mp4";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_PNG = "png";


    /**
     * Kept as fields so the close handler can stop playback; onDestroyView also releases
     * animVideoView.
     */
    private LottieAnimationView lottieBg;
    private AnimVideoView animVideoView;

    @Override
    public View getDialogLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.operation_dialog, container, false);
    }

    /**
     * Skips dismissal once the fragment is detached or has no context, since animation and delayed
     * callbacks can arrive after that.
     */
    private void dismissDialogLoss(){
        if(getContext() == null || !isAdded()){
            return;
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void interrupt(float currentPriority) {
        super.interrupt(currentPriority);
        LogUtil.reportRaptor(OperationDialogFragment.class, "OperationDialogFragment", "OperationDialogFragment interrupt：" + currentPriority);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Absent arguments leave type null, which falls through to the GIF branch with a null
        // resource.
        if(getArguments() != null){
            Bundle bundle = getArguments();
            if(bundle.containsKey(TYPE)){
                this.type = bundle.getString(TYPE);
            }
            if(bundle.containsKey(SCHEME)){
                this.scheme = bundle.getString(SCHEME);
            }
            if(bundle.containsKey(RESOURCE)){
                this.resource = bundle.getString(RESOURCE);
            }
            if(bundle.containsKey(LOOP_COUNT)){
                this.loopCount = bundle.getInt(LOOP_COUNT);
            }
        }

        View closeView = view.findViewById(R.id.operation_close);

        closeView.setOnClickListener(v -> {
            // Dismisses first, then stops the media; onDestroyView stops and releases the player
            // again afterwards.
            dismissDialogLoss();

            if(animVideoView != null){
                animVideoView.stop();
                animVideoView.release();
            }
            if(lottieBg != null){
                lottieBg.cancelAnimation();
            }
        });

        ImageView iv = view.findViewById(R.id.iv_background);
        lottieBg = view.findViewById(R.id.lottie_background);
        FrameLayout videoBg = view.findViewById(R.id.video_background);

        // lottie
        if(TYPE_LOTTIE.equals(this.type)){
            iv.setVisibility(View.GONE);
            videoBg.setVisibility(View.GONE);
            lottieBg.setVisibility(View.VISIBLE);
            lottieBg.setAnimationFromUrl(this.resource);
            lottieBg.playAnimation();
            // Any count other than 1 loops forever with no automatic dismissal: setLoopCount(3) is
            // stored as 3 and loops endlessly, while 0 or no count is omitted by build() and
            // leaves 1, a single play.
            if(loopCount != 1){
                lottieBg.setRepeatCount(LottieDrawable.INFINITE);
            }else{
                // With ValueAnimator-style counting, a repeat count of 0 plays the animation once
                // before the end callback dismisses.
                lottieBg.setRepeatCount(0);
            }

            lottieBg.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    // Only reached when the animation finishes on its own, which happens only for
                    // the single-play case.
                    dismissDialogLoss();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
        } else if(TYPE_MP4.equals(this.type)){
            iv.setVisibility(View.GONE);
            lottieBg.setVisibility(View.GONE);
            videoBg.setVisibility(View.VISIBLE);
            animVideoView = new AnimVideoView(getContext());
            // Normalises the count for the player: negative becomes -1 and 0 becomes 1; build()
            // never stores values below 1, so these branches only matter for arguments set another
            // way.
            if(loopCount < 0){
                loopCount = -1;
            }else if(loopCount == 0){
                loopCount = 1;
            }
            animVideoView.setScaleType(ScaleType.ScaleAspectFitCenter);
            // Unlike the Lottie branch, the count is passed to the player as is.
            animVideoView.setLoopCount(loopCount);
            animVideoView.setAnimPlayerListener(new AnimVideoView.AnimPlayerListener() {
                @Override
                public void onVideoStart(int i) {

                }

                @Override
                public void onVideoEnd(int i) {

                }

                @Override
                public void onComplete(Map<String, Object> map) {
                    // The fade is posted to the UI handler, and dismissal is delayed by the same
                    // 300 ms so the view fades out before the dialog closes.
                    UIHandlerUtils.postRunnable(() -> {
                        animVideoView.animate().alpha(0).setDuration(300).start();
                    });
                    UIHandlerUtils.runOnUiThreadDelayed(() -> {
                        dismissDialogLoss();
                    }, 300);
                }

                @Override
                public void onError(boolean b, Map<String, Object> map) {

                }
            });
            animVideoView.startPlay(this.resource);
            videoBg.addView(animVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }else{
            lottieBg.setVisibility(View.GONE);
            videoBg.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
            if(TYPE_PNG.equals(this.type)){
                Glide.with(getContext()).load(this.resource).into(iv);
            }else{
                // Reached for gif and for any unrecognised or null type.
                Glide.with(getContext()).load(this.resource).asGif().into(iv);
            }
        }

        // The whole root view is the tap target; taps on the close view are consumed by its own
        // listener.
        if(!TextUtils.isEmpty(this.scheme)){
            view.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.scheme));
                getActivity().startActivity(intent);
            });
        }

    }

    @Override
    public void onDestroyView() {
        // Stops and releases the video player before the view goes away; the Lottie view gets no
        // cleanup here.
        if(animVideoView != null){
            animVideoView.stop();
            animVideoView.release();
        }
        super.onDestroyView();
    }

    @Override
    public float priority() {
        // Lower than ManualDialogFragment's 9.9 and, unlike it, interruptible; interrupt() above
        // logs the priority it receives.
        return 5.0F;
    }

    @Override
    public boolean isAllowInterrupt() {
        return true;
    }


    /**
     * loopCount starts at 0 here, which build() omits, so the fragment's default of 1 applies.
     */
    public static class Builder{
        private String type;
        private String scheme;
        private int loopCount;
        private String resource;

        private Builder(){

        }

        public static Builder getInstance(){
            return new Builder();
        }

        public Builder setLoopCount(int loopCount) {
            this.loopCount = loopCount;
            return this;
        }

        public Builder setResource(String resource) {
            this.resource = resource;
            return this;
        }

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }
        
        public OperationDialogFragment build(){
            OperationDialogFragment operationDialogFragment = new OperationDialogFragment();
            Bundle bundle = new Bundle();
            if(!TextUtils.isEmpty(this.type)){
                bundle.putString(TYPE, this.type);
            }
            if(!TextUtils.isEmpty(this.scheme)){
                bundle.putString(SCHEME, this.scheme);
            }
            if(!TextUtils.isEmpty(this.resource)){
                bundle.putString(RESOURCE, this.resource);
            }
            // Only positive counts are stored: 2 is kept, while 0 or -1 is dropped and reads back
            // as 1.
            if(this.loopCount > 0){
                bundle.putInt(LOOP_COUNT, this.loopCount);
            }
            operationDialogFragment.setArguments(bundle);
            return operationDialogFragment;
        }

    }
}
