/*
 * Checks that WebViewChromeClient answers a page's file request exactly once when the image pick
 * is cancelled. A recording WebViewHost captures the intent and request code the client launches.
 * The test then feeds the client a cancel followed by a late OK result, and collects every value
 * handed to the page's callback in a list.
 */
package com.meituan.like.android.webview.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meituan.like.android.webview.WebViewHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewChromeClientTest {

    /**
     * Keeps only the last startActivityForResult call; every other host callback does nothing or
     * returns null, since no custom view or progress is involved here.
     */
    private static class Host implements WebViewHost {
        Intent intent;
        int requestCode;

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            this.intent = intent;
            this.requestCode = requestCode;
        }

        @Override
        public void setRequestedOrientation(int requestedOrientation) {
        }

        @Override
        public View getVideoLoadingProgressView() {
            return null;
        }

        @Override
        public ViewGroup getFullViewContainer() {
            return null;
        }

        @Override
        public void prepareShowCustomView() {
        }

        @Override
        public void fullViewAddView(View view) {
        }

        @Override
        public void onCustomViewShown() {
        }

        @Override
        public void onCustomViewRemoved() {
        }

        @Override
        public void afterHideCustomView() {
        }

        @Override
        public void onPageProgressChanged(int newProgress) {
        }

        @Override
        public void onPageTitleReceived(WebView view, String title) {
        }
    }

    @Test
    public void cancelledImagePickAnswersThePageOnceWithNoFiles() {
        Host host = new Host();
        WebViewChromeClient client = new WebViewChromeClient(host);
        List<Uri[]> answers = new ArrayList<>();
        // answers::add serves as the page's value callback, so each delivery appends one array;
        // the web view and chooser params are passed as null.
        client.onShowFileChooser(null, answers::add, null);
        // Opening the chooser must go out through the host as an ACTION_CHOOSER intent under the
        // client's image request code.
        assertEquals(WebViewChromeClient.imageRequestCode, host.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, host.intent.getAction());

        // A cancel with null data must answer the page with an empty array rather than leave it
        // waiting.
        client.handleMultiFileResult(null, Activity.RESULT_CANCELED);
        // This later OK result carries a real URI, yet the list must stay at one entry: the page
        // was already answered, so nothing more may reach it.
        client.handleMultiFileResult(new Intent().setData(Uri.parse("content://media/1")), Activity.RESULT_OK);
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).length);
    }
}
