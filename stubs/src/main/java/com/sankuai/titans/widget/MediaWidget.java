// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The media picker: hands the request to the system's content picker (image/* or video/*, several at once) and
 * finishes with at most maxCount of the picked items, as content URIs (file paths for file URIs). A request with
 * nothing to pick (maxCount <= 0) or without an activity that takes results finishes empty at once; so does a
 * cancelled pick. The camera source has no screen here: only the album is offered.
 */
public final class MediaWidget {
    private static final MediaWidget INSTANCE = new MediaWidget();
    private static final String TAG_PICKER = "titans_media_picker";

    private MediaWidget() {
    }

    public static MediaWidget getInstance() {
        return INSTANCE;
    }

    public void openMediaPicker(Activity activity, PickerBuilder builder) {
        if (builder == null || builder.finishCallback == null) {
            return;
        }
        if (builder.maxCount <= 0 || !(activity instanceof FragmentActivity)) {
            builder.finishCallback.onFinish(new ArrayList<>(), 0);
            return;
        }
        PickerFragment fragment = new PickerFragment();
        fragment.builder = builder;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG_PICKER).commitNowAllowingStateLoss();
    }

    /** Holds one pick: starts the system picker when added, finishes the request with its result and leaves. */
    public static class PickerFragment extends Fragment {
        private static final int REQUEST_PICK = 1;
        PickerBuilder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (builder == null) {
                // recreated without its request: nothing to finish
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("video".equals(builder.mediaType) ? "video/*" : "image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, builder.maxCount > 1);
            startActivityForResult(intent, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK || builder == null) {
                return;
            }
            List<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            List<String> result = new ArrayList<>();
            for (Uri uri : uris) {
                if (result.size() >= builder.maxCount) {
                    break;
                }
                if (uri != null) {
                    result.add("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
                }
            }
            PickerBuilder.FinishCallback callback = builder.finishCallback;
            builder = null;
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onFinish(result, result.size());
        }
    }
}
