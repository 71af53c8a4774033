/*
 * A horizontal row with a numeric code field that takes the free width and a button beside it.
 * Each text change runs one watcher: it reports completeness to the login status listener, signals
 * a clear when the field is empty, and signals verify when the code is complete. Completeness
 * compares getParam, which is trimmed and optionally cut off, with length, so setLength and
 * setEnableCutOffVerifyCode both change when verify fires. The constructor sets no length filter,
 * so callers need init or setLength to cap input.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.passport.interfaces.LoginStatusListener;
import com.meituan.passport.interfaces.ParamProvider;

/**
 * 验证码输入框与"获取验证码"按钮。输入满 length 位时可登录，并回调 verifyListener。
 */
public class VerificationFrameView extends LinearLayout {

    /**
     * 验证码输入完成
     */
    public interface OnVerifyListener {
        void onVerify();
    }

    /**
     * 验证码被清空
     */
    public interface OnClearListener {
        void onClear();
    }

    private final EditText codeInput;
    private final TextView codeButton;
    /**
     * Expected number of digits, 4 until setLength changes it; both the input filter and the
     * completeness check read it.
     */
    private int length = 4;
    private boolean enableCutOff;
    private OnVerifyListener verifyListener;
    private OnClearListener clearListener;
    private LoginStatusListener loginStatusListener;

    public VerificationFrameView(Context context) {
        this(context, null);
    }

    public VerificationFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        codeInput = new EditText(context);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setSingleLine(true);
        // Width 0 with weight 1 gives the field all the width the button leaves.
        addView(codeInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        codeButton = new TextView(context);
        codeButton.setGravity(Gravity.CENTER);
        addView(codeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The order is status first, then clear, then verify. With length 4, typing the
                // fourth digit of 1234 reports true and calls onVerify; deleting the last digit
                // reports false and calls onClear. Verify fires on every change while the code
                // stays complete, not just once.
                boolean complete = isInputComplete();
                if (loginStatusListener != null) {
                    loginStatusListener.onLoginStatus(complete);
                }
                if (s.length() == 0 && clearListener != null) {
                    clearListener.onClear();
                }
                if (complete && verifyListener != null) {
                    verifyListener.onVerify();
                }
            }
        });
    }

    /**
     * 按当前位数限制输入长度
     */
    public void init() {
        // Replaces any filters set earlier with a single length filter for the current length.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setLength(int length) {
        this.length = length;
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * 超出位数的粘贴内容截断为 length 位
     */
    public void setEnableCutOffVerifyCode(boolean enable) {
        this.enableCutOff = enable;
    }

    public String getParam() {
        String code = codeInput.getText().toString().trim();
        // Cut-off only matters when the text is longer than length, for example before any filter
        // is set: with length 4, 123456 becomes 1234 and counts as complete, while without cut-off
        // it stays 123456 and never completes.
        if (enableCutOff && code.length() > length) {
            code = code.substring(0, length);
        }
        return code;
    }

    public ParamProvider<String> getParamAction() {
        // A method reference, so the provider reads the field when it is asked, not when it is
        // created.
        return this::getParam;
    }

    public boolean isInputComplete() {
        return getParam().length() == length;
    }

    public void clearCode() {
        // Setting empty text runs the watcher, so the status listener gets false and onClear
        // fires.
        codeInput.setText("");
    }

    /**
     * 读短信权限结果返回后，输入框重新获得焦点
     */
    public void onPermissionResult() {
        codeInput.requestFocus();
    }

    public void setVerifyListener(OnVerifyListener listener) {
        this.verifyListener = listener;
    }

    public void setVerificationClearListener(OnClearListener listener) {
        this.clearListener = listener;
    }

    public void setLoginStatusListener(LoginStatusListener listener) {
        this.loginStatusListener = listener;
    }

    public void setResetCountdownListener(View.OnClickListener listener) {
        codeButton.setOnClickListener(listener);
    }

    /**
     * 更新按钮文字和颜色；倒计时中按钮不可点
     */
    public void updateCodeButton(String text, int colorRes, boolean countingDown) {
        codeButton.setText(text);
        codeButton.setTextColor(getResources().getColor(colorRes));
        // A disabled button ignores taps, so the listener from setResetCountdownListener does not
        // run during a countdown.
        codeButton.setEnabled(!countingDown);
    }

    public void showButtonText(String text, int colorRes, boolean countingDown) {
        updateCodeButton(text, colorRes, countingDown);
    }
}
