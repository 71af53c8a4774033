/*
 * Rich-text EditText base that sends paste through a privacy clipboard manager and gives
 * DeltaEditor hooks to call while it renders. Paste and paste-as-plain-text read the first clip
 * item as text and splice it over the selection, and other menu actions go to the platform. The
 * insert, format and render-finished hooks do nothing here, so text or formatting appears only
 * through a subclass that overrides them.
 */
package com.meituan.msc.mmpviews.editor.edit;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.interfaces.PrivacyClipboardManager;

import java.util.Map;

public abstract class BaseEditor extends AppCompatEditText {

    /**
     * Handed to Privacy.createClipboardManager on each paste; it holds the empty initial value
     * until setSceneToken changes it.
     */
    public String sceneToken = "";

    /**
     * Image-load callbacks. EditorTextWatcher implements them: it sends an event for each outcome
     * and runs queued work once no image is still loading.
     */
    public interface ImageLoadListener {
        void success();

        void fail();
    }

    public BaseEditor(Context context) {
        super(context);
    }

    public BaseEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            // A new manager is created for each paste with the current sceneToken. If none is
            // returned, the platform's own paste runs instead.
            PrivacyClipboardManager clipboardManager = Privacy.createClipboardManager(this.getContext(), sceneToken);
            if (clipboardManager == null) {
                return super.onTextContextMenuItem(id);
            }
            if (clipboardManager.hasPrimaryClip()) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    CharSequence charSequence = clipData.getItemAt(0).coerceToText(this.getContext());
                    if (charSequence != null) {
                        // Only the first clip item is used; it replaces the current selection.
                        int start = Math.min(this.getSelectionStart(), this.getSelectionEnd());
                        int end = Math.max(this.getSelectionStart(), this.getSelectionEnd());
                        this.getText().replace(start, end, charSequence);
                    }
                }
            }
            // Paste counts as handled even when the clipboard was empty or held no text, so the
            // platform paste never runs after this branch.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * No-op here. DeltaEditor.render calls it for every text run and for every block's newline.
     */
    public void insertTextAt(int index, String text) {
    }

    /**
     * No-op here; index and length are character positions in the editor text.
     */
    public void applyFormat(int index, int length, String key, Object value) {
    }

    /**
     * Returning null tells DeltaEditor.renderOps to apply the op's formats itself.
     */
    public IBlockEmbed insertEmbed(int index, String type, Object value, Map<String, Object> attributes) {
        return null;
    }

    /**
     * DeltaEditor.render calls this itself only when the split found no inline image.
     */
    public void onRenderFinished() {
    }

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

}
