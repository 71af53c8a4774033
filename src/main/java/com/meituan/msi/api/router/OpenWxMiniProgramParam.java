package com.meituan.msi.api.router;

import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class OpenWxMiniProgramParam {
    /**
     * The mini-program's original id.
     */
    public String miniProgramId;
    public String path;
    /**
     * 0 release, 1 test, 2 preview.
     */
    public int type;
}
