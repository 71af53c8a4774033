package com.meituan.msc.mmpviews.editor;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.mmpviews.editor.edit.BaseEditor;
import com.meituan.msc.mmpviews.editor.edit.EditorTextWatcher;

/**
 * The native rich-text editor view: DeltaEditor renders the document into it through
 * insertTextAt and applyFormat, and its EditorTextWatcher turns the user's typing into Delta edits.
 */
public class EditorView extends BaseEditor {
    public final EditorTextWatcher textWatcher;

    public EditorView(ReactContext context) {
        super(context);
        textWatcher = new EditorTextWatcher(this);
    }

    @Override
    public void insertTextAt(int index, String text) {
        Editable editable = getText();
        if (editable != null) {
            editable.insert(Math.min(Math.max(index, 0), editable.length()), text);
        }
    }

    @Override
    public void applyFormat(int index, int length, String key, Object value) {
        Editable editable = getText();
        if (editable == null || !Boolean.TRUE.equals(value) || index < 0 || index + length > editable.length()) {
            return;
        }
        Object span;
        if ("bold".equals(key)) {
            span = new StyleSpan(Typeface.BOLD);
        } else if ("italic".equals(key)) {
            span = new StyleSpan(Typeface.ITALIC);
        } else if ("underline".equals(key)) {
            span = new UnderlineSpan();
        } else if ("strike".equals(key)) {
            span = new StrikethroughSpan();
        } else {
            return;
        }
        editable.setSpan(span, index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onRenderFinished() {
        // The first render runs inside the watcher's constructor, before the field is set.
        if (textWatcher != null) {
            textWatcher.runNextTask();
        }
    }
}
