// Stand-in for the Honor push SDK (com.hihonor.push.sdk): the service Honor's push system delivers data messages and
// new tokens to. There is no Honor push system here; the callbacks run when something calls them.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(HonorPushDataMsg message) {
    }

    public void onNewToken(String token) {
    }
}
