/*
 * Connects a WebView's chrome events to a host. Progress and title updates are forwarded to the
 * host. Fullscreen video views are added to and removed from the host's container, with the screen
 * orientation switched each way. File-chooser requests open an image picker, and the page's
 * callback is kept in a field until a handle*Result method delivers the picked file and clears it.
 */
package com.meituan.like.android.webview.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 基础webChromeClient
 */
public class WebViewChromeClient extends WebChromeClient {
  /**
   * Request code used by openImageChooser, so the host can route the activity result back to
   * handleMultiFileResult.
   */
  public static int imageRequestCode = 2;
  public static int fileRequestCode = 1;
  public ValueCallback<Uri> uploadMessage;
  public ValueCallback<Uri[]> filePathCallback;

  public final com.meituan.like.android.webview.WebViewHost host;

  /**
   * 全屏播放视频时，用于通知关闭全屏view
   */
  public CustomViewCallback customViewCallback;
  // 视频播放，用于全屏到非全屏，隐藏view
  public View customView;

  /**
   * 视频播放时，加载中的view
   */
  public View videoLoadingProgress;

  public WebViewChromeClient(com.meituan.like.android.webview.WebViewHost host) {
    this.host = host;
  }

  /**
   * 处理单个文件的file chooser 结果
   */
  public void handleSingleFileResult(Intent data, int resultCode) {
    if (uploadMessage == null) return;
    // A cancelled pick or missing intent yields null, which is still delivered so the page's
    // pending request completes.
    Uri fileUri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
    uploadMessage.onReceiveValue(fileUri);
    uploadMessage = null;
  }

  /**
   * 处理类型为 image/* 的file chooser 结果
   */
  public void handleMultiFileResult(Intent data, int resultCode) {
    if (filePathCallback == null) return;
    // On cancel the callback receives an empty array rather than null; one picked image gives a
    // one-element array.
    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
    if (result != null) {
      filePathCallback.onReceiveValue(new Uri[] { result });
    } else {
      filePathCallback.onReceiveValue(new Uri[0]);
    }
    // Cleared so a later activity result cannot reach the same callback twice.
    filePathCallback = null;
  }

  public final void openImageChooser(ValueCallback<Uri[]> filePathCallback) {
    // Any earlier callback still waiting is replaced without being answered.
    this.filePathCallback = filePathCallback;

    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("image/*");
    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
    chooserIntent.putExtra(Intent.EXTRA_TITLE, "图片选择");
    host.startActivityForResult(
        chooserIntent, imageRequestCode);
  }

  /**
   * 获得视频播放时加载中的view，首次获取时从宿主取得并缓存
   */
  @Override
  public View getVideoLoadingProgressView() {
    // Cached only when the host returns non-null; a null result makes the host be asked again next
    // call.
    if (videoLoadingProgress == null) videoLoadingProgress = host.getVideoLoadingProgressView();
    return videoLoadingProgress;
  }

  @Override
  public void onHideCustomView() {
    // Nothing is showing fullscreen, so there is nothing to undo.
    if (customView == null) return;
    // Hide the custom view from fullscreen
    host.setRequestedOrientation(
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // Let sensor to handle the orientation
    customView.setVisibility(View.GONE);
    if (host.getFullViewContainer() != null) {
      host.getFullViewContainer().removeView(customView);
    }
    // Cleared before the host and page are notified, so isCustomViewShowing already reports false
    // during those calls.
    customView = null;

    host.onCustomViewRemoved();
    customViewCallback.onCustomViewHidden();

    host.afterHideCustomView();
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    host.onPageProgressChanged(newProgress);
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
    host.onPageTitleReceived(view, title);
  }

  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    // Landscape is requested and prepareShowCustomView runs even when the request is rejected
    // below.
    host.setRequestedOrientation(
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // Lock the app in landscape screen for
    // fullscreen view
    host.prepareShowCustomView();
    // If a view already exists then immediately terminate the new one
    if (customView != null) {
      // A second fullscreen request is dismissed at once, keeping the view already shown.
      callback.onCustomViewHidden();
      return;
    }
    host.fullViewAddView(view);
    customView = view;
    customViewCallback = callback;
    host.onCustomViewShown();
  }

  public boolean isCustomViewShowing() {
    return customView != null;
  }

  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                   FileChooserParams fileChooserParams) {
    openImageChooser(filePathCallback);
    // True means the WebView waits for filePathCallback to be answered by this client.
    return true;
  }
}
