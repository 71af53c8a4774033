/*
 * Runs inside UploadTask.run, which calls upload and passes markDate and the returned code to the
 * listener. upload resolves the URL, then posts either a bare send-info body or each collected
 * file with its MD5 and sequence numbers. It deletes uploaded files and emptied directories, and
 * records success or failure in TraceManager for the action. The code -3 means a file could not be
 * read or a response could not be parsed.
 */
package com.dianping.networklog;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the collected log files of one SendAction to the Logan upload URL, one request per file with the upload
 * parameters in the query. A file that the server took is deleted. The result code is 200 when every file was
 * taken, the failing HTTP or server code otherwise, -1 on a network error and -2 without an upload URL.
 */
public class SendTask extends UploadTask {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    final SendAction action;
    /**
     * Each task builds its own client, with a 15 s connect timeout and a 30 s read timeout.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public SendTask(SendAction action) {
        this.action = action;
    }

    @Override
    protected String markDate() {
        // The upload status listener receives the send date as the key of this upload.
        return action.sendDate;
    }

    static String uploadUrl() {
        // Debug builds use the test URL only when one is set; otherwise they use the normal URL.
        return Logan.getDebug() && !TextUtils.isEmpty(RegionUrl.getTestUrl()) ? RegionUrl.getTestUrl() : RegionUrl.getUrl();
    }

    @Override
    protected int upload() {
        String url = uploadUrl();
        // An empty URL and an unparsable URL both leave base null, which gives -2.
        HttpUrl base = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (base == null) {
            TraceManager.getInstance().updateStatus(action, TraceStatus.Status.UPLOAD_FAIL);
            return -2;
        }
        // Starts at 200, and any failing file overwrites it, so the last failure wins. For
        // example, A→200, B→500, C→200 returns 500: A and C are deleted and B is kept.
        int code = 200;
        List<SendAction.FileInfo> files = action.files;
        // With no collected files, only the base params and the send-info bytes are posted. The
        // action is marked 204 first, and the post's result is returned.
        if (files == null || files.isEmpty()) {
            action.sendStatus = 204;
            code = post(base, action.getBaseParams(), RequestBody.create(OCTET, action.getSendInfoBytes()));
        } else {
            for (SendAction.FileInfo info : files) {
                // An unreadable file is skipped and kept on disk, and the overall code becomes -3.
                byte[] bytes = readBytes(info.file);
                if (bytes == null) {
                    code = -3;
                    continue;
                }
                int result = post(base, action.getUploadParams(md5(bytes), info.seq, info.maxSeq),
                        RequestBody.create(OCTET, bytes));
                if (result == 200) {
                    info.file.delete();
                } else {
                    code = result;
                }
            }
        }
        // Directories are removed only after full success and only when empty. A null listing also
        // counts as empty.
        if (code == 200 && action.sendFileDir != null) {
            for (File dir : action.sendFileDir) {
                String[] left = dir.list();
                if (left == null || left.length == 0) {
                    dir.delete();
                }
            }
        }
        TraceManager.getInstance().updateStatus(action,
                code == 200 ? TraceStatus.Status.UPLOAD_SUCCESS : TraceStatus.Status.UPLOAD_FAIL);
        return code;
    }

    private int post(HttpUrl base, Map<String, String> params, RequestBody body) {
        HttpUrl.Builder urlBuilder = base.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Params with a null value are left out of the query rather than sent as empty.
            if (entry.getValue() != null) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status or a missing body returns the HTTP code without reading anything.
            if (!response.isSuccessful() || response.body() == null) {
                return response.code();
            }
            String text = response.body().string();
            if (TextUtils.isEmpty(text)) {
                return response.code();
            }
            // A "code" in the JSON body overrides the HTTP status. For example, HTTP 200 with
            // {"code":500} counts as a failure and the file is kept. Non-JSON text lands in the
            // generic catch as -3.
            return new JSONObject(text).optInt("code", response.code());
        } catch (IOException e) {
            LoganLog.log("SendTask", "upload failed: " + e.getMessage());
            return -1;
        } catch (Exception e) {
            return -3;
        }
    }

    static byte[] readBytes(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (IOException | RuntimeException e) {
            // Returns null on any read failure, and upload treats that as -3.
            return null;
        }
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex characters per byte, so a 16-byte MD5 becomes 32 characters.
                // Any failure yields an empty string.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
