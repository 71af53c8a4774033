package com.sankuai.android.share.bean;

/**
 * Texts of the share panel (from the share configuration): title, description and a content text that the panel can
 * copy to the clipboard when it opens. panelType 1 is the channel panel, 0 the poster panel.
 */
public class PanelTextConfig {

    private int panelType;
    private String title;
    private String desc;
    private String content;
    private boolean autoCopy;
    private String copySuccessText;

    public int getPanelType() {
        return panelType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getContent() {
        return content;
    }

    public boolean isAutoCopy() {
        return autoCopy;
    }

    public String getCopySuccessText() {
        return copySuccessText;
    }
}
