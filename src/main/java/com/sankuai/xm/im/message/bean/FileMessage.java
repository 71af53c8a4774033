package com.sankuai.xm.im.message.bean;

public class FileMessage extends MediaMessage {
    private String name;
    private String format;
    private String id;

    public FileMessage() {
        setMsgType(8);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The local file of the message (its media path). */
    public String getFilePath() {
        return getPath();
    }

    /** Appends the suffix (".pdf") the stored name lacks. */
    public void setFileSuffix(String suffix) {
        this.name = (name == null ? "" : name) + suffix;
    }

}
