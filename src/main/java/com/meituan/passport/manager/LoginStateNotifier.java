/*
 * Keeps LoginStatusListener instances registered through onVerify as weak references and passes a
 * login-state boolean to each of them. notifyListeners only reaches listeners registered before it
 * runs. Listeners that have already been garbage-collected are pruned during the broadcast.
 */
package com.meituan.passport.manager;

import androidx.annotation.RestrictTo;

import com.meituan.passport.interfaces.LoginStatusListener;
import com.meituan.passport.interfaces.VerifyListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LoginStateNotifier implements VerifyListener {
    public List<WeakReference<LoginStatusListener>> listeners;

    public static LoginStateNotifier newInstance() {
        return new LoginStateNotifier();
    }

    @Override
    public void onVerify(LoginStatusListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(new WeakReference<>(listener));
    }

    public void notifyListeners(boolean currentState) {
        if (listeners != null) {
            // Iterator.remove drops cleared references in place. A listener registered twice is
            // notified twice, since duplicates are never checked.
            for (Iterator<WeakReference<LoginStatusListener>> it = listeners.iterator(); it.hasNext(); ) {
                LoginStatusListener listener = it.next().get();
                if (listener != null) {
                    listener.onLoginStatus(currentState);
                } else {
                    it.remove();
                }
            }
        }
    }
}
