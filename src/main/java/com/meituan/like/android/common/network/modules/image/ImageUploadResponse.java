/*
 * Read-only result of an image upload, describing the stored file through its key, link,
 * dimensions, format, size, original name and a request MD5 string, plus flags for whether it is
 * an image and whether it already existed. No method here sets a field, so any field left unset
 * reads as null, 0 or false.
 */
package com.meituan.like.android.common.network.modules.image;

public class ImageUploadResponse {
    private boolean isImage;

    private long width;

    private String originalLink;

    private String rqst_file_md5;

    private long height;

    private String format;

    private String fileKey;

    private long originalFileSize;

    private boolean isExist;

    private String originalFileName;

    public String getFileKey() {
        return fileKey;
    }

    public String getFormat() {
        return format;
    }

    public long getHeight() {
        return height;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public long getOriginalFileSize() {
        return originalFileSize;
    }

    public String getOriginalLink() {
        return originalLink;
    }

    public String getRqst_file_md5() {
        return rqst_file_md5;
    }

    public long getWidth() {
        return width;
    }

    public boolean isExist() {
        return isExist;
    }

    public boolean isImage() {
        return isImage;
    }
}
