/*
 * Holds the parameters of one log upload request and formats them into the maps and the byte
 * summary that the upload path sends. The caller fills the identity fields; prepareSendAction then
 * adds the file list, sizes, device id, Wi-Fi state and key before the task runs. FileInfo
 * describes one file in the upload, with its sequence numbers and name prefix.
 */
package com.dianping.networklog;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendAction {
    /**
     * Reported as kickCode in getSendInfoBytes.
     */
    public int sendStatus;
    public String taskId;
    public String instanceId;
    public long fileSize;
    public String filesInfo;
    public boolean isWifi;
    public boolean isUploadFile;
    public String fileName;
    public int maxFileSize;
    public String sendDate;
    public String unionId;
    /**
     * The value 2 bypasses the upload frequency limit in the dispatcher and adds taskId to the
     * upload parameters.
     */
    public int sendType;
    public boolean isMustWifi;
    public List<FileInfo> files;
    public String secureKey;
    public boolean isRetry;
    public boolean isForce;
    public String source;
    public String bizId;
    public String processName;
    /**
     * When empty or null, the dispatcher fills this and files from the files found for sendDate.
     */
    public List<File> sendFileDir;
    public long receivePushTime;

    /**
     * Requires a file name, a date, and at least one of taskId or unionId.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(fileName)
                || TextUtils.isEmpty(sendDate)
                || (TextUtils.isEmpty(taskId)
                && TextUtils.isEmpty(unionId))) {
            return false;
        }
        return true;
    }


    /**
     * These are the parameters the dispatcher passes to the frequency check. bizId is added only
     * when non-empty, while unionId is put even when null.
     */
    public Map<String, String> getBaseParams() {
        Map<String, String> res = new HashMap<String, String>();
        res.put("appId", String.valueOf(Logan.appid));
        res.put("unionId", unionId);
        if (!TextUtils.isEmpty(bizId)) {
            res.put("bizId", bizId);
        }
        res.put("fileDate", sendDate);
        return res;
    }

    public Map<String, String> getBizParams() {
        Map<String, String> res = new HashMap<String, String>();
        // bizTaskId is added only for sendType 2 with a non-empty source, and it reuses taskId as
        // its value.
        if (sendType == 2 && !TextUtils.isEmpty(source)) {
            res.put("bizTaskId", taskId);
        }

        return res;
    }

    /**
     * mark becomes md5, and lastSeq and maxSeq become seqNum and maxSeqNum. A null or empty
     * processName is sent as "main".
     */
    public Map<String, String> getUploadParams(String mark, int lastSeq, int maxSeq) {
        Map<String, String> res = new HashMap<String, String>();
        res.put("unionId", unionId);
        res.put("fileDate", sendDate);
        res.put("md5", mark);
        res.put("version", "4");
        res.put("key", secureKey);
        res.put("fileName", fileName);
        res.put("filesInfo", filesInfo);
        res.put("uploadType", String.valueOf(sendType));

        if (!TextUtils.isEmpty(bizId)) {
            res.put("bizId", bizId);
        }
        res.put("instanceId", instanceId);
        res.put("processName", TextUtils.isEmpty(processName) ? "main" : processName);
        res.put("seqNum", String.valueOf(lastSeq));
        res.put("maxSeqNum", String.valueOf(maxSeq));

        if (sendType == 2) {
            res.put("taskId", taskId);
            if (!TextUtils.isEmpty(source)) {
                res.put("bizTaskId", taskId);
            }
        }

        return res;
    }

    public byte[] getSendInfoBytes() {
        // File details and the build id are appended only when fileSize is 0, that is, when no
        // bytes were counted for the upload.
        boolean needFileInfo = this.fileSize == 0;
        StringBuilder builder = new StringBuilder();
        builder.append("taskId=");
        builder.append(this.taskId);
        builder.append("&fileSize=");
        builder.append(LoganFiles.bytesToKb(this.fileSize));
        builder.append("&upload=");
        builder.append(this.isUploadFile);
        builder.append("&isWifi=");
        builder.append(this.isWifi);
        builder.append("&client=");
        builder.append("android");
        builder.append("&kickCode=");
        builder.append(sendStatus);
        if (needFileInfo) {
            builder.append("&filesInfo=");
            builder.append(this.filesInfo);
            builder.append("&buildID=");
            builder.append(Logan.getBuildId());
        }
        // The text is encoded with the platform default charset.
        return builder.toString().getBytes();
    }


    /**
     * Describes one file in an upload; prepareSendAction reads file for its length and
     * fileNamePrefix for the filesInfo summary.
     */
    public static class FileInfo {
        public File file;
        public int seq;
        public int maxSeq;
        public String processName;
        public String fileNamePrefix;

        public FileInfo(File file, int seq, int maxSeq, String processName, String fileNamePrefix) {
            this.file = file;
            this.seq = seq;
            this.maxSeq = maxSeq;
            this.processName = processName;
            this.fileNamePrefix = fileNamePrefix;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "file=" + file +
                    ", seq=" + seq +
                    ", maxSeq=" + maxSeq +
                    ", processName='" + processName + '\'' +
                    ", fileNamePrefix='" + fileNamePrefix + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "SendAction{" +
                "sendStatus=" + sendStatus +
                ", taskId='" + taskId + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", fileSize=" + fileSize +
                ", filesInfo='" + filesInfo + '\'' +
                ", isWifi=" + isWifi +
                ", isUploadFile=" + isUploadFile +
                ", date='" + fileName + '\'' +
                ", maxFileSize=" + maxFileSize +
                ", sendDate='" + sendDate + '\'' +
                ", unionId='" + unionId + '\'' +
                ", sendType=" + sendType +
                ", isMustWifi=" + isMustWifi +
                ", files=" + files +
                ", secureKey='" + secureKey + '\'' +
                ", isRetry=" + isRetry +
                ", isForce=" + isForce +
                ", source='" + source + '\'' +
                ", bizId='" + bizId + '\'' +
                ", environment=" + null +
                ", sendFileDir=" + sendFileDir +
                ", processName='" + processName + '\'' +
                ", receivePushTime=" + receivePushTime +
                '}';
    }
}
