package com.sankuai.xm.imui.common.panel.plugin.api;

import android.view.View;

import com.sankuai.xm.imui.common.panel.ISendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.session.SessionContext;

/**
 * 可输入消息面板扩展实现接口
 */
public interface IBasePlugin {

    /*******************************************************
     *** EventListener：扩展实现事件回调
     *******************************************************/

    interface EventListener {

        /**
         * 事件回调
         *
         * @param type  事件类型
         * @param value 参数
         */
        boolean onPluginEvent(Plugin plugin, int type, String value);
    }

    /*******************************************************
     *** 初始化相关
     *******************************************************/

    /**
     * 初始化入口
     *
     * @param sendPanelView 会话框输入面板
     * @param context       会话上下文
     */
    void init(ISendPanelView sendPanelView, SessionContext context);

    /**
     * 获取扩展对应的Option区域View，例如：PluginIcon等
     *
     * @return Option区域View
     */
    View getOptionView();

    /*******************************************************
     *** 扩展基础功能接口
     *******************************************************/

    /**
     * 是否可以作为默认被点击焦点
     *
     * @return true or false
     */
    boolean isDefaultFocused();

    /**
     * 是否使用键盘高度
     *
     * @return true or false
     */
    boolean isUseKeyboardHeight();

    /**
     * 扩展是否可以获取焦点
     *
     * @return true or false
     */
    boolean isPluginFocusable();

    /**
     * 点击扩展，是否收起显示
     *
     * @return true or false
     */
    boolean isPluginClickClosable();

    /**
     * 扩展面板是否显示
     *
     * @return true or false
     */
    boolean isOpen();

    /**
     * 打开扩展
     */
    void open();

    /**
     * 关闭扩展
     */
    void close();

    /*******************************************************
     *** 事件回调接口
     *******************************************************/

    /**
     * 设置唯一事件监听器
     *
     * @param listener 监听器
     */
    void setEventListener(EventListener listener);

    /**
     * 添加事件监听器列表
     *
     * @param listener 监听器
     */
    void addEventListener(EventListener listener);

    /**
     * 移除事件监听器
     *
     * @param listener 监听器
     */
    void removeEventListener(EventListener listener);
}
