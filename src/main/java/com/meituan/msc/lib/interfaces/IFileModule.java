package com.meituan.msc.lib.interfaces;

/**
 * The files of a mini-program, named by URIs of the file protocol ("mscfile://").
 */
public interface IFileModule {
    String getFileProtocol();

    boolean isSupportedScheme(String scheme);

    /**
     * The local path of a file URI; null when it names no file.
     */
    String resolveFileUri(String uri);
}
