/*
 * Registers the icon component under the name "MSCIcon". It routes the color and type props to
 * IconView and supplies MSCIconShadowNode for layout. Values that are missing or not strings
 * become empty strings before they reach the view.
 */
package com.meituan.msc.mmpviews.icon;

import androidx.annotation.NonNull;

import com.meituan.msc.jse.bridge.Dynamic;
import com.meituan.msc.jse.bridge.ReadableType;
import com.meituan.msc.mmpviews.shell.MPShellDelegateViewManager;
import com.meituan.msc.uimanager.annotations.ReactProp;
import com.meituan.msc.uimanager.UiManagerContext;

import javax.annotation.Nullable;

public class MSCIconViewManager extends MPShellDelegateViewManager<IconView, MSCIconShadowNode> {

  @ReactProp(name = "color")
  public void setColor(IconView iconView, @Nullable Dynamic color) {
    if (color != null && color.getType() == ReadableType.String) {
      String colorStr = color.asString();
      iconView.setColor(colorStr);
    } else {
      // IconView.setColor hands this empty string to ColorParser. If parsing throws, the view
      // keeps white, which means the type's default color.
      iconView.setColor("");
    }
  }

  @ReactProp(name = "type")
  public void setType(IconView iconView, @Nullable Dynamic iconType) {
    if (iconType != null && iconType.getType() == ReadableType.String) {
      String type = iconType.asString();
      iconView.setType(type);
    } else {
      iconView.setType("");
    }
  }

  @NonNull
  @Override
  public String getName() {
    return "MSCIcon";
  }

  @NonNull
  @Override
  public IconView createViewInstance(@NonNull final UiManagerContext uiManagerContext) {
    return new IconView(uiManagerContext);
  }

  @Override
  public MSCIconShadowNode createShadowNodeInstance() {
    // Must agree with getShadowNodeClass, since both describe the same shadow node type.
    return new MSCIconShadowNode();
  }

  @Override
  public Class<? extends MSCIconShadowNode> getShadowNodeClass() {
    return MSCIconShadowNode.class;
  }

  @Override
  public void onDropViewInstance(@NonNull IconView view) {
    super.onDropViewInstance(view);
  }
}
