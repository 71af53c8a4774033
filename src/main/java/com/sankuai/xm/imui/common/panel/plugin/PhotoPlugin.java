package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.view.ViewGroup;

import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.panel.plugin.banban.BanbanImagePlugin;
import com.sankuai.xm.imui.common.panel.plugin.view.imagebasket.BanbanImage;
import com.sankuai.xm.imui.common.util.MessageFactory;

import java.util.List;

/**
 * “更多”面板里的相册: 选中的图片直接作为图片消息发出
 */
public class PhotoPlugin extends BanbanImagePlugin implements BanbanImagePlugin.OnImagePickListener {
    public ViewGroup topContainer;

    public PhotoPlugin(Context context) {
        super(context);
        setOnImagePickListener(this);
    }

    public void setTopContainer(ViewGroup topContainer) {
        this.topContainer = topContainer;
    }

    @Override
    public void onImageAdd(List<BanbanImage> list) {
        if (list == null) {
            return;
        }
        for (BanbanImage image : list) {
            ImageMessage message = MessageFactory.createImageMessage(image.getLocalPath(), false, sessionContext);
            IMUIManager.getInstance().sendSimpleMessage(message, sessionContext, false);
        }
    }
}
