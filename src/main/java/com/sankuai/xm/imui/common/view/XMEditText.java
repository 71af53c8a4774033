/*
 * Intercepts paste from the context menu when a paste listener is set. It reads the first
 * clipboard item as text, lets the listener transform it, and writes the result over the current
 * selection itself. Without a listener, or when the clipboard has nothing to read, the platform
 * paste runs as usual.
 */
package com.sankuai.xm.imui.common.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * 消息输入框: 粘贴的内容先交给 EditTextOnPasteListener 处理 (例如把表情名转成表情) 再插入
 */
public class XMEditText extends AppCompatEditText {

    public interface EditTextOnPasteListener {
        CharSequence onPaste(@NonNull CharSequence src);
    }

    private EditTextOnPasteListener onPasteListener;

    public XMEditText(Context context) {
        this(context, null);
    }

    public XMEditText(Context context, AttributeSet attrs) {
        // The editTextStyle default attribute keeps the standard EditText appearance, as the
        // platform's two-argument constructor does.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public XMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPasteListener(EditTextOnPasteListener listener) {
        this.onPasteListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Both normal paste and paste-as-plain-text take this path, so both insert the listener's
        // result.
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && onPasteListener != null) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // Only the first clip item is used; coerceToText also turns URI and intent items
                // into text.
                CharSequence src = clip.getItemAt(0).coerceToText(getContext());
                if (src != null) {
                    CharSequence pasted = onPasteListener.onPaste(src);
                    Editable text = getText();
                    if (text != null) {
                        // Min and max order a backwards selection, and max with 0 covers the -1
                        // given when there is no selection: start -1 and end -1 become 0 and 0,
                        // inserting at the beginning.
                        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
                        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
                        // The listener's result is inserted as-is, with any spans it carries.
                        text.replace(start, end, pasted);
                    }
                    // True is returned even when getText() is null, so the platform paste does not
                    // run in that case either.
                    return true;
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
