/*
 * Runs the screen where a user fills in a help notice for a lost child: the child's name, the date
 * and time lost, the place, up to two contact pairs, free text, and up to six photos. Photos come
 * from the camera, from a local picker, or from a chosen child's image downloaded on a worker
 * thread. Every photo lands in selectedImgs, the same list object the inner grid adapter draws,
 * with a trailing add cell. publish checks the fields, copies selectedImgs into mDetail, and hands
 * mDetail to SyncManager on a background thread while a non-cancelable progress dialog is shown.
 */
package com.elneto.mibaby.me.onekeyhelp.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.me.onekeyhelp.bean.OneKeyHelpBean;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.GridViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PostOneKyeHelp extends BabyActivity implements View.OnClickListener {
    public static final String TAG="PostOneKyeHelp";

    //定义变量
    public TextView mEtLostTime;
    public TextView mTvPlace;
    public EditText mEtLostPlace;
    public EditText mEtUseName1;
    public EditText mEtUsePhone1;
    public EditText mEtUseName2;
    public EditText mEtUsePhone2;
    public EditText edContent;
    public Button btnPublish;

    public String childName;
    public String lostTime;
    public String lostPlace;
    public String telName1;
    public String telName2;
    public String phone1;
    public String phone2;
    public String content;

    public OneKeyHelpBean.SelfBean mDetail;
    public LinearLayout llContainer;

    public final int REQUEST_LOCATION = 129;

    /**
     * 选择图片源的窗口
     */
    public ImageSourceDialogWindow mImageSourcePop;

    public InputMethodManager manager;

    public GridViewEx mGvPhotos;
    public AddImageAdapter mAdapter;
    public LinearLayout mBack;
    public SyncManager sm;

    /**
     * The one list of chosen photos, held by reference by mAdapter as well, so removals in the
     * grid change it directly. addPicture and the grid's add cell keep it to six entries.
     */
    public List<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();

    public ImageView mImgChildList;
    public EditText mEtChildName;

    /**
     * Request code for ChooseChildActivity, matched in onActivityResult to receive the chosen
     * child's name, image URL and id.
     */
    public final int REQUEST_CHILD = 1213;
    /**
     * Stays empty until a child is picked from the list, and publish sends it to mDetail as it is.
     */
    public String childId = "";

    /**
     * onDateSet only builds dateStr and opens the time picker while this is false; the time
     * listener sets it back to false after each pick.
     */
    public boolean mDateSetted;
    public String dateStr;
    public String timeStr;
    public RelativeLayout mPostGrowLocation;
    public TextView mMessageTitle;
    public boolean downLoadSuccess;

    /**
     * Built as an Activity field, so it is bound to the thread that creates the Activity, and
     * background threads use it to reach the UI. what 0 comes from publish's worker thread, and
     * what 1 comes from downloadImage once filename holds a saved file.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    Toast.makeText(PostOneKyeHelp.this, "已进入后台上传", Toast.LENGTH_SHORT).show();
                    break;
                case 1:

                    // When photos already exist, the downloaded child image can only overwrite the
                    // first one, after the user confirms. Otherwise it becomes the first photo.
                    if (selectedImgs.size() > 0) {
                        new AlertDialog.Builder(PostOneKyeHelp.this).setTitle("提示：")
                                .setMessage("第一张图片将会被覆盖，是否继续？")
                                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reads the filename field when the button is tapped, so a
                                        // later download that rewrites filename before the tap
                                        // would change which file is used.
                                        replacePicture(filename);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消",null).show();
                    } else {
                        addPicture(filename);
                    }

                    break;
            }
        }
    };

    /**
     * Written by the download thread before it posts message 1, and read on the UI thread by the
     * handler.
     */
    public String filename;

    /**
     * Changes the path of the first entry in place, so the caller must make sure the list is not
     * empty. mDetail picks up the change because publish copies selectedImgs again.
     */
    private void replacePicture(String src){
        selectedImgs.get(0).setLocalPath(src);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Refuses a seventh photo, and refuses a path that existImage already finds (compared
     * case-insensitively). Otherwise it adds the same ImageInfo to both mDetail's image list and
     * selectedImgs, then redraws the grid.
     */
    private void addPicture(String src) {
        if (selectedImgs.size() >= 6) {
            Toast.makeText(PostOneKyeHelp.this, R.string.img_size_full, Toast.LENGTH_SHORT).show();
            return;
        }
        if (existImage(src)) {
            Toast.makeText(PostOneKyeHelp.this, R.string.img_exists, Toast.LENGTH_SHORT).show();
        } else {
            ImageInfo image = new ImageInfo();
            image.setLocalPath(src);

            mDetail.getImage().add(image);
            selectedImgs.add(image);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_one_kye_help);
        sm = SyncManager.getInstance();
        mDetail = new OneKeyHelpBean.SelfBean();
        // findViews must run before initView, because initView writes to mEtLostTime and
        // mGvPhotos. mDetail and sm are set up first because later handlers use them.
        findViews();
        initView();
    }

    private void findViews() {
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        mGvPhotos = (GridViewEx) findViewById(R.id.mGvPhotos);

        mImgChildList = (ImageView) findViewById(R.id.imgChildList);
        mEtChildName = (EditText) findViewById(R.id.etChildName);
        mEtLostTime = (TextView) findViewById(R.id.etLostTime);
        mTvPlace= (TextView) findViewById(R.id.tvPlace);
        mEtLostPlace = (EditText) findViewById(R.id.etLostPlace);
        mEtUseName1 = (EditText) findViewById(R.id.etUseName1);
        mEtUsePhone1 = (EditText) findViewById(R.id.etUsePhone1);
        mEtUseName2 = (EditText) findViewById(R.id.etUseName2);
        mEtUsePhone2 = (EditText) findViewById(R.id.etUsePhone2);
        edContent = (EditText) findViewById(R.id.edContent);
        btnPublish = (Button) findViewById(R.id.btnPublish);

        // Teachers get no child-list button, so for them the child name can only be typed in.
        if (getUserInfo().isTeacher()) {
            mImgChildList.setVisibility(View.GONE);
        }

        btnPublish.setOnClickListener(this);
        mEtLostTime.setOnClickListener(this);
        mImgChildList.setOnClickListener(this);

    }

    private void initView() {

        // The lost time starts at the current moment, formatted by StringUtils, so the
        // required-date check passes unless the text is cleared.
        mEtLostTime.setText(StringUtils.getDateToString(System.currentTimeMillis()));

        mImageSourcePop = new ImageSourceDialogWindow(this, 6, "选择图片");

        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cap of 6 here matches addPicture and the picker limit below, so the add cell
        // disappears once six photos exist.
        mAdapter = new AddImageAdapter(this, 6, selectedImgs);
        mGvPhotos.setAdapter(mAdapter);
        mGvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                hideKeyboard();
                // The position equal to the list size is the trailing add cell. With 2 photos,
                // cells 0 and 1 open the viewer, and cell 2 opens the source window with at most 6
                // − 2 = 4 more pictures.
                if (position == selectedImgs.size()) {

                    mImageSourcePop.setMaxPicCount(6 - selectedImgs.size());
                    mImageSourcePop.show();

                } else {
                    Intent intent = new Intent(PostOneKyeHelp.this, ShowImage.class);
                    // The cast holds because selectedImgs is created as an ArrayList. The viewer
                    // gets the whole list plus the tapped index.
                    intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES",
                            (ArrayList<? extends Parcelable>) selectedImgs);
                    intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Hides the keyboard only when the window's soft-input mode is not the hidden state and some
     * view has focus, since the hide call needs that view's window token.
     */
    private void hideKeyboard() {
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            View view = getCurrentFocus();
            if (view != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) {

                // The camera always writes to the fixed PHOTO_PATH, so each shot is copied to a
                // name made from the current milliseconds, for example 1700000000000.jpg, or the
                // next shot would replace it.
                String desPath = System.currentTimeMillis() + ".jpg";
                try {
                    FileUtils.copyFile(MiConfiguration.PHOTO_PATH, MibabyApplication.IMAGE_DIR + desPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    Loger.e("照相后复制文件出错", e.toString());
                }

                File file = new File(MibabyApplication.IMAGE_DIR + desPath);
                // If the copy failed, only a log line is written, and this existence check keeps a
                // missing file out of the list.
                if (file.exists()) {
                    addPicture(MibabyApplication.IMAGE_DIR + desPath);
                }

            } else if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL) {

                List<String> dataList = (List<String>) data
                        .getSerializableExtra("PHOTOS");

                // A null PHOTOS extra means the picker returned nothing usable, and the user is
                // told the feature is not available.
                if (dataList == null) {
                    Toast.makeText(this, "未开放此功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    List<ImageInfo> images = new ArrayList<ImageInfo>();
                    ImageInfo image;
                    for (String s : dataList) {
                        image = new ImageInfo();


                        File f = new File(s);
                        // Paths that are not regular files, or that are zero bytes long, are
                        // skipped, so only readable photos reach the list.
                        if (!f.isFile()) {
                            continue;
                        }

                        if (FileSizeUtil.getFileSize(f) == 0) {
                            continue;
                        }

                        image.setLocalPath(s);

                        images.add(image);
                    }
                    // Replaces mDetail's image list with the filtered picks, and the lines after
                    // it append those picks to selectedImgs. This path goes through neither
                    // addPicture's six-photo cap nor its duplicate check.
                    mDetail.setImage(images);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectedImgs.addAll(mDetail.getImage());
                mAdapter.notifyDataSetChanged();

            } else if (requestCode == REQUEST_CHILD){
                // The name goes straight into the editable name field, the id is kept for publish,
                // and the child's image is fetched so it can become a photo.
                String childName = data.getStringExtra("childName");
                String childImg = data.getStringExtra("childUrl");
                this.childId = data.getStringExtra("childId");
                mEtChildName.setText(childName);

                downloadImage(childImg);

            }
        }
    }

    /**
     * Downloads on a new thread into a timestamped file under MibabyImages on external storage,
     * then posts message 1. If download throws, the stack trace is printed, no message is sent,
     * and no photo is added.
     */
    private void downloadImage(final String childImg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String src = childImg;

                    filename =
                            Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/MibabyImages/" + System.currentTimeMillis() + ".jpg";

                    download(src, filename);

                    Message message = handler.obtainMessage();
                    message.what = 1;
                    handler.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Closes the screen without saving anything.
     */
    public void back(View view) {
        finish();
    }


    private void publish() {
        // Fields are trimmed and written into mDetail before any check, so a failed check leaves
        // mDetail holding the partial input.
        childName = mEtChildName.getText().toString().trim();
        lostTime = mEtLostTime.getText().toString().trim();
        lostPlace = mEtLostPlace.getText().toString().trim();
        telName1 = mEtUseName1.getText().toString().trim();
        telName2 = mEtUseName2.getText().toString().trim();
        phone1 = mEtUsePhone1.getText().toString().trim();
        phone2 = mEtUsePhone2.getText().toString().trim();
        content = edContent.getText().toString().trim();

        mDetail.setChild_id(childId);
        mDetail.setChild_name(childName);
        mDetail.setLost_time(lostTime);
        mDetail.setLocation(lostPlace);
        mDetail.setContact_1(telName1);
        mDetail.setContact_2(telName2);
        mDetail.setContact_phone_1(phone1);
        mDetail.setContact_phone_2(phone2);
        mDetail.setContent(content);

        if(childName.equals("")){
            Toast.makeText(PostOneKyeHelp.this, "请填写孩子姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        if(lostTime.equals("")){
            Toast.makeText(PostOneKyeHelp.this, "请选择日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if(lostPlace.equals("")){
            Toast.makeText(PostOneKyeHelp.this, "请填写或选择地点", Toast.LENGTH_SHORT).show();
            return;
        }

        // Needs at least one complete name-and-phone pair. For example, name 1 without phone 1
        // still passes if name 2 and phone 2 are both filled, but one name from each pair alone
        // fails.
        if ((telName1.equals("") || phone1.equals(""))
                && (telName2.equals("") || phone2.equals(""))
                ) {
            Toast.makeText(PostOneKyeHelp.this, "请至少填一组填写联系方式", Toast.LENGTH_SHORT).show();
            return;
        }



        // Rebuilds mDetail's images from selectedImgs, so deletions and replacements made in the
        // grid since the last add are reflected in what is posted.
        mDetail.getImage().clear();
        mDetail.getImage().addAll(selectedImgs);

        if(mDetail.getImage().size()==0){
            Toast.makeText(PostOneKyeHelp.this, "请选择孩子照片", Toast.LENGTH_SHORT).show();
            return;
        }


        // Every path must still be a regular file. If any one is not, canPost stays false and
        // publish returns without posting.
        boolean canPost = true;
        for (int i = 0; i < mDetail.getImage().size(); i++) {
            if (!new File(mDetail.getImage().get(i).getLocalPath()).isFile()) {
                canPost = false;
            }
        }

        if (canPost) {
            final ProgressDialog pd = new ProgressDialog(PostOneKyeHelp.this);
            pd.setMessage("正在处理，请稍后");
            pd.setCancelable(false);

            pd.show();

            // sm.post runs off the UI thread with the fixed arguments shown. The dialog is then
            // dismissed, the what 0 message shows the background-upload toast, and the screen
            // finishes.
            new Thread(new Runnable() {
                public void run() {

                    sm.post(mDetail, 1, getUserInfo().getUserId(), "", "0");
                    pd.dismiss();
                    handler.sendEmptyMessage(0);
                    finish();
                }
            }).start();
        }

    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btnPublish://点击事件

                publish();

                break;

            case R.id.etLostTime:
                createTime();
                break;

            case R.id.imgChildList:
                startActivityForResult(new Intent(PostOneKyeHelp.this, ChooseChildActivity.class), REQUEST_CHILD);
                break;
        }

    }

    /**
     * Shows a date picker first, and its callback opens a time picker. Both start at the current
     * date and time, and the chosen values are joined as "date time" in mEtLostTime.
     */
    private void createTime() {
        final Calendar instance = Calendar.getInstance();
        final TimePickerDialog timeDialog = new TimePickerDialog(PostOneKyeHelp.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Pads only the minute. Hour 9 and minute 5 give "9:05", and hour 14 and minute 30
                // give "14:30".
                if(minute<10){
                    timeStr = hourOfDay+":0"+minute;
                }else{
                    timeStr = hourOfDay+":"+minute;
                }
                mEtLostTime.setText(dateStr+" "+timeStr);

                mDateSetted=false;
            }
        }, instance.get(Calendar.HOUR_OF_DAY), instance.get(Calendar.MINUTE), true);


        DatePickerDialog datePickerDialog = new MyDatePickerDialog(PostOneKyeHelp.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if(mDateSetted==false)
                {
                    // monthOfYear counts from zero, so picking 5 March 2020 gives monthOfYear 2
                    // and the text "2020-3-5", with no zero padding.
                    dateStr = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                    timeDialog.show();

                }

            }
        },instance.get(Calendar.YEAR),instance.get(Calendar.MONTH),instance.get(Calendar.DATE));
        Calendar calendar = Calendar.getInstance();
        // The earliest selectable day is ten years before today, at midnight.
        calendar.set(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        long minTime = calendar.getTimeInMillis();

        Calendar calendar1 = Calendar.getInstance();
        // The latest selectable day is today, so future dates cannot be picked.
        calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DATE), 0, 0, 0);
        long maxTime = calendar1.getTimeInMillis();


        DatePicker datePicker = datePickerDialog.getDatePicker();
        // The ten-year and today limits are applied only on API level 11 (Honeycomb) and above,
        // since setMinDate and setMaxDate need that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setMinDate(minTime);
            datePicker.setMaxDate(maxTime);

        }


        datePickerDialog.show();


    }


    /**
     * Draws the shared photo list as image cells with delete buttons, followed by one add cell
     * while the list holds fewer than ImageCount photos.
     */
    public class AddImageAdapter extends BaseAdapter {

        public Context mContext;
        public List<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
        public int ImageCount;

        public AddImageAdapter(Context context, int ImageCount, List<ImageInfo> selectedImage) {
            mContext = context;
            this.selectedImgs = selectedImage;
            this.ImageCount = ImageCount;
        }

        @Override
        public int getCount() {
            // With 3 photos and a cap of 6 this returns 4, the extra cell being the add button.
            // With 6 photos it returns 6, and no add cell appears.
            int count = selectedImgs.size();
            return count < ImageCount ? count + 1 : count;
        }

        @Override
        public Object getItem(int position) {
            // A position maps directly to the same index in the shared list.
            return selectedImgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // A new cell is inflated and its two image views are kept in a Holder tag. A recycled
            // cell reuses its stored Holder.
            if (convertView == null) {

                holder = new Holder();
                convertView =
                        LayoutInflater.from(mContext).inflate(R.layout.item_img_beatuy,
                                null);
                holder.image = ((ImageView) convertView.findViewById(R.id.imageVeiw));
                holder.deleteView = ((ImageView) convertView.findViewById(R.id.photoDel));
                holder.position = position;
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            // Reset on every call, because a recycled view may have held a different position
            // before.
            holder.position = position;

            // The cell is bound only when the parent already holds exactly position children,
            // meaning the view is being added at that index. In any other call the view is
            // returned with whatever it showed before.
            if (parent.getChildCount() == position) {

                if (position < selectedImgs.size()) {

                    holder.deleteView.setVisibility(View.VISIBLE);
                    // A local path is preferred and shown through its prefixed form. A photo
                    // without one falls back to its thumbnail URL.
                    if (selectedImgs.get(holder.position).getLocalPath() != null) {
                        ImageLoader.getInstance().displayImage(
                            selectedImgs.get(holder.position).getPrefixLocalPath(),
                            holder.image, MibabyApplication.defaultOptions);
                    } else {

                        ImageLoader.getInstance().displayImage(
                            selectedImgs.get(holder.position).getThumbUrl(), holder.image,
                            MibabyApplication.defaultOptions);
                    }

                    // The delete button carries the Holder, so the click reads the position the
                    // cell was last bound to, not the one it was first created for.
                    holder.deleteView.setTag(holder);
                    holder.deleteView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            final Holder holder = (Holder) view.getTag();
                            new AlertDialog.Builder(mContext)
                                .setMessage(R.string.delete_hint)
                                .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {

                                            // Removes from the list shared with the activity, and
                                            // publish later copies that same list into mDetail.
                                            selectedImgs.remove(holder.position);
                                            mAdapter.notifyDataSetChanged();

                                        }
                                    }).setNegativeButton(android.R.string.cancel, null)
                                .setCancelable(false).show();

                        }
                    });

                } else {

                    // The add cell shows the plus picture and hides the delete button.
                    holder.image.setImageResource(R.drawable.pic_add);
                    holder.deleteView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Per-cell view cache stored as the view's tag, along with the list index the cell
         * currently shows.
         */
        public class Holder {
            public ImageView image;
            public ImageView deleteView;
            public int position;

        }
    }

    //下载图片
    public void download(String urlStr, String fileName) throws Exception {
        // Streams urlStr into fileName in 4 KB chunks over HttpURLConnection. Any exception is
        // printed and rethrown to the caller, and the finally block closes the output stream
        // first, then the input stream, whether or not an error occurred.
        InputStream inputSteam = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(urlStr);

            // 打开建立的连接的输入流
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            inputSteam = conn.getInputStream();
            File file = new File(fileName);
            // If the target already exists, the method returns without writing anything, after the
            // connection has been opened. The caller still treats this as success and posts
            // message 1.
            if (file.exists()) {
                return;
            }

            // Parent folders are created first, so the file can be made even when the image folder
            // does not yet exist.
            file.getParentFile().mkdirs();
            file.createNewFile();

            fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024 * 4];
            int len = -1;
            while ((len = inputSteam.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputSteam != null) {
                try {
                    inputSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares each photo's mLocalPath with src, ignoring case, and stops at the first match.
     */
    public boolean existImage(String src){
        for (int i = 0; i < selectedImgs.size(); i++) {
            if(selectedImgs.get(i).mLocalPath.equalsIgnoreCase(src)){
                return true;
            }
        }
        return false;
    }

    /**
     * Date dialog used only by createTime. It differs from DatePickerDialog only in the empty
     * onStop below, so the base class's stop handling never runs.
     */
    public class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener callBack,int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
        @Override
        public void onStop() {
            // intentionally does not call super.onStop()
        }
    }
}
