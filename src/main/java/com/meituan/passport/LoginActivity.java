/*
 * Hosts the passport login pages in a single FrameLayout built in code and swaps pages by tag. On
 * first creation the page comes from the intent: an explicit page extra wins, otherwise a known
 * phone number leads to DynamicAccount and its absence to VerifyCode. Page fragments are created
 * from their class names through the fragment factory. The intent's extras become the first page's
 * arguments. The half-screen flag is kept only as state that callers set and read.
 */
package com.meituan.passport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.passport.common.argument.ArgumentReader;

/**
 * 全屏登录页：承载输入手机号的验证码登录页（VerifyCode）、已知手机号的验证码页（DynamicAccount）
 * 和运营商一键登录页（OperatorLogin），
 * 由 switchFragment 切换。未登录就关闭时发出 cancel 事件。
 */
public class LoginActivity extends AppCompatActivity {

    public static final String PAGE_DYNAMIC = "DynamicAccount";
    public static final String PAGE_OPERATOR = "OperatorLogin";
    public static final String PAGE_VERIFY_CODE = "VerifyCode";
    public static final String EXTRA_PAGE = "passport_login_page";

    private static final String DYNAMIC_FRAGMENT = "com.meituan.passport.login.fragment.DynamicLoginFragment";
    private static final String OPERATOR_FRAGMENT = "com.meituan.passport.onekeylogin.MobileOperatorFragment";
    private static final String VERIFY_CODE_FRAGMENT = "com.meituan.passport.halfscreenlogin.VerifyCodeLoginFragment";

    private FrameLayout container;
    private boolean halfScreenMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // A generated id is needed because fragment transactions and state restoration find the
        // container by its view id.
        container.setId(View.generateViewId());
        setContentView(container);
        // On recreation the fragment manager restores the previous page on its own; replacing it
        // again here would discard the restored page and its state.
        if (savedInstanceState == null) {
            String page = getIntent().getStringExtra(EXTRA_PAGE);
            if (TextUtils.isEmpty(page)) {
                // 已知手机号时直接进入验证码页，否则先输入手机号
                boolean hasNumber = getIntent().getExtras() != null
                        && !TextUtils.isEmpty(new ArgumentReader(getIntent().getExtras()).getNumber());
                page = hasNumber ? PAGE_DYNAMIC : PAGE_VERIFY_CODE;
            }
            switchFragment(page, getIntent().getExtras(), false);
        }
    }

    /**
     * 切换到 tag 对应的页面，args 作为页面参数
     */
    public void switchFragment(String tag, Bundle args, boolean addToBackStack) {
        // Any tag other than OperatorLogin or VerifyCode, including null or an unknown string,
        // falls through to the DynamicAccount page.
        String className = PAGE_OPERATOR.equals(tag) ? OPERATOR_FRAGMENT
                : PAGE_VERIFY_CODE.equals(tag) ? VERIFY_CODE_FRAGMENT : DYNAMIC_FRAGMENT;
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        // Each page gets its own copy of the arguments, so later changes to args do not reach it;
        // null becomes an empty Bundle.
        fragment.setArguments(args == null ? new Bundle() : new Bundle(args));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss lets a switch run after onSaveInstanceState without throwing;
        // the transaction may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 页面以 like 样式（半屏卡片）展示
     */
    public void setLikeLoginStyle(boolean likeStyle) {
        halfScreenMode = likeStyle;
    }

    /**
     * Both setters write the same flag, which isHalfScreenMode returns.
     */
    public void setHalfScreenMode(boolean halfScreen) {
        setLikeLoginStyle(halfScreen);
    }

    public boolean isHalfScreenMode() {
        return halfScreenMode;
    }

    /**
     * 半屏弹窗盖在登录页上时隐藏页面内容
     */
    public void setLoginContentVisible(boolean visible) {
        // INVISIBLE keeps the container's layout space, unlike GONE, so the page does not reflow
        // when shown again.
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for a configuration change, so
        // rotating the screen does not send a cancel event.
        if (isFinishing() && !UserCenter.getInstance(this).isLogin()) {
            UserCenter.getInstance(this).eventPublishSubject.onNext(
                    new UserCenter.LoginEvent(UserCenter.LoginEventType.cancel, null));
        }
    }
}
