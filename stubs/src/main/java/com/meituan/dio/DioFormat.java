// Stand-in for the maker's DIO archive format check. Here packages are not packed (see easy/DioFile):
// no file holds the packed format, so only the ".dio" name, which callers test first, marks a DIO file.
package com.meituan.dio;

import java.io.File;

public class DioFormat {
    public static boolean isDioFile(File file) {
        return false;
    }
}
