/*
 * Holds the parts of one share in public fields: an agent, a rendered view, a title, a
 * description, a local image path, a base64 string and QR content. Each setter returns the same
 * instance, so calls can be chained while the object is built, and the getters read the fields
 * back. No field is checked or given a default, so any field that is never set stays null.
 */
package com.meituan.like.android.share;

import android.view.View;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;

public class SharingContent {
    public AgentInfo agentInfo;
    public View view;
    public String description;
    public String imagePath;
    public String title;
    public String base64;
    public String qrContent;

    public String getQrContent() {
        return qrContent;
    }

    public View getView() {
        return view;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getBase64() {
        return base64;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Sets the agent and returns this instance so calls can be chained. agentInfo has no getter,
     * so readers use the public field directly.
     */
    public SharingContent setAgentInfo(AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
        return this;
    }

    public SharingContent setQrContent(String qrContent) {
        this.qrContent = qrContent;
        return this;
    }

    public SharingContent setView(View view) {
        this.view = view;
        return this;
    }

    public SharingContent setDescription(String description) {
        this.description = description;
        return this;
    }

    public SharingContent setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public SharingContent setBase64(String base64) {
        this.base64 = base64;
        return this;
    }

    public SharingContent setTitle(String title) {
        this.title = title;
        return this;
    }
}
