/*
 * Shows a swipeable, zoomable full-screen gallery of images passed in the launching intent. The
 * images come either as plain URL strings (circle images) or as ImageInfo objects, and every image
 * lookup first checks isCircle to pick the right list. The save button downloads the current
 * page's image on a worker thread into external storage, and the handler then closes the progress
 * dialog. The collect button opens a popup for choosing children and a title, then posts them with
 * AddToGrowthTask. The title is prefetched by GetAblumGrowthTitleTask, started at the end of
 * onCreate, and is shared through the title field.
 */
package com.elneto.mibaby.common.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.album.adapter.ChooseChildAdapter;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.views.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the pager, the two action buttons, the choose-child popup and the tasks that run behind
 * them; the click handling for collect and save lives in onClick.
 */
public class ShowImage3 extends BabyActivity implements View.OnClickListener {
    /**
     * Bundle key used to save the visible page in onSaveInstanceState and to restore it in
     * onCreate, for example after rotation.
     */
    public static final String STATE_POSITION = "STATE_POSITION";
    public ViewPager pager;
    public LinearLayout activity_show_image;
    /**
     * Filled only when isCircle is false; otherwise it stays null and imageStringList holds the
     * images instead.
     */
    public ArrayList<ImageInfo> imageUrls;
    public View popView;
    public PopupWindow popupWindow;
    public EditText editText;
    public Button confirm;
    public Button cancel;
    public String albumId; // 相册ID
    public String from; // 表明从哪一页发送的消息
    public boolean isCircle; //是否是朋友圈的图片
    public ListView chooseChildList;
    public ChooseChildAdapter chooseChildAdapter;
    public List<ChildInfo> childInfos;
    public ArrayList<String> imageStringList;
    public ImageView collectBtn;
    public ImageView saveBtn;
    public ProgressDialog progressDialog;
    /**
     * Starts at 0, so the first save click always passes the one-second check in onClick.
     */
    public long lastClick; //最后一次点击保存按钮的时间
    public TextView imgStat; //当前图片序号

    public DisplayImageOptions options;
    /**
     * Written by the title task with the server's title and by addToGrowth with the typed text;
     * onClick puts it into editText when the popup opens.
     */
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception here stops setup part-way, so views and listeners after the failing step
        // stay unassigned.
        try {
            setContentView(R.layout.activity_show_image);
            activity_show_image = (LinearLayout) findViewById(R.layout.activity_show_image);

            Bundle bundle = getIntent().getExtras();
            albumId = getIntent().getStringExtra("albumId");
            from = getIntent().getStringExtra("from");

            //如果是朋友圈的图片，Bundle传过来的是ArrayList<String>类型,否则是ArrayList<ImageInfo>类型
            isCircle = getIntent().getBooleanExtra("circle", false);
            if (isCircle) {
                imageStringList = bundle.getStringArrayList("imglist");
            } else {
                imageUrls = bundle.getParcelableArrayList("com.elneto.mibaby.IMAGES");
            }
            childInfos = getApp().getChildren();
            // The intent's start index is used unless saved state exists, which then takes over.
            int pagerPosition = bundle.getInt("com.elneto.mibaby.IMAGE_POSITION", 0);
            if (savedInstanceState != null) {
                pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            }

            // Sets empty-URI and failure drawables, disc caching and exact scaling; RGB_565 uses 2
            // bytes per pixel instead of 4 for ARGB_8888; new images fade in over 300 ms.
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(300)).build();

            imgStat = (TextView) findViewById(R.id.imgStat);
            collectBtn = (ImageView) findViewById(R.id.collect);
            saveBtn = (ImageView) findViewById(R.id.save);
            //保存和收藏按钮的显示与隐藏
            showButton();
            pager = (ViewPager) findViewById(R.id.pager);
            // Each page is a fresh PhotoView that is returned as its own key, so isViewFromObject
            // compares by identity and destroyItem can remove the object directly.
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    // Counts whichever list isCircle selects; the other list is null here.
                    int size = 0;
                    if (isCircle) {
                        size = imageStringList.size();
                    } else {
                        size = imageUrls.size();
                    }
                    return size;
                }

                @Override
                public Object instantiateItem(ViewGroup view, int position) {
                    PhotoView photoView = new PhotoView(ShowImage3.this);
                    if (isCircle) {
                        ImageLoader.getInstance().displayImage(imageStringList.get(position), photoView, options);
                    } else {
                        ImageLoader.getInstance().displayImage(imageUrls.get(position).getUrl(), photoView, options);
                    }
                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Zoom is limited to between the fitted size (1.0) and 4.5 times that size.
                    photoView.setMinScale(1.0f);
                    photoView.setMaxScale(4.5f);
                    view.addView(photoView);
                    return photoView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pager.setPageTransformer(false, new ViewPager.PageTransformer() {
                    @Override
                    @SuppressLint("NewApi")
                    public void transformPage(View page, float position) {
                        // Shrinks pages as they move off centre: position 0 gives |0-1|/2+0.5 =
                        // 1.0, position 0.5 gives 0.75, and position ±1 gives 0.5.
                        float scale = (Math.abs(Math.abs(position) - 1)) / 2 + (0.5f);
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                    }
                });
            }
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Shows a 1-based counter, for example page index 2 of 5 shows "3 / 5".
                    String statistic = String.format("%d / %d", (position + 1), pager.getAdapter().getCount());
                    imgStat.setText(statistic);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            pager.setCurrentItem(pagerPosition);
            // Selecting page 0 while the pager already sits on page 0 is not a page change, so the
            // listener never fires and the counter is set here instead.
            if (pagerPosition == 0) {
                String statistic = String.format("%d / %d", (pagerPosition + 1), pager.getAdapter().getCount());
                imgStat.setText(statistic);
            }

            collectBtn.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
            // Must run after childInfos is assigned, because the popup's list adapter is built
            // from it.
            initPopupwindow();

            // Started once per screen; back() cancels it so that its result is not applied after
            // finishing.
            getAblumGrowthTitleTask = new GetAblumGrowthTitleTask();
            getAblumGrowthTitleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            e.printStackTrace();

        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field on the main thread, so handleMessage runs there and can touch the dialog
     * and show toasts that the download thread cannot.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 20151118) {
                    // Skips the UI work when the activity is already finishing, because its dialog
                    // would then be gone.
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        Toast.makeText(ShowImage3.this, "下载完成,图片已保存到图库", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private void initPopupwindow() {
        popView = LayoutInflater.from(this).inflate(R.layout.show_image_choose_child_popup, null);

        chooseChildList = (ListView) popView.findViewById(R.id.choose_child_list);
        chooseChildAdapter = new ChooseChildAdapter(this, childInfos);
        chooseChildList.setAdapter(chooseChildAdapter);
        chooseChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's holder comes from the view tag; the toggled checkbox state is stored
                // in the adapter's static isSelected map, keyed by child id, which addToGrowth
                // later reads.
                ChooseChildAdapter.Holder holder = (ChooseChildAdapter.Holder) view.getTag();
                holder.chooseChild.toggle();// 切换选中状态
                ChooseChildAdapter.isSelected.put(childInfos.get(position).getId(), holder.chooseChild.isChecked());

            }
        });
        editText = (EditText) popView.findViewById(R.id.edit_content);

        confirm = (Button) popView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToGrowth();
            }

        });
        cancel = (Button) popView.findViewById(R.id.cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The popup is focusable so that editText can take keyboard input; the transparent
        // background together with outside touch lets a tap outside close it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    public AddToGrowthTask addToGrowthTask;

    /**
     * Does nothing when there are no children at all. Otherwise it joins the selected ids, for
     * example "A,B," becomes "A,B" when A and B of A, B and C are checked.
     */
    private void addToGrowth() {
        if (childInfos != null && childInfos.size() > 0) {
            StringBuilder sBuilder = new StringBuilder();
            // 循环遍历孩子，得到孩子是否有选择
            for (int i = 0; i < childInfos.size(); i++) {
                String childId = childInfos.get(i).getId();
                if (ChooseChildAdapter.isSelected.get(childId)) {
                    sBuilder.append(childId + ",");
                }
            }
            // No child checked means an empty builder, so the user is told to choose one and no
            // request is sent.
            if (sBuilder.toString().equals("")) {
                Toast.makeText(this, "请至少选择一个孩子", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // 去掉末尾的逗号，得到选中孩子的ID串
                String childIds = sBuilder.substring(0, sBuilder.length() - 1);
                // Stored in the field before the task starts, because doInBackground reads title
                // from the activity, not from the task.
                title = editText.getText().toString();
                // Reads the ImageInfo list at the pager's current page to get the image id sent to
                // the server.
                addToGrowthTask = new AddToGrowthTask(albumId, imageUrls.get(pager.getCurrentItem()).getId(), childIds);
                addToGrowthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * 添加到成长册异步请求
     *
     */
    public class AddToGrowthTask extends AsyncTask<String, Object, Result> {
        public String childIds;
        public String imageId;
        public String albumId;

        public AddToGrowthTask(String albumId, String imageId, String childIds) {
            this.albumId = albumId;
            this.imageId = imageId;
            this.childIds = childIds;
        }

        /**
         * Any exception is logged and turned into a null result, which onPostExecute ignores.
         */
        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.addToGrowth(getApp(), albumId, imageId, childIds, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);

            // A failed or empty response shows nothing and leaves the popup open so the user can
            // retry.
            if (result == null || result.entity == null)
                return;

            // Only code "21000" counts as success and closes the popup; any other code shows the
            // server's message and keeps the popup open.
            if (result.getCode().equals("21000")) {
                Toast.makeText(ShowImage3.this, "添加收藏成功", Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            } else {
                Toast.makeText(ShowImage3.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Has the public View-parameter signature that a layout onClick attribute needs. Cancelling
     * the tasks means their onPostExecute is not called after the activity finishes.
     */
    public void back(View v) {
        if (addToGrowthTask != null) {
            addToGrowthTask.cancel(true);
        }

        if (getAblumGrowthTitleTask != null) {
            getAblumGrowthTitleTask.cancel(true);
        }
        finish();
    }

    /**
     * Shows a non-cancelable dialog on the UI thread, then downloads on a new thread. Success is
     * reported by sending message 20151118 to handler, which closes the dialog; on failure the
     * dialog is closed with no toast.
     */
    private void downloadImg(final String url) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("下载中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    // Names the file after the current time in milliseconds, so saves made at
                    // different milliseconds get different names.
                    String imgPath = path + "/MibabyImages/" + System.currentTimeMillis() + ".jpg";
                    download(url, imgPath);
                    Message msg = handler.obtainMessage();
                    msg.what = 20151118;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * 文件下载并存储
     *
     */
    public void download(String path, String fileName) throws Exception {
        InputStream input = null;
        FileOutputStream out = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            input = conn.getInputStream();
            File file = new File(fileName);
            // When the file already exists, nothing is written and no scan is sent, yet no error
            // is raised, so the caller still reports success.
            if (!file.exists()) {
                // Creates the MibabyImages directory on first use, since the FileOutputStream
                // needs its parent to exist.
                file.getParentFile().mkdirs();
                file.createNewFile();
                out = new FileOutputStream(file);
                byte[] bytes = new byte[1024 * 4];
                int c;
                while ((c = input.read(bytes)) != -1) {
                    out.write(bytes, 0, c);
                }

                out.flush();
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores only the current page index, which onCreate reads back under STATE_POSITION.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect:
                // Opens the popup only if it is not already showing, centred over the pager and
                // filled in with the last known title.
                if (!popupWindow.isShowing()) {
                    if (title != null) {
                        editText.setText(title);
                    }
                    popupWindow.showAtLocation(pager, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.save:
                // Ignores save clicks within 1000 ms of the last accepted one. For example, after
                // an accepted click at 5000, a click at 5800 is dropped and one at 6100 runs.
                // Dropped clicks do not move lastClick.
                long nowClick = System.currentTimeMillis();
                if (nowClick - lastClick <= 1000) {
                    return;
                }
                lastClick = nowClick;
                // Takes the current page's URL from whichever list isCircle selects.
                if (isCircle) {
                    downloadImg(imageStringList.get(pager.getCurrentItem()));
                } else {
                    downloadImg(imageUrls.get(pager.getCurrentItem()).getUrl());
                }
                break;
        }
    }

    /**
     * 保存和收藏按钮显示不显示
     */
    private void showButton() {
        // Album images show save, and show collect only when the user has a child; cook and circle
        // images show only save; all other sources hide both buttons.
        if ("album".equals(from)) {
            if (getApp().getUserInfo().hasChild()) {//有孩子时显示收藏和保存按钮
                collectBtn.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
            } else {//没有孩子时隐藏收藏并显示保存按钮
                collectBtn.setVisibility(View.GONE);
                saveBtn.setVisibility(View.VISIBLE);
            }
        } else if ("cook".equals(from)) { //美食相册图片隐藏收藏但显示保存按钮
            collectBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
        } else if (isCircle) {//朋友圈图片隐藏收藏按钮但显示保存按钮
            collectBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
        } else { //其他图片隐藏收藏和保存按钮
            collectBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a download dialog that may still be showing, so that it does not outlive its
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public GetAblumGrowthTitleTask getAblumGrowthTitleTask;

    /**
     * Fetches the album's growth title so the popup can be filled in before the user types one.
     */
    public class GetAblumGrowthTitleTask extends AsyncTask<String, Object, Result> {

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.getAlbumGrowthTitle(getApp(), albumId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result == null || result.entity == null)
                return;
            // Only response code "210022" carries the title; a missing "title" key is logged and
            // leaves title unchanged.
            if (result.getCode().equals("210022")) {
                JSONObject entity = (JSONObject) result.entity;
                try {
                    title = entity.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
