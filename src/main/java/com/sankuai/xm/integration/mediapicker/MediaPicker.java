/*
 * Launches the system content picker from a headless fragment added to the caller's activity and
 * turns its result into MediaResults. pick() finds the activity behind the context, hands the
 * callback, media type and count to a new PickFragment and adds it. The fragment starts the picker
 * in onCreate, collects the returned uris in onActivityResult, removes itself and calls back once.
 */
package com.sankuai.xm.integration.mediapicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.xm.base.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks media through the system's content picker: with(context).mediaType(1).maxCount(n).pick(cb).
 * The picker runs from a headless fragment on the caller's activity; its result reaches the
 * callback as MediaResults (at most maxCount), a cancel as an empty list.
 */
public class MediaPicker {
    private static final String FRAGMENT_TAG = "xm_media_picker";
    /**
     * Request code the picker is launched with; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_PICK = 0x3E1;

    private final Context context;
    private int mediaType = 1;
    private int maxCount = 1;

    private MediaPicker(Context context) {
        this.context = context;
    }

    public static MediaPicker with(Context context) {
        return new MediaPicker(context);
    }

    public MediaPicker mediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public MediaPicker maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public void pick(Callback<List<MediaResult>> callback) {
        Activity activity = findActivity(context);
        // A missing or finishing activity cannot host the fragment, so the caller gets failure -1
        // instead of a pick.
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onFailure(-1, "no activity to pick from");
            }
            return;
        }
        PickFragment fragment = new PickFragment();
        // These are set on the instance, not passed as arguments, so a fragment the system
        // recreates has no callback and removes itself in onCreate.
        fragment.callback = callback;
        fragment.mediaType = mediaType;
        fragment.maxCount = maxCount;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; an application or service
        // context ends the chain without one and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class PickFragment extends Fragment {
        Callback<List<MediaResult>> callback;
        int mediaType;
        int maxCount;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                remove();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(mediaType == 1 ? "image/*" : "*/*");
            // Multiple selection is allowed only when maxCount exceeds 1; maxCount 1 gives a
            // single-choice picker.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (Exception e) {
                callback.onFailure(-1, String.valueOf(e.getMessage()));
                remove();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK || callback == null) {
                return;
            }
            List<MediaResult> results = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    // Several picks arrive as ClipData and are cut to maxCount: with maxCount 3
                    // and five items chosen, the first three are kept.
                    for (int i = 0; i < clip.getItemCount() && results.size() < maxCount; i++) {
                        results.add(new MediaResult(clip.getItemAt(i).getUri(), mediaType, false));
                    }
                } else if (data.getData() != null) {
                    Uri uri = data.getData();
                    results.add(new MediaResult(uri, mediaType, false));
                }
            }
            // The callback is cleared before the fragment is removed and the caller is called, so
            // a repeated result returns early and the caller hears once; a cancel still gives
            // onSuccess with an empty list.
            Callback<List<MediaResult>> cb = callback;
            callback = null;
            remove();
            cb.onSuccess(results);
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
