/*
 * Inserts an image as a single placeholder character in a BaseEditor's text and puts an ImageSpan
 * on that character once the picture loads. The constructor builds a name-to-setter table from
 * @EditorProp methods and applies the initial attributes through formatAt. It then resolves the
 * source and picks a Picasso request. The load callback stores the drawable and calls computeSize
 * and applySize to place the span. Width, height and drawable are shared state: setters change the
 * size, and computeSize merges it with the image's intrinsic size.
 */
package com.meituan.msc.mmpviews.editor.format;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Pair;

import com.meituan.msc.jse.bridge.Dynamic;
import com.meituan.msc.jse.bridge.DynamicFromObject;
import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.lib.interfaces.IFileModule;
import com.meituan.msc.mmpviews.editor.edit.BaseEditor;
import com.meituan.msc.mmpviews.editor.edit.EditorProp;
import com.meituan.msc.mmpviews.editor.edit.IBlockEmbed;
import com.meituan.msc.mmpviews.image.MPImageManager;
import com.meituan.msc.mmpviews.util.NumberParser;
import com.meituan.msc.modules.api.msi.components.coverview.HeightSpan;
import com.meituan.msc.modules.reporter.MSCLogger;
import com.meituan.msc.views.image.BgURLDetailTrafficTrace;
import com.meituan.msc.views.imagehelper.DrawableHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.SizeCallback;
import com.squareup.picasso.DiskCacheStrategy;
import com.squareup.picasso.PicassoDrawable;
import com.squareup.picasso.DrawableTarget;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the editor weakly, so every editor access first checks for null. index is the fixed offset
 * of the placeholder character.
 */
public class EditorImageEmbed implements IBlockEmbed {
  public final int index;
  public WeakReference<BaseEditor> editorRef;
  public Drawable drawable;
  public ImageSpan imageSpan;

  public int width;
  public int height;
  public String alt;
  public boolean nowrap = false;
  public BgURLDetailTrafficTrace imageHelper;
  public final Map<String, Method> propMethods = new HashMap<>();
  public boolean dirty = false;

  public EditorImageEmbed(BaseEditor editor, final int at, Object source, Map<String, Object> extraAttributes, final BaseEditor.ImageLoadListener imageListener) {
    // getMethods returns only public methods, so only public @EditorProp setters can be reached by
    // attribute name.
    for (Method method : EditorImageEmbed.class.getMethods()) {
      EditorProp config = method.getAnnotation(EditorProp.class);
      if (config != null) {
        propMethods.put(config.name(), method);
      }
    }
    // propMethods and editorRef must both be set before the extra attributes are applied, because
    // the width and height setters return early when the editor reference is empty.
    editorRef = new WeakReference<>(editor);
    ReactContext rc = (ReactContext) editor.getContext();

    if (extraAttributes != null && !extraAttributes.isEmpty()) {
      for (String name : extraAttributes.keySet()) {
        // Each attribute covers one character, the placeholder, so a "width" entry sets the width
        // field before the image request is built.
        formatAt(at, at + 1, name, extraAttributes.get(name));
      }
    }

    String resolvedSource = MPImageManager.resolveImageSource(rc, (String) source);

    IFileModule fileModule = ((ReactContext) editor.getContext()).getRuntimeDelegate().getModule(IFileModule.class);
    imageHelper = new BgURLDetailTrafficTrace(rc);
    imageHelper.setFileModule(fileModule);
    imageHelper.setSource(resolvedSource);
    index = at;

    // Insert a placeholder character that will carry the image span.
    Editable old = editor.getText();
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(old);
    // A single space is the anchor that applySize later covers with the ImageSpan and HeightSpan.
    stringBuilder.insert(at, " ");
    editor.setText(stringBuilder);

    RequestCreator request = null;
    // Sources are tried in order: a drawable-source URI, then any other URI, then a positive
    // resource id, then a file path. When none applies, a warning is logged and an error
    // mentioning the URL is logged if one is known.
    if (imageHelper != null) {
      Uri srcUri = imageHelper.getSourceUri();

      if (imageHelper.isDrawableSource() && imageHelper.getSourceUri() != null) {
        request = DrawableHelper.load(rc.getApplicationContext(), imageHelper.getSourceUri());
      } else if (srcUri != null) {
        request = Picasso.with(rc.getApplicationContext()).load(srcUri);
      } else if (imageHelper.isResource() && imageHelper.getResourceId() > 0) {
        request = Picasso.with(rc.getApplicationContext()).load(imageHelper.getResourceId());
      } else if (imageHelper.getSourcePath() != null) {
        request = Picasso.with(rc.getApplicationContext()).loadFile(imageHelper.getSourcePath());
      } else {
        MSCLogger.warn("EditorImage", "sourceUri is null");
        if (imageHelper.hasSourceUrl()) {
          MSCLogger.error("EditorImage", null, "Image editorView:",
            "GET " + imageHelper.getSourceUrl() + " 404 (Not Found)");
        }
      }
    }

    if (request != null) {
      if (imageHelper.getPlaceholderId() != 0) {
        request.placeholder(imageHelper.getPlaceholderId());
      }

      if (imageHelper.getErrorId() != 0) {
        request.error(imageHelper.getErrorId());
      }

      if (imageHelper.getWidth() != 0 && imageHelper.getHeight() != 0) {
        // Adding 0.5 before the int cast rounds a positive fractional size to the nearest whole
        // pixel, so 99.6 becomes 100.
        request.resize((int) (imageHelper.getWidth() + 0.5), (int) (imageHelper.getHeight() + 0.5));
      }
      request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
      request.into(new DrawableTarget() {
        @Override
        public void getSize(SizeCallback cb) {
          // When both explicit dimensions are positive, the image is decoded at that size.
          // Otherwise the target's default sizing applies.
          if (EditorImageEmbed.this.width > 0 && EditorImageEmbed.this.height > 0) {
            cb.onSizeReady(EditorImageEmbed.this.width, EditorImageEmbed.this.height);
          } else {
            super.getSize(cb);
          }
        }

        @Override
        public void onResourceReady(PicassoDrawable resource, Picasso.LoadedFrom from) {
          // Only the first delivered drawable is kept and placed. If a drawable is already stored,
          // the listener gets fail instead.
          if (EditorImageEmbed.this.drawable == null) {
            EditorImageEmbed.this.drawable = resource;

            Pair<Integer, Integer> size = EditorImageEmbed.this.computeSize();
            int width = size.first;
            int height = size.second;
            if (width > 0 && height > 0) {
              // removeLastSpan is false because no span has been set yet on this first placement.
              EditorImageEmbed.this.applySize(false, width, height);
            }
            if (imageListener != null) {
              imageListener.success();
            }
          } else {
            if (imageListener != null) {
              imageListener.fail();
            }
          }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
          super.onLoadFailed(e, errorDrawable);

          if (imageListener != null) {
            imageListener.fail();
          }
        }
      });
    } else {
      if (imageListener != null) {
        imageListener.fail();
      }
    }
  }

  /**
   * Explicit width and height win when both are positive. When neither is positive, the intrinsic
   * size is used, or 0x0 before load. When one side is set, the other is scaled from the intrinsic
   * ratio. For example, width 0, height 100 and a 200x50 image give 100*200/50 = 400, so the
   * result is 400x100. A missing side that is negative rather than zero triggers neither
   * adjustment, and the intrinsic size is returned.
   */
  public final Pair<Integer, Integer> computeSize() {
    if (width > 0 && height > 0) {
      return new Pair<>(width, height);
    } else if (width <= 0 && height <= 0) {
      if (drawable == null) {
        return new Pair<>(0, 0);
      }
      return new Pair<>(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    } else {
      if (drawable == null) {
        return new Pair<>(width, height);
      }
      int intrinsicWidth = drawable.getIntrinsicWidth();
      int intrinsicHeight = drawable.getIntrinsicHeight();
      int aspectRatioWidth = intrinsicWidth;
      int aspectRatioHeight = intrinsicHeight;
      // Derive the missing dimension from the image's aspect ratio.
      if (width == 0) {
        aspectRatioWidth = height * intrinsicWidth / intrinsicHeight;
        aspectRatioHeight = height;
      }
      if (height == 0) {
        aspectRatioWidth = width;
        aspectRatioHeight = width * intrinsicHeight / intrinsicWidth;
      }
      return new Pair<>(aspectRatioWidth, aspectRatioHeight);
    }
  }

  @Override
  public void formatAt(final int index, final int length, final String attributeName, final Object value) {
    // Unknown attribute names are silently ignored.
    Method m = propMethods.get(attributeName);
    if (m != null) {
      Object newValue = value;
      try {
        Class<?>[] parameterTypes = m.getParameterTypes();
        // Setters whose last parameter is Dynamic get the raw value wrapped. Other setters, such
        // as setAlt, receive the value as is.
        if (parameterTypes[parameterTypes.length - 1] == Dynamic.class) {
          newValue = new DynamicFromObject(value);
        }
        m.invoke(this, index, length, newValue);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
        MSCLogger.error("EditorImage", e, "invokeProp attributeName:",
          attributeName, "index:", index, "length:", length, "value:", newValue, "");
      } catch (InvocationTargetException e) {
        e.printStackTrace();
        MSCLogger.error("EditorImage", e, "invokeProp attributeName:",
          attributeName, "index:", index, "length:", length, "value:", newValue, "");
      }
    }
  }

  /**
   * Rebuilds the whole text with the span attached and pushes it back through setText. For that
   * reason the selection is saved first and restored at the end.
   */
  public final void applySize(boolean removeLastSpan, int w, int h) {
    BaseEditor editorView = editorRef.get();
    if (drawable == null || editorView == null) {
      return;
    }
    int start = editorView.getSelectionStart();
    int end = editorView.getSelectionEnd();
    drawable.setBounds(0, 0, w, h);

    ImageSpan lastImageSpan = imageSpan;
    imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

    Editable old = editorView.getText();
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(old);
    if (removeLastSpan && old != null) {
      // When resizing, the previous ImageSpan must be removed so that two image spans do not
      // overlap on the placeholder.
      stringBuilder.removeSpan(lastImageSpan);
    }
    stringBuilder.setSpan(imageSpan, index, index + 1,
      Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    // HeightSpan carries the target height h on the same character as the ImageSpan.
    stringBuilder.setSpan(new HeightSpan(h), index, index + 1,
      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    editorView.setText(stringBuilder);
    editorView.setSelection(start, end);
  }

  @EditorProp(name = "alt")
  public void setAlt(final int index, final int length, String alt) {
    this.alt = alt;
  }

  @EditorProp(name = "height")
  public void setHeight(final int index, final int length, Dynamic height) {
    BaseEditor editorView = editorRef.get();
    if (editorView == null) {
      return;
    }
    // The value is parsed as a double and truncated to int. Only a real change sets dirty.
    int newHeight = (int) NumberParser.toDouble(height);
    if (this.height != newHeight) {
      this.height = newHeight;
      dirty = true;
    }
  }

  @EditorProp(name = "width")
  public void setWith(final int index, final int length, Dynamic width) {
    BaseEditor editorView = editorRef.get();
    if (editorView == null) {
      return;
    }
    // Mirrors setHeight. Zero or negative values leave computeSize to derive this side from the
    // aspect ratio.
    int newWidth = (int) NumberParser.toDouble(width);
    if (this.width != newWidth) {
      this.width = newWidth;
      dirty = true;
    }
  }

  @EditorProp(name = "nowrap")
  public void setNowrap(final int index, final int length, Dynamic nowrap) {
    this.nowrap = NumberParser.toBoolean(nowrap);
  }
}
