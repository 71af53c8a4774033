// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

/**
 * One header: a() is its name, b() its value.
 */
public final class o {
    private final String name;
    private final String value;

    public o(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
