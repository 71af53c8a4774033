/*
 * Contract for reading and replacing editor contents as JSON and inserting text or images;
 * DeltaEditor implements it.
 */
package com.meituan.msc.mmpviews.editor.edit;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * Interface for editors.
 */
@Keep
public interface IEditor {

    void insertImage(JSONObject image);

    void insertText(String text);

    JSONObject getContents();

    void setContents(String contentString);

}
