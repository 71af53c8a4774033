/*
 * Answers getFileProtocol by asking the runtime's IFileModule for its file protocol string. The
 * response is both passed to apiBean.success and returned. When there is no runtime, it fails and
 * returns null.
 */
package com.meituan.msc.modules.api.msi.api;

import com.meituan.msc.lib.interfaces.IFileModule;
import com.meituan.msc.modules.api.msi.MSCApi;
import com.meituan.msi.annotations.MsiApiEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.annotations.MsiSupport;
import com.meituan.msi.bean.ApiBean;

@MsiApiEnv(name = "msc")
public class FileApi extends MSCApi {

    @MsiApiMethod(name = "getFileProtocol", response = FileProtocolResponse.class)
    public FileProtocolResponse getFileProtocol(ApiBean apiBean) {
        if (getRuntime() == null) {
            apiBean.fail("runtime is null");
            return null;
        }
        FileProtocolResponse response = new FileProtocolResponse();
        IFileModule fileModule = getModule(IFileModule.class);
        response.fileProtocol = fileModule.getFileProtocol();
        apiBean.success(response);
        return response;
    }

    @MsiSupport
    public static class FileProtocolResponse {
        public String fileProtocol;
    }
}
