// Stand-in for the CodeLog SDK (com.dianping.codelog): the obfuscated report call.
package com.dianping.codelog;

public final class b_2 extends CodeLogger {

    public static void b(Class<?> clazz, String tag, String content) {
        report(clazz, tag, content);
    }
}
