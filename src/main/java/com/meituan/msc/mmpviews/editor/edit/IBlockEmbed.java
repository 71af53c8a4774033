/*
 * Embed that BaseEditor.insertEmbed returns; a non-null one makes DeltaEditor skip applying that
 * op's formats.
 */
package com.meituan.msc.mmpviews.editor.edit;

import androidx.annotation.Keep;

/**
 * Interface for editor embeds.
 */
@Keep
public interface IBlockEmbed {

    void formatAt(int index, int length, String key, Object value);
}
