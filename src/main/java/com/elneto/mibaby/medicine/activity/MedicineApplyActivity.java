/*
 * Builds a medicine request for the current child from a note, a chosen date and time, and photos,
 * then sends it to the server. Photos arrive through onActivityResult from the camera or a gallery
 * picker. They are held in two lists, mDetail.medicineImages and selectedImgs, which the grid
 * adapter reads by position, so both lists are kept in the same order. Tapping the time row opens
 * a date dialog and then a time dialog, which together build the time string that publish needs
 * before it starts ApplyMedicineTask on the thread pool. onResume drops photos whose local files
 * have disappeared.
 */
package com.elneto.mibaby.medicine.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.medicine.bean.MedicineBean;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MedicineApplyActivity extends BabyActivity {

    /**
     * Largest number of grid cells: once this many photos are selected, the add tile is dropped
     * and addPicture refuses more.
     */
    public static final int MAX_PIC_COUNT = 9;
    /**
     * Images shown by the grid, kept in step with mDetail.medicineImages so that one grid position
     * indexes both lists alike.
     */
    public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
    public ImagesAdapter mImgAdapter;
    public ImageSourceDialogWindow mImageSourcePop;
    public TextView tvFinish;
    public TextView tvChildName;
    public GridView gvMedicinePhotos;
    public EditText etContent;
    public String dateStr;// 选择用药的日期
    public String timeStr;// 选择用药的时间
    public String time;// 用药时间
    /**
     * Request being built; its content, apply time and image list are what ApplyMedicineTask
     * sends.
     */
    public MedicineBean mDetail;
    public InputMethodManager manager;
    public ApplyMedicineTask applyMedicineTask;
    public RelativeLayout rlMedicineTime;
    public TextView tvMedicineTime;

    public void back(View view) {
        finish();
    }

    /**
     * Refuses to send until both pickers have run, since time stays null until onTimeSet fills it.
     * Seconds are appended, so a time ending in 8:05 is sent ending in 8:05:00.
     */
    public void publish(View view) {
        mDetail.setContent(etContent.getText().toString());
        if (time == null || time.equals("")) {
            Toast.makeText(this, "请选择喂药时间", Toast.LENGTH_SHORT).show();
            return;
        }
        mDetail.setApplyTime(time + ":00");
        applyMedicineTask = new ApplyMedicineTask();
        applyMedicineTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDetail);
    }

    /**
     * Hides the soft keyboard only when some view holds focus, because the window token is taken
     * from that view.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),

                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public ArrayList<ImageInfo> getSelectedImgs() {
        return selectedImgs;
    }

    /**
     * Replaces the contents in place rather than the reference, so the adapter, which reads the
     * field directly, sees the new images.
     */
    public void setSelectedImgs(ArrayList<ImageInfo> imgs) {
        selectedImgs.removeAll(selectedImgs);
        selectedImgs.addAll(imgs);
    }

    public void addImgs(ImageInfo img) {
        selectedImgs.add(img);
    }

    private void findViews() {
        tvFinish = (TextView) findViewById(R.id.tvFinish);
        tvChildName = (TextView) findViewById(R.id.tvChildName);
        etContent = (EditText) findViewById(R.id.etContent);
        rlMedicineTime = (RelativeLayout) findViewById(R.id.rlMedicineTime);
        tvMedicineTime = (TextView) findViewById(R.id.tvMedicineTime);
        gvMedicinePhotos = (GridView) findViewById(R.id.gvMedicinePhotos);
    }

    private void initView() {
        tvChildName.setText(getApp().getCurrentChild().getName());
        rlMedicineTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        mImgAdapter = new ImagesAdapter(this);
        gvMedicinePhotos.setAdapter(mImgAdapter);

        gvMedicinePhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                hideKeyboard();
                // The cell just past the last image is the add tile, which getCount adds only
                // below the cap. Tapping it opens the image source chooser with the room left,
                // e.g. 3 selected gives a limit of 6. Any other cell opens the full-screen viewer
                // at that image.
                if (position == selectedImgs.size()) {
                    mImageSourcePop.setSelectedImgs(mDetail.medicineImages);
                    mImageSourcePop.setMaxPicCount(MAX_PIC_COUNT - selectedImgs.size());
                    mImageSourcePop.show();
                } else {
                    Intent intent = new Intent(MedicineApplyActivity.this, ShowImage.class);
                    intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", selectedImgs);
                    intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
                    MedicineApplyActivity.this.startActivity(intent);
                }
            }
        });
    }

    public class ImagesAdapter extends BaseAdapter {
        public Context mContext;

        public ImagesAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // One cell per image plus a trailing add tile while under the cap: 3 images give 4
            // cells, 9 images give 9 cells and no add tile.
            int count = selectedImgs.size();
            return count < MAX_PIC_COUNT ? count + 1 : count;
        }

        @Override
        public Object getItem(int position) {
            // Has no backing image for the add tile position, which equals the list size.
            return selectedImgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_beatuy, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageVeiw);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.photoDel);
                holder.position = position;
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Position is refreshed on every bind, including recycled views, so the holder tagged
            // on the delete button reports the cell's latest index.
            holder.position = position;
            if (parent.getChildCount() == position) {
                if (position < selectedImgs.size()) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    // Images picked on the device load from their prefixed local path; others load
                    // from the thumbnail URL.
                    if (selectedImgs.get(holder.position).getLocalPath() != null) {
                        ImageLoader.getInstance().displayImage(selectedImgs.get(holder.position).getPrefixLocalPath(),
                                holder.imageView, MibabyApplication.defaultOptions);
                    } else {
                        ImageLoader.getInstance().displayImage(selectedImgs.get(holder.position).getThumbUrl(),
                                holder.imageView, MibabyApplication.defaultOptions);
                    }
                    holder.deleteView.setTag(holder);
                    holder.deleteView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The holder is read from the button's tag, so the index used at
                            // confirm time is the one from the most recent bind.
                            final Holder clickedHolder = (Holder) v.getTag();
                            new AlertDialog.Builder(MedicineApplyActivity.this).setMessage(R.string.delete_hint)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The same index is removed from both lists, which is
                                            // correct only while they hold the same images in the
                                            // same order.
                                            selectedImgs.remove(clickedHolder.position);
                                            mDetail.medicineImages.remove(clickedHolder.position);
                                            mImgAdapter.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton(android.R.string.cancel, null).setCancelable(false).show();
                        }
                    });
                } else {
                    // Add tile: shows the add picture and hides the delete button.
                    holder.imageView.setImageResource(R.drawable.medicine_pic_add);
                    holder.deleteView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        public class Holder {
            public ImageView imageView;
            public ImageView deleteView;
            public int position;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The captured photo at MiConfiguration.PHOTO_PATH is copied under a timestamp name
            // into the app image directory. A failed copy is only logged, and the existence check
            // then keeps the missing file out of the lists.
            if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) {
                // 将照相产生的图片复制到该文件夹，并显示
                final String pictureName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                try {
                    FileUtils.copyFile(MiConfiguration.PHOTO_PATH, MibabyApplication.IMAGE_DIR + pictureName);
                } catch (IOException e) {
                    e.printStackTrace();
                    Loger.e("照相后复制文件出错", e.toString());
                }
                File captureFilePhotoUri = new File(MibabyApplication.IMAGE_DIR + pictureName);
                if (captureFilePhotoUri.exists()) {
                    addPicture(MibabyApplication.IMAGE_DIR + pictureName);
                }
            } else if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL) {
                // A null extra means the picker returned no list. Files that are not regular
                // files, or whose size reads as zero, are skipped.
                List<String> gatherList = (List<String>) data.getSerializableExtra("PHOTOS");
                if (gatherList == null) {
                    Toast.makeText(this, "未开放此功能", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    try {
                        for (String str : gatherList) {
                            ImageInfo in = new ImageInfo();
                            File file = new File(str);
                            if (file.isFile() && FileSizeUtil.getFileSize(file) != 0) {
                                in.setLocalPath(str);
                                mDetail.medicineImages.add(in);
                            }
                        }
                    } catch (Exception e) {
                        // An exception ends the loop, but images added before it are kept and
                        // still synced below.
                        e.printStackTrace();
                    }
                    // Gallery images were added only to mDetail, so selectedImgs is rebuilt from
                    // that list to keep both in the same order.
                    setSelectedImgs(mDetail.medicineImages);
                    mImgAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void addPicture(String data) {
        // Checks the cap and, through existImage on the path, duplicates, before the same
        // ImageInfo is added to both lists.
        if (mDetail.medicineImages.size() >= MAX_PIC_COUNT) {
            Toast.makeText(this, R.string.img_size_full, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mDetail.existImage(data)) {
            Toast.makeText(this, R.string.img_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        ImageInfo in = new ImageInfo();
        in.setLocalPath(data);
        mDetail.medicineImages.add(in);
        addImgs(in);
        mImgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_apply);
        // mDetail must exist before initView, whose click listeners read its image list.
        mDetail = new MedicineBean();
        findViews();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The chooser must be built before initView, because the grid's add tile opens it.
        mImageSourcePop = new ImageSourceDialogWindow(this, 9, "选择图片");
        initView();
    }

    // 时间选择器弹框
    private void showDatePickerDialog() {
        // The current time of day seeds the time dialog, and the current year, month and day seed
        // the date dialog.
        Calendar calDate = Calendar.getInstance();
        final TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay,
                            int min) {
                        // Minutes are zero padded but hours are not: hour 8 with minute 5 gives
                        // 8:05, and hour 14 with minute 30 gives 14:30.
                        if (min < 10) {
                            timeStr = hourOfDay + ":0" + min;
                        } else {
                            timeStr = hourOfDay + ":" + min;
                        }
                        // time is the value publish checks and sends. The parse below only feeds
                        // the label, so a parse failure leaves time set and the label unchanged.
                        time = dateStr + " " + timeStr;
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date timetemp = format.parse(dateStr + " " + timeStr + ":00");
                            // The label shows month and day, the weekday from
                            // StringUtils.getWeekDate, and a 24-hour HH:mm time.
                            SimpleDateFormat strTime = new SimpleDateFormat("M月d日");
                            SimpleDateFormat strTime2 = new SimpleDateFormat("HH:mm");
                            tvMedicineTime.setText(strTime.format(timetemp) + " "
                                    + StringUtils.getWeekDate(timetemp) + " " +
                                    strTime2.format(timetemp));
                            tvMedicineTime.setTextColor(getResources().getColor(R.color.common_text));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, calDate.get(Calendar.HOUR_OF_DAY),
                calDate.get(Calendar.MINUTE), true);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,

                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i,
                            int j, final int k) {
                        dateStr = "2018-" + j + "-" + k;
                        // DatePicker months start at zero, so j + 1 is the calendar month; month
                        // and day are not padded. The time dialog opens only after dateStr is set
                        // here, so onTimeSet always has a date to combine with.
                        dateStr = i + "-" + (j + 1) + "-" + k;
                        timePickerDialog.show();
                    }
                },

                calDate.get(Calendar.YEAR),
                calDate.get(Calendar.MONTH),

                calDate.get(Calendar.DATE));

        dialog.setCancelable(true);

        DatePicker datePicker = dialog.getDatePicker();
        // Selectable dates are bounded by the values returned from StringUtils.getCurrYearFirst
        // and getCurrYearLast.
        datePicker.setMinDate(StringUtils.getCurrYearFirst().getTime());
        datePicker.setMaxDate(StringUtils.getCurrYearLast().getTime());
        // 隐藏年份选择
        try {
            // The year spinner is reached by reflection through the private DatePicker field
            // mYearSpinner. If the field is absent, the exception is printed and the dialog shows
            // with the year still visible.
            Field yearSpinnerField = datePicker.getClass().getDeclaredField("mYearSpinner");
            yearSpinnerField.setAccessible(true);
            ((NumberPicker) yearSpinnerField.get(datePicker)).setVisibility(View.GONE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    public class ApplyMedicineTask extends AsyncTask<MedicineBean, Object, Result> {

        /**
         * Created with the task, shown in onPreExecute and dismissed in onPostExecute whatever the
         * result.
         */
        public ProgressDialog progressDialog = new ProgressDialog(MedicineApplyActivity.this);

        private ApplyMedicineTask() {
        }

        @Override
        public Result doInBackground(final MedicineBean... params) {
            try {
                // Runs off the UI thread, and any exception becomes a null result that
                // onPostExecute reports as a publish error.
                return ApiClient.applyMedicineTask(getApp(), params[0], getApp().getCurrentChild().getId());
            } catch (Exception e) {
                publishProgress(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                // Code 21000 counts as success: the server message is shown, RESULT_OK goes back
                // to the caller and the screen closes. Any other code only shows the message and
                // leaves the form open for another try.
                if (result.getCode().equals("21000")) {
                    Toast.makeText(MedicineApplyActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    MedicineApplyActivity.this.finish();
                } else {
                    Toast.makeText(MedicineApplyActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result means the request threw before a response was parsed.
                Toast.makeText(MedicineApplyActivity.this, R.string.publish_grow_error, Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage(getString(R.string.isRunning));
            progressDialog.show();
        }
    }

    /**
     * Kept as a field so the button listener can dismiss this same dialog.
     */
    public AlertDialog alert = null;
    public AlertDialog.Builder builder = null;

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<ImageInfo> ds = new ArrayList<>();
        // 移除失效的图片
        boolean isChanged = false;
        // Only images with a local path are checked; a path that is no longer a regular file marks
        // the image as stale. Images with no local path are left alone.
        for (ImageInfo in : selectedImgs) {
            if (in.getLocalPath() != null) {
                File file = new File(in.getLocalPath());
                if (!file.isFile()) {
                    isChanged = true;
                    ds.add(in);
                }
            }
        }
        // Stale images are removed from both lists by equality before the dialog appears; in this
        // method the grid is refreshed only when the user confirms.
        selectedImgs.removeAll(ds);
        mDetail.getMedicineImages().removeAll(ds);
        if (isChanged) {
            builder = new AlertDialog.Builder(MedicineApplyActivity.this);
            alert = builder
                    .setIcon(R.drawable.icon_logo)
                    .setTitle("提示：").setMessage("无效图片将被删除")
                    .setCancelable(false)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                            mImgAdapter.notifyDataSetChanged();
                        }
                    })
                    .create();
            alert.show();
        }
    }
}
