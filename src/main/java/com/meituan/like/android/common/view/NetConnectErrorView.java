/*
 * Banner that mirrors the IM client's connection state. It subscribes to connection callbacks
 * while attached to a window and unsubscribes on detach. Each status change is posted to the UI
 * thread before setConnectStatus runs. That method shows a message for no network, disconnected or
 * connecting, and hides the banner when connected. Tapping the banner opens the system Wi-Fi
 * settings.
 */
package com.meituan.like.android.common.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectionState;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

public class NetConnectErrorView extends LinearLayout implements IMClient.IConnectListener {

    private TextView tvNetworkStatus;

    public NetConnectErrorView(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Starts hidden until the first status update. The 8 dp dimension is used as both the top and
     * the bottom padding.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.network_status_layout, this, true);
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.xm_sdk_bg_net_status_wrapper);
        int dimension = (int) getResources().getDimension(R.dimen.dimen_8dp);
        setPadding(0, dimension, 0, dimension);
        setVisibility(GONE);
        tvNetworkStatus = findViewById(R.id.tv_network_status);
        // 添加点击事件
        setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); // 使用 WiFi 设置
            getContext().startActivity(intent);
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        IMClient.getInstance().registerConnectListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IMClient.getInstance().unregisterConnectListener(this);
    }

    /**
     * -1 marks that no message applies. CONNECTED and any state not listed keep that value, which
     * hides the banner. For example, DISCONNECTED shows the disconnect string and makes the banner
     * visible.
     */
    public void setConnectStatus(ConnectionState status) {
        int stringResId = -1;
        switch (status) {
            case NONE_NET:
                stringResId = R.string.xm_sdk_network_not_available;
                break;
            case DISCONNECTED:
                stringResId = R.string.xm_sdk_network_disconnect;
                break;
            case CONNECTING:
                stringResId = R.string.xm_sdk_network_connecting;
                break;
            case CONNECTED:
                break;
        }
        // A missing text view also hides the banner rather than showing it empty.
        if (stringResId != -1 && tvNetworkStatus != null) {
            tvNetworkStatus.setText(stringResId);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public NetConnectErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetConnectErrorView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Logoff, kick-out and auth errors leave the banner unchanged.
     */
    @Override
    public void onLogoff(boolean recvByServer) {

    }

    @Override
    public void onStatusChanged(ConnectionState status) {
        // Posted to the UI thread because view changes must happen there.
        ThreadPoolScheduler.getInstance().runOnUiThread(() -> setConnectStatus(status));
    }

    @Override
    public void onConnected(long uid, String entId, String appId, String termId) {
        // Treated as a CONNECTED status, which hides the banner.
        ThreadPoolScheduler.getInstance().runOnUiThread(() -> setConnectStatus(ConnectionState.CONNECTED));
    }

    @Override
    public void onKickedOut(long userId, int termId) {

    }

    @Override
    public void onAuthError(int errorCode) {

    }
}
