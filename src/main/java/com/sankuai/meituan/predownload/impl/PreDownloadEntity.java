/*
 * Answer of the pre-download list request: a version and configuration entries.
 */
package com.sankuai.meituan.predownload.impl;

import java.util.List;

/**
 * 预下载列表接口的返回：版本号和配置列表
 */
public class PreDownloadEntity {

    public String version;
    public List<PreDownloadBean> config;
}
