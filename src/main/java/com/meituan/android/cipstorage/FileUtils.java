/*
 * Recursive file-system helpers: filtered deletion that returns the bytes removed, post-order
 * directory walks with sizes and relative paths, StatFs volume discovery, and resolution of
 * "/internal" and "/external" virtual paths against the app's data directories. Walking and
 * deleting use NIO directory streams on API 26 and above, and File.list below that.
 */
package com.meituan.android.cipstorage;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class FileUtils {

  /**
   * A path ending in "/cache/WebView" is never deleted by this helper; false is returned instead.
   */
  public static boolean deleteFile(File file) {
    String filePath = file.getAbsolutePath();
    if (!filePath.endsWith("/cache/WebView")) {
      return file.delete();
    }
    return false;
  }

  public static long deleteRecursively(File dir) {
    return deleteWithFilter(dir, acceptAllFilter);
  }

  /**
   * A listed path is rejected by the filter, so it and everything under it are kept. A parent that
   * still holds kept entries cannot be deleted, because it is not empty.
   */
  public static long deleteExcept(File dir, final List<String> paths) {
    return deleteWithFilter(dir, new FileFilter() {
      @Override
      public boolean accept(File file) {
        return !containsPath(paths, file);
      }
    });
  }

  /**
   * 遍历目录或文件
   */
  public static long walkFiles(File dir, FileVisitor visitor, int depth, String relativePath) {
    if (dir == null || !dir.exists() || visitor == null) {
      return 0;
    }

    visitor.onDirectoryEntered(dir);

    // A plain file contributes its own length; a directory contributes only what its children add.
    long size = dir.isFile() ? dir.length() : 0;

    if (dir.isDirectory()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir.toPath())) {
          for (Path p : stream) {
            File f = p.toFile();
            String childPath = joinPath(relativePath, f.getName());
            size += walkFiles(f, visitor, depth + 1, childPath);
          }
        } catch (Throwable ignore) {
          // ignore
        }
      } else {
        String[] childNames = dir.list();
        if (childNames != null) {
          for (String childName : childNames) {
            File f = new File(dir, childName);
            String childPath = joinPath(relativePath, f.getName());
            size += walkFiles(f, visitor, depth + 1, childPath);
          }
        }
      }
    }

    visitor.onFileVisited(dir, size, depth, relativePath);
    return size;
  }

  /**
   * 简化版 walkFiles，回调传递相对路径和父相对路径
   */
  public static void walkWithCallback(File dir, final FileCallback callback) {
    walkDirectory(dir, new FileVisitor() {
      @Override
      public void onFileVisited(File file, long size, int depth, String relativePath) {
        // For relative path "a/b/c.txt" the parent path passed is "a/b"; for the root it is "".
        callback.onFile(file, size, depth, relativePath, getParentPath(relativePath));
      }
    });
  }

  public static void walkDirectory(File dir, FileVisitor visitor) {
    walkFiles(dir, visitor, 0, "");
  }

  public static void deletePath(String absolutePath) {
    if (absolutePath != null) {
      deleteRecursively(new File(absolutePath));
    }
  }

  public static StatFs[] getStatFsList() {
    try {
      StatFs internalFs = new StatFs(Environment.getDataDirectory().getPath());
      StatFs externalFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      final boolean externalShareMedia = Environment.isExternalStorageRemovable();
      // The external volume is reported separately only when it is removable, its geometry
      // differs, or free space differs by at least 300 MiB. Otherwise it is assumed to share the
      // internal volume, and only internal is returned.
      if (externalShareMedia
          || internalFs.getBlockSize() != externalFs.getBlockSize()
          || internalFs.getBlockCount() != externalFs.getBlockCount()
          || Math.abs(getAvailableBytes(internalFs) - getAvailableBytes(externalFs)) >= 300 * 1024 * 1024) {
        return new StatFs[]{internalFs, externalFs};
      }
      return new StatFs[]{internalFs};
    } catch (Throwable ignore) {
      ignore.printStackTrace();
    }
    // Any failure, such as external storage being unavailable, yields an empty array rather than
    // an exception.
    return new StatFs[0];
  }

  public static long getAvailableBytes(StatFs fs) {
    long av = fs.getBlockSize();
    // The block size is widened to long before multiplying, so large volumes do not overflow int.
    av = av * fs.getAvailableBlocks();
    return av;
  }

  public static long getTotalBytes(StatFs fs) {
    final long bs = fs.getBlockSize();
    final long bc = fs.getBlockCount();
    return bs * bc;
  }

  public static File resolvePath(String virtualPath) {
    if (virtualPath == null) {
      return null;
    }

    if (virtualPath.startsWith("/internal")) {
      File realWebRoot = getAppRootDir(true);
      // "/internal" and "/external" are both 9 characters long, so "/internal/files/a" leaves
      // "/files/a", which resolves under the app's data root.
      String profilePath = virtualPath.substring(9);

      return new File(realWebRoot, profilePath);
    } else if (virtualPath.startsWith("/external")) {
      File realWebRoot = getAppRootDir(false);
      if (realWebRoot == null) {
        return null;
      }
      String profilePath = virtualPath.substring(9);

      return new File(realWebRoot, profilePath);
    } else {
      return null;
    }
  }

  public static File getAppRootDir(boolean internal) {
    if (internal) {
      // The parent of the files directory is the app's private data directory.
      return StorageRuntime.context.getFilesDir().getParentFile();
    }
    File externalDir = StorageRuntime.context.getExternalCacheDir();
    // getExternalCacheDir can return null when external storage is not available, so this returns
    // null too.
    if (externalDir == null) {
      return null;
    }
    return externalDir.getParentFile();
  }

  public static String getParentPath(String relativePath) {
    // Uses the last separator: "a/b/c" gives "a/b", and a name with no separator gives "".
    int index = relativePath.lastIndexOf(File.separator);
    if (index < 0) {
      return "";
    }
    return relativePath.substring(0, index);
  }

  public static String joinPath(String base, String name) {
    if (TextUtils.isEmpty(base)) {
      return name;
    }
    return base + File.separator + name;
  }

  public static boolean containsPath(List<String> paths, File file) {
    if (paths != null && file != null) {
      try {
        // Canonical paths resolve "..", "." and symlinks before comparing. Any IO error ends the
        // check with false.
        String canonicalFilePath = file.getCanonicalPath();

        for (String path : paths) {
          File whiteDir = new File(path);
          String canonicalPath = whiteDir.getCanonicalPath();
          if (canonicalPath.equals(canonicalFilePath)) {
            return true;
          }
        }
      } catch (Throwable ignore) {
      }
    }

    return false;
  }

  public static long deleteWithFilter(File file, FileFilter filter) {
    // A rejected entry returns 0 immediately, so nothing under it is visited or deleted.
    if (file == null || !file.exists() || !filter.accept(file)) {
      return 0;
    }

    long deleteSize = 0;
    if (file.isFile()) {
      long length = file.length();
      // Only files that were actually removed count toward the returned byte total.
      if (file.delete()) {
        deleteSize += length;
      }
    } else if (file.isDirectory()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(file.toPath())) {
          for (Path p : stream) {
            File childFile = p.toFile();
            deleteSize += deleteWithFilter(childFile, filter);
          }
        } catch (Throwable ignore) {
          // 遍历失败时不删除目录本身
          return deleteSize;
        }
      } else {
        String[] files = file.list();
        if (files != null) {
          for (String f : files) {
            File childFile = new File(file, f);
            deleteSize += deleteWithFilter(childFile, filter);
          }
        }
      }

      // Runs after the children are processed. The result is ignored and the directory itself adds
      // no bytes to the total.
      FileUtils.deleteFile(file);
    }

    return deleteSize;
  }

  /**
   * Accepts every entry, which makes deleteWithFilter a plain recursive delete.
   */
  public static final FileFilter acceptAllFilter = new FileFilter() {
    @Override
    public boolean accept(File pathname) {
      return true;
    }
  };

  public interface FileFilter {
    boolean accept(File pathname);
  }

  public abstract static class FileVisitor {
    /**
     * No-op by default, so visitors only need to override onFileVisited.
     */
    public void onDirectoryEntered(File dir) {}

    public abstract void onFileVisited(File file, long size, int depth, String relativePath);
  }

  public interface FileCallback {
    void onFile(File file, long size, int depth, String relativePath, String parentRelativePath);
  }
}
