/*
 * Groups the base, click, style and text adapter contracts into one interface.
 */
package com.sankuai.xm.imui.session.adapter.common;

public interface ICommonAdapter extends ICommonBaseAdapter, ICommonClickAdapter, ICommonStyleAdapter, ICommonTextAdapter {
}
