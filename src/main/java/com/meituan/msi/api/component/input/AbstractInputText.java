/*
 * Abstract text-input widget that turns native editing into dispatcher events. Text edits pass
 * through afterTextChanged to notifyInput, which sends "onInput" with the value, cursor, last
 * typed character and viewId. Editor actions pass through handleEditorAction to confirm, which
 * sends "onConfirm" and may hide the keyboard. The wrapped InputConnection and onKeyDown keep
 * lastKeyCode current for those events. init must run first so pageId, dispatcher and page lookup
 * are set; the keyboard provider observer is then registered by attachPage or on attach. Requested
 * cursor and selection values wait in nullable fields until applied once against the current text
 * length.
 */
package com.meituan.msi.api.component.input;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.msi.MSIAppContext;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.context.ApiContext;
import com.meituan.msi.context.PageManager;
import com.meituan.msi.dispather.EventDispatcher;
import com.meituan.msi.log.MsiLog;
import com.meituan.msi.page.IKeyBoardHeightChangeObserver;
import com.meituan.msi.page.IPage;
import com.meituan.msi.page.KeyBoardProvider;
import com.meituan.msi.util.ConfigUtils;
import com.meituan.msi.util.MSIConfigHolder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractInputText extends MSIEdiText
        implements InputComponent, View.OnFocusChangeListener, TextWatcher, IKeyBoardHeightChangeObserver {

    /**
     * Shared by every instance, since it is static; it posts work to the main thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public EventDispatcher eventDispatcher;
    public InputFocusListener focusListener;
    public ApiContext msiContext;
    public boolean confirmed = false;
    public int inputLength = 0;
    public boolean keyboardShown;
    public float touchX = 0;
    public float touchY = 0;
    public boolean valueChanged;
    public String lastValue;
    /**
     * Holds the last character committed or composed by the IME, '\b' after a delete, '\n' after a
     * handled enter, or NULL_CHAR before any input; notifyInput reports it as keyCode.
     */
    public char lastKeyCode = NULL_CHAR;
    /**
     * Gates input notifications sent from afterTextChanged.
     */
    public boolean textWatcherEnabled = false;
    /**
     * Gates notifyInput itself, so afterTextChanged emits "onInput" only when both this flag and
     * textWatcherEnabled are true.
     */
    public boolean inputReportEnabled = false;
    public int lastInputType = -1;
    public String viewId = "";
    public String type;
    public String pageId;
    public PageManager pageManager;
    public KeyBoardProvider keyboardProvider;

    private static final char NULL_CHAR = (char) 0;
    /**
     * Cursor waiting to be applied: null means none is pending, -1 means applyCursor skips it, and
     * applyCursor clears it after a non-empty apply.
     */
    public Integer cursorPosition;
    /**
     * The selectionStart and selectionEnd pair waits like cursorPosition; both must be non-null,
     * and -1/-1 means nothing to apply.
     */
    public Integer selectionStart;
    public Integer selectionEnd;
    public int pendingCursor = -1;
    public int pendingSelectionStart = -1;
    public int pendingSelectionEnd = -1;
    public boolean composing = false;
    public String referrer;
    public boolean pageReady;
    public TextView.OnEditorActionListener editorActionListener;
    public InputConnectionWrapper connectionWrapper;

    public AbstractInputText(Context context) {
        super(context);

    }

    /**
     * Unlike init, this also registers the view as a keyboard-height observer once a page is
     * found. pageId must parse as a decimal integer, or Integer.valueOf throws.
     */
    public void attachPage() {
        IPage iPage = pageManager == null ? null : pageManager.getPage(Integer.valueOf(pageId));
        if (iPage != null) {
            this.keyboardProvider = iPage.getKeyBoardProvider();
            registerKeyboardProvider();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!textWatcherEnabled) {
            return;
        }
        notifyInput();
    }

    /**
     * Limits a requested height to the space between the editor's bottom and the page content's
     * bottom. For example, page top 100 and editor top 400 in the window, with measured height 50,
     * give editorBottom 350; content height 800 leaves 450, so a request of 600 returns 450.
     * Negative requests return 0. keyboardProvider must be set before this is called.
     */
    public final int clampToVisibleHeight(int height) {
        if (height < 0) {
            return 0;
        }
        int[] pageLoc = new int[2];
        int[] location = new int[2];
        keyboardProvider.getPageLocation(pageLoc);
        getLocationInWindow(location);

        int pageContentH = keyboardProvider.getContentHeight();
        int editorBottom = location[1] - pageLoc[1] + getMeasuredHeight();
        int bottomInset = pageContentH - editorBottom;
        int availableSpace = bottomInset;

        return Math.min(availableSpace, height);
    }

    /**
     * Falls back to the application context when there is no API context or it has no activity.
     */
    public Context getActivityOrApplication() {
        if (msiContext == null || msiContext.getActivity() == null) {
            return MSIAppContext.getContext();
        } else {
            return msiContext.getActivity();
        }
    }

    @Override
    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @NonNull
    public abstract String getLogTag();

    public int getCurTextLength() {
        Editable text = getText();
        return text == null ? 0 : text.length();
    }

    /**
     * Only GO, SEARCH, SEND, NEXT and DONE reach confirm; any other action returns false so the
     * caller can handle it. The return value is the confirmed flag, not whether an event was sent.
     */
    public boolean handleEditorAction(int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_SEARCH
                && actionId != EditorInfo.IME_ACTION_SEND && actionId != EditorInfo.IME_ACTION_NEXT
                && actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        // On API 34+, an enter key event not coming from a keyboard source does not confirm
        if (Build.VERSION.SDK_INT >= 34 && MSIConfigHolder.getInstance().enableEnterKeyFilter && event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !event.isFromSource(InputDevice.SOURCE_KEYBOARD)) {
            return confirmed;
        }
        confirm();
        return confirmed;
    }

    public void init(String viewId, String pageId, EventDispatcher eventDispatcher, PageManager pageManager,
            ApiContext msiContext) {
        this.viewId = viewId;
        this.pageId = pageId;
        this.eventDispatcher = eventDispatcher;
        this.pageManager = pageManager;
        this.msiContext = msiContext;
        // Looks up the page only to cache its keyboard provider; registration happens later, in
        // attachPage or onAttachedToWindow.
        IPage iPage = pageManager == null ? null : pageManager.getPage(Integer.valueOf(pageId));
        if (iPage != null) {
            this.keyboardProvider = iPage.getKeyBoardProvider();
        }
        setOnFocusChangeListener(this);
        refreshTextWatcher();
    }

    /**
     * Moves an out-of-range cursor to the end of the text. With length 4, both 10 and -3 become 4.
     */
    public void clampCursor(int curTextLength) {
        if (cursorPosition == null) {
            return;
        }
        if (cursorPosition < 0 || cursorPosition > curTextLength) {
            cursorPosition = curTextLength;
        }
    }

    /**
     * Repairs an invalid range against the text length. With length 5: (3,9) becomes (3,5); (4,-2)
     * becomes (4,5); (7,9) becomes (5,5); a start of -1 gives (0,0).
     */
    public void clampSelection(int curTextLength) {
        if (selectionStart == null || selectionEnd == null) {
            return;
        }
        if (selectionStart < 0 || selectionStart > selectionEnd || selectionEnd > curTextLength) {
            if (selectionStart == -1) {
                selectionStart = 0;
                selectionEnd = 0;
                return;
            }

            if (selectionEnd < 0) {
                selectionEnd = curTextLength;
            } else {
                selectionEnd = Math.min(selectionEnd, curTextLength);
            }

            if (selectionStart < 0 || selectionStart > selectionEnd) {
                selectionStart = selectionEnd;
            }
        }
    }

    /**
     * Accepts only 0 <= start <= end <= length. With length 5, (2,5) is valid, while (3,2) and
     * (0,6) are not.
     */
    public boolean isValidRange(int selectionStart, int selectionEnd) {
        if (selectionEnd < selectionStart) {
            return false;
        }

        int textLength = length();
        return selectionStart <= textLength && selectionEnd <= textLength && selectionStart >= 0 && selectionEnd >= 0;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the listeners that onDetachedFromWindow removed, so a reattached view emits
        // events again.
        setOnEditorActionListener(editorActionListener);
        refreshTextWatcher();
        if (Input.isRegisterOnAttachEnabled()) {
            registerKeyboardProvider();
        }
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // A null connection means the view is not editable, so nothing is wrapped.
        InputConnection inputConnection = super.onCreateInputConnection(editorInfo);
        if (inputConnection == null) {
            return null;
        }
        // The wrapper records the last character from each commit or composing update, so
        // composing "abc" sets 'c', and records '\b' for surrounding-text deletes, before passing
        // the call through.
        connectionWrapper = new InputConnectionWrapper(inputConnection, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                if (!TextUtils.isEmpty(text)) {
                    lastKeyCode = text.charAt(text.length() - 1);
                }
                return super.commitText(text, newCursorPosition);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                lastKeyCode = '\b';
                return super.deleteSurroundingText(beforeLength, afterLength);
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition) {
                if (!TextUtils.isEmpty(text)) {
                    lastKeyCode = text.charAt(text.length() - 1);
                }
                return super.setComposingText(text, newCursorPosition);
            }
        };
        editorInfo.imeOptions |= 0x10000000;
        return connectionWrapper;
    }

    @Override
    public void onDetachedFromWindow() {
        // focusListener is cleared here and is not restored on attach.
        focusListener = null;
        setOnEditorActionListener(null);
        removeTextChangedListener(this);
        if (Input.isRegisterOnAttachEnabled()) {
            unregisterKeyboardProvider();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Set before super because the delete may fire afterTextChanged right away, and
        // notifyInput must already see '\b'.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            lastKeyCode = '\b';
        }
        boolean superValue = super.onKeyDown(keyCode, event);
        // Enter is recorded only if super handled the key, and only after any text change super
        // made.
        if (superValue && keyCode == KeyEvent.KEYCODE_ENTER) {
            lastKeyCode = '\n';
        }
        return superValue;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    public void applyCursor() {
        if (!isSetCursorEnabled() || cursorPosition == null || cursorPosition == -1) {
            return;
        }
        int curTextLength = getCurTextLength();
        // Returning here keeps the pending cursor, so a later call can still apply it once text
        // exists.
        if (curTextLength == 0) { // no applying for empty text
            return;
        }
        clampCursor(curTextLength);
        try {
            setSelection(cursorPosition);
        } catch (Exception e) {
            MsiLog.info("TextArea setCursor error " + e.getMessage());
        }
        // Cleared even when setSelection threw, so a failing position is not retried.
        cursorPosition = null;
    }

    public void applySelection() {
        if (!isSetSelectionEnabled() || selectionStart == null || selectionEnd == null) {
            return;
        }
        // -1/-1 means no selection was requested. The pending pair, like the cursor, survives
        // empty text and is cleared after any attempt.
        if (selectionStart == -1 && selectionEnd == -1) {
            return;
        }
        int curTextLength = getCurTextLength();
        if (curTextLength == 0) { // no applying for empty text
            return;
        }
        clampSelection(curTextLength);
        try {
            setSelection(selectionStart, selectionEnd);
        } catch (Exception e) {
            MsiLog.info("TextArea setSelection error " + e.getMessage());
        }
        selectionStart = null;
        selectionEnd = null;
    }

    public void confirm() {
        String value = getValue();
        int cursor = getCursor();
        JSONObject json = new JSONObject();
        try {
            json.put("value", value);
            json.put("cursor", cursor);
            json.put("viewId", viewId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent("onConfirm", json);
        }
        // The keyboard is hidden only while confirmed is false; msiContext must be set here.
        if (!confirmed) {
            KeyboardUtils.hideSoftKeyboard(this, msiContext.getActivity());
        }
    }

    public void notifyInput() {
        if (!inputReportEnabled) {
            return;
        }
        // Skips the event when valueChanged is set and the text equals lastValue. For example,
        // with lastValue "ab" and text "ab", no "onInput" is sent.
        if (TextUtils.equals(getValue(), lastValue) && valueChanged) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("value", getValue());
            json.put("cursor", getCursor());
            json.put("keyCode", getLastKeyCode());
            json.put("viewId", viewId);
            if (eventDispatcher != null) {
                eventDispatcher.dispatchEvent("onInput", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing first keeps this watcher registered once, since adding it twice would run each
     * callback twice.
     */
    public final void refreshTextWatcher() {
        removeTextChangedListener(this);
        addTextChangedListener(this);
    }

    public void registerKeyboardProvider() {
        if (this.keyboardProvider != null) {
            MsiLog.info(getLogTag() + ": success to register KeyBoardProvider");
            this.keyboardProvider.addObserver(this);
        } else {
            MsiLog.info(getLogTag() + ": failed to register KeyBoardProvider");
        }
    }

    public void unregisterKeyboardProvider() {
        if (this.keyboardProvider != null) {
            this.keyboardProvider.removeObserver(this);
        }
    }

    /**
     * referrer keeps its old value when the bean has no request; bean must be non-null.
     */
    public void captureReferrer(ApiBean bean) {
        ApiRequest request = bean.request;
        if (request != null) {
            referrer = request.getReferrer();
        }
    }

    /**
     * Static check of a config switch for the given component type.
     */
    public static boolean isFixedKeyboardHeightEnabled(String type) {
        return ConfigUtils.isEnabledFor("1222200_85010869_enableMscFixedKeyboardHeight", type);
    }

    public boolean isSetCursorEnabled() {
        return ConfigUtils.isEnabled("1222200_84943753_enableSetCursor");
    }

    public boolean isSetSelectionEnabled() {
        return ConfigUtils.isEnabled("1222200_84943753_enableSetSelection");
    }

    @Override
    public boolean hasFocus() {
        return super.hasFocus();
    }

    public String getValue() {
        return getText().toString();
    }

    public void setValue(String value) {
        setText(value);
    }

    /**
     * Delegates with an end of 0, so subclasses decide how that pair is treated.
     */
    public void setSelectionRange(int selectionStart) {
        setSelectionRange(selectionStart, 0);
    }

    public abstract void setSelectionRange(int selectionStart, int selectionEnd);

    public boolean getConfirm() {
        return false;
    }

    public abstract int getInputHeight();

    public boolean isNewAdjustPositionEnabled() {
        return ConfigUtils.isEnabled("1221400_84538339_switchToNewAdjustPosition");
    }

    public String getType() {
        return type;
    }

    /**
     * Reports the selection start, so with (2,5) selected the cursor is 2.
     */
    public int getCursor() {
        return getSelectionStart();
    }

    public char getLastKeyCode() {
        return lastKeyCode;
    }

    /**
     * Maps a confirm type to an IME action. For example, "send" gives IME_ACTION_SEND, while
     * "done" and any unknown name give IME_ACTION_DONE.
     */
    public int getImeActionCode(String confirmType) {
        int action = EditorInfo.IME_ACTION_DONE;
        switch (confirmType) {
            case "search":
                action = EditorInfo.IME_ACTION_SEARCH;
                break;
            case "send":
                action = EditorInfo.IME_ACTION_SEND;
                break;
            case "next":
                action = EditorInfo.IME_ACTION_NEXT;
                break;
            case "go":
                action = EditorInfo.IME_ACTION_GO;
                break;
            case "done":
            default:
                break;
        }
        return action;
    }
}
