/*
 * Collects a feedback message, a contact string and up to three local images, then sends them to
 * the server on a background thread. Images picked in the gallery come back through
 * onActivityResult, are filtered to non-empty files and appended to feedBack.mImgs. selectedImgs
 * is refilled as a copy of that list and backs the grid, whose last cell is an add button.
 * Long-press deletion removes the same index from both lists, so they must keep the same order.
 * After each change the hint label is moved beside the add cell and reworded, and send validates
 * both fields before FeedBackTask posts the feedback and maps the result code to a toast.
 */
package com.elneto.mibaby.me.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.me.bean.FeedBack;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BabyActivity implements TextWatcher{
    /**
     * Request code passed to the gallery picker and matched again in onActivityResult to recognise
     * its reply.
     */
    public static final int REQUEST_CODE_LOCAL = 19;
    /**
     * Base spacing in dp, later multiplied by screen density; the default label position uses 2.5
     * times it on the left (75dp) and once on top (30dp).
     */
    public static final int MARGINTOP=30;

    public GridView mGvGrowImgs;
    public EditText etContent, etContactWay;
    /**
     * One shared params object, changed in place and reapplied each time the label moves to follow
     * the add cell.
     */
    public RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    public ImagesAdapter mImgAdapter;
    public InputMethodManager manager;
    public TextView tvPicNums,text_counter_contact,text_counter_content;
    public FeedBackTask feedBackTask;

    public FeedBack feedBack;
    /**
     * Copy of feedBack.mImgs that the grid adapter reads; it is refilled from that list after each
     * pick.
     */
    public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        mGvGrowImgs = (GridView) findViewById(R.id.gvGrowPhotos);
        etContent = (EditText) findViewById(R.id.etContent);
        etContactWay = (EditText) findViewById(R.id.etContactWay);
        text_counter_content = (TextView) findViewById(R.id.text_counter_content);
        text_counter_contact = (TextView) findViewById(R.id.text_counter_contact);
        tvPicNums = (TextView) findViewById(R.id.tvPicNums);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( displayMetrics);
        float increment = displayMetrics.density;
        // Places the label for the empty state, e.g. density 2 gives a left margin of 150px and a
        // top margin of 60px.
        lp.setMargins((int)(MARGINTOP*2.5f*increment), (int)(MARGINTOP*increment), 0, 0);
        tvPicNums.setLayoutParams(lp);

        //设置文本变化监听器
        etContent.addTextChangedListener(FeedBackActivity.this);
        etContactWay.addTextChangedListener(FeedBackActivity.this);
        // Holds the contact, the content and the image list that send hands to the background
        // task.
        feedBack = new FeedBack();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mImgAdapter = new ImagesAdapter(FeedBackActivity.this);
        mGvGrowImgs.setAdapter(mImgAdapter);
        mGvGrowImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                // The cell just past the last image is the add button, so with no images position
                // 0 opens the picker and any lower position opens the viewer.
                if (position == selectedImgs.size()) {
                    selectMultiPicFromLocal();
                } else {
                    Intent intent = new Intent(FeedBackActivity.this, ShowImage.class);
                    // The viewer gets the whole list plus the tapped index so it can start on that
                    // image.
                    intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", selectedImgs);
                    intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
                    startActivity(intent);
                }
            }
        });

        mGvGrowImgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press on an empty grid or on the add cell is consumed with no dialog;
                // returning true also stops a normal click from following.
                if (selectedImgs.size() == 0) {
                    return true;
                } else if (position >= selectedImgs.size()) {
                    return true;
                } else {
                    new AlertDialog.Builder(FeedBackActivity.this)
                            .setMessage(R.string.delete_hint)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The final position captured by the listener indexes
                                            // both lists, which works only while they hold the
                                            // same images in the same order.
                                            selectedImgs.remove(position);
                                            feedBack.mImgs.remove(position);
                                            mImgAdapter.notifyDataSetChanged();
                                            DisplayMetrics displayMetrics = new DisplayMetrics();
                                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                            float increment = displayMetrics.density;
                                            // Moves the label to the left edge of the add cell for
                                            // 0, 1 or 2 remaining images, e.g. density 2 with one
                                            // image gives 280px; three images need no case because
                                            // the label is hidden.
                                            switch (feedBack.mImgs.size()) {
                                                case 0:
                                                    lp.setMargins((int)(MARGINTOP*2.5f*increment), (int)(MARGINTOP*increment), 0, 0);
                                                    tvPicNums.setLayoutParams(lp);
                                                    break;
                                                case 1:
                                                    lp.setMargins((int)(140*increment), (int)(MARGINTOP*increment), 0, 0);
                                                    tvPicNums.setLayoutParams(lp);
                                                    break;
                                                case 2:
                                                    lp.setMargins((int)(210*increment), (int)(MARGINTOP*increment), 0, 0);
                                                    tvPicNums.setLayoutParams(lp);
                                                    break;
                                            }

                                            // With one image the label reads that two more may be
                                            // added (3 − 1); at three it is hidden.
                                            if (feedBack.mImgs.size() < 3) {
                                                tvPicNums.setText("可添加" + (3 - feedBack.mImgs.size()) + "张图片");
                                                tvPicNums.setVisibility(View.VISIBLE);
                                            } else {
                                                tvPicNums.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                            )
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .show();
                    return true;
                }
            }
        });
    }
    /**
     * Grid adapter over selectedImgs that appends one extra cell for the add button.
     */
    public class ImagesAdapter extends BaseAdapter {
        public class Holder {
            public ImageView image;
            public int position;
        }
        public Context mContext;
        public ImagesAdapter(Context context) {
            mContext = context;
        }
        @Override
        public int getCount() {
            int count = selectedImgs.size();
            // Both branches give the image count plus one, so an empty list still shows a single
            // add cell.
            return count != 0 ? count + 1 : 1;
        }
        @Override
        public Object getItem(int position) {
            // Returns the position instead of an image; the listeners read selectedImgs directly.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                FeedBackActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                float increment = displayMetrics.density;
                // Square 58dp thumbnails, e.g. 116px on a density-2 screen.
                int width = (int)(58*increment);
                int height = width;
                ImageView image = new ImageView(mContext);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        width, height);
                image.setLayoutParams(params);
                image.setAdjustViewBounds(false);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder = new Holder();
                holder.image = image;
                convertView = image;
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.position = position;
            /* GridView会把一些不可见的item回收而重用同一在屏幕上
            的item作为新item，所以这里要对可见item的可见性进行设置 */
            if (parent.getChildCount() == position) {
                holder.image.setVisibility(View.VISIBLE);
                if (position < selectedImgs.size()) {
                    ImageLoader.getInstance().displayImage(selectedImgs.get(holder.position).getPrefixLocalPath(),holder.image,MibabyApplication.defaultOptions);
                } else {
                    // 载入加图按钮图片
                    if (selectedImgs.size() == 3) {
                        holder.image.setVisibility(View.GONE);
                    }
                    holder.image.setImageResource(R.drawable.pic_add);
                }
            }
            return convertView;
        }
    }
    private void hideKeyboard() {
        // Hides the keyboard only if the window's soft input mode isn't set to hidden and some
        // view has focus, since the window token comes from the focused view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    public void selectMultiPicFromLocal() {
        // The picker limit is what remains of three, e.g. with one image chosen the gallery allows
        // two more.
        GalleryActivity.openActivity(this, new String[]{"image/gif", "image/webP"}, false, 3 - feedBack.mImgs.size(), REQUEST_CODE_LOCAL);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOCAL:
                    // The picker returns file paths under "PHOTOS"; a missing list shows a toast
                    // and leaves the current images untouched.
                    List<String> str = (List<String>) data.getSerializableExtra("PHOTOS");

                    if (str == null) {
                        Toast.makeText(FeedBackActivity.this, "未开放此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // Paths that aren't regular files or have zero size are skipped; an
                        // exception ends the loop but keeps images already added, and the grid is
                        // still refreshed below.
                        for (String path : str) {
                            ImageInfo imageInfo = new ImageInfo();
                            File file = new File(path);
                            if (file.isFile() && FileSizeUtil.getFileSize(file) != 0) {
                                imageInfo.setLocalPath(path);
                                feedBack.mImgs.add(imageInfo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Refills the adapter's list before notifying the grid, so the new count and
                    // cells match.
                    setSelectedImgs(feedBack.mImgs);
                    mImgAdapter.notifyDataSetChanged();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    float increment = displayMetrics.density;
                    // Same label placement as after a deletion, driven by the new image count.
                    switch (feedBack.mImgs.size()) {
                        case 0:
                            lp.setMargins((int)(MARGINTOP*2.5f*increment), (int)(MARGINTOP*increment), 0, 0);
                            tvPicNums.setLayoutParams(lp);
                            break;
                        case 1:
                            lp.setMargins((int)(140*increment), (int)(MARGINTOP*increment), 0, 0);
                            tvPicNums.setLayoutParams(lp);
                            break;
                        case 2:
                            lp.setMargins((int)(210*increment), (int)(MARGINTOP*increment), 0, 0);
                            tvPicNums.setLayoutParams(lp);
                            break;
                    }

                    if (feedBack.mImgs.size() < 3) {
                        tvPicNums.setText("可添加" + (3 - feedBack.mImgs.size()) + "张图片");
                        tvPicNums.setVisibility(View.VISIBLE);
                    } else {
                        tvPicNums.setVisibility(View.GONE);
                    }

            }
        }
    }

    public void setSelectedImgs(ArrayList<ImageInfo> newImgs) {
        // Removing a list's own elements empties it, so selectedImgs ends up an exact copy of
        // newImgs.
        selectedImgs.removeAll(selectedImgs);
        selectedImgs.addAll(newImgs);
    }
    public void send(View view) {
        // The contact is checked first, so when both fields are empty only the contact toast shows
        // and nothing is sent.
        if (etContactWay.getText().toString().length() == 0) {
            Toast.makeText(FeedBackActivity.this,"联系方式不能为空",Toast.LENGTH_SHORT).show();
        } else if (etContent.getText().toString().length() == 0) {
            Toast.makeText(FeedBackActivity.this,"反馈内容不能为空",Toast.LENGTH_SHORT).show();
        } else {
            feedBack.setContact(etContactWay.getText().toString());
            feedBack.setContent(etContent.getText().toString());
            feedBackTask = new FeedBackTask();
            // Runs on the thread pool so the upload does not queue behind other AsyncTasks on the
            // default serial executor.
            feedBackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedBack);
        }
    }
    public class FeedBackTask extends AsyncTask<FeedBack, Object, Result> {
        /**
         * Created with the task on the UI thread, shown in onPreExecute and dismissed in
         * onPostExecute.
         */
        public ProgressDialog progressDialog = new ProgressDialog(FeedBackActivity.this);

        /**
         * Private constructor: only the enclosing activity creates the task, in send.
         */
        private FeedBackTask() {}

        @Override
        public Result doInBackground(FeedBack... params) {
            try {
                // Any exception is passed to publishProgress and null is returned, which
                // onPostExecute reports with the generic failure message.
                return ApiClient.sendFeedBack(getApp(),params[0]);
            } catch (Exception e) {
                this.publishProgress(e);
                return null;
            }
        }
        @Override
        public void onPreExecute() {
            progressDialog.setMessage(getString(R.string.isRunning));
            progressDialog.show();
        }
        @Override
        public void onPostExecute(Result res) {
            if (res != null) {
                // Code 21000 shows success and closes the screen; the other listed codes show
                // their own messages, and an unlisted code shows nothing but still leaves the
                // screen open.
                if (res.getCode().equals("21000")) {
                    Toast.makeText(FeedBackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (res.getCode().equals("21001")) {
                    Toast.makeText(FeedBackActivity.this, R.string.publish_grow_error, Toast.LENGTH_SHORT).show();
                } else if (res.getCode().equals("10031")) {
                    Toast.makeText(FeedBackActivity.this, "尚未登录", Toast.LENGTH_SHORT).show();
                } else if (res.getCode().equals("20001") || res.getCode().equals("21006")) {
                    Toast.makeText(FeedBackActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                } else if (res.getCode().equals("28004")) {
                    Toast.makeText(FeedBackActivity.this, "反馈太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(FeedBackActivity.this, R.string.publish_grow_error, Toast.LENGTH_SHORT).show();
            }
            // Reached on every path, so the progress dialog closes whether the send succeeded,
            // failed or returned an unknown code.
            progressDialog.dismiss();
        }
    }
    /**
     * Closes the screen without sending; the method takes a View argument so it can be bound as a
     * click handler.
     */
    public void back(View view) {
        finish();
    }
    /**
     * Required by TextWatcher; the counters are only updated in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves both fields, so each edit recomputes both counters, e.g. 12 contact
        // characters show "12/50"; an empty field hides its counter but keeps its space.
        if (etContactWay.getText().toString().length() > 0) {
            text_counter_contact.setVisibility(View.VISIBLE);
            text_counter_contact.setText(etContactWay.getText().toString().length() + "" + "/50");
        } else {
            text_counter_contact.setVisibility(View.INVISIBLE);
        }
        if (etContent.getText().toString().length() > 0) {
            text_counter_content.setVisibility(View.VISIBLE);
            text_counter_content.setText(etContent.getText().toString().length() + "" + "/200");
        } else {
            text_counter_content.setVisibility(View.INVISIBLE);
        }
    }
}
