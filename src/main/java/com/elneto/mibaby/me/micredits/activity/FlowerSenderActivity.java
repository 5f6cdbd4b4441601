/*
 * Lists the users who sent flowers to one album or growth entry, chosen by the "id" and "type"
 * extras. onCreate reads the extras, hides both the count note and the empty view, and starts
 * GetFlowerSenders. Its onPostExecute refills the shared flowerSenders list and shows either the
 * count note or the empty view. SenderAdapter draws that same list as avatar-and-name cells in the
 * grid, and onDestroy cancels the pending fetch.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.bean.FlowerSender;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FlowerSenderActivity extends BabyActivity {

    public LinearLayout llNote;
    public GridView gridView;
    public RelativeLayout rlEmpty;
    public TextView senderNums;

    public void back(View v){
        finish();
    }

    private void findViews(){
        gridView = (GridView)findViewById(R.id.grid);
        rlEmpty = (RelativeLayout)findViewById(R.id.rlEmpty);
        llNote = (LinearLayout)findViewById(R.id.llNote);
        senderNums = (TextView)findViewById(R.id.senderNums);
    }

    public SenderAdapter adapter;
    /**
     * Shared by reference with SenderAdapter, so it is refilled in place and never reassigned.
     */
    public List<FlowerSender> flowerSenders = new ArrayList<>();

    private void initView(){
        // Both start hidden so neither shows before the fetch returns; if the fetch fails, both
        // stay hidden.
        llNote.setVisibility(View.GONE);
        rlEmpty.setVisibility(View.GONE);
        adapter = new SenderAdapter(flowerSenders, this);
        gridView.setAdapter(adapter);

        getFlowerSenders = new GetFlowerSenders();
        getFlowerSenders.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ALBUM and GROWTH pick the request parameter sent to getFlowerSenders; ALBUM is used when the
     * "type" extra is absent.
     */
    public final static int ALBUM = 1;
    public final static int GROWTH = 2;
    public String id;
    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flower_sender);
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", ALBUM);
        findViews();
        initView();
    }

    public class GetFlowerSenders extends AsyncTask<String, Object, Result>{

        private GetFlowerSenders() {}

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try{
                // A type other than the two constants makes no request and leaves the result null,
                // which onPostExecute then ignores.
                if (type == ALBUM){
                    result = ApiClient.getFlowerSenders(getApp(), "receive_from_album", id);
                }else if (type == GROWTH){
                    result = ApiClient.getFlowerSenders(getApp(), "receive_from_growth", id);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            // Failures return silently with no toast, so the grid stays empty and both status
            // views stay hidden.
            if (result == null || result.entity == null || !result.getCode().equals("37400")){
                return;
            }
            try{
                JSONArray jsonArray = (JSONArray)result.entity;
                flowerSenders.clear();
                flowerSenders.addAll(FlowerSender.parse(jsonArray));
                // For example, three parsed senders show the note with "3人送过小红花"; zero senders
                // show the empty view instead.
                if (flowerSenders.size() > 0){
                    llNote.setVisibility(View.VISIBLE);
                    rlEmpty.setVisibility(View.GONE);
                    senderNums.setText(flowerSenders.size() + "人送过小红花");
                }else{
                    llNote.setVisibility(View.GONE);
                    rlEmpty.setVisibility(View.VISIBLE);
                }
                // Reached only when parsing succeeded; an exception above skips the redraw.
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public GetFlowerSenders getFlowerSenders;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getFlowerSenders != null){
            // With cancel, AsyncTask calls onCancelled instead of onPostExecute, so the views are
            // not touched after the activity is destroyed.
            getFlowerSenders.cancel(true);
        }
    }

    /**
     * Reads the list it was given on every call, so the task's changes show once
     * notifyDataSetChanged runs.
     */
    public class SenderAdapter extends BaseAdapter{

        public List<FlowerSender> flowerSenders;
        public Context mContext;

        public SenderAdapter(List<FlowerSender> flowerSenders, Context mContext) {
            this.flowerSenders = flowerSenders;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return flowerSenders.size();
        }

        @Override
        public Object getItem(int position) {
            return flowerSenders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since no sender field is used as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled cells reuse the Holder stored in their tag, so inflation and child lookups
            // happen only for new cells.
            if (convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_avatar_like, null);
                holder = new Holder();
                holder.avatarView = (CircularImage) convertView
                        .findViewById(R.id.image);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.name);
                convertView.setTag(holder);
            }else{
                holder = (Holder)convertView.getTag();
            }
            FlowerSender flowerSender = flowerSenders.get(position);
            holder.nameView.setText(flowerSender.getName());
            // Loads each portrait into the possibly recycled avatar view with the shared default
            // user options.
            ImageLoader.getInstance().displayImage(flowerSender.getPortrait(), holder.avatarView, MibabyApplication.defaultUserOptions);
            return convertView;
        }

        public class Holder{
            public CircularImage avatarView;
            public TextView nameView;
        }
    }

}
