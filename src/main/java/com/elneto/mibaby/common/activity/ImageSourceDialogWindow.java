/*
 * Bottom action sheet that offers camera, gallery or cancel as sources for pictures. It extends
 * Dialog but builds and shows its own inner Dialog, and show and dismiss act on that inner one.
 * Picks are started with startActivityForResult on the host activity, so results come back to that
 * activity's onActivityResult under REQUEST_CODE_CAMERA or REQUEST_CODE_LOCAL. For camera results
 * the host reads the photo from getCameraFile. The host must call setIS_SINGLE_IMG before each
 * show that needs a single-image pick, because a single pick resets the flag.
 */
package com.elneto.mibaby.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.CommonUtils;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/*
 * 获取图片的对话框
 * */
public class ImageSourceDialogWindow extends Dialog {

    /**
     * Request codes the host activity matches in onActivityResult.
     */
    public static final int REQUEST_CODE_CAMERA = 18;//照相
    public static final int REQUEST_CODE_LOCAL = 19; //相册
    public Activity mActivity;
    public Dialog dialog;
    public TextView titleTxt;
    /**
     * Upper limit passed to the multi-image gallery picker.
     */
    public int max_pic_count = 0;
    public boolean IS_SINGLE_IMG = false;

    public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();

    public ArrayList<ImageInfo> getSelectedImgs() {
        return selectedImgs;
    }

    public void setSelectedImgs(ArrayList<ImageInfo> selectedImgs) {
        this.selectedImgs = selectedImgs;
    }

    public ImageSourceDialogWindow(Activity act, int picCount, String title) {
        super(act);
        max_pic_count = picCount;
        mActivity = act;
        // The visible sheet is this inner dialog; the outer Dialog built by super is never shown.
        dialog = new Dialog(act, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(mActivity).inflate(
                R.layout.image_source_popwindow, null);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        titleTxt = (TextView) inflate.findViewById(R.id.title);
        titleTxt.setText(title);

        Button itemPopupwindowsCamera = (Button) inflate
                .findViewById(R.id.item_popupwindows_camera);
        itemPopupwindowsCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };

                // On Android 6 and later, if any permission is missing the dialog only requests
                // them with code 13 and does not open the camera, so the user must tap camera
                // again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && findDeniedPermissions(permissions) > 0) {
                    checkPermissions(13, permissions);
                } else {
                    selectPicFromCamera();
                }
                dialog.dismiss();
            }
        });
        Button itemPopupwindowsPhoto = (Button) inflate
                .findViewById(R.id.item_popupwindows_Photo);
        itemPopupwindowsPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (IS_SINGLE_IMG) {
                    selectSinglePicFromLocal();
                } else {
                    selectMultiPicFromLocal();
                }
                dialog.dismiss();
            }
        });
        Button itemPopupwindowsCancel = (Button) inflate
                .findViewById(R.id.item_popupwindows_cancel);
        itemPopupwindowsCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public File cameraFile;
    /**
     * 从相机获取图片
     */
    private void selectPicFromCamera() {
        if (!CommonUtils.isExitsSdcard()) {
            Toast.makeText(mActivity, R.string.no_sdcard_not_take_photo,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String cameraPath = MiConfiguration.PHOTO_PATH;
        // The photo always goes to the same configured path, so each capture overwrites the
        // previous one.
        cameraFile = new File(cameraPath);
        if (!cameraFile.getParentFile().exists())
            cameraFile.getParentFile().mkdirs();

        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(mActivity, "com.elneto.mibaby.fileprovider", cameraFile);
        } else {
            imageUri = Uri.fromFile(cameraFile);
        }

        Intent takePictureIntent =
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        mActivity.startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
    }

    public File getCameraFile() {
        return cameraFile;
    }

    /**
     * 从图库获取多张图片
     */
    private void selectMultiPicFromLocal() {

        // Opens the gallery library with max_pic_count and REQUEST_CODE_LOCAL.
        GalleryActivity.openActivity(mActivity, new String[] { "image/gif", "image/webP" }, false, max_pic_count, REQUEST_CODE_LOCAL);
    }

    /**
     * 从图库获取一张图片
     */
    private void selectSinglePicFromLocal() {
        Intent intent;
        // Before KitKat a generic GET_CONTENT chooser for images is used; later versions pick from
        // the media store directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE_LOCAL);
        // Resets to multi-select so the next gallery tap opens the multi picker unless the host
        // sets the flag again.
        IS_SINGLE_IMG = false;
    }

    public void checkPermissions(int requestCode, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mActivity.requestPermissions(permissions, requestCode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts permissions that are not granted or for which the system suggests showing a
     * rationale, using reflection to call the activity's methods; it returns 0 below Android 6,
     * and if a reflection call throws, the count gathered so far.
     */
    public int findDeniedPermissions(String[] permission) {
        List needRequestPermissonList = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                for (String perm : permission) {
                    Method checkSelfMethod = mActivity.getClass().getMethod("checkSelfPermission", String.class);
                    Method shouldShowRequestPermissionRationaleMethod = mActivity.getClass().getMethod("shouldShowRequestPermissionRationale",
                            String.class);
                    if ((Integer) checkSelfMethod.invoke(mActivity, perm) != PackageManager.PERMISSION_GRANTED
                            || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(mActivity, perm)) {
                        needRequestPermissonList.add(perm);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return needRequestPermissonList.size();
    }

    public void setMaxPicCount(int count) {
        this.max_pic_count = count;
    }

    public void setIS_SINGLE_IMG(boolean single) {
        IS_SINGLE_IMG = single;
    }

    /**
     * Writes to the inner sheet's title view.
     */
    public void setTitle(String title) {
        titleTxt.setText(title);
    }

    public void show() {
        dialog.show();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Stretches the sheet to the full display width after it is shown.
        p.width = display.getWidth();
        dialog.getWindow().setAttributes(p);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
