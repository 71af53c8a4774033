/*
 * Connects user typing to the DeltaEditor model of an EditorView. beforeTextChanged saves a copy
 * of the text, onTextChanged records what was inserted or removed, and afterTextChanged replays
 * that change into the delta, which rebuilds the view. Each change made from code first detaches
 * this watcher, so the rebuild is not seen as typing, and queues a task that restores the cursor.
 * runNextTask posts the next queued task, then scrolls to the cursor and reattaches the watcher.
 * The image-load callbacks send events and call runNextTask once no image is still loading.
 */
package com.meituan.msc.mmpviews.editor.edit;

import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.mmpviews.editor.EditorEventHelper;
import com.meituan.msc.mmpviews.editor.EditorView;
import com.meituan.msi.api.component.input.KeyboardUtils;
import com.meituan.msi.page.IKeyBoardHeightChangeObserver;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Watches the input of the editor, reports editor events and
 * applies text operations to the delta model.
 */
public class EditorTextWatcher implements TextWatcher, BaseEditor.ImageLoadListener, IKeyBoardHeightChangeObserver {

    /**
     * The last change: start and text, with replacing true for an insertion over the range
     * start..end, or false for a deletion of length characters at start.
     */
    public static class TextChangeState {
        public boolean replacing;
        public String text;
        public int start = -1;
        public int end = -1;
        public int length = -1;

        /**
         * length keeps its previous value; only the other fields are cleared.
         */
        public void reset() {
            replacing = false;
            text = null;
            start = -1;
            end = -1;
        }

        public void recordDeletion(int start, String text, int length) {
            this.start = start;
            this.text = text;
            this.length = length;
            this.end = start;
            replacing = false;
        }

        public void recordInsertion(int start, String text, int length) {
            this.start = start;
            this.text = text;
            this.length = length;
            this.end = start + length;
            replacing = true;
        }
    }

    public interface PendingTask extends Runnable {
    }

    public final EditorView editorView;
    public final DeltaEditor deltaEditor;
    /**
     * FIFO queue of cursor-restoring tasks. Each change made from code adds one, and runNextTask
     * takes one per call.
     */
    public final Queue<PendingTask> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * Text before the current change; onTextChanged needs it because it only sees the text after
     * the change.
     */
    public String previousText = "";
    /**
     * Set in onTextChanged and cleared in afterTextChanged, so only a recorded change is replayed.
     */
    public boolean textChangePending = false;
    public final TextChangeState changeState = new TextChangeState();

    public EditorTextWatcher(EditorView editorView) {
        this.editorView = editorView;
        // The view is both the widget this watcher observes and the BaseEditor the model renders
        // into.
        this.deltaEditor = new DeltaEditor(editorView);
        attachWatcher();
    }

    public JSONObject getContents() {
        return deltaEditor.getContents();
    }

    /**
     * After the new contents render, the queued task puts the cursor at the start.
     */
    public void setContents(String contentString) {
        detachWatcher();
        pendingTasks.add(new PendingTask() {
            @Override
            public void run() {
                editorView.setSelection(0);
            }
        });
        deltaEditor.setContents(contentString);
    }

    public void insertImage(JSONObject imgString) {
        // Images without a src key are ignored.
        if (null == imgString || !imgString.has("src")) {
            return;
        }

        detachWatcher();
        final int start = editorView.getSelectionStart();
        final int end = editorView.getSelectionEnd();
        pendingTasks.add(new PendingTask() {
            @Override
            public void run() {
                // The image takes one position, so the cursor goes right after it.
                editorView.setSelection(start + 1);
                editorView.requestFocus();
                KeyboardUtils.showKeyboard(editorView, editorView.getContext());
            }
        });
        // A collapsed selection inserts the image; otherwise the selected range is replaced by it.
        if (start == end) {
            deltaEditor.insertImageAt(start, imgString);
        } else {
            deltaEditor.replaceWithImage(start, end - start, imgString);
        }
    }

    public void insertTextAtCursor(String text) {
        replaceTextRange(editorView.getSelectionStart(), editorView.getSelectionEnd(), text);
    }

    public void deleteAndRestoreSelection(int startIndex, int length) {
        final int start = startIndex;
        detachWatcher();
        pendingTasks.add(new PendingTask() {
            @Override
            public void run() {
                editorView.setSelection(start);
                editorView.requestFocus();
                KeyboardUtils.showKeyboard(editorView, editorView.getContext());
            }
        });
        deltaEditor.deleteText(startIndex, length);
    }

    /**
     * With count > 0 this records an insertion over the replaced range; otherwise it takes the
     * removed text from previousText. Example: typing "x" over a selected "ab" at 3 gives start 3,
     * before 2, count 1, so text "x" and end 5. Backspace at 5 gives start 4, before 1, count 0,
     * so the removed character is previousText.substring(4, 5).
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String currentText = s != null ? s.toString() : "";
        changeState.reset();
        textChangePending = true;
        if (count > 0) {
            // A change with count > 0 records the new characters and the range they replace.
            String inserted = currentText.substring(start, start + count);
            changeState.recordInsertion(start, inserted, count);
            changeState.end = start + before;
        } else {
            String removed = previousText.substring(start, start + before);
            changeState.recordDeletion(start, removed, before);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s != null ? s.toString() : "";
    }

    /**
     * The view's context is cast straight to ReactContext. Contents are gathered only for event
     * codes that EditorEventHelper says need them, and the event goes to the UI event dispatcher
     * with the view id.
     */
    public void sendEditorEvent(int event) {
        ReactContext reactContext = (ReactContext) editorView.getContext();
        String html = null;
        JSONObject delta = null;
        String text = null;
        if (EditorEventHelper.needsContents(event)) {
            JSONObject contents = deltaEditor.getContents();
            html = contents.optString("html");
            delta = contents.optJSONObject("delta");
            text = contents.optString("text");
        }
        reactContext.getUIImplementation().getEventDispatcher().dispatchEvent(
                EditorEventHelper.createEvent(
                        editorView.getId(),
                        event,
                        html,
                        delta,
                        text,
                        editorView));
    }

    /**
     * Applies an inserted string to the model and queues a task that puts the cursor after it.
     * Replacing 3..5 with "x" queues cursor 4.
     */
    public void replaceTextRange(int startIndex, int endIndex, String text) {
        detachWatcher();
        final int cursor = startIndex + text.length();
        pendingTasks.add(new PendingTask() {
            @Override
            public void run() {
                editorView.setSelection(cursor);
                editorView.requestFocus();
                KeyboardUtils.showKeyboard(editorView, editorView.getContext());
            }
        });
        if (startIndex == endIndex) {
            deltaEditor.insertTextAt(startIndex, text, null);
        } else {
            deltaEditor.replaceText(startIndex, endIndex - startIndex, text, null);
        }

    }

    /**
     * @param afterEditable Text in the editor after applying the modification
     */
    @Override
    public void afterTextChanged(Editable afterEditable) {
        // Returns unless onTextChanged recorded a change since the last call.
        if (!textChangePending) {
            return;
        }
        textChangePending = false;
        // With no recorded text, event code 4 is sent and the model is left unchanged.
        if (TextUtils.isEmpty(changeState.text)) {
            sendEditorEvent(4);
            changeState.reset();
            return;
        }
        // The model is rebuilt from the delta, so the edit in the view is replaced by the rendered
        // result of the same edit.
        if (changeState.replacing) {
            replaceTextRange(changeState.start, changeState.end, changeState.text);
        } else {
            deleteAndRestoreSelection(changeState.start, changeState.length);
        }
        changeState.reset();
        sendEditorEvent(4);
    }

    @Override
    public void success() {
        sendEditorEvent(6);
        // Queued work waits until the last loading image reports, whether it loaded or failed.
        if (deltaEditor.decrementLoadingCount() == 0) {
            runNextTask();
        }
    }

    public void runNextTask() {
        final PendingTask task = pendingTasks.poll();
        if (null == task) {
            return;
        }
        // Posted to the view, so the task runs later on the view's thread instead of inside this
        // callback; the watcher is reattached only after the task and the scroll.
        editorView.post(new PendingTask() {
            @Override
            public void run() {
                task.run();
                scrollToCursor();
                attachWatcher();
            }
        });
    }

    @Override
    public void fail() {
        sendEditorEvent(7);
        if (deltaEditor.decrementLoadingCount() == 0) {
            runNextTask();
        }
    }

    @Override
    public void onKeyBoardHeightChange(int height) {
        // A keyboard height of zero or less while the editor has focus drops the focus.
        if (height <= 0 && editorView.hasFocus()) {
            clearEditorFocus();
        }
    }

    public final void attachWatcher() {
        editorView.addTextChangedListener(this);
    }

    public final void detachWatcher() {
        editorView.removeTextChangedListener(this);
    }

    // Remove focus from the editor.
    public final void clearEditorFocus() {
        editorView.clearFocus();
    }

    /**
     * Scrolls down just far enough to put the bottom of the cursor's line at the view's bottom
     * edge, and never scrolls up. Example: line bottom 900, height 600 and scrollY 200 give diff
     * 700, so scrollY becomes 300.
     */
    public final void scrollToCursor() {
        int cursorPos = editorView.getSelectionStart();
        Layout layout = editorView.getLayout();
        if (layout != null) {
            int lineTop = layout.getLineBottom(layout.getLineForOffset(cursorPos));
            int height = editorView.getHeight();
            int scrollY = editorView.getScrollY();
            int diff = lineTop - scrollY;
            if (diff > height) {
                editorView.scrollTo(/* x= */0, lineTop - height);
            }
        }
    }
}
