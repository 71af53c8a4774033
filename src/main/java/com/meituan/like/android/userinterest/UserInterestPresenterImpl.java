/*
 * Holds the interest-page state (chosen gender, the tag list from the launching intent and the
 * selected tags) and drives the view. selectGender and toggleTag update that state and redraw
 * through the view interface, and submit sends it to BusinessApiService. attachView has to run
 * first, since it fills allTags, which loadTagsOnce shows on the first gender pick. Success and
 * failure of the submit both open HomeActivity and close the page.
 */
package com.meituan.like.android.userinterest;

import android.app.Activity;
import android.content.Context;

import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.mvp.BaseMvpPresenter;
import com.meituan.like.android.common.network.modules.userinterest.InterestListResponse;
import com.meituan.like.android.common.network.modules.userinterest.SubmitUserInterestRequest;
import com.meituan.like.android.common.network.modules.userinterest.UserGender;
import com.meituan.like.android.common.network.modules.userinterest.UserInterestTag;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.home.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 用户兴趣偏好设置页面Presenter实现类
 */

public class UserInterestPresenterImpl extends BaseMvpPresenter<UserInterestView> implements UserInterestPresenter {

    public UserGender gender = UserGender.UNSELECTED;
    /**
     * Set only once tags have actually been shown, so showTags runs at most once per presenter.
     */
    public boolean tagsLoaded = false;
    public InterestListResponse interestListResponse;
    public final List<UserInterestTag> allTags = new ArrayList<>();
    /**
     * Selected tags in the order they were picked; that order carries into the request and the
     * tracking string.
     */
    public final List<UserInterestTag> selectedTags = new ArrayList<>();
    /**
     * The in-flight submit call, cancelled on resubmit and in detachView.
     */
    public Subscription submitSubscription;

    @Override
    public void submit() {
        getView().showLoading();

        // A second tap cancels the earlier request before starting a new one, so only the latest
        // reply is handled.
        if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
            submitSubscription.unsubscribe();
            submitSubscription = null;
        }

        SubmitUserInterestRequest submitUserInterestRequest = buildSubmitRequest();

        // Tracking uses the request's own tag names, so it reports exactly what is sent.
        getView().trackSubmitClick(gender, submitUserInterestRequest.getInterests());

        submitSubscription = BusinessApiService.getInstance()
                .apis
                .submitUserInterest(submitUserInterestRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> onSubmitSuccess(submitUserInterestRequest, baseResponse), throwable -> onSubmitError(submitUserInterestRequest, throwable));
    }

    @Override
    public void onSkip() {
        UserInterestSubmitLog.logSkip();

        getView().closePage();
    }

    @Override
    public void selectGender(UserGender newGender) {
        // Picking the current gender again redraws nothing, but the tag and button steps below
        // still run.
        if (newGender != gender) {
            // 更新旧gender的UI状态
            getView().updateGenderState(gender, false);

            // 更新新gender的UI状态
            getView().updateGenderState(newGender, true);

            gender = newGender;
        }

        loadTagsOnce();
        updateSubmitButton();
    }

    @Override
    public void toggleTag(UserInterestTag tag) {
        // Membership uses List.contains, so it follows UserInterestTag.equals, and remove drops
        // the first equal entry.
        if (selectedTags.contains(tag)) {
            // 已经存在，切反选
            getView().setTagSelected(tag, false);
            selectedTags.remove(tag);
        } else {
            selectedTags.add(tag);
            getView().setTagSelected(tag, true);
        }

        updateSubmitButton();
    }


    @Override
    public void detachView() {
        if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
            submitSubscription.unsubscribe();
            submitSubscription = null;
        }

        super.detachView();
    }

    @Override
    public void attachView(UserInterestView mvpView) {
        super.attachView(mvpView);

        try {
            // A wrong type throws ClassCastException here, which is logged and leaves
            // interestListResponse null.
            interestListResponse = (InterestListResponse) activityIntent.getSerializableExtra("user_interest_tag_list");
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("UserInterestPresenter", "获取用户标签列表失败, error = " + e);
        }

        // With no tags the method returns leaving allTags empty, so loadTagsOnce never shows the
        // tag area.
        if (interestListResponse == null || interestListResponse.getList() == null || interestListResponse.getList().isEmpty()) {
            LogUtil.reportLoganWithTag("UserInterestPresenter", "获取用户标签列表为空, 关闭页面");
            return;
        }

        allTags.clear();
        allTags.addAll(interestListResponse.getList());
    }

    private void onSubmitSuccess(SubmitUserInterestRequest submitUserInterestRequest, BaseResponse baseResponse) {
        UserInterestSubmitLog.logSubmit(submitUserInterestRequest, false);

        // Navigation needs a Context, so it only happens when the view is an Activity.
        if (getView() instanceof Activity) {
            HomeActivity.start((Context) getView());
        }

        getView().dismissLoading();

        getView().closePage();
    }

    private void onSubmitError(SubmitUserInterestRequest submitUserInterestRequest, Throwable throwable) {
        // Errors are logged and flagged as failed, then handled like success: the user still goes
        // home and the page closes.
        LogUtil.reportLoganWithTag("UserInterestPresenter", "submitUserInterest error = " + throwable);

        UserInterestSubmitLog.logSubmit(submitUserInterestRequest, true);

        if (getView() instanceof Activity) {
            HomeActivity.start((Context) getView());
        }

        getView().dismissLoading();

        getView().closePage();
    }

    public final void updateSubmitButton() {
        // Only the gender decides; tags are optional, so zero selected tags still allow submit.
        boolean hasGender = (gender != UserGender.UNSELECTED);
        getView().setSubmitEnabled(hasGender);
    }

    public final void loadTagsOnce() {
        // An empty list leaves tagsLoaded false, so later calls check again and still show
        // nothing.
        if (tagsLoaded || allTags.isEmpty()) {
            return;
        }

        tagsLoaded = true;
        getView().showTags(allTags);
    }

    public final SubmitUserInterestRequest buildSubmitRequest() {
        SubmitUserInterestRequest request = new SubmitUserInterestRequest();

        request.setPreferenceEditSource(1);

        request.setGender(gender.getValue());

        List<String> tagNames = new ArrayList<>();
        // Names are copied in selection order; with none selected the request gets an empty list,
        // not null.
        if (!selectedTags.isEmpty()) {
            for (UserInterestTag userInterestTag : selectedTags) {
                tagNames.add(userInterestTag.getName());
            }
        }
        request.setInterests(tagNames);

        return request;
    }
}
