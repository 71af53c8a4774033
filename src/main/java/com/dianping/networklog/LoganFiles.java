/*
 * Static file helpers behind log storage: measuring free space and directory size, trimming the
 * numbered slices of the current day, deleting files by age or by total size, and removing whole
 * directories. cleanOldFiles runs scanLogFiles and then deleteOldest, guarded by rollingInProgress
 * so that only one cleanup scans at a time within the process. Most methods swallow exceptions and
 * return a neutral value such as -1, 0, an empty result or a partial total.
 */
package com.dianping.networklog;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件扫描，清理旧日志文件
 */
public final class LoganFiles {

    // 日志扫描删除操作互斥，防止大量IO操作同时执行
    public static final AtomicBoolean rollingInProgress = new AtomicBoolean(false);

    /**
     * 将字节单位的内存转化为KB，精确到小数点后两位
     * @param bytes 字节为单位的内存大小
     * @return KB单位的内存大小
     */
    public static double bytesToKb(long bytes) {
        // Rounds half up to two decimals. 1536 bytes gives 1.5, and 1000 bytes, which is 0.9765625
        // KB, gives 0.98.
        BigDecimal bigDecimal = BigDecimal.valueOf(bytes / 1024.0);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 获取指定目录所在存储设备的可用存储大小
     * @param dir 目录对象
     * @return 该目录对应存储设备的可用存储大小，单位字节，error 时返回 -1
     */
    public static long getAvailableSpace(File dir) {
        long available = -1;
        if (dir == null) {
            return available;
        }

        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Block size and block count are held as long before they are multiplied, so the
            // product does not overflow int.
            long size = statFs.getBlockSize();
            long free = statFs.getAvailableBlocks();
            available = free * size;
        } catch (Exception ignored) {

        }
        return available;
    }

    /**
     * 计算给定目录下的日志大小,单位是字节
     * @param dir 给定目录
     * @param appendString 要计算的日志文件名称中必须存在的字符串
     * @return 总大小，单位字节
     */
    public static long calcSize(File dir, String appendString) {
        long totalSize = 0;
        if (dir == null) {
            return totalSize;
        }

        // 目录不存在检查
        try {
            File[] files = dir.listFiles();

            // Directories are recursed into whatever their names are; only regular files must
            // contain appendString. An exception stops the scan, and the total so far is returned.
            if (files != null) {
                long size;
                for (File file : files) {
                    size = 0;
                    // 子目录递归计算
                    if (file.isDirectory()) {
                        size += calcSize(file, appendString);
                    } else {
                        String fileName = file.getName();
                        if (fileName.contains(appendString)) {
                            size += file.length();
                        }
                    }
                    totalSize += size;
                }
            }

        } catch (Exception ignored) {

        }

        return totalSize;
    }

    /**
     * 裁剪目录下当前日期的日志分片
     * @param dir 目录
     * @param currentFile 当前日志文件名，分片文件名中一定包含该字符串
     * @param maxSize 目录大小上限
     * @param delete 超过上限时是否删除序号最小的分片
     * @param runnable 超过上限时执行的回调
     * @return 分片总大小；删除模式下未超过上限时返回 0
     */
    public static long trimFiles(File dir, String currentFile, long maxSize, boolean delete, Runnable runnable) {
        // Starting at Long.MAX_VALUE makes the loop scan at least once for any maxSize below that
        // value.
        long total = Long.MAX_VALUE;

        // 如果目录还非常大，就要删除旧文件了，每删除一个文件就重新计算一次
        while (total > maxSize) {
            File deleteFile = null;
            int minIndex = Integer.MAX_VALUE;
            final File[] files;
            try {
                files = dir.listFiles();
            } catch (Exception ignored) {
                // A listing that throws counts as empty, so the loop ends and 0 is returned.
                total = 0;
                continue;
            }

            // 每次循环都需要重置
            total = 0;
            if (files != null) {
                boolean scanFailed = false;
                long size;
                int index;
                for (File file : files) {
                    try {
                        // 过滤文件
                        if (!file.isFile()) {
                            continue;
                        }

                        String fileName = file.getName();

                        // Only numbered slices of the current file are counted, such as
                        // "yyyy-MM-dd.2". The unnumbered file being written is neither counted nor
                        // deleted.
                        if (!fileName.contains(currentFile) || !fileName.contains(".")) {
                            continue;
                        }

                        size = file.length();
                        total += size;
                        // The slice number is the part after the first dot. The smallest number
                        // marks the oldest slice, which is the one to delete.
                        index = Integer.parseInt(fileName.split("\\.")[1]);

                        if (minIndex > index) {
                            deleteFile = file;
                            minIndex = index;
                        }
                    } catch (Exception ignored) {
                        scanFailed = true;
                        break;
                    }
                }
                // 扫描出错时保留已统计的大小，结束扫描
                if (scanFailed) {
                    // Keeps the partial total and ends the loop.
                    break;
                }
            }

            if (delete) {
                long remaining;
                try {
                    // A directory that fits on this scan returns 0, not its size, and the loop
                    // ends. A scan that finds no deletable slice also returns 0.
                    if (total <= maxSize || deleteFile == null) {
                        total = 0;
                        continue;
                    }
                    // The deleted slice's size is subtracted before the delete and becomes the new
                    // total, and the loop rescans only while that total still exceeds maxSize. For
                    // example, with maxSize 10 and slices of 4, 4 and 4, the total is 12; ".1" is
                    // deleted, the total becomes 8, and 8 is returned.
                    remaining = total - deleteFile.length();
                } catch (Exception ignored) {
                    // If reading the length throws, the total stays above maxSize and the
                    // directory is scanned again.
                    continue;
                }
                total = remaining;
                try {
                    // The callback runs after each deletion attempt, so it can run several times
                    // in one call.
                    deleteFile.delete();

                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (Exception ignored) {

                }
                continue;
            }

            // Without delete mode the total is returned as it is. The callback runs once when the
            // total exceeds maxSize, and if the callback throws, the directory is scanned again.
            if (total <= maxSize || runnable == null) {
                return total;
            }
            try {
                runnable.run();
                return total;
            } catch (Exception ignored) {

            }
        }
        return total;
    }

    public static long sizeOf(String dir, String appendString) {
        try {
            return calcSize(new File(dir), appendString);
        } catch (Exception ignored) {

        }
        return 0;
    }

    /**
     * 获取日志文件中的日期
     * @param fileName 日志文件名称
     * @return 去掉后缀名的结果
     */
    public static String stripExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Cuts at the first dot, so "yyyy-MM-dd.3" gives "yyyy-MM-dd". A name without a dot comes
        // back whole.
        int idx = fileName.indexOf('.');
        return (idx >= 0) ? fileName.substring(0, idx) : fileName;
    }

    /**
     * 删掉要删掉的文件
     * @param totalSize 总大小
     * @param dateToFile 日志映射
     */
    @VisibleForTesting
    public static void deleteOldest(long totalSize, ArrayMap<Long, List<File>> dateToFile) {
        // 总大小超过上限时，从最早日期开始删除日志
        while (totalSize > LoganConfig.getCleanupSizeLimit() && !dateToFile.isEmpty()) {
            // Each pass removes the whole oldest date bucket, and passes repeat until the size
            // fits the cleanup limit or no bucket is left.
            long minDateTime = Long.MAX_VALUE;
            // Finds the earliest date key by linear search. Names that failed to parse are keyed 0
            // by scanLogFiles and are therefore removed first.
            for (Long dateTime : dateToFile.keySet()) {
                if (dateTime < minDateTime) {
                    minDateTime = dateTime;
                }
            }
            List<File> fileList = dateToFile.get(minDateTime);
            if (fileList != null) {
                for (File file : fileList) {
                    // Each file's length is subtracted before its delete, whether or not the
                    // delete succeeds.
                    totalSize -= file.length();
                    try {
                        file.delete();
                    } catch (Exception ignored) {

                    }
                }
                dateToFile.remove(minDateTime);
            }

        }
    }

    /**
     * 扫描日志目录，总大小超过阈值时从最早日期开始删除日志，当天日志除外。
     * <p>只在主进程中执行。</p>
     */
    public static void cleanOldFiles(Context context, String path) {
        // Runs only in the main process, with a context and a non-empty path.
        if (context == null || TextUtils.isEmpty(path) || !ProcessInfo.isMainProcess(context)) {
            return;
        }

        // 需要互斥控制，防止大量IO操作抢占资源
        if (!rollingInProgress.compareAndSet(false, true)) {
            return;
        }

        try {
            File file = new File(path);
            if (!file.isDirectory()) {
                return;
            }

            // 返回结构
            // first 总大小
            // second 日志文件映射
            Pair<Long, ArrayMap<Long, List<File>>> result = scanLogFiles(file);

            deleteOldest(
                    // 获取日志总大小
                    result.first,
                    // 日志映射
                    result.second);

        } catch (Exception ignored) {
        } finally {
            // 扫描后重置互斥状态
            rollingInProgress.set(false);
        }

    }

    /**
     * 删除过期的日志文件
     * @param dir 递归删除的目录
     * @param deleteTime 删除日期，删除不晚于这个时间的日志
     */
    public static void deleteExpired(File dir, long deleteTime) {
        if (dir == null) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            // 递归删除
            if (file.isDirectory()) {
                deleteExpired(file, deleteTime);
                continue;
            }

            try {
                String fileName = stripExtension(file.getName());
                // A name whose part before the first dot does not parse as yyyy-MM-dd gets 0 from
                // parseDate, which is not later than deleteTime, so that file is deleted. A file
                // is kept only when its date is later than deleteTime.
                long localDate = LoganTime.parseDate(fileName);
                if (localDate > deleteTime) {
                    continue;
                }
                file.delete();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * 更新日志文件信息，其中日志文件以日期为单位组织成 {@code Map} 保存。
     * @param root 日志根目录
     * @return 用于做日志扫描结果数据的 {@code Pair}
     *          <li>first - {@code totalSize} 非当天日志的总大小，单位字节</li>
     *          <li>second - {@code dateToFiles} 日期对日志文件的映射关系</li>
     */
    @VisibleForTesting
    public static Pair<Long, ArrayMap<Long, List<File>>> scanLogFiles(File root) {
        // 映射日期与日志
        ArrayMap<Long, List<File>> dateToFiles = new ArrayMap<>();
        // 日志总大小
        long totalSize = 0;

        try {
            // Walks exactly three levels: root, process directories, type directories, and then
            // their files. Regular files at the process or type level list as null and are
            // skipped.
            File[] packageNameDirs = root.listFiles();
            if (packageNameDirs != null) {
                for (File packageNameDir : packageNameDirs) {
                    File[] typeDirs = packageNameDir.listFiles();
                    if (typeDirs != null) {
                        for (File typeDir : typeDirs) {
                            File[] logFiles = typeDir.listFiles();
                            if (logFiles != null) {
                                for (File logFile : logFiles) {
                                    // 获取单个日志文件时间对应时间戳
                                    String date = stripExtension(logFile.getName());
                                    // A name that starts with a dot has an empty date and is
                                    // skipped.
                                    if (TextUtils.isEmpty(date)) {
                                        continue;
                                    }
                                    // Send directories sit at the type level. Uploaded files there
                                    // are named like "type3_yyyy-MM-dd.2", fail to parse, and are
                                    // grouped under 0.
                                    long dateTime = LoganTime.parseDate(date);

                                    // 当天日志不纳入删除计算
                                    if (dateTime == LoganTime.getTodayStartTime()) {
                                        continue;
                                    }
                                    totalSize += logFile.length();

                                    List<File> files;
                                    // Files of the same day from every process and type share one
                                    // list, so a whole day is deleted at once.
                                    if (dateToFiles.containsKey(dateTime)) {
                                        files = dateToFiles.get(dateTime);
                                    } else {
                                        files = new ArrayList<>();
                                    }

                                    files.add(logFile);
                                    dateToFiles.put(dateTime, files);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }

        return new Pair<>(totalSize, dateToFiles);
    }

    /**
     * 删除目录下的所有文件和文件夹，以及目录本身
     * @param dir 要删除的目录
     */
    public static void deleteRecursive(File dir) {
        if (dir == null) {
            return;
        }

        try {
            // Children are removed depth first, and then the directory itself. A plain file goes
            // straight to the delete below, and a missing path returns.
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File child : files) {
                        if (child == null) {
                            continue;
                        }

                        deleteRecursive(child);
                        child.delete();
                    }
                }
            } else if (!dir.exists()) {
                return;
            }

            dir.delete();

        } catch (Exception ignored) {

        }
    }

}
