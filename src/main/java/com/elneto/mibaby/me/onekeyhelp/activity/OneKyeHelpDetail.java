/*
 * Shows one help request in full. onCreate reads the request id, the publisher flag and the state
 * from the Intent, then GetDetailTask fetches the record off the main thread and setData fills the
 * labelled text views and the image grid. The share, cancel and finish buttons each start their
 * own AsyncTask against the same helpId. Cancel and finish post true on EventBus and close the
 * screen on success, while share fetches a URL and passes it to toShare. mDetail is set only after
 * a successful load, and back and toShare both read it; both the back key and the back button go
 * through back().
 */
package com.elneto.mibaby.me.onekeyhelp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.me.onekeyhelp.bean.OneKeyHelpBean;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.GridViewEx;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OneKyeHelpDetail extends BabyActivity implements View.OnClickListener{

    public static final String TAG = "OneKyeHelpDetail";
    public TextView childName;
    public TextView state;
    public TextView lostTime;
    public TextView lostPlace;
    public GridViewEx gvImages;
    public ImagesGridAdapter mAdapter;
    public TextView content;
    public TextView tel1;
    public TextView tel2;
    public TextView sendTime;
    public TextView lookCount;
    /**
     * When true, back() starts Main before finishing.
     */
    public boolean from;
    public TextView share;
    public GetDetailTask mGetDetailTask;
    public String helpId;
    /**
     * Labels for state values 0 to 6, in index order.
     */
    public String [] states = new String[]{"删除","待审核","草稿","审核通过","审核未通过","用户取消","求助完成"};
    /**
     * Comes from the Intent and defaults to 0; together with isPublisher it decides whether the
     * cancel/finish bar is shown.
     */
    public int helpState;
    public boolean isPublisher;
    public LinearLayout bottomBtn;
    public TextView cancelHelp;
    public TextView finishHelp;
    /**
     * Stays null until GetDetailTask parses a successful response; back() posts it only when it is
     * non-null.
     */
    public OneKeyHelpBean.SelfBean mDetail;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_kye_help_detail);
        // Missing extras default to false or 0; helpId is null when its extra is absent.
        from = getIntent().getBooleanExtra("from",false);
        helpId = getIntent().getStringExtra("helpId");
        isPublisher = getIntent().getBooleanExtra("isPublisher",false);
        helpState = getIntent().getIntExtra("helpState",0);
        // findViews must run before initView, because initView sets visibility and listeners on
        // these views.
        findViews();
        initView();
    }

    private void findViews() {
        childName = (TextView) findViewById(R.id.childName);
        state = (TextView) findViewById(R.id.state);
        lostTime = (TextView) findViewById(R.id.lostTime);
        lostPlace = (TextView) findViewById(R.id.lostPlace);
        gvImages = (GridViewEx) findViewById(R.id.gvImages);
        content = (TextView) findViewById(R.id.content);
        tel1 = (TextView) findViewById(R.id.tel1);
        tel2 = (TextView) findViewById(R.id.tel2);
        sendTime = (TextView) findViewById(R.id.sendTime);
        lookCount = (TextView) findViewById(R.id.lookCount);
        share = (TextView) findViewById(R.id.share);
        bottomBtn = (LinearLayout) findViewById(R.id.bottomBtn);
        cancelHelp = (TextView) findViewById(R.id.cancelHelp);
        finishHelp = (TextView) findViewById(R.id.finishHelp);
    }

    private void initView() {
        mGetDetailTask = new GetDetailTask();
        // THREAD_POOL_EXECUTOR lets this request run alongside the other tasks instead of queuing
        // behind them on the default serial executor.
        mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Example: a publisher with helpState 3 sees the bar; with helpState 2, or for a
        // non-publisher, it is hidden.
        if(isPublisher){
            if(helpState == 1 || helpState == 3){
                bottomBtn.setVisibility(View.VISIBLE);
            }else{
                bottomBtn.setVisibility(View.GONE);
            }
        }else{
            bottomBtn.setVisibility(View.GONE);
        }
        share.setOnClickListener(this);
        cancelHelp.setOnClickListener(this);
        finishHelp.setOnClickListener(this);
    }

    /**
     * 标签与内容拼接，标签前两个字显示为灰色
     * @param front
     * @param end
     */
    private SpannableStringBuilder spanStyle(String front,String end) {
        // Example: front "时间" and end "X" give "时间     X", with characters 0 and 1 grey; front
        // must have at least two characters or setSpan throws, and a null end shows as "null".
        String str = front + "     " + end;
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Loads the record for helpId; on success it stores it in mDetail and fills the views.
     */
    public class GetDetailTask extends AsyncTask<String,String, Result>{
        @Override
        public Result doInBackground(String... params) {
            try {
                // Any exception becomes null, which onPostExecute reports as a network error.
                Result result = ApiClient.oneKeyHelpGetDetail(getApp(),helpId);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if(result != null){
                // The entity is parsed only when the code equals "35600"; any other code shows the
                // server's message instead.
                if(result.getCode().equals("35600")){
                    Loger.e(TAG,"onPostExecute: " + result.entity.toString());
                    try {
                        // If the cast or the parse fails, mDetail stays null; if setData fails,
                        // mDetail is already set but the views are only partly filled.
                        JSONObject entry = (JSONObject)result.entity;
                        mDetail = OneKeyHelpBean.SelfBean.parse(entry);
                        setData(mDetail);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(OneKyeHelpDetail.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(OneKyeHelpDetail.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute and rebuilds every field from the parsed bean.
     */
    public void setData(OneKeyHelpBean.SelfBean data){
        childName.setText(spanStyle("宝宝",data.getChild_name()));
        lostTime.setText(spanStyle("时间",data.getLost_time()));
        lostPlace.setText(spanStyle("地点",data.getLocation()));
        content.setText(data.getContent());
        // Phone first, then contact name, separated by two spaces; null parts appear as "null".
        tel1.setText(data.getContact_phone_1() + "  " + data.getContact_1());
        tel2.setText(data.getContact_phone_2() + "  " + data.getContact_2());
        // The create time is parsed to a Date, turned into a relative time string, and given the
        // "published" suffix.
        sendTime.setText(StringUtils.friendly_time(StringUtils.time2Date(data.getCreate_time())) + "发布");
        lookCount.setText(data.getViews() + "次浏览");
        state.setText(data.getInfo());

        //载入图片
        mAdapter = new ImagesGridAdapter(this,data.getImage());
        // A new adapter is built on each call, so the grid always shows the latest image list.
        gvImages.setAdapter(mAdapter);
    }

    /**
     * Reopens Main when the screen was opened with from set. It then posts the current detail, if
     * loaded, on EventBus so listeners can pick up any change before this screen closes.
     */
    public void back(View v){
        if(from){
            Intent intent = new Intent(this, Main.class);
            startActivity(intent);
        }
        if (mDetail != null) {
            EventBus.getDefault().post(mDetail);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through back() and returns true, so the default handling does not
        // finish the activity a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the server for a share URL for helpId and opens the share sheet with it.
     */
    public class  ShareTask extends AsyncTask<String,String, Result>{
        @Override
        public Result doInBackground(String... params) {
            try {
                Result result = ApiClient.oneKeyHelpShare(getApp(),helpId);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if(result != null){
                // Only code "35700" with a "url" field reaches toShare; a success response without
                // "url" does nothing visible.
                if(result.getCode().equals("35700")){
                    try {
                        Loger.e(TAG,"onPostExecute: " + result.toString());
                        JSONObject entry = (JSONObject)result.entity;
                        if(entry.has("url")){
                            String url = entry.getString("url");
                            toShare(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(OneKyeHelpDetail.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(OneKyeHelpDetail.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap starts a fresh task, so repeated taps send repeated requests.
        switch (v.getId()){
            case R.id.share:
                new ShareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.cancelHelp:
                new CancelTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.finishHelp:
                new FinishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Marks the request finished on the server.
     */
    public class FinishTask extends AsyncTask<String,String, Result>{

        @Override
        public Result doInBackground(String... params) {
            try {
                Result result = ApiClient.oneKeyHelpFinish(getApp(),helpId);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if(result != null){
                if(result.getCode().equals("35400")){
                    try {
                        // Posts Boolean true so Boolean subscribers can refresh, then closes
                        // directly: Main is not started and mDetail is not posted.
                        EventBus.getDefault().post(true);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(OneKyeHelpDetail.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(OneKyeHelpDetail.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cancels the request on the server; the flow matches FinishTask but checks its own success
     * code.
     */
    public class CancelTask extends AsyncTask<String,String, Result>{

        @Override
        public Result doInBackground(String... params) {
            try {
                Result result = ApiClient.oneKeyHelpCancel(getApp(),helpId);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if(result != null){
                if(result.getCode().equals("35300")){
                    try {
                        EventBus.getDefault().post(true);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(OneKyeHelpDetail.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(OneKyeHelpDetail.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Needs mDetail to be loaded, since it reads the child name and the image list without a null
     * check.
     */
    private void toShare(String url) {
        OnekeyShare sp = new OnekeyShare();
        //文章分享的特定参数
        String title = mDetail.getChild_name() + " 需要您的帮助！";
        sp.disableSSOWhenAuthorize();
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText("点击查看帮助失联儿童！");
        // Uses the first image's thumbnail URL, or null when the list is empty.
        String imageUrl = mDetail.getImage().isEmpty() ? null : ((ImageInfo) mDetail.getImage().get(0)).getThumbUrl();
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        // When the thumbnail is already in the image loader's disk cache, the local file path is
        // also handed to the share; the URL is still set below.
        if (diskCache != null && imageUrl != null) {
            File file = DiskCacheUtils.findInCache(imageUrl, diskCache);
            if (file != null) {
                String path = file.getAbsolutePath();
                sp.setImagePath(path);
            }
        }
        // With no image, the app logo is copied out and logo.png from IMAGE_DIR is used as the
        // share image.
        if (imageUrl != null) {
            sp.setImageUrl(imageUrl);
        } else {
            ImageUtils.copySDcardLogo(this);
            File file = new File(MibabyApplication.IMAGE_DIR, "logo.png");
            String path = file.getAbsolutePath();
            sp.setImagePath(path);
        }

        sp.setUrl(url);

        sp.setCallback(new OneKeyShareCallback(this,getApp()));
        sp.show(this);
    }



    /**
     * Feeds the grid from the bean's image list and opens ShowImage when a cell is tapped.
     */
    public class ImagesGridAdapter extends BaseAdapter {

        public Context mContext;

        /**
         * The empty list is replaced by the constructor argument; a null argument would make
         * getCount throw.
         */
        public List<ImageInfo> mImages = new ArrayList<ImageInfo>();

        public ImagesGridAdapter(OneKyeHelpDetail context, List<ImageInfo> images) {
            super();
            mContext = context;
            mImages = images;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_item_img, null);

                holder = new Holder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Portrait images load their full URL; all others load the thumbnail.
            String url = mImages.get(position).getThumbUrl();
            if (mImages.get(position).isPortrait()) {
                url = mImages.get(position).getUrl();
            }

            // boundUrl skips reloading when a recycled cell already shows the same URL, so
            // scrolling does not restart the load.
            if (holder.boundUrl == null || !holder.boundUrl.equals(url)) {
                ImageLoader.getInstance().displayImage(url, holder.iconView, MibabyApplication.defaultOptions);
                holder.boundUrl = url;
            }

            // The listener is reset on every bind, so a recycled cell opens its current position,
            // not the one it was first made for.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the bean to supply an ArrayList; any other List type
                    // throws ClassCastException here.
                    startImagePagerActivity(position, (ArrayList<ImageInfo>) mImages);
                }
            });
            return convertView;
        }

        private void startImagePagerActivity(int position, ArrayList<ImageInfo> images) {
            Intent intent = new Intent(mContext, ShowImage.class);
            // Passes the whole list and the tapped index, so the viewer can start at that image
            // and page through the rest.
            intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
            intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
            mContext.startActivity(intent);
        }

        public class Holder {
            public ImageView iconView;

            public String boundUrl;
        }
    }
}
