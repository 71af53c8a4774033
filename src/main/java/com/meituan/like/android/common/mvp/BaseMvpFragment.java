/*
 * Fragment counterpart of the MVP base. The presenter is created in onCreate with a null intent
 * and the fragment arguments. It is attached in onViewCreated, after onCreateView has run
 * initView, and detached in onDestroyView. It is destroyed only in onDestroy, so it can outlive
 * one view and be attached again to a recreated view. Loading uses a dialog that is built lazily
 * and then reused, and closePage does nothing.
 */
package com.meituan.like.android.common.mvp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.R;
import com.sankuai.xm.imui.base.BaseFragment;

public abstract class BaseMvpFragment<V extends IMvpView, P extends IMvpPresenter<V>> extends BaseFragment implements IMvpView {

    private P presenter;
    private Dialog loadingDialog;

    /**
     * Builds a dialog that plays a GIF through Glide. The back key can cancel it, but touches
     * outside cannot.
     */
    public Dialog createLoadingDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.LoadingDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
        ImageView ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
        Glide.with(getContext())
                .load(R.drawable.loading_white)
                .asGif()
                .into(ivLoading);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // getArguments may be null when no arguments were set.
        presenter.create(null, getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachView(getMvpView());
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * Dismissing the dialog before dropping the reference stops it from outliving the fragment's
     * window.
     */
    @Override
    public void onDestroy() {
        presenter.destroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.showView();
    }

    @Override
    public void onStop() {
        // Unlike the activity base, super.onStop runs here before hideView.
        super.onStop();
        presenter.hideView();
    }

    public abstract P createPresenter();

    public abstract void initView(View root);

    public abstract int getLayoutId();

    public V getMvpView() {
        return (V) this;
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void showLoading() {
        // Skipped when the activity is missing or finishing, because showing a dialog on a
        // finishing window can fail.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = createLoadingDialog();
            }
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean isLoading() {
        // Returns false if the dialog was never built.
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void showToast(String message) {
        KLToast.showShort(getContext(), message);
    }

    @Override
    public void closePage() {
    }
}
