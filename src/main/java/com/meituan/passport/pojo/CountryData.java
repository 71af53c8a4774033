/*
 * Plain holder for a region's display name and its dialing code.
 */
package com.meituan.passport.pojo;

/**
 * 选中的国家/地区及其区号
 */
public class CountryData {
    public String name;
    public String code;
}
