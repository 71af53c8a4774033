/*
 * Plain mutable holder of request attributes whose getters and setters read and write the public
 * fields directly, with no checks and no defaults beyond Java's zero, false and null.
 */
package com.squareup.picasso;

public class RequestInfo {
    public int code;
    public int level;
    public int size;
    public String label;
    /**
     * priority and index have setters but no getters, so they are read from the public fields.
     */
    public int priority;
    public int count;
    public int index;
    /**
     * tag and uri likewise have setters only.
     */
    public String tag;
    public String path;

    public int width;
    public int height;
    /**
     * timeout, retries and enabled also have setters but no getters.
     */
    public int timeout;
    public int retries;
    public boolean ready;
    public boolean enabled;
    public String uri;

    public int getCount() {
        return count;
    }

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public int getCode() {
        return code;
    }

    public int getLevel() {
        return level;
    }

    public int getWidth() {
        return width;
    }

    public int getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean r) {
        ready = r;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setCount(int c) {
        count = c;
    }

    public void setHeight(int h) {
        height = h;
    }

    public void setPath(final String p) {
        path = p;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
