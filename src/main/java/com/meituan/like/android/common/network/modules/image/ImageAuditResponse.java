/*
 * Holds a list of per-image audit results, each with a URL and a pass code.
 */
package com.meituan.like.android.common.network.modules.image;

import java.util.List;

public class ImageAuditResponse {
    public static class ImageAuditResult {

        private int pass;

        private String url;

        public String getUrl() {
            return url;
        }

        /**
         * Only pass == 1 counts as passed; 0 or any other code fails.
         */
        public boolean passed() {
            return pass == 1;
        }
    }

    private List<ImageAuditResult> result;

    public List<ImageAuditResult> getResult() {
        return result;
    }
}
