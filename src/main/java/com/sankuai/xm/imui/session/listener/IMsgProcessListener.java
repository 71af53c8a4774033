package com.sankuai.xm.imui.session.listener;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.List;

/**
 * 消息处理监听器
 */
public interface IMsgProcessListener {

    /**
     * 消息删除
     *
     * @param mType 消息类型
     * @param uuid  消息uuid
     */
    void onDeleteMsg(int mType, String uuid);

    /**
     * 收到消息列表
     *
     * @param list 收到的消息列表
     */
    void onReceiveMsg(List<IMMessage> list);
}
