/*
 * Builds a feedback message from typed text and up to nine images picked from the device gallery,
 * then sends it to the server on a background thread. Picked files are appended to the image list
 * of mMailBean, then copied into selectedImgs, which ImagesAdapter reads to draw one tile per
 * image plus a trailing add tile. Tapping a tile previews it or opens the picker. Long-pressing an
 * image tile removes it from both lists at the same index, so the two lists must stay in the same
 * order. After each change, tvPicNums is repositioned through the shared lp instance.
 */
package com.elneto.mibaby.chiefMailBox.activity;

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
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chiefMailBox.bean.MailBean;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MailSendActivity extends BabyActivity implements TextWatcher {
    public GridView mGvGrowImgs;
    /**
     * Copy of the images in mMailBean that the grid draws from; it is refreshed only through
     * setSelectedImgs, so additions to the bean's list are not seen here until that call.
     */
    public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
    /**
     * Request code passed to the gallery picker and matched in onActivityResult to recognise its
     * result.
     */
    public static final int REQUEST_CODE_LOCAL = 0x13;
    public EditText etContent;
    public ImagesAdapter mImgAdapter;
    public MailBean mMailBean;
    public SendMailTask mSendMailTask;
    public TextView text_counter_content;
    public TextView text_counter_contact;
    public InputMethodManager manager;
    /**
     * One params object shared by every repositioning of tvPicNums; each change mutates its
     * margins and reassigns it.
     */
    public RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    public TextView tvPicNums;
    /**
     * Top margin of tvPicNums in dp, multiplied by screen density before use.
     */
    public static final int MARGINTOP = 30;

    private void hideKeyboard(){
        // hideSoftInputFromWindow needs a window token, so the keyboard is hidden only when a view
        // currently holds focus.
        if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
            // 键盘可能正在显示，因此隐藏
            if(getCurrentFocus()!=null){
                // 有焦点视图时才隐藏
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mail);

        mGvGrowImgs = (GridView) findViewById(R.id.gvGrowPhotos);
        etContent = (EditText) findViewById(R.id.etContent);
        text_counter_content = (TextView) findViewById(R.id.text_counter_content);
        text_counter_contact = (TextView) findViewById(R.id.text_counter_contact);
        tvPicNums = (TextView) findViewById(R.id.tvPicNums);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Initial left margin matches the zero-image case of the switches below, e.g. density 2.0
        // gives 150px left and 60px top.
        lp.setMargins((int)(75f * density), (int)(MARGINTOP * density), 0, 0);
        tvPicNums.setLayoutParams(lp);
        etContent.addTextChangedListener(this);
        mMailBean = new MailBean();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mImgAdapter = new ImagesAdapter(this);
        mGvGrowImgs.setAdapter(mImgAdapter);
        mGvGrowImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //隐藏键盘
                hideKeyboard();
                // The tile at index selectedImgs.size() is the add tile, so with 3 images position
                // 3 opens the picker and 0 to 2 open the preview.
                if (position == selectedImgs.size()) {
                        selectMultiPicFromLocal();
                } else {
                    Intent i = new Intent(MailSendActivity.this, ShowImage.class);
                    // The preview receives the whole list plus the tapped index rather than a
                    // single image.
                    i.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", selectedImgs);
                    i.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
                    startActivity(i);
                }
            }
        });
        mGvGrowImgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press even when nothing is deleted, so no click
                // follows it.
                if (selectedImgs.size() == 0) {
                    return true;
                }
                // Long-pressing the add tile is ignored; only real image positions offer deletion.
                if (position < selectedImgs.size()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MailSendActivity.this);
                    builder.setMessage(R.string.delete_hint);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing the same index from both lists keeps them aligned; position
                            // is captured as final when the dialog opens.
                            selectedImgs.remove(position);
                            mMailBean.getImgage().remove(position);
                            mImgAdapter.notifyDataSetChanged();
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            float density = dm.density;
                            // Left margin grows by about 70dp per image, e.g. one image at density
                            // 2.0 gives 280px. With three or more images no case matches, and the
                            // label keeps its previous margins.
                            switch (mMailBean.getImgage().size()){
                                case 0:
                                    lp.setMargins((int)(75f * density), (int)(MARGINTOP * density), 0, 0);
                                    tvPicNums.setLayoutParams(lp);
                                    break;
                                case 1:
                                    lp.setMargins((int)(140f * density), (int)(MARGINTOP * density), 0, 0);
                                    tvPicNums.setLayoutParams(lp);
                                    break;
                                case 2:
                                    lp.setMargins((int)(210f * density), (int)(MARGINTOP * density), 0, 0);
                                    tvPicNums.setLayoutParams(lp);
                                    break;
                            }

                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.setCancelable(false);
                    builder.create().show();
                }
                return true;
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the length as a count such as "25/1000". INVISIBLE rather than GONE keeps the
        // counter's space in the layout when the text is empty.
        if (etContent.getText().toString().length() > 0) {
            text_counter_content.setVisibility(View.VISIBLE);
            text_counter_content.setText(etContent.getText().toString().length() + "/1000");
        } else {
            text_counter_content.setVisibility(View.INVISIBLE);
        }
    }

    public void back(View view) {
        finish();
    }

    public void selectMultiPicFromLocal() {
        // The picker limit is the number of free slots out of nine, e.g. 4 images already chosen
        // allows 5 more.
        GalleryActivity.openActivity(this, new String[]{"image/gif", "image/webP"} , false, 9-mMailBean.getImgage().size(), REQUEST_CODE_LOCAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves both image lists untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_LOCAL:
                List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");
                // A result without a "PHOTOS" extra only shows a toast and makes no list changes.
                if (null == photos){
                    Toast.makeText(this, "未开放此功能", Toast.LENGTH_SHORT).show();
                    return;
                }
                try{
                    for (String photoPath : photos) {
                        ImageInfo simpleImg = new ImageInfo();
                        File file = new File(photoPath);
                        // Paths that are not regular files, or whose size is zero, are skipped. An
                        // exception ends the loop, but images already added are kept and the grid
                        // is still refreshed.
                        if (file.isFile()) {
                            if (FileSizeUtil.getFileSize(file) == 0) {
                                continue;
                            }
                            simpleImg.setLocalPath(photoPath);
                            mMailBean.getImgage().add(simpleImg);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                // Copies the bean's list into selectedImgs so the adapter sees the new images
                // before the grid is notified.
                setSelectedImgs((ArrayList<ImageInfo>) mMailBean.getImgage());
                mImgAdapter.notifyDataSetChanged();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                switch (mMailBean.getImgage().size()){
                    case 0:
                        lp.setMargins((int)(75f * density), (int)(MARGINTOP * density), 0, 0);
                        tvPicNums.setLayoutParams(lp);
                        break;
                    case 1:
                        lp.setMargins((int)(140f * density), (int)(MARGINTOP * density), 0, 0);
                        tvPicNums.setLayoutParams(lp);
                        break;
                    case 2:
                        lp.setMargins((int)(210f * density), (int)(MARGINTOP * density), 0, 0);
                        tvPicNums.setLayoutParams(lp);
                        break;
                }
                break;
        }
    }

    public class ImagesAdapter extends BaseAdapter {

        public Context mContext;

        public ImagesAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Count is images plus one for the add tile; both branches give size + 1, e.g. 0
            // images gives 1 and 9 gives 10.
            int imgNumber = selectedImgs.size();
            if (imgNumber != 0) imgNumber++;
            else imgNumber = 1;
            return imgNumber;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // New tiles are square, 58dp per side, and center-cropped; the holder is stored as
                // the tag so recycled views skip this setup.
                convertView = new ImageView(mContext);
                ImageView image = (ImageView) convertView;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                float density = dm.density;
                int value = (int)(58f * density);
                image.setLayoutParams(new GridView.LayoutParams(value, value));
                image.setAdjustViewBounds(false);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder = new Holder();
                holder.image = image;
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.position = position;
            // With nine images the trailing add tile is hidden, because the picker limit would be
            // zero.
            holder.image.setVisibility(position == selectedImgs.size() && selectedImgs.size() == 9 ? View.GONE : View.VISIBLE);

            // An image is bound only when position equals the grid's current child count; on other
            // calls the view keeps whatever drawable it already had.
            if (parent.getChildCount() == position) {
                if (position < selectedImgs.size()) {
                    ImageLoader.getInstance().displayImage(selectedImgs.get(holder.position).getPrefixLocalPath(), holder.image, MibabyApplication.defaultOptions);
                } else {
                    if (selectedImgs.size() == 9) {
                        holder.image.setVisibility(View.GONE);
                    }
                    holder.image.setImageResource(R.drawable.pic_add);
                }
            }
            return convertView;
        }

        public class Holder {
            public ImageView image;
            public int position;
        }

    }

    public void setSelectedImgs(ArrayList<ImageInfo> imgsList) {
        // removeAll on the list itself empties it; the contents are then copied in, so the two
        // lists stay separate objects.
        selectedImgs.removeAll(selectedImgs);
        selectedImgs.addAll(imgsList);
    }

    public void send(View view){
        // Empty text blocks sending with a toast; images alone are not enough.
        if (etContent.getText().toString().length() == 0){
            Toast.makeText(MailSendActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        mMailBean.setContent(etContent.getText().toString());
        mSendMailTask = new SendMailTask();
        // Runs on the shared thread pool instead of the default serial executor, so it does not
        // wait behind other AsyncTasks.
        mSendMailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mMailBean);
    }

    public class SendMailTask extends AsyncTask<MailBean, Object, com.elneto.mibaby.api.Result> {

        public ProgressDialog progressDialog;

        private SendMailTask() {
            // The dialog is created with the activity as its context when send() builds the task
            // on the UI thread, and shown in onPreExecute.
            progressDialog = new ProgressDialog(MailSendActivity.this);
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(MailBean... params) {
            try {
                com.elneto.mibaby.api.Result ret = ApiClient.sendMail(getApp(), params[0]);
                return ret;
            } catch (Exception e) {
                // Any failure in the API call makes this method return null, which onPostExecute
                // reports with the generic error toast.
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result ret) {
            if (ret != null) {
                // Only code "21000" counts as success: it sets RESULT_OK and closes the screen.
                // The other listed codes show a message and keep the form for another try. Any
                // unlisted code shows nothing.
                if (ret.getCode().equals("21000")) {
                    Toast.makeText(MailSendActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else if (ret.getCode().equals("21001")) {
                    Toast.makeText(MailSendActivity.this, R.string.publish_grow_error, Toast.LENGTH_SHORT).show();
                } else if (ret.getCode().equals("10031")) {
                    Toast.makeText(MailSendActivity.this, "尚未登录", Toast.LENGTH_SHORT).show();
                } else if (ret.getCode().equals("20001") ||
                        ret.getCode().equals("21006")) {
                    Toast.makeText(MailSendActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                }else if(ret.getCode().equals("28004")){
                    Toast.makeText(MailSendActivity.this, "反馈太频繁，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MailSendActivity.this, R.string.publish_grow_error, Toast.LENGTH_SHORT).show();
            }
            // Dismissed on every path, including success after finish() has been called.
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage(getString(R.string.isRunning));
            progressDialog.show();
        }
    }

}
