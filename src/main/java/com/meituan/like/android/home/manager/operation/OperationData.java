/*
 * Data holder for an operation popup response: type code, resource, loop count, scheme and version
 * code, with plain accessors. isValid requires both the type code and the resource to be
 * non-empty; the scheme and version code may be absent. OperationDialogManager later overwrites
 * resource with a downloaded local path for mp4.
 */
package com.meituan.like.android.home.manager.operation;

import android.text.TextUtils;

public class OperationData {

    private String typeCode;
    private String resource;
    private int loopCount;
    private String scheme;
    private String versionCode;

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return "OperationData{" +
                "typeCode='" + typeCode + '\'' +
                ", resource='" + resource + '\'' +
                ", loopCount=" + loopCount +
                ", scheme='" + scheme + '\'' +
                ", versionCode='" + versionCode + '\'' +
                '}';
    }

    /**
     * Type support is not checked here; showOperationDialog rejects types outside its supported
     * set.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(typeCode) && !TextUtils.isEmpty(resource);
    }
}
