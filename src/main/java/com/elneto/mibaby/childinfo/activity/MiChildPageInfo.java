/*
 * Edits one child's profile. onCreate binds the views, resolves the child id and starts
 * GetChildTask, which fills the fields from the server. Each edit runs UpdateChildTask with a
 * field key and a value: the name dialog, the gender list, the date picker, or a portrait picked
 * from the gallery or camera and cropped by UCrop. The server's reply message is shown as a toast
 * and GetChildTask runs again, so the screen shows what the server holds rather than the local
 * input. Request codes 1 and 2 tie the gallery and the camera to onActivityResult, and cameraFile
 * carries the photo path between them.
 */
package com.elneto.mibaby.childinfo.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.utils.AvatarUtil;
import com.elneto.mibaby.utils.CommonUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 编辑孩子的个人信息：头像、姓名、性别和生日，并显示班级和学校。孩子由 extra "childId" 指定，没有时为当前孩子。
 * 每项修改后显示服务器的回复，并重新读取孩子的信息。
 */
public class MiChildPageInfo extends BabyActivity {

    /**
     * Stays null when there is no extra and no current child. The tasks then pass null to the API.
     */
    public String childId;
    public TextView tvName, tvGender, tvBirthday, tvClass, tvSchool;
    public ImageView ivPortrait;
    //拍照添加头像
    public File cameraFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_page_info);
        ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
        tvName = (TextView) findViewById(R.id.tvName);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        tvClass = (TextView) findViewById(R.id.tvClass);
        tvSchool = (TextView) findViewById(R.id.tvSchool);
        childId = getIntent().getStringExtra("childId");
        // Falls back to the application's current child only when no id was passed in.
        if (childId == null && getApp().getCurrentChild() != null) {
            childId = getApp().getCurrentChild().getId();
        }
        new GetChildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void back(View view) {
        finish();
    }

    public void toChangePortrait(View view) {
        // The avatar dialog itself is built in hasPermission, which overrides the base activity's
        // permission callback.
        checkCameraPermissions();
    }

    public void toChangeName(View view) {
        final EditText name = new EditText(this);
        // Prefills the dialog with the shown name. Whatever is entered, even empty text, is sent
        // on OK.
        name.setText(tvName.getText());
        new AlertDialog.Builder(this).setTitle("姓名").setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The task's parameters are the field key and the new value, in the order
                        // UpdateChildTask reads them.
                        new UpdateChildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "name", name.getText().toString());
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    public void toChangeGender(View view) {
        // The item index maps to the value sent: index 0 (男) sends "1" and index 1 (女) sends "2".
        new AlertDialog.Builder(this).setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 性别 "1" 为男，"2" 为女
                new UpdateChildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "gender", String.valueOf(which + 1));
            }
        }).show();
    }

    public void toChangeBirthday(View view) {
        // The picker opens on the same month and day three years before today.
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 生日格式为 yyyyMMdd，与创建孩子时相同
                String birthday = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
                // The month arrives counted from 0, hence the +1. For example, the 5th day of
                // month index 2 of year 2021 formats as "20210305".
                new UpdateChildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "birthday", birthday);
            }
        }, c.get(Calendar.YEAR) - 3, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // 不能选择未来的日期
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /** 与创建孩子时相同：从相册选择或拍照，再裁剪为不超过 300x300 的正方形。 */
    @Override
    public void hasPermission(int permit) {
        // The gallery is on the negative button and the camera on the positive one.
        new AlertDialog.Builder(this).setTitle("设置头像...")
                .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // Request code 1 marks a gallery pick in onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                })
                .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The photo is written to MiConfiguration.PHOTO_PATH on external storage,
                        // so the camera is refused when no SD card is present.
                        if (!CommonUtils.isExitsSdcard()) {
                            Toast.makeText(MiChildPageInfo.this, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The path is always the same, so each photo overwrites the last. mkdirs
                        // creates the folder on first use.
                        cameraFile = new File(MiConfiguration.PHOTO_PATH);
                        cameraFile.getParentFile().mkdirs();
                        Uri uriForFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(MiChildPageInfo.this,
                                "com.elneto.mibaby.fileprovider", cameraFile) : Uri.fromFile(cameraFile);
                        // Request code 2 marks a camera shot.
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uriForFile), 2);
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, shot or crop does nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1 && data != null && data.getData() != null) {//相册
            startUcrop(data.getData());
        } else if (requestCode == 2 && cameraFile != null && cameraFile.exists()) {//拍照
            // The camera wrote into cameraFile, which must exist before it is passed to the
            // cropper.
            startUcrop(Uri.fromFile(cameraFile));
        } else if (requestCode == UCrop.REQUEST_CROP && data != null) {//裁剪后上传
            // The cropped file's local path is sent as the portrait value.
            new UpdateChildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "portrait", UCrop.getOutput(data).getPath());
        }
    }

    private void startUcrop(Uri sourceUri) {
        // A timestamped name puts each crop in a new file under IMAGE_DIR.
        Uri destinationUri = Uri.fromFile(new File(MibabyApplication.IMAGE_DIR, System.currentTimeMillis() + ".jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.grass_green));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.grass_green));
        // Crops to a 1:1 ratio of at most 300x300. The result comes back to onActivityResult under
        // UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri).withOptions(options).withAspectRatio(1, 1).withMaxResultSize(300, 300).start(this);
    }

    public class GetChildTask extends AsyncTask<String, Object, Result> {
        @Override
        public Result doInBackground(String... params) {
            try {
                // Uses the childId field; the task's params are ignored.
                return ApiClient.getChild(getApp(), childId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // A missing result, any code other than "20004", or a non-object entity shows the
            // network error and keeps the current fields.
            if (result == null || !"20004".equals(result.getCode()) || !(result.entity instanceof JSONObject)) {
                Toast.makeText(MiChildPageInfo.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            ChildInfo child = ChildInfo.parse((JSONObject) result.entity);
            tvName.setText(child.getName());
            // Any gender other than "1", including null, is shown as 女.
            tvGender.setText("1".equals(child.getGender()) ? "男" : "女");
            tvBirthday.setText(child.getmBirthday());
            tvClass.setText(child.getClassName());
            tvSchool.setText(child.getSchoolName());
            AvatarUtil.setChildAvatar(child, ivPortrait);
        }
    }

    /** 参数为修改的项（name、gender、birthday 或 portrait）和新的值（头像为图片路径）。 */
    public class UpdateChildTask extends AsyncTask<String, Object, Result> {
        @Override
        public Result doInBackground(String... params) {
            try {
                // params[0] picks the API. Anything other than name, gender or birthday, such as
                // "portrait", updates the portrait with params[1] as the file path.
                if ("name".equals(params[0])) {
                    return ApiClient.updateChildName(getApp(), params[1], childId);
                } else if ("gender".equals(params[0])) {
                    return ApiClient.updateChildGender(getApp(), params[1], childId);
                } else if ("birthday".equals(params[0])) {
                    return ApiClient.updateChildage(getApp(), params[1], childId);
                }
                return ApiClient.updateChildPortrait(getApp(), params[1], childId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // Only a null result stops here. Otherwise the server's message is shown whatever its
            // code, and the child is reloaded.
            if (result == null) {
                Toast.makeText(MiChildPageInfo.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(MiChildPageInfo.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            new GetChildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
