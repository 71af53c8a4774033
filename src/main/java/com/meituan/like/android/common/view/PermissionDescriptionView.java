/*
 * Full-screen black overlay that explains why a permission is requested, using an icon, a title
 * and a description from an inflated layout. The constructor's type picks preset title and
 * description text for the storage cases and hides the icon. Any other type, including the
 * microphone default, shows the icon and leaves the text to the public setters. Tapping anywhere
 * removes the overlay from its parent.
 */
package com.meituan.like.android.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;

public class PermissionDescriptionView extends FrameLayout {

    /**
     * Default type; initView sets no text for it, so callers fill the title, description and icon
     * through the setters.
     */
    public static final int TYPE_USE_MICROPHONE = 0;

    public static final int TYPE_READ_STORAGE = 1;
    public static final int TYPE_TTS_STORAGE = 2;

    public static final int TYPE_READ_STORAGE_FOR_SHARING = 3;
    public static final int TYPE_WRITE_STORAGE_FOR_UPLOADING_IMAGE = 4;
    private static final String TAG = "PermissionDescriptionVi";
    private ImageView permissionIcon;
    private TextView permissionTitle;
    private TextView permissionDescription;

    public PermissionDescriptionView(@NonNull Context context) {
        this(context, TYPE_USE_MICROPHONE);
    }

    public PermissionDescriptionView(@NonNull Context context, int type) {
        super(context);
        initView(context, type);
    }

    private void initView(Context context, int type) {
        LayoutInflater.from(context).inflate(R.layout.layout_permission_description, this, true);
        permissionIcon = findViewById(R.id.permission_icon);
        permissionTitle = findViewById(R.id.permission_title);
        permissionDescription = findViewById(R.id.permission_desc);
        // Removes itself from whatever ViewGroup holds it; with no parent nothing happens, and an
        // exception during removal is only logged.
        setOnClickListener(v -> {
            try {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(this);
                }
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "PermissionDescriptionView remove self failed, e = " + e.getLocalizedMessage());
            }
        });
        setBackgroundColor(Color.BLACK);
        // Asks to fill the parent in both directions so the black background covers what lies
        // behind.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        if (type == TYPE_TTS_STORAGE) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            permissionIcon.setVisibility(View.INVISIBLE);
            setPermissionTitle("Wow 申请获取存储空间权限");
            setPermissionDescription("在下方弹窗中选择允许后，你可以离线播放语音消息。");
        } else if (type == TYPE_READ_STORAGE) {
            permissionIcon.setVisibility(View.INVISIBLE);
            setPermissionTitle("Wow 申请获取存储空间权限");
            setPermissionDescription("在下方弹窗中选择允许后，你可以上传照片等手机存储器上的数据，用于设置账户头像、创建虚拟角色形象等。");
        } else if (type == TYPE_READ_STORAGE_FOR_SHARING) {
            permissionIcon.setVisibility(View.INVISIBLE);
            setPermissionTitle("Wow 申请获取存储空间权限");
            setPermissionDescription("为了使您能够轻松分享仔仔、聊天记录、截图或者上传参考图，我们需要访问您的设备存储权限。");
        } else if (type == TYPE_WRITE_STORAGE_FOR_UPLOADING_IMAGE) {
            permissionIcon.setVisibility(View.INVISIBLE);
            setPermissionTitle("Wow 申请获取存储空间权限");
            setPermissionDescription("在下方弹窗中选择允许后，你可以上传手机存储器上的照片并进行编辑, 用于创建虚拟角色形象。");
        } else {
            // Reached for TYPE_USE_MICROPHONE and any unlisted value; no text is set here.
            permissionIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setPermissionDescription(String description) {
        permissionDescription.setText(description);
    }

    public void setPermissionIcon(@DrawableRes int resId) {
        permissionIcon.setImageResource(resId);
    }

    public void setPermissionTitle(String title) {
        permissionTitle.setText(title);
    }

}
