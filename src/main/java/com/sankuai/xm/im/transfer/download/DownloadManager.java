/*
 * Copies a file from a URL or a local file URI to a local path and reports the outcome to
 * listeners kept by ListenerService. addDownload hands a task to the thread pool, which calls
 * download with the task's fields. download, notifySuccess and the listener lookups run on that
 * thread, so callbacks arrive off the caller's thread. The manager itself stores nothing; the
 * listener list lives in ListenerService.
 */
package com.sankuai.xm.im.transfer.download;

import android.net.Uri;

import com.sankuai.xm.base.service.ListenerService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads message files into local paths and tells the download listeners.
 */
public class DownloadManager {
    /**
     * Shared single instance; all its state is in ListenerService, so a second instance would
     * reach the same listeners.
     */
    private static final DownloadManager sInstance = new DownloadManager();

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public void registerListener(DownloadOperationListener listener) {
        ServiceManager.getService(ListenerService.class).edit(DownloadOperationListener.class).add(listener);
    }

    public void unregisterListener(DownloadOperationListener listener) {
        ServiceManager.getService(ListenerService.class).edit(DownloadOperationListener.class).remove(listener);
    }

    /**
     * Runs the download task in the background.
     */
    public void addDownload(final DownloadTask task) {
        // A null task is dropped with no listener callback.
        if (task == null) {
            return;
        }
        com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download(task.getUrl(), task.getPath(), task.getType(), task.isForce());
            }
        });
    }

    public void download(final String url, final String path, int type, boolean force) {
        File target = new File(path);
        // An existing file counts as done, with no read of the source, unless force is set; with
        // force it is overwritten.
        if (target.exists() && !force) {
            notifySuccess(url, path);
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            Uri uri = Uri.parse(url);
            in = "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath()) : new URL(url).openStream();
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream below throws and the failure path runs.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            notifySuccess(url, path);
        } catch (final Exception e) {
            // The partial target is deleted only once the output was opened. A failure before
            // that, such as a bad URL, leaves any existing file at the path alone.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
                target.delete();
            }
            listeners().traverse(new CollectionUtils.Visitor<DownloadOperationListener>() {
                @Override
                public boolean visit(DownloadOperationListener l) {
                    // Failures always report code -1; a null exception message reaches listeners
                    // as the text "null".
                    l.onFailure(url, path, -1, String.valueOf(e.getMessage()));
                    return false;
                }
            });
        } finally {
            // The output may already have been closed in the catch block; closing a
            // FileOutputStream again does nothing.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void notifySuccess(final String url, final String path) {
        listeners().traverse(new CollectionUtils.Visitor<DownloadOperationListener>() {
            @Override
            public boolean visit(DownloadOperationListener l) {
                // 1000 is full progress in permille, sent just before success, including for files
                // that already existed.
                l.onProgress(url, path, 1000);
                l.onSuccess(url, path);
                return false;
            }
        });
    }

    /**
     * Looked up on each call, so listeners added or removed meanwhile are seen by the next
     * notification.
     */
    private static ListenerService.Listeners<DownloadOperationListener> listeners() {
        return ServiceManager.getService(ListenerService.class).getListeners(DownloadOperationListener.class);
    }
}
