/*
 * Base activity that ties one presenter to the Android lifecycle. onCreate sets the layout,
 * creates the presenter, calls create with the intent and a null bundle, runs initView, and then
 * attaches the view. onStart and onStop map to showView and hideView. onDestroy detaches and
 * destroys the presenter before calling super. The view methods delegate to BaseActivity or
 * KLToast, and closePage finishes the activity.
 */
package com.meituan.like.android.common.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.common.base.BaseActivity;

public abstract class BaseMvpActivity<V extends IMvpView, P extends IMvpPresenter<V>> extends BaseActivity implements IMvpView {

    private P presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        presenter = createPresenter();
        presenter.create(getIntent(), null);
        initView();
        // The view is attached only after initView, so widgets exist once the presenter sees the
        // view. getPresenter is already usable inside initView.
        presenter.attachView(getMvpView());
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.showView();
    }

    @Override
    public void onStop() {
        presenter.hideView();
        super.onStop();
    }

    public abstract P createPresenter();

    public abstract void initView();

    public abstract int getLayoutId();

    public V getMvpView() {
        // This is an unchecked cast, so subclasses must implement V themselves.
        return (V) this;
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void showToast(String message) {
        KLToast.showShort(this, message);
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
    }

    @Override
    public boolean isLoading() {
        return super.isLoading();
    }

    @Override
    public void closePage() {
        finish();
    }
}
