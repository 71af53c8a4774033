/*
 * Sends persona config requests through the shared API client. Uploads are fire-and-forget with a
 * callback that only logs, while fetches pass the result to the caller's callback. Exceptions
 * raised while building or enqueueing a call are caught and logged, not rethrown.
 */
package com.sankuai.meituan.video.persona.network;

import android.util.Log;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

public class PersonaServiceUtil {
    private static final String TAG = "PersonaServiceUtil";

    public static void uploadConfig(final VideoPersonaConfigUploadRequestBean body) {
        try {
            // enqueue sends the request asynchronously, and this callback only logs, so the caller
            // never learns whether the upload succeeded.
            PersonaApiClient.getInstance().getApi().postPersonaConfigUpload(body).enqueue(
                    new Callback<VideoPersonaResponseBean>() {
                        @Override
                        public void onFailure(Call<VideoPersonaResponseBean> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t.toString());
                        }

                        @Override
                        public void onResponse(Call<VideoPersonaResponseBean> call, Response<VideoPersonaResponseBean> response) {
                            Log.d(TAG, "onResponse: " + response);
                        }
                    }
            );
        } catch (Exception e) {
            Log.d(TAG, "postPersonaUpload: ");
        }
    }

    public static void fetchConfig(VideoPersonaConfigFetchRequestBean body, Callback<VideoPersonaResponseBean> callback) {
        try {
            // If building or enqueueing throws, the caller's callback is never invoked.
            PersonaApiClient.getInstance().getApi().getPersonaConfig(body).enqueue(callback);
        } catch (Exception e) {
            Log.d(TAG, "postPersonaFetch: ");
        }
    }

}
