/*
 * Keeps a Delta document model, rebuilds the editor text from it after each change, and turns it
 * into JSON, HTML and plain text. Each edit (insert, replace, delete, set) clears the editor,
 * changes the delta, then calls render from offset 0. render splits the delta into RenderBlock
 * lines at newlines and block embeds, writes each block's ops through the BaseEditor hooks, then
 * applies block formats over the block and its newline. renderBlocks keeps the last split, and
 * buildHtml reads it, so the HTML reflects the last render. The number of inline images counted
 * during the split decides whether render calls onRenderFinished itself.
 */
package com.meituan.msc.mmpviews.editor.edit;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import com.meituan.msc.mmpviews.editor.delta.Delta;
import com.meituan.msc.mmpviews.editor.delta.Op;
import com.meituan.msc.mmpviews.editor.delta.RenderBlock;
import com.meituan.msc.mmpviews.editor.utils.CssUtils;
import com.meituan.msc.mmpviews.util.NumberParser;
import com.meituan.msc.uimanager.PixelUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders a Delta (a list of Ops with insert and attributes) into the editor
 * and keeps the Delta updated according to the user input.
 */
public class DeltaEditor implements IEditor {

    /**
     * Passed to isInlineEmbed, which decides by type alone: "image" is inline and any other embed
     * type is a block embed.
     */
    public enum EmbedKind {
        INLINE,
        BLOCK
    }

    /**
     * Held weakly, so the model does not keep the view alive. Once the reference is cleared,
     * getEditor returns null and the editing and render methods return early.
     */
    public final WeakReference<BaseEditor> editorRef;
    public Delta delta;
    /**
     * Blocks from the latest splitIntoBlocks call. buildHtml walks these, not the delta.
     */
    public List<RenderBlock> renderBlocks;
    // Block delta that does not have an explicit newline
    public Delta currentBlockDelta;

    public DeltaEditor(BaseEditor editor) {
        delta = new Delta();
        renderBlocks = new ArrayList<>();
        currentBlockDelta = new Delta();
        editorRef = new WeakReference<>(editor);
        // Rendering the empty delta appends a single "\n" to it, so the model ends with a newline
        // from the start.
        render(0, delta);
    }

    @Override
    public void insertText(String text) {

    }

    @Override
    public void insertImage(JSONObject image) {

    }

    /**
     * Returns the delta as JSON, HTML built from the last rendered blocks, and the editor's plain
     * text. With the editor gone all three are empty, and an empty editor reports text "\n". A
     * JSON error is printed and the partly filled object is returned.
     */
    @Override
    public JSONObject getContents() {
        final JSONObject contents = new JSONObject();
        BaseEditor editor = getEditor();

        try {
            if (null == editor) {
                contents.put("delta", new JSONObject());
                contents.put("html", "");
                contents.put("text", "");
                return contents;
            }
            Editable editable = editor.getText();
            contents.put("delta", new JSONObject(delta.toString()));
            contents.put("html", buildHtml());
            contents.put("text", TextUtils.isEmpty(editable) ? "\n" : editable.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contents;
    }

    /**
     * Parses the string into a Delta and clears the editor. It then converts CR and CRLF line ends
     * to "\n" and renders the whole document from offset 0.
     */
    @Override
    public void setContents(String contentString) {
        Delta newDelta = new Delta(contentString);
        resetDelta();
        delta = normalizeNewlines(newDelta);
        render(0, delta);
    }

    /**
     * Rebuilds everything: it clears the editor, inserts the text into the delta at index, and
     * renders the full delta again. Empty text or a missing editor leaves both unchanged, and
     * formats is not read.
     */
    public void insertTextAt(int index, String text, Object formats) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        BaseEditor editor = getEditor();
        if (null == editor) {
            return;
        }
        clearEditor(editor);
        delta.insertTextAt(index, text);
        render(0, delta);
    }

    /**
     * Deletes length characters at index from the delta, then inserts the text there. The insert
     * step clears the editor and renders again.
     */
    public void replaceText(int index, int length, String text, Object formats) {
        delta.deleteAt(index, length);
        insertTextAt(index, text, null);
    }

    /**
     * Works like insertTextAt but inserts an image embed op built from imgData.
     */
    public void insertImageAt(int index, JSONObject imgData) {
        BaseEditor editor = getEditor();
        if (null == editor) {
            return;
        }
        clearEditor(editor);
        delta.insertImageAt(index, imgData);
        render(0, delta);
    }

    public void replaceWithImage(int index, int length, JSONObject imgData) {
        delta.deleteAt(index, length);
        insertImageAt(index, imgData);
    }

    /**
     * Clears the editor, deletes length positions at index from the delta, and renders again from
     * 0.
     */
    public void deleteText(int index, int length) {
        BaseEditor editor = getEditor();
        if (null == editor) {
            return;
        }
        clearEditor(editor);
        if (null == delta) {
            delta = new Delta();
        }
        delta.deleteAt(index, length);
        render(0, delta);
    }

    /**
     * Writes delta into the editor starting at begin; callers clear the editor first and pass 0.
     * Example for the text "ab\ncd\n": the blocks are "ab" and "cd". "ab" fills 0..2, a newline
     * goes at 2 (offset 3), and block formats cover 0..3. "cd" fills 3..5, a newline goes at 5
     * (offset 6), and formats cover 3..6. The last newline is then deleted, leaving "ab\ncd".
     */
    public void render(int begin, Delta delta) {
        BaseEditor editor = getEditor();
        if (null == editor) {
            return;
        }
        if (null == delta) {
            return;
        }
        // Reset before splitIntoBlocks, which adds one for each inline image. The count read just
        // after that decides whether rendering finishes at once or waits.
        resetLoadingCount();

        Editable editable = editor.getText();
        if (null == editable) {
            editable = new SpannableStringBuilder("");
        }

        // Changes the passed delta so its last line is closed by a newline and is emitted as a
        // block.
        if (!delta.endWithNewLine()) {
            delta.append(new Delta().insert("\n", null));
        }

        renderBlocks = splitIntoBlocks(delta);
        if (renderBlocks.isEmpty()) {
            return;
        }
        boolean isAsyncRender = isLoadingImage();

        int currentOffset = begin;
        for (RenderBlock renderBlock : renderBlocks) {
            currentOffset = renderOps(editor, currentOffset, renderBlock.delta, renderBlock.attributes, renderBlock.parsedAttributes);
            // Each block gets its own newline, so the block formats below also cover the line end.
            editor.insertTextAt(currentOffset, "\n");
            currentOffset++;

            // Format the block delta
            Map<String, Object> parsedAttributes = renderBlock.parsedAttributes;
            if (parsedAttributes == null) {
                parsedAttributes = new HashMap<>();
            }
            for (String key: parsedAttributes.keySet()) {
                // Block formats cover the span from the block start through its newline; begin
                // then moves to the next block.
                editor.applyFormat(begin, currentOffset - begin, key, parsedAttributes.get(key));
            }

            begin = currentOffset;
        }

        // Delete the trailing newline
        Editable mutableEditable = editor.getText();
        if (null != mutableEditable && mutableEditable.length() > 0) {
            // Removes the newline added after the final block, so the editor holds the delta's
            // text without its final newline.
            mutableEditable.delete(mutableEditable.length() - 1, mutableEditable.length());
        }

        // While inline images are still counted as loading, onRenderFinished is not called here.
        if (!isAsyncRender) {
            editor.onRenderFinished();
        }
    }

    /**
     * Inserts each op of one block at currentOffset and returns the offset after the last op,
     * moving forward by Op.length for each op. Text ops keep only the styleProps keys as formats
     * and may set the block's lineHeight. Embed ops pass the keys outside sizeProps to
     * insertEmbed. Op formats are applied unless insertEmbed returned an embed.
     */
    public int renderOps(BaseEditor editor, int currentOffset, Delta blockDelta, Map<String, Object> attributes, Map<String, Object> parsedAttributes) {
        List<Op> ops = blockDelta.ops;
        for (Op op : ops) {
            int len = Op.length(op);
            Map<String, Object> formats = op.attributes;
            if (formats == null) {
                formats = new HashMap<>();
            }
            boolean embedFormatted = false;
            if (op.insert != null) {
                if (op.insert instanceof String) {
                    // Insert text and apply text formats
                    editor.insertTextAt(currentOffset, (String) op.insert);
                    // Line height is adjusted to the font size of the text.
                    formats = filterInlineAttributes(formats, true /* isTextFormats */);
                    // Uses this run's font size to raise the block's parsed lineHeight when it is
                    // too small.
                    applyLineHeight(formats, attributes, parsedAttributes);

                } else if (op.insert instanceof Map) {
                    // Insert embed
                    Map embedValueMap = (Map) op.insert;
                    // An embed op's insert map is keyed by embed type, and only its first key is
                    // used.
                    String embedType = (String) embedValueMap.keySet().iterator().next();
                    if (null == embedType) {
                        continue;
                    }
                    Object embedValue = embedValueMap.get(embedType);
                    IBlockEmbed iBlockEmbed = editor.insertEmbed(
                            currentOffset,
                            embedType,
                            embedValue,
                            filterBlockAttributes(formats, false /* isTextFormats */)
                    );
                    // A returned embed is taken to handle its own attributes, so the op-level
                    // format loop is skipped.
                    embedFormatted = iBlockEmbed != null;
                }
            }

            // Set format at op level
            if (!embedFormatted) {
                for (String key: formats.keySet()) {
                    editor.applyFormat(currentOffset, len, key, formats.get(key));
                }
            }

            currentOffset += len;
        }
        return currentOffset;
    }

    /**
     * Cuts the ops into line blocks. Text is split at every "\n", and each complete line closes a
     * "block" whose attributes are the op's keys outside styleProps; the rest after the last
     * newline carries over to the next op. Image embeds stay inside the current line and raise the
     * loading count. Other embeds flush the pending line and become a "blockEmbed" of their own.
     * An op without an insert ends the scan, and later ops are ignored.
     */
    public final List<RenderBlock> splitIntoBlocks(Delta delta) {
        List<RenderBlock> blockList = new ArrayList<>();
        // This shared field is reset on every call, so nothing from an earlier split carries in.
        currentBlockDelta = new Delta();

        for (int i = 0; i < delta.ops.size(); i++) {
            Op op = delta.ops.get(i);
            if (op.insert == null) {
                break;
            } else if (op.insert instanceof String) {
                // Limit -1 keeps trailing empty strings: "a\n" gives ["a", ""] and "a\nb" gives
                // ["a", "b"]. The array therefore has one more element than the text has newlines.
                String[] splitArr = ((String) op.insert).split("\n", -1);
                if (splitArr.length == 0) {
                    break;
                }

                for (int j = 0; j < splitArr.length - 1; j++) {
                    // Each newline in the text ends a block,
                    // which takes its attributes from op.attributes.
                    String textLine = splitArr[j];
                    currentBlockDelta.insert(textLine, op.attributes);

                    blockList.add(new RenderBlock("block", extractInlineAttributes(op.attributes), currentBlockDelta));
                    currentBlockDelta = new Delta();
                }

                String lastLine = splitArr[splitArr.length - 1];
                // An empty remainder means the text ended on a newline, so nothing carries over.
                if (!lastLine.isEmpty()) {
                    currentBlockDelta.insert(lastLine, op.attributes);
                }
            } else if (op.insert instanceof Map) {
                String embedType = (String) ((Map<?, ?>) op.insert).keySet().iterator().next();
                if (embedType == null) {
                    break;
                }

                if (isInlineEmbed(embedType, EmbedKind.INLINE)) {
                    incrementLoadingCount();
                    currentBlockDelta.push(op);
                } else {
                    // Block embeds are outside a block
                    // So add the pending block before the block embed
                    if (currentBlockDelta.length() > 0) {
                        blockList.add(new RenderBlock("block", new HashMap<>(), currentBlockDelta));
                    }
                    currentBlockDelta = new Delta();
                    // Stored with a delta holding only the embed op.
                    currentBlockDelta.push(op);
                    blockList.add(new RenderBlock("blockEmbed", extractInlineAttributes(op.attributes), currentBlockDelta));
                    currentBlockDelta = new Delta();
                }
            }
        }

        // Handle the last Block delta
        if (currentBlockDelta.length() > 0) {
            // Text after the last newline still forms a block, with no block attributes.
            blockList.add(new RenderBlock("block", new HashMap<>(), currentBlockDelta));
        }

        return blockList;
    }

    /**
     * Sets the lineHeight in parsedAttributes to the run's fontSize, converted by PixelUtil.toPx,
     * followed by "px". This happens when the block has no lineHeight, or when the block's
     * lineHeight, parsed against the editor's text size, is below that font size. Example:
     * fontSize 20 with no block lineHeight gives PixelUtil.toPx(20) followed by "px". A run
     * without fontSize changes nothing.
     */
    public final void applyLineHeight(Map<String, Object> originalAttributes, Map<String, Object> attributes, Map<String, Object> parsedAttributes) {
        if (originalAttributes == null || !originalAttributes.containsKey("fontSize")) {
            return;
        }
        if (parsedAttributes == null) {
            parsedAttributes = new HashMap<>();
        }
        double fontSize = NumberParser.toDouble(originalAttributes.get("fontSize"));
        if (attributes == null) {
            attributes = new HashMap<>();
        }
        if (attributes.containsKey("lineHeight")) {
            double lineHeight = NumberParser.parseLength((String) attributes.get("lineHeight"), getEditor().getTextSize());
            if (lineHeight < fontSize) {
                parsedAttributes.put("lineHeight", PixelUtil.toPx((float) fontSize) + "px");
            }
        } else {
            parsedAttributes.put("lineHeight", PixelUtil.toPx((float) fontSize) + "px");
        }
    }

    /**
     * Turns renderBlocks into HTML paragraphs. Each block becomes a p styled with the block
     * attributes. Plain runs are escaped, styled runs become nested tags or a styled span, and
     * embeds become an img carrying only their attribute style. An empty last block is left out,
     * and other empty blocks become a p holding a br.
     */
    public final String buildHtml() {
        StringBuilder htmlBuilder = new StringBuilder();
        if (null == renderBlocks) {
            // renderblocks 为空最少存在一个<br>换行标签
            StringBuilder blockTag = new StringBuilder();
            appendSelfClosingTag(blockTag, "br");
            appendWrapped(htmlBuilder, "p", blockTag);
            return htmlBuilder.toString();
        }

        // Compared at the object level to determine whether it is the last newline.
        // Remove a newline only for the last line. If it is not the last line, still convert to a newline label.
        RenderBlock lastRenderBlock = null;
        if (renderBlocks.size() > 0) {
            lastRenderBlock = renderBlocks.get(renderBlocks.size() - 1);
        }

        for (RenderBlock renderBlock : renderBlocks) {
            if (renderBlock.delta != null && renderBlock.delta.ops != null && !renderBlock.delta.ops.isEmpty()) {
                appendOpenTag(htmlBuilder, "p");
                appendStyle(htmlBuilder, "p", renderBlock.attributes);

                for (Op op : renderBlock.delta.ops) {
                    if (op.insert instanceof String) {
                        // Blocks and ops are compared by reference, so only the final op of the
                        // final block can be skipped as a trailing newline.
                        if (renderBlock == lastRenderBlock
                                && op == renderBlock.delta.ops.get(renderBlock.delta.ops.size() - 1)
                                && isNewlineOp(op)) {
                            // Skip a trailing newline of the last block
                            continue;
                        }
                        if (isEmptyMap(op.attributes)) {
                            appendEscapedText(htmlBuilder, (String)op.insert);
                        } else {
                            // Assemble text styles
                            Pair<Map<String, Object>, Map<String, Object>> result = splitInlineAttributes(op.attributes);
                            Map<String, Object> attrs = result.first;
                            Map<String, Object> blockAttrs = result.second;
                            if (!attrs.isEmpty()) {
                                appendNestedTags(attrs, blockAttrs, htmlBuilder, (String) op.insert, true);
                            } else {
                                // With no tag keys, every attribute goes into the style of a span.
                                appendOpenTag(htmlBuilder, "span");
                                appendStyle(htmlBuilder, "span", op.attributes);
                                appendEscapedText(htmlBuilder, (String) op.insert);
                                appendCloseTag(htmlBuilder, "span");
                            }
                        }
                    } else if (op.insert instanceof Map) {
                        // The embed value itself is not written; only the op's attributes appear,
                        // as the img style.
                        appendOpenTag(htmlBuilder, "img");
                        appendStyle(htmlBuilder, "img", op.attributes);
                        appendCloseTag(htmlBuilder, "img");
                    }
                }
            } else {
                if (renderBlock == lastRenderBlock) {
                    continue;
                }
                appendOpenTag(htmlBuilder, "p");
                appendStyle(htmlBuilder, "p", renderBlock.attributes);

                appendSelfClosingTag(htmlBuilder, "br");
            }
            appendCloseTag(htmlBuilder, "p");
        }

        return htmlBuilder.toString();
    }

    /**
     * Adds style="k:v;..." inside the tag opened last, so it must run right after appendOpenTag,
     * while the builder still ends with that tag's '>'. Keys go through CssUtils.toKebabCase,
     * "align" becomes "text-align", and keys and values are attribute-escaped. Example: "<p>" with
     * align=center becomes <p style="text-align:center;">. A null or empty map adds nothing.
     */
    public final void appendStyle(StringBuilder htmlBuilder, String tagName,
                             Map<String, Object> styleAttributes) {
        if (isEmptyMap(styleAttributes)) {
            return;
        }

        StringBuilder styleBuilder = new StringBuilder();
        String styleStr = " style=\"";
        styleBuilder.append(styleStr);

        for (String originKey: styleAttributes.keySet()) {
            String key = CssUtils.toKebabCase(originKey);
            if (key.equals("align")) {
                key = "text-align";
            }
            styleBuilder.append(escapeAttributeValue(key)).append(":")
                    .append(escapeAttributeValue(String.valueOf(styleAttributes.get(originKey)))).append(";");
        }

        styleStr = "\"";
        styleBuilder.append(styleStr);

        // Insert before the closing '>' of the tag just opened
        htmlBuilder.insert(htmlBuilder.length() - 1, styleBuilder);
    }

    public final void appendOpenTag(StringBuilder sb, String tagName) {
        sb.append("<").append(tagName).append(">");
    }

    public final StringBuilder appendSelfClosingTag(StringBuilder sb, String tagName) {
        sb.append("<").append(tagName).append("/>");
        return sb;
    }

    public final void appendCloseTag(StringBuilder sb, String tagName) {
        sb.append("</").append(tagName).append(">");
    }

    /**
     * buildHtml uses this when renderBlocks is null, giving <p><br/></p>.
     */
    public final void appendWrapped(StringBuilder sb, String tagName, StringBuilder content) {
        appendOpenTag(sb, tagName);
        if (content != null && content.length() != 0) {
            sb.append(content);
        }
        appendCloseTag(sb, tagName);
    }

    /**
     * Wraps content in one tag per inline entry, recursively. Each level takes the first key,
     * opens its tag, removes the key, recurses, then closes the tag. With two keys the output is:
     * outer open, inner open, escaped content, inner close, outer close. Only the outermost tag
     * gets blockStyle, and the map ends up empty.
     */
    public final void appendNestedTags(Map<String, Object> inline, Map<String, Object> blockStyle,
                                  StringBuilder htmlBuilder, String content, boolean isOutermost) {
        if (inline.isEmpty()) {
            appendEscapedText(htmlBuilder, content);
            return;
        }

        String currentKey = inline.keySet().iterator().next();

        String currentTag;
        // A String value that is one of the tags in htmlTags is used as the tag itself; otherwise
        // the key's entry in htmlTags supplies the tag.
        if (inline.get(currentKey) instanceof String && isTagName((String) inline.get(currentKey))) {
            currentTag = (String) inline.get(currentKey);
        } else {
            currentTag = (String) CssUtils.PropConfig.htmlTags.get(currentKey);
        }
        appendOpenTag(htmlBuilder, currentTag);
        if (isOutermost && !blockStyle.isEmpty()) {
            // Add block-style to the outermost tag
            appendStyle(htmlBuilder, currentTag, blockStyle);
        }

        // Removing the key is what shrinks the map toward the empty base case.
        inline.remove(currentKey);

        appendNestedTags(inline, blockStyle, htmlBuilder, content, false);

        appendCloseTag(htmlBuilder, currentTag);
    }

    public final void appendEscapedText(StringBuilder sb, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (null == sb) {
            sb = new StringBuilder();
        }
        String nbsp = "&nbsp;";
        // & is replaced first, so the entities added by the later replacements are not escaped
        // again.
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // Each whitespace character, newlines and tabs included, becomes one &nbsp;, so "a b"
        // gives "a&nbsp;b".
        sb.append(escaped.replaceAll("\\s", nbsp));
    }

    /**
     * Replaces & first for the same reason as appendEscapedText, and also escapes both quote
     * kinds, so a quote inside a value does not end the style attribute.
     */
    private static String escapeAttributeValue(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Checks the values of htmlTags, not its keys.
     */
    private static boolean isTagName(String name) {
        return CssUtils.PropConfig.htmlTags.containsValue(name);
    }

    public final boolean isNewlineOp(Op op) {
        return op != null && op.insert == "\n";
    }

    /**
     * Replaces CRLF before lone CR, so "a\r\nb" becomes "a\nb" and not "a\n\nb". Non-text ops are
     * copied as they are.
     */
    public Delta normalizeNewlines(Delta delta) {
        Delta normalizedDelta = new Delta();
        for (Op op : delta.ops) {
            if (op.insert instanceof String) {
                String normalizedText = ((String) op.insert).replace("\r\n", "\n").replace("\r", "\n");
                normalizedDelta.insert(normalizedText, op.attributes);
            } else {
                normalizedDelta.push(op);
            }
        }
        return normalizedDelta;
    }

    public final boolean isInlineEmbed(String embedType, EmbedKind embedKind) {
        return "image".equals(embedType);
    }

    /**
     * Clears the editor and starts a fresh delta; without an editor nothing changes.
     */
    public final void resetDelta() {
        BaseEditor editor = getEditor();
        if (null == editor) {
            return;
        }
        clearEditor(editor);

        // Start from a document that holds a single newline
        delta = new Delta();
        delta.append(new Delta("\n", null));
    }

    /**
     * Clears only a non-empty Editable, removing spans after the text.
     */
    public final void clearEditor(BaseEditor editor) {
        Editable editable = editor.getText();
        if (editable != null && !TextUtils.isEmpty(editable)) {
            editable.clear();
            editable.clearSpans();
        }
    }

    /**
     * The counter lives on the current delta, so replacing delta also replaces the count.
     * EditorTextWatcher decrements it from the image callbacks.
     */
    public boolean isLoadingImage() {
        return delta.loadingImageCount.get() > 0;
    }

    public void resetLoadingCount() {
        delta.loadingImageCount.set(0);
    }

    public int incrementLoadingCount() {
        return delta.loadingImageCount.incrementAndGet();
    }

    public int decrementLoadingCount() {
        return delta.loadingImageCount.decrementAndGet();
    }

    public final Map<String, Object> extractInlineAttributes(Map<String, Object> attributes) {
        return filterInlineAttributes(attributes, false /* isTextFormats */);
    }

    /**
     * Keeps only keys in styleProps when isTextFormats is true, or only keys outside it when it is
     * false.
     */
    public final Map<String, Object> filterInlineAttributes(Map<String, Object> attributes, boolean isTextFormats) {
        return filterAttributes(CssUtils.PropConfig.styleProps, attributes, isTextFormats);
    }

    public final Map<String, Object> filterBlockAttributes(Map<String, Object> attributes, boolean isTextFormats) {
        return filterAttributes(CssUtils.PropConfig.sizeProps, attributes, isTextFormats);
    }

    /**
     * Keeps each entry whose membership in keySet equals contains. The result is always a new map,
     * empty for null or empty input.
     */
    public final Map<String, Object> filterAttributes(Set<String> keySet, Map<String, Object> attributes, boolean contains) {
        if (attributes == null || attributes.isEmpty()) {
            return new HashMap<>();
        }
        Map<String, Object> out = new HashMap<>();
        for (String key: attributes.keySet()) {
            if (contains == keySet.contains(key)) {
                out.put(key, attributes.get(key));
            }
        }
        return out;
    }

    public final BaseEditor getEditor() {
        BaseEditor editor = null;
        if (null != editorRef) {
            editor = editorRef.get();
        }
        return editor;
    }

    /**
     * Splits attributes into entries whose key is in htmlTags (first) and all others (second).
     * Both maps are new, so callers may change them.
     */
    public final Pair<Map<String, Object>, Map<String, Object>> splitInlineAttributes(Map<String, Object> attributes) {
        Map<String, Object> inline = new HashMap<>();
        Map<String, Object> blockStyle = new HashMap<>();
        Pair<Map<String, Object>, Map<String, Object>> result = new Pair<>(inline, blockStyle);
        if (null == attributes || attributes.isEmpty()) {
            return result;
        }

        for (String key: attributes.keySet()) {
            if (CssUtils.PropConfig.htmlTags.containsKey(key)) {
                inline.put(key, attributes.get(key));
            } else {
                blockStyle.put(key, attributes.get(key));
            }
        }
        return result;
    }

    public final boolean isEmptyMap(Map<String, Object> attributes) {
        return null == attributes || attributes.isEmpty();
    }
}
