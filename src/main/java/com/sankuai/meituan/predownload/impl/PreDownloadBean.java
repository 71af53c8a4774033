/*
 * One pre-download configuration entry as plain fields: router url with its parsed parts, preload
 * type and resources to fetch.
 */
package com.sankuai.meituan.predownload.impl;

import com.sankuai.meituan.ipredownload.ResEntity;

import java.util.List;
import java.util.Set;

/**
 * 一条预下载配置：路由url（及解析出的scheme、host、path、query参数名）、预下载类型和待下载的资源列表
 */
public class PreDownloadBean {

    public String routerURL;
    public String routerScheme;
    public String routerHost;
    public String routerPath;
    public Set<String> routerQueryParameterNames;
    /**
     * homepage、asNeed 或 category
     */
    public String preloadType;
    public List<ResEntity> resList;
}
