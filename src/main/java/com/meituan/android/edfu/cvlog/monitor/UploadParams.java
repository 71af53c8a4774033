/*
 * Read-only holder of the project id, group id and upload flag passed to CvLogMonitor.fetchConfig,
 * filled through UploadParamsBuilder.
 */
package com.meituan.android.edfu.cvlog.monitor;

public class UploadParams {

    private String projectId;
    private String groupId;
    private int frameCount;
    private boolean uploadEnabled;

    public static class UploadParamsBuilder {
        private int frameCount;
        private boolean uploadEnabled;
        private String projectId;
        private String groupId;

        /**
         * Each build copies the builder's current values, so later setter calls don't change
         * objects already built.
         */
        public UploadParams build() {return new UploadParams(this);}

        public UploadParamsBuilder setUploadEnabled(boolean uploadEnabled){
            this.uploadEnabled = uploadEnabled;
            return this;
        }

        public UploadParamsBuilder setGroupId(String groupId){
            this.groupId = groupId;
            return this;
        }

        public UploadParamsBuilder setProjectId(String projectId){
            this.projectId = projectId;
            return this;
        }

    }

    /**
     * Package-private, so outside code must go through the builder; frameCount has no builder
     * setter and is copied at its default of 0.
     */
    UploadParams(UploadParamsBuilder builder){
        frameCount = builder.frameCount;
        uploadEnabled = builder.uploadEnabled;
        projectId = builder.projectId;
        groupId = builder.groupId;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getProjectId() {
        return projectId;
    }
}
