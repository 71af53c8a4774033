/*
 * An input-panel plugin that lets the user pick images from the camera or album, up to nine in
 * total for the panel. It copies each picked image into a local cache directory, rotates it
 * upright from its EXIF tag, compresses it, and passes the resulting paths as BanbanImage objects
 * to a weakly held listener. Opening the plugin runs in order: a login check (visitors may pass if
 * a config flag allows), a permission check that shows an explanation view while the prompt is up,
 * and then the media picker, limited to the slots still free. The picker callback feeds each
 * returned entry through handleImage and drops the entries that fail. setPluginStatus switches the
 * icon between "pick" and "delete".
 */
package com.sankuai.xm.imui.common.panel.plugin.banban;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.privacy.interfaces.PrivacyContentResolver;
import com.meituan.like.android.R;
import com.meituan.like.android.common.horn.AppConfigManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.PermissionDescriptionView;
import com.meituan.like.android.share.ImageSaveHelper;
import com.meituan.msi.util.ImageUtils;
import com.meituan.msi.util.file.FileUtils;
import com.meituan.passport.Passport;
import com.sankuai.titans.widget.MediaWidget;
import com.sankuai.titans.widget.PickerBuilder;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.imui.common.panel.BanbanSendPanelView;
import com.sankuai.xm.imui.common.panel.ISendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.view.imagebasket.BanbanImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择扩展
 */
public class BanbanImagePlugin extends Plugin {
    private static final String  TAG = "BanbanImagePlugin";

    /**
     * Called once per picker result with the images that were processed successfully. The list can
     * be empty if every entry failed.
     */
    public interface OnImagePickListener {
        void onImageAdd(List<BanbanImage> list);
    }

    /**
     * The nine-image limit covers images already in the panel plus newly picked ones; pickImage
     * subtracts the panel's current count.
     */
    public static final int MAX_IMAGE_COUNT = 9;
    /**
     * The size target, in kilobytes, passed to ImageUtils.compressImage for each copied image.
     */
    private static final int IMAGE_MAX_SIZE_IN_KB = 1024;
    /**
     * Held weakly so the plugin does not keep the listener alive. If the listener has been
     * collected, pick results are dropped without notice.
     */
    private WeakReference<OnImagePickListener> weakListener;

    public BanbanImagePlugin(Context context) {
        this(context, null);
    }

    public BanbanImagePlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors end up here.
     */
    public BanbanImagePlugin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getPluginIcon() {
        return R.drawable.icon_banban_choose_image;
    }

    @NonNull
    @Override
    public CharSequence getPluginName() {
        return "图片选择";
    }

    @Override
    public int pluginIconSize() {
        return ViewUtils.dp2px(getContext(), 22);
    }

    @Override
    public void onOpen() {
        // Logged-in users go on to the permission check, and so do visitors when the remote config
        // allows it. Everyone else is sent to login, and the picker is not opened.
        if (Passport.isLoggedIn() || AppConfigManager.canVisitorUploadBanbanImage()) {
            checkPermission();
        } else {
            Passport.startLogin(getContext(), "c_smartassistant_w5ho3tjk");
        }
    }

    /**
     * true shows the choose-image icon and false shows the delete-image icon. The icon size is the
     * same in both cases.
     */
    public void setPluginStatus(boolean pickable) {
        if (pickable) {
            setPluginDefaultIconRes(R.drawable.icon_banban_choose_image);
            setPluginDefaultIconSize(pluginIconSize());
        } else {
            setPluginDefaultIconRes(R.drawable.icon_delete_image);
            setPluginDefaultIconSize(pluginIconSize());
        }
    }

    public void setOnImagePickListener(OnImagePickListener listener) {
        // Each call replaces the previous listener; only one is kept at a time.
        weakListener = new WeakReference<>(listener);
    }

    private void pickImage() {
        ISendPanelView sendPanel = getSendPanel();
        int imageCountLimit = MAX_IMAGE_COUNT;
        // Only BanbanSendPanelView exposes its current images. With any other panel the picker
        // allows the full nine.
        if (sendPanel instanceof BanbanSendPanelView) {
            // 计算还能选择的图片数量
            int userInputImagesCount = CollectionUtils.size(((BanbanSendPanelView) sendPanel).getUserInputImages());
            // For example, with 4 images already in the panel, the picker allows 9 - 4 = 5 more.
            imageCountLimit = MAX_IMAGE_COUNT - userInputImagesCount;
        }
        PickerBuilder builder = new PickerBuilder();
        builder.maxCount(imageCountLimit);
        builder.mediaType("image");
        builder.source("camera", "album");
        builder.accessToken("<ACCESS_TOKEN>");
        builder.finishCallback((result, mediaSize) -> {
            LogUtil.reportLoganWithTag(TAG, "图片选择结果回调, size: " + CollectionUtils.size(result)
                    + ", mediaSize = " + mediaSize);
            handleImagePickResult(result);
        });
        // The picker needs a live activity. Without one, the user sees a toast and nothing opens.
        if (ActivityUtils.isActivityValid(getActivity())) {
            MediaWidget.getInstance().openMediaPicker(getActivity(), builder);
        } else {
            ToastUtils.showToast(getContext(), "打开图片选择页失败");
            LogUtil.reportLoganWithTag(TAG, "图片选择失败, 当前activity无效");
        }
    }

    private void checkPermission() {
        Activity activity = getActivity();
        IPermissionGuard permissionGuard = Privacy.createPermissionGuard();
        // A positive result means the permission is already granted, so the picker opens straight
        // away.
        if (permissionGuard.checkPermission(activity, "MultiImgPicker", "<ACCESS_TOKEN>", true) > 0) {
            pickImage();
        } else {
            // The explanation view is added to the session before the system prompt appears. The
            // callback removes it whether the permission was granted or denied.
            View view = new PermissionDescriptionView(activity, 1);
            sessionContext.addDescriptionView(view);
            permissionGuard.requestPermission(activity, "MultiImgPicker", "<ACCESS_TOKEN>", (s, granted) -> {
                // Only a positive grant value opens the picker; any other value shows the
                // storage-permission toast.
                if (granted > 0) {
                    pickImage();
                } else {
                    ToastUtils.showToast(getContext(), "上传图片需要读取存储权限");
                }
                sessionContext.removeDescriptionView(view);
            });
        }
    }

    private void handleImagePickResult(List<String> result) {
        if (CollectionUtils.isEmpty(result)) {
            // 图片选择结果为空
            LogUtil.reportLoganWithTag(TAG, "图片选择结果为空");
            return;
        }
        List<BanbanImage> banbanImages = new ArrayList<>();
        // Blank entries are skipped, as are entries for which handleImage returns null.
        for (String data : result) {
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            String imagePath = handleImage(data);
            if (imagePath == null) {
                continue;
            }
            banbanImages.add(new BanbanImage(imagePath));
        }
        // The listener is called even when every entry was filtered out and the list is empty.
        if (weakListener != null && weakListener.get() != null) {
            weakListener.get().onImageAdd(banbanImages);
        }
    }

    private String handleImage(String data) {
        try {
            String imagePath;
            String fileName;
            String suffix;
            InputStream inputStream = null;
            if (data.startsWith("content://")) {
                Uri fileUri = Uri.parse(data);
                PrivacyContentResolver mtContentResolver = Privacy.createContentResolver(getContext(), "wow");
                if (mtContentResolver == null) {
                    LogUtil.reportLoganWithTag(TAG, "getImageFilePath 失败, mtContentResolver is null");
                    return null;
                }
                inputStream = mtContentResolver.openInputStream(fileUri);
                String mimeType = mtContentResolver.getType(fileUri);
                if (inputStream == null) {
                    LogUtil.reportLoganWithTag(TAG, "getImageFilePath 失败, inputStream is null");
                    return null;
                }
                if (mimeType != null) {
                    // The MIME type becomes the file suffix, for example "image/png" becomes
                    // ".png". If the resolver gives no type, the suffix stays null.
                    mimeType = "." + mimeType.replace("image/", "");
                }
                fileName = FileUtils.getFileNameFromStream(inputStream);
                suffix = mimeType;
                inputStream = mtContentResolver.openInputStream(fileUri);
            } else {
                // On the file-path branch inputStream stays null, so the copy below uses copyFile
                // on the path instead of a stream.
                suffix = FileUtils.getFileExtension(data);
                fileName = FileUtils.getFileNameFromFile(new File(data));
            }

            File fileDirs = new File(ImageSaveHelper.SHARE_CACHE_DIR);
            // The directory is created only when it does not already exist as a directory. The
            // method fails only if mkdirs also fails.
            if (!(fileDirs.exists() && fileDirs.isDirectory()) && !fileDirs.mkdirs()) {
                LogUtil.reportLoganWithTag(TAG, "创建文件目录失败, fileName = " + fileDirs);
                return null;
            }

            // The suffix is appended to the base name, for example "abc" plus ".png" gives
            // "abc.png" in the cache directory.
            fileName += suffix;
            File imageFile = new File(ImageSaveHelper.SHARE_CACHE_DIR, fileName);

            if (inputStream != null) {
                if (!FileUtils.copyStreamToFile(inputStream, imageFile.getAbsolutePath())) {
                    LogUtil.reportLoganWithTag(TAG, "图片复制失败, fileName = " + imageFile);
                    return null;
                }
            } else {
                if (!FileUtils.copyFile(data, imageFile.getAbsolutePath(), "wow")) {
                    LogUtil.reportLoganWithTag(TAG, "图片复制失败, fileName = " + imageFile);
                    return null;
                }
            }
            imagePath = imageFile.getAbsolutePath();
            LogUtil.reportLoganWithTag(TAG, "图片复制成功" + ", filePath = " + imagePath
                    + ", 原始图片大小 = " + imageFile.length()
            );

            // 校正图片方向
            String correctedPath = correctImageOrientation(imagePath);
            // correctImageOrientation rewrites the file in place and returns the same path, or
            // returns null when it made no change. In both cases imagePath still names the cached
            // file.
            if (correctedPath != null) {
                imagePath = correctedPath;
            }

            // The source and destination are the same path, so compression overwrites the cached
            // copy in place.
            String srcPath = imagePath;
            String destPath = imagePath;
            ImageUtils.compressImage(srcPath, destPath, IMAGE_MAX_SIZE_IN_KB);
            // As the log below shows, size[0] is the width and size[1] is the height of the
            // compressed file.
            int[] size = ImageUtils.getImageSize(destPath);
            LogUtil.reportLoganWithTag(TAG, "图片压缩成功" + ", filePath = " + destPath
                    + ", 压缩后图片大小 = " + new File(destPath).length()
                    + ", 宽 = " + size[0] + ", 高 = " + size[1]);
            return destPath;
        } catch (Exception e) {
            // Any exception ends here and the method returns null, so handleImagePickResult skips
            // this entry.
            LogUtil.reportLoganWithTag(TAG, "getImageFilePath 失败" + ", e = " + e.getMessage());
        }
        return null;
    }

    /**
     * 校正图片方向
     *
     * @param imagePath 图片路径
     * @return 校正后的图片路径，无需校正或校正失败时返回 null
     */
    private String correctImageOrientation(String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // 不需要旋转时返回 null
            if (orientation == ExifInterface.ORIENTATION_NORMAL || 
                orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                return null;
            }

            // 计算需要旋转的角度
            int rotationDegrees = 0;
            // Only the three pure rotations are handled. Mirrored or transposed orientation values
            // fall to default and leave the file unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270;
                    break;
                default:
                    return null; // 不需要旋转
            }

            LogUtil.reportLoganWithTag(TAG, "检测到图片需要旋转: " + rotationDegrees + "度, orientation = " + orientation);

            // 读取原图
            Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
            if (originalBitmap == null) {
                LogUtil.reportLoganWithTag(TAG, "无法读取图片进行方向校正: " + imagePath);
                return null;
            }

            // 创建旋转矩阵
            Matrix matrix = new Matrix();
            // Rotating by 90 or 270 degrees swaps the dimensions, for example a 4000x3000 image
            // becomes 3000x4000. The final true argument to createBitmap enables filtering while
            // resampling.
            matrix.postRotate(rotationDegrees);

            // 创建旋转后的bitmap
            Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                    originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

            // 保存旋转后的图片
            FileOutputStream outputStream = new FileOutputStream(imagePath);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

            // 清理bitmap
            originalBitmap.recycle();
            rotatedBitmap.recycle();

            // 修改EXIF信息，移除方向标记
            ExifInterface newExif = new ExifInterface(imagePath);
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            newExif.saveAttributes();

            LogUtil.reportLoganWithTag(TAG, "图片方向校正完成: " + imagePath);
            return imagePath;

        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "图片方向校正失败: " + e.getMessage());
            return null;
        }
    }
}
