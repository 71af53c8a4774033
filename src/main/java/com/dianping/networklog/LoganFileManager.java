/*
 * Maps each log type to a directory under this process's log folder and routes writes to the
 * shared protocol proxy, which buffers and writes the files. Before each write, checkRolloverDay
 * handles a change of day by renaming the current files and reopening them under the new date.
 * checkRollover then renames a full slice to the next numbered name and trims the type directory.
 * currentFileName, today's yyyy-MM-dd, ties these steps together, since renaming, index scanning
 * and trimming all match files by it. init must run first because it sets the directories and the
 * protocol that every other method uses; collectSendFiles later moves finished files of every
 * process into send_ directories for upload.
 */
package com.dianping.networklog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.config.LogTypeConfig;
import com.dianping.networklog.statistics.LoganStatistics;
import com.dianping.networklog.protocol.LoganProtocolProxy;
import com.meituan.android.cipstorage.CIPStorageCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 该类封装了LoganProtocol，将文件分类的功能做了个封装。
 *
 * Logan 日志存储逻辑
 *
 *     log
 *      └─{进程名}
 *          ├─{type0}
 *          │   ├─ {yyyy-MM-dd} 日志文件，以日期命名
 *          │   └─ {yyyy-MM-dd.i} 日志文件，超过最大长度，依次递增开始编号
 *          │
 *          ├─{type1}
 *          │   ├─ {yyyy-MM-dd} 日志文件，以日期命名
 *          │   └─ {yyyy-MM-dd.i} 日志文件，超过最大长度，依次递增开始编号
 *          │
 *          └─ {common}
 *              ├─ {yyyy-MM-dd} 日志文件，以日期命名
 *              └─ {yyyy-MM-dd.i} 日志文件，超过最大长度，依次递增开始编号
 */
public class LoganFileManager {

    // 首次写日志时清理一次旧日志
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Separates the date from a slice number, as in "yyyy-MM-dd.3". The unnumbered file is the one
     * currently being written.
     */
    private static final String FILE_SEP = ".";

    /**
     * Configured types get "type" plus their number, such as "type3". Every other type shares the
     * "common" directory.
     */
    private static final String TYPE_DIR_PREFIX = "type";

    private static final String TYPE_DIR_COMMON = "common";

    // 标记哪些日志专用空间超限
    public final ConcurrentHashMap<String, Boolean> overSizeMarks = new ConcurrentHashMap<>();

    // 所有日志服务共用的Logan Context
    @VisibleForTesting
    public Context context;

    // 用于读写日志的协议对象
    @VisibleForTesting
    public LoganProtocolProxy protocol;

    // 当前进程的日志目录
    @VisibleForTesting
    public File logDir;

    // 当前进程的缓存目录
    @VisibleForTesting
    public File cacheDir;

    // 所有进程日志目录的根目录
    @VisibleForTesting
    public File logRoot;

    // 上一次按天滚动操作的时间戳
    @VisibleForTesting
    public long lastRolloverDay;

    // 当前使用的日志文件名（日期）
    @VisibleForTesting
    public String currentFileName;

    /**
     * 初始化日志文件
     * @param context 传递Application Context用于本地配置文件读写
     */
    @VisibleForTesting
    public void init(Context context) {
        this.context = context;

        String suffix = ProcessInfo.getProcessSuffix(context);
        // log/<processName>
        String logPath = "log" + File.separator + suffix;
        // cache/<processName>
        String cachePath = "cache" + File.separator + suffix;

        File rootDir = CIPStorageCenter.requestFilePath(context, "bfe_logan", null);
        logDir = new File(rootDir, logPath);
        logDir.mkdirs();
        cacheDir = new File(rootDir, cachePath);
        cacheDir.mkdirs();
        // logRoot is the parent of every process's directory, so upload collection and old-file
        // cleanup see other processes' logs. logDir and cacheDir belong to this process only.
        logRoot = new File(rootDir, "log");

        // 记录按天滚动操作的时间
        lastRolloverDay = LoganTime.getTodayStartTime();

        // 使用当前日期作为日志文件名
        currentFileName = LoganTime.getTodayString();

        // Must come after the assignments above, because the protocol is initialized with
        // cacheDir, logDir and currentFileName.
        initProtocol();

        // 删除废弃的缓存目录
        File oldVersionDirs = new File(rootDir, "networklog_v3");
        LoganFiles.deleteRecursive(oldVersionDirs);
        oldVersionDirs = new File(rootDir, "networklog_v4");
        LoganFiles.deleteRecursive(oldVersionDirs);
        oldVersionDirs = new File(rootDir, "logan_cache_v4");
        LoganFiles.deleteRecursive(oldVersionDirs);
    }

    /**
     * 写日志内容。
     * @param logType 日志类型，根据不同类型输入到不同的日志文件
     * @param content 要记录的文本内容
     * @param logTime 日志时间
     * @param flushTime 写入时间
     * @param threadName 线程名称
     * @param threadId 线程ID
     * @param level 日志级别
     * @param tag 日志TAG
     * @param index 日志索引
     * @return 写入状态
     */
    public int writeLog(int logType,
                        final String content,
                        final long logTime,
                        final long flushTime,
                        final String threadName,
                        final long threadId,
                        final int level,
                        String tag,
                        final long index) {
        // 跨天滚动文件
        checkRolloverDay();
        // 超过最大分片长度时，滚动文件
        checkRollover(logType);

        // The flag is static, so only the first write among all instances in the process runs this
        // cleanup.
        if (initialized.compareAndSet(false, true)) {
            LoganFiles.cleanOldFiles(context, getLogDirPath());
        }

        // The status code comes straight from the protocol. Both rollover checks above catch their
        // own exceptions, so a failed rollover does not stop the write.
        return protocol.write(
                logType,
                content,
                logTime,
                flushTime,
                threadName,
                threadId,
                level,
                tag,
                index);

    }

    /**
     * 根据日志内容大小清理目录下的文件
     * <p>从序号最小的分片开始删除</p>
     * @param dir 要清理的目录
     * @param maxSize 目录大小上限
     * @return 剩余可写大小
     */
    @VisibleForTesting
    public long reserveSpace(final int logType,
                             final File dir,
                             final long maxSize,
                             long cleanSize,
                             boolean isEntireFull) {
        // trimFiles returns the size it leaves behind, so remainingSize is the room still free
        // under maxSize. In delete mode, a directory that already fits yields 0 and therefore the
        // full maxSize; otherwise the oldest slices are deleted and the callback runs after each
        // deletion. Without delete mode nothing is removed, the callback runs once when the
        // directory is over the limit, and the result can be zero or negative.
        long remainingSize = maxSize - LoganFiles.trimFiles(dir, currentFileName, maxSize, isEntireFull, new Runnable() {
            @Override
            public void run() {
                // 专用区域初始化状态为全部超限
                if (LoganSpaceState.isTypeOverSize(logType)) {
                    // Only spaces marked over size reach these reports; checkRolloverDay marks
                    // every type at a change of day. Clearing the mark at the end means the
                    // reports go out once per marking.
                    LoganStatistics.report("logan_loganType_input_write_full", logType, -1L);

                    // Times are reported in whole minutes: a saved time 7,200,000 ms before now
                    // gives 120. A key that was never saved reads as 0, which gives minutes since
                    // the epoch.
                    int type = LoganSpaceState.resolveType(logType);
                    // 新空间从写入满到可用
                    long costTime = (LoganTime.currentTime()
                            - LoganSpaceState.getCustomTime("logan_seperate_space_used_time" + type)) / 1000 / 60;
                    LoganStatistics.report("logan_seperate_space_used_time", type, costTime);

                    // 首次可用时间
                    costTime = (LoganTime.currentTime()
                            - LoganSpaceState.getCustomTime("logan_seperate_space_available_time")) / 1000 / 60;
                    LoganStatistics.report("logan_seperate_space_available_time", type, costTime);

                    // 新空间从超限状态，设置为未超限
                    LoganSpaceState.setOverSize(logType, false);
                }

                int type = LoganSpaceState.resolveType(logType);
                // The "new_<type>" mark keeps this message from being logged and written again for
                // the same space after later deletions. isOverSize reads the mark.
                if (!isOverSize(type)) {
                    overSizeMarks.put(String.format(Locale.getDefault(), "new_%d", type), true);
                    String log = String.format(Locale.getDefault(),
                            "new impl oversize: spaceType - %d; userType - %d", type, logType);
                    LoganLog.log("LoganFileManager", log);
                    writeInternalLog(log);
                }
            }
        });

        // In delete mode the result is raised to at least cleanSize, the slice size trimType
        // passes in. For example, with maxSize 100 MB and 95 MB left behind, the 5 MB of room
        // becomes 10 MB when cleanSize is 10 MB.
        if (isEntireFull && remainingSize <= cleanSize) {
            remainingSize = cleanSize;
        }

        return remainingSize;
    }

    /**
     * 搜索所有的日志文件
     * <p>
     *     每个进程目录分别生成发送目录，将要上传的日志文件移入其中
     * </p>
     * @param appendName 需要上传的日志文件名中需要存在的字符串
     * @return <code>Pair</code> 对象
     *         <code>first</code> 生成的发送目录列表
     *         <code>second</code> 要上传的日志文件列表
     */
    public Pair<List<File>, List<SendAction.FileInfo>> collectSendFiles(String appendName) {

        // Flushes the protocol buffer first, so the files about to be renamed and moved hold every
        // pending log.
        flush();

        final List<SendAction.FileInfo> collected = new ArrayList<>();
        final List<File> sendDirs = new ArrayList<>();

        // 重命名所有可能的未上传文件
        for (LogTypeConfig typeConfig : LoganConfig.getTypeConfigs().values()) {
            // Renames each type's unnumbered current file to the next slice number, so it is
            // matched by the send rules below like any finished slice.
            renameCurrentFile(typeConfig.getType());
        }
        // -1 selects the common directory unless a type config exists for it.
        renameCurrentFile(-1);

        // Children of logRoot are per-process directories, so the loop variable typeDir holds a
        // process directory and dayDir holds a type directory. The renaming above touched this
        // process's files only.
        File[] files = logRoot.listFiles();
        if (files == null) {
            return new Pair<>(sendDirs, collected);
        }

        // 遍历所有进程的日志目录
        for (File typeDir : files) {
            // 生成上传目录
            File sendDir = new File(typeDir, String.format(Locale.getDefault(), "send_%d", LoganTime.currentTime()));
            // A new send_<time> directory is made inside every process directory, even one with
            // nothing to send, and is returned in the first list.
            sendDir.mkdirs();
            sendDirs.add(sendDir);

            // 遍历日志类型目录，跳过上传目录，将要上传的日志文件移入上传目录
            File[] typeChildFiles = typeDir.listFiles();
            if (typeChildFiles != null) {
                int dayIndex = 0;
                int dayCount = typeChildFiles.length;
                // dayIndex counts every child, including skipped send directories, and dayCount is
                // the full child count. Both therefore describe a position among all entries of
                // the process directory.
                for (File dayDir : typeChildFiles) {
                    ++dayIndex;
                    // Skips send directories from this or earlier collections, including the one
                    // just created.
                    if (dayDir.getName().contains("send")) {
                        continue;
                    }

                    File[] dayFiles = dayDir.listFiles();
                    if (dayFiles != null) {
                        for (File file : dayFiles) {
                            String fileName = file.getName();
                            // 跳过空文件
                            if (file.length() > 0 && fileName.contains(appendName)) {
                                File sendFile = new File(sendDir, String.format("%s_%s", dayDir.getName(), fileName));
                                file.renameTo(sendFile);
                                // Receives the moved file, the position counters, the process
                                // directory name and the original file name up to its first dot.
                                collected.add(
                                        new SendAction.FileInfo(
                                                sendFile,
                                                dayIndex,
                                                dayCount,
                                                typeDir.getName(),
                                                LoganFiles.stripExtension(fileName)));
                            }
                        }
                    }
                }
            }

        }

        return new Pair<>(sendDirs, collected);

    }

    // 接收native层日志写入状态回调
    @VisibleForTesting
    public void initProtocol() {
        // The proxy is a shared singleton. Its write status callbacks are forwarded to
        // Logan.onListenerLogWriteStatus.
        protocol = LoganProtocolProxy.getInstance();
        protocol.setListener(new LogWriteListener() {
            @Override
            public void onWriteStatus(String message, int code) {
                Logan.onListenerLogWriteStatus(message, code);
            }
        });
        // Passes the Android ID to the protocol, or the fixed fallback when no Android ID is
        // available.
        String deviceId = AppInfo.getAndroidId2(context);
        // The size given here is the total across all spaces from getMaxSize. Per-type limits are
        // set later through setMaxFileLen.
        protocol.init(
                cacheDir.getAbsolutePath(),
                logDir.getAbsolutePath(),
                getMaxSize(),
                deviceId,
                currentFileName
        );
    }

    // 裁剪日志目录大小
    @VisibleForTesting
    public void rolloverType(int logType) {
        // Configured types are trimmed to their own max and slice sizes only when custom space is
        // enabled. The logType passed in is always trimmed afterwards with the total from
        // getMaxSize and the default slice size, whatever directory that type maps to.
        for (LogTypeConfig typeConfig : LoganConfig.getTypeConfigs().values()) {
            if (LoganConfig.isCustomSpaceEnabled()) {
                trimType(typeConfig.getType(), typeConfig.getMaxSize(), typeConfig.getSliceSize(), typeConfig.isDeleteWhenFull());
            }
        }

        // 按默认配置裁剪
        trimType(logType, getMaxSize(), LoganConfig.defaultSliceSize, LoganConfig.defaultDeleteWhenFull);
    }

    /**
     * Trims one type directory and passes the room left, from reserveSpace, to
     * protocol.setMaxFileLen for that type.
     */
    @VisibleForTesting
    public void trimType(int logType, long maxTypeSize, long cleanSize, boolean delete) {
        // 日志目录为null检查
        File typeDir = getTypeDir(logType);
        // getTypeDir returns null only when building the File throws.
        if (typeDir == null) {
            return;
        }

        // 裁剪目录文件大小
        long currentSize = reserveSpace(logType, typeDir, maxTypeSize, cleanSize, delete);
        // 更新文件大小限制
        protocol.setMaxFileLen(logType, currentSize);
    }

    /**
     * 获取日志文件的根目录的绝对路径
     * @return 日志文件的根目录的绝对路径，未初始化时为空字符串
     */
    public String getLogDirPath() {
        return logRoot != null ? logRoot.getAbsolutePath() : "";
    }

    /**
     * 用于记录内置的非客户端日志
     * @param content 日志内容
     */
    public void writeInternalLog(String content) {
        // Internal records go to type 1 directly through the protocol, which skips writeLog's
        // rollover checks. checkRollover and checkRolloverDay call this method, so going through
        // writeLog would re-enter them.
        final int logType = 1;
        final long logTime = LoganTime.currentTime();
        final long flushTime = LoganTime.currentTime();
        final String threadName = "LoganThread";
        final long threadId = 0;
        final int level = 0;
        final String tag = null;
        // nextIndex also tries to persist the counter, subject to SpStore's throttle.
        final long index = LogIndex.nextIndex();

        protocol.write(
                logType,
                content,
                logTime,
                flushTime,
                threadName,
                threadId,
                level,
                tag,
                index);
    }

    @VisibleForTesting
    public boolean isOverSize(int logType) {

        // The reserveSpace callback sets this mark for the resolved space type, so callers pass
        // resolved types.
        String key = String.format(Locale.getDefault(), "new_%d", logType);
        return overSizeMarks.containsKey(key);
    }

    @VisibleForTesting
    public void checkRollover(int logType) {
        // Any exception during the rollover is swallowed, and the current slice stays in use.
        try {
            // 获取当前写入长度
            long currentSpace = protocol.getCurrentLength(logType);
            // A slice rolls once the protocol's current length for the type exceeds its slice
            // size. For example, with a 5 MB limit and 5.1 MB written, the file is renamed to the
            // next number and a new one is opened.
            long spaceLimit = getSpaceLimit(logType);
            // 超过最大分片长度，执行滚动操作
            if (currentSpace > spaceLimit) {
                // The log lines before and after rolling are written only while the resolved space
                // has no oversize mark. They stop once reserveSpace has found that space over its
                // limit.
                int oldSpaceType = LoganSpaceState.resolveType(logType);
                if (!isOverSize(oldSpaceType)) {
                    int index = getMaxFileIndex(logType);
                    LoganLog.log("LoganFileManager",
                            "LoganFileManager -> checkRollover 当前分片已写满: logType - " + logType
                                    + "; index - " + index);
                    writeInternalLog("LoganFileManager -> checkRollover 当前分片已写满: logType - " + logType
                            + "; index - " + index);
                }

                // The order matters. Flushing puts buffered data into the file before it is
                // renamed, and the rename makes it a numbered slice that trimFiles counts.
                // Trimming then frees room, and open starts a fresh unnumbered file.
                flush();
                renameCurrentFile(logType);
                // 按照最新的限制裁剪目录
                rolloverType(logType);
                // 重新打开日志文件
                protocol.open(logType, currentFileName);
                // 清理旧日志
                LoganFiles.cleanOldFiles(context, getLogDirPath());

                if (!isOverSize(oldSpaceType)) {
                    int index = getMaxFileIndex(logType);
                    LoganLog.log("LoganFileManager",
                            "LoganFileManager -> checkRollover 打开新的分片: logType - " + logType
                                    + "; index - " + index);
                    writeInternalLog("LoganFileManager -> checkRollover 打开新的分片: logType - " + logType
                            + "; index - " + index);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public boolean isLogRootFull() {
        // True when free space on the log root's storage is below minFreeSpace. The -1 returned on
        // a StatFs failure compares as no free space.
        return LoganFiles.getAvailableSpace(logRoot) < LoganConfig.minFreeSpace;
    }

    /**
     * 获取日志总大小上限
     * @return 日志总大小上限
     */
    @VisibleForTesting
    public int getMaxSize() {
        // 定制化配置时，加上各类型日志的大小
        long totalSize = LoganConfig.maxLogSize;

        // Separate type spaces add to the total only when they are not shared and custom config is
        // enabled. For example, a default of 52,428,800 bytes plus two types of 10,485,760 bytes
        // gives 73,400,320. The sum is then cast to int.
        if (!LoganConfig.typeSpaceShared && LoganConfig.isCustomConfigEnabled()) {
            for (LogTypeConfig typeConfig : LoganConfig.getTypeConfigs().values()) {
                totalSize += typeConfig.getMaxSize();
            }
        }

        return (int) totalSize;
    }

    /**
     * 获取日志最大分片大小
     * @param logType 日志类型
     * @return 最大分片大小
     */
    @VisibleForTesting
    public long getSpaceLimit(int logType) {
        // checkRollover compares a type's current length against this value.
        return LoganConfig.hasTypeConfig(logType) ?
                LoganConfig.getTypeConfigs().get(logType).getSliceSize() : LoganConfig.defaultSliceSize;
    }

    /**
     * 输入日志类型，获取对应目录
     * @param logType 日志类型
     * @return 对应日志类型的目录
     */
    @SuppressLint("DefaultLocale")
    @VisibleForTesting
    public File getTypeDir(int logType) {
        // Types without a config fall back to the common directory, so they all share its files
        // and limits.
        String typePath = LoganConfig.hasTypeConfig(logType) ?
                String.format(TYPE_DIR_PREFIX + "%d", logType) : TYPE_DIR_COMMON;
        try {
            return new File(logDir, typePath);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 将缓冲区里面的日志串真正写入到文件中去
     */
    @VisibleForTesting
    public void flush() {
        protocol.flush();
    }

    /**
     * 获取协议层提供的上传 key
     * @return 上传 key 字符串
     */
    public String getWriterInfo() {
        return protocol.getUploadKey();
    }

    /**
     * 重命名当前的日志文件
     *
     * <p>针对滚动与上传发送前的操作</p>
     */
    @VisibleForTesting
    public void renameCurrentFile(int logType) {
        // 目录不存在检查
        try {
            File typeDir = getTypeDir(logType);
            if (typeDir == null) {
                return;
            }

            // 检查文件是否存在
            File currentFile = new File(typeDir, currentFileName);
            // Only an existing unnumbered file is renamed, to one past the highest slice number.
            // With ".1" and ".2" present it becomes ".3", and with no slices it becomes ".1".
            // Errors are swallowed and the file stays where it is.
            if (currentFile.exists()) {
                int maxIndex = getMaxFileIndex(logType);

                File renameFile = new File(typeDir, currentFileName + FILE_SEP + (++maxIndex));
                currentFile.renameTo(renameFile);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * 获取最大日志索引
     * @param logType 日志类型
     * @return 最大日志索引
     */
    public int getMaxFileIndex(int logType) {
        int maxIndex = 0;

        // 出错时返回已找到的最大序号
        try {
            File typeDir = getTypeDir(logType);

            if (typeDir == null) {
                return 0;
            }
            // 获取最大文件序号
            File[] files = typeDir.listFiles();

            if (files == null || files.length < 1) {
                return 0;
            }

            for (File file : files) {
                String fileName = file.getName();

                // Only names containing today's date and a dot count, and the part after the first
                // dot is parsed. A non-numeric part throws, and the scan stops there.
                if (fileName.contains(currentFileName) && fileName.contains(FILE_SEP)) {
                    String[] nameSubs = fileName.split("\\" + FILE_SEP);

                    int index = Integer.parseInt(nameSubs[1]);

                    if (index > maxIndex) {
                        maxIndex = index;
                    }
                }
            }

        } catch (Exception ignored) {

        }

        return maxIndex;
    }

    /**
     * 当跨过本地时间零点时，文件改名
     */
    @VisibleForTesting
    public void checkRolloverDay() {
        long timeNow = LoganTime.currentTime();
        boolean newDay = true;

        // A new day is assumed unless now lies strictly inside the 24 hours after lastRolloverDay,
        // so a clock set back also triggers it. After a rollover, lastRolloverDay is the start of
        // the current local day, so the next one is due at the following midnight.
        if (timeNow > lastRolloverDay && lastRolloverDay + 86400000L > timeNow) {
            newDay = false;
        }

        if (newDay) {
            try {
                LoganLog.log("LoganFileManager", "LoganFileManager -> checkRolloverDay: logType - ");
                writeInternalLog("LoganFileManager -> checkRolloverDay: logType - ");

                // Current files of configured types are renamed only when custom space is enabled,
                // but every configured type is marked over size regardless. The reserveSpace
                // callback clears these marks.
                for (LogTypeConfig typeConfig : LoganConfig.getTypeConfigs().values()) {
                    if (LoganConfig.isCustomSpaceEnabled()) {
                        renameCurrentFile(typeConfig.getType());
                    }

                    // 设置所有专用空间全部超限状态
                    LoganSpaceState.setOverSize(typeConfig.getType(), true);
                }
                // 默认空间 也超限
                LoganSpaceState.setOverSize(99, true);

                // Renaming must happen while currentFileName still holds the old date, because
                // renameCurrentFile finds the file by that name. Only afterwards are the name and
                // lastRolloverDay moved to today and the protocol reopened at the new path.
                renameCurrentFile(-1);

                // 更新当前文件日期
                currentFileName = LoganTime.getTodayString();
                // 更新滚动操作时间
                lastRolloverDay = LoganTime.getTodayStartTime();
                flush();
                // 改变各个类型日志的写入路径
                protocol.openPath(currentFileName);
                // 裁剪各类型目录，并更新大小阈值
                rolloverType(-1);

                // 当前时间减去日志保存时长，早于该时间的日志文件被删除
                long deleteTime = lastRolloverDay - LoganConfig.logRetentionMillis;
                // deleteTime is today's start minus the retention period, so files dated on that
                // day or earlier are removed: with 7 days of retention, a file dated exactly 7
                // days before today is deleted. deleteExpired scans only this process's logDir,
                // while cleanOldFiles covers all of logRoot.
                String log = "LoganFileManager -> checkRolloverDay: deleteTime - " + deleteTime;
                LoganLog.log("LoganFileManager", log);
                writeInternalLog(log);
                LoganFiles.deleteExpired(logDir, deleteTime);
                LoganFiles.cleanOldFiles(context, getLogDirPath());
            } catch (Exception ignored) {

            }
        }
    }


}
