/*
 * Describes a text message: the text, how it is drawn (font name, size, bold) and an int
 * cipherType. These are plain properties with no checks, and the constructor sets the message type
 * to 1.
 */
package com.sankuai.xm.im.message.bean;

public class TextMessage extends IMMessage {
    private String text;
    private String fontName;
    private int fontSize;
    private boolean bold;
    /**
     * cipherType is only stored and returned here; nothing in this class reads or applies it, and
     * it defaults to 0.
     */
    private int cipherType;

    public TextMessage() {
        setMsgType(1);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getCipherType() {
        return cipherType;
    }

    public void setCipherType(int cipherType) {
        this.cipherType = cipherType;
    }

}
