/*
 * Shows a paged, pull-to-refresh list of ClassicalCulture items fetched with
 * ApiClient.getCultureList. GetNewCultureTask loads page 1 and refills cultureList behind a new
 * adapter, while GetMoreCulture asks for page mPage + 1 and appends to the same list; both tasks
 * share cultureList, mPage and adapter. The refresh path switches among four screens (list, no
 * content, error, loading) through the four set and show methods, while load-more reports only
 * through toasts. Tapping a row opens WebParentChild with that item's fields, and onDestroy
 * cancels both tasks.
 */
package com.elneto.mibaby.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.discover.bean.ClassicalCulture;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.webview.WebParentChild;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class ClassicalCultureListActivity extends BabyActivity{

    public LinearLayout noCuture;
    public LinearLayout errorLayout;
    public RelativeLayout isGettingLayout;
    public TextView reload;
    public PullToRefreshListView cultureListView;

    /**
     * Number of the last page loaded. Each full refresh resets it to 1, and it rises by one only
     * after a non-empty next page is appended.
     */
    public int mPage = 1;
    /**
     * Shared with the adapter by reference: a refresh clears and refills it and load-more appends
     * to it, and both then update the list view.
     */
    public List<ClassicalCulture> cultureList = new ArrayList<ClassicalCulture>();
    public CultureAdapter adapter;

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classical_culture_list);
        noCuture = (LinearLayout) this.findViewById(R.id.no_culture);
        errorLayout = (LinearLayout) this.findViewById(R.id.webview_error);
        isGettingLayout = (RelativeLayout) this.findViewById(R.id.is_getting);
        // The reload button repeats a full refresh and shows the loading screen.
        reload = (TextView) this.findViewById(R.id.btn_reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true);
            }
        });
        cultureListView = (PullToRefreshListView) findViewById(R.id.culture_list);
        // Mode BOTH enables both gestures: pulling down reloads page 1 without the loading screen,
        // and pulling up fetches the next page.
        cultureListView.setMode(PullToRefreshBase.Mode.BOTH);
        cultureListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A load-more task is started only when none exists or the last one is no longer
                // running, so two pulls cannot both request mPage + 1 and both advance mPage.
                if (getMoreCulture == null) {
                    getMoreCulture = new GetMoreCulture();
                    getMoreCulture.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (getMoreCulture.getStatus() != AsyncTask.Status.RUNNING) {
                    getMoreCulture = new GetMoreCulture();
                    getMoreCulture.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        cultureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions reported by this list are one more than cultureList indices because of
                // a leading row, so position 1 opens cultureList.get(0).
                ClassicalCulture culture = cultureList.get(position - 1);
                Intent intent = new Intent(ClassicalCultureListActivity.this, WebParentChild.class);
                intent.putExtra("url", culture.getCultureUrl());
                intent.putExtra("cct_id", culture.getId());
                intent.putExtra("from", "culture");
                intent.putExtra("note", culture.getContent());
                intent.putExtra("title", culture.getTitle());
                intent.putExtra("img", culture.getImg());
                startActivity(intent);
            }
        });
        refresh(true);
    }



    public GetNewCultureTask getNewCultureTask;



    /**
     * Unlike load-more, a refresh always starts a new task even while one is running; the field
     * keeps only the latest one for onDestroy to cancel.
     */
    private void refresh(boolean showLoading) {
        getNewCultureTask = new GetNewCultureTask(showLoading);
        getNewCultureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public GetMoreCulture getMoreCulture;

    public class GetNewCultureTask extends AsyncTask<String, Object, Result>{
        public boolean showLoading;

        public GetNewCultureTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public Result doInBackground(String... strings) {
            Result result = null;
            try {
                // mPage is reset before the request so that later load-more calls continue from
                // page 2.
                mPage = 1;
                result = ApiClient.getCultureList(getApp(),mPage);
            } catch (Exception e) {
                // publishProgress hands the exception to the UI thread, where onProgressUpdate
                // switches to the error screen; the null result then skips every branch in
                // onPostExecute.
                publishProgress(e);
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if(values != null && values.length > 0 && values[0] instanceof Exception){
                ((Exception)values[0]).printStackTrace();
                setError();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(showLoading)showProgress();
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The do-while(false) block lets break jump straight to onRefreshComplete, which runs
            // on every path to stop the pull indicator.
            do{
                // A null result or entity changes no view here; if the request threw,
                // onProgressUpdate has already set the error screen.
                if(result == null || result.entity == null){
                    break;
                }
                String code = result.getCode();
                // "20004" carries the page as a JSONArray, "20005" selects the no-content screen,
                // and any other code shows the error screen. A cast or parse failure also ends on
                // the error screen.
                if(code.equals("20004")){
                    try {
                        JSONArray array = (JSONArray) result.entity;
                        List<ClassicalCulture> list = ClassicalCulture.Parse(array);
                        cultureList.clear();
                        cultureList.addAll(list);
                        // The list is refilled in place, so the same cultureList object stays
                        // shared even though a new adapter is created on each successful refresh.
                        adapter = new CultureAdapter(ClassicalCultureListActivity.this, cultureList);
                        cultureListView.setAdapter(adapter);
                        setContent();
                    }catch (Exception e){
                        e.printStackTrace();
                        setError();
                    }
                }else if(code.equals("20005")){
                    setNoContent();
                }else{
                    setError();
                }
            }while (false);
            cultureListView.onRefreshComplete();
        }
    }

    public class GetMoreCulture extends AsyncTask<String, Object, Result>{
        @Override
        public Result doInBackground(String... strings) {
            Result result = null;
            try {
                // Asks for the page after mPage without changing mPage. It advances only in
                // onPostExecute after data arrives, so after a failed request the next pull asks
                // for the same page again.
                result = ApiClient.getCultureList(getApp(),mPage + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            do{
                // A null result or an entity that is not a JSONArray is reported as no more data.
                if(result == null || !(result.entity instanceof JSONArray)){
                    Toast.makeText(ClassicalCultureListActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                    break;
                }
                String code = result.getCode();
                // Any other code with an array entity does nothing beyond ending the refresh.
                if(code.equals("20004")){
                    try {
                        JSONArray array = (JSONArray) result.entity;
                        // Example: with mPage 1, a non-empty page 2 is appended and mPage becomes
                        // 2; an empty array leaves mPage at 1 and shows the no-more-data toast.
                        if(array.length() > 0){
                            List<ClassicalCulture> list = ClassicalCulture.Parse(array);
                            cultureList.addAll(list);
                            mPage ++ ;
                            adapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(ClassicalCultureListActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }while (false);
            cultureListView.onRefreshComplete();
        }
    }

    /**
     * Each of the four screen methods makes exactly one of the list, no-content, error and loading
     * views visible and hides the other three.
     */
    private void setContent(){
        cultureListView.setVisibility(View.VISIBLE);
        noCuture.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        isGettingLayout.setVisibility(View.GONE);
    }

    private void setNoContent(){
        cultureListView.setVisibility(View.GONE);
        noCuture.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        isGettingLayout.setVisibility(View.GONE);
    }

    private void setError(){
        cultureListView.setVisibility(View.GONE);
        noCuture.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        isGettingLayout.setVisibility(View.GONE);
    }

    private void showProgress(){
        cultureListView.setVisibility(View.GONE);
        noCuture.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        isGettingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so neither task
        // touches the views after the activity is destroyed.
        if(getNewCultureTask != null){
            getNewCultureTask.cancel(true);
        }
        if(getMoreCulture != null){
            getMoreCulture.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Binds rows from the list it is given. It holds the activity's cultureList by reference, so
     * notifyDataSetChanged after an append is enough to show the new rows.
     */
    public class CultureAdapter extends BaseAdapter {

        public List<ClassicalCulture> cultureList;
        public Context mContext;

        public CultureAdapter(Context context, List<ClassicalCulture> cultureList) {
            this.mContext = context;
            this.cultureList = cultureList;
        }

        @Override
        public int getCount() {
            return cultureList.size();
        }

        @Override
        public Object getItem(int position) {
            return cultureList.get(position);
        }

        @Override
        public long getItemId(int position) {
           return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.classical_culture_list_item, null);
                holder = new Holder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }else {
                holder = (Holder) convertView.getTag();
            }
            ClassicalCulture culture = cultureList.get(position);
            holder.titleView.setText(culture.getTitle());
            // The abstract is shown when it is present, otherwise the full content.
            if(!StringUtils.isEmpty(culture.getAbstractStr())){
                holder.contentView.setText(culture.getAbstractStr());
            }else{
                holder.contentView.setText(culture.getContent());
            }
            // The item's time string is parsed by StringUtils.toDate and then formatted by
            // friendly_time3.
            Date date = StringUtils.toDate(culture.getTime());
            holder.timeView.setText(StringUtils.friendly_time3(date));
            String imgUrl = culture.getImg();
            // The image is loaded only when this row last showed a different URL, so rebinding a
            // row to the same URL does not start another load.
            if(holder.lastImageUrl == null || !holder.lastImageUrl.equals(imgUrl)){
                ImageLoader.getInstance().displayImage(imgUrl, holder.imageView, MibabyApplication.defaultAdvertOptions);
                holder.lastImageUrl = imgUrl;
            }
            return convertView;
        }

        public class Holder{
            public TextView titleView;
            public TextView contentView;
            public TextView timeView;
            public ImageView imageView;
            /**
             * URL last passed to ImageLoader for this row, checked in getView; it is null on a
             * freshly inflated row.
             */
            public String lastImageUrl;
        }
    }


}
