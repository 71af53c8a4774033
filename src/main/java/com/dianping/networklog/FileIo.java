/*
 * Wraps whole-file string reads and writes, stream closing that ignores errors, and an MD5 hex
 * digest of a file. Each method reports failure by returning null or by doing nothing, instead of
 * throwing IOException.
 */
package com.dianping.networklog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 提供日志文件读写的基本操作封装
 */
public final class FileIo {

    /**
     * 从文件中读入所有字符串
     *
     * @param file 从该路径的文件中读取所有字符串
     * @return 从文件中读取的所有字符串
     */
    public static String readFile(File file) {
        if (file == null) {
            return null;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);

            // The buffer is sized once from file.length(). The loop keeps reading at offset
            // readSize until that many bytes are filled, and an end of stream before then returns
            // null. An empty file skips the loop and yields "".
            int size = (int) file.length();
            byte[] bytes = new byte[size];

            //总共读取字节
            int readSize = 0;
            //单次读取字节
            int singleReadSize;
            while (size > 0) {
                singleReadSize = in.read(bytes, readSize, size);
                if (singleReadSize == -1) {
                    return null;
                }

                readSize += singleReadSize;
                size -= singleReadSize;
            }
            // Bytes are decoded with the platform default charset, the same charset writeFile's
            // getBytes() uses.
            return new String(bytes);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 关闭流，并忽略IO异常
     *
     * @param closeable 待关闭的流
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 将文件中全部数据清除，并将 {@code content} 的文本内容写入到文件中
     *
     * @param file 目标文件
     * @param content 文档内容
     */
    public static void writeFile(File file, String content) {
        if (file == null) {
            return;
        }

        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced. A null
            // content throws NullPointerException, which the IOException catch does not handle.
            out = new FileOutputStream(file);
            out.write(content.getBytes());
        } catch (IOException ignored) {
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 计算指定文件的MD5并返回
     * @param file 需要计算MD5的文件
     * @return 文件的MD5
     */
    public static String calcMd5(File file) {
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[4096];
            int len;
            if (file != null) {
                // A null, missing or non-regular file returns null without being hashed.
                if (file.exists() && file.isFile()) {
                    in = new FileInputStream(file);
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    while ((len = in.read(buffer)) != -1) {
                        digest.update(buffer, 0, len);
                    }
                    // The digest bytes are read as a positive number and printed in base 16.
                    BigInteger bigInt = new BigInteger(1, digest.digest());
                    return bigInt.toString(16);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return null;
    }

}
