package com.sankuai.xm.base.util;

/**
 * The name some callers use for {@link FileUtil}.
 */
public class FileUtils extends FileUtil {
}
