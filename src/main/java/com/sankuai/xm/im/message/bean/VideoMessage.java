/*
 * Adds video details to a MediaMessage: duration, width, height, a timestamp and a screenshot
 * known both by URL and by local path. The constructor sets the message type to 3, and every field
 * is a plain property with no checks or conversions.
 */
package com.sankuai.xm.im.message.bean;

public class VideoMessage extends MediaMessage {
    private int duration;
    private int width;
    private int height;
    /**
     * The screenshot URL and the screenshot path are independent fields; setting one does not fill
     * in or clear the other.
     */
    private String screenshotUrl;
    private String screenshotPath;
    private long timestamp;

    public VideoMessage() {
        setMsgType(3);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
