/*
 * Builds the discovery screen: a six-entry shortcut grid and an advert banner whose width is the
 * screen width less 20dp and whose height is half that. onCreateView inflates the layout once per
 * instance and keeps it in the view field. Later calls detach that cached view from any old parent
 * and return it, so the grid setup, banner setup and GetBannerTask request run only on the first
 * call. GetBannerTask fetches banner entries off the main thread, stores them in imgurls and swaps
 * the static placeholder for the scrolling banner, whose clicks read imgurls by position to open a
 * web page. Grid taps go through jump, which picks a target activity by the tapped label.
 */
package com.elneto.mibaby.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.common.bean.BannerBean;
import com.elneto.mibaby.discover.activity.ChildMusicActivity;
import com.elneto.mibaby.discover.activity.CollectActivity;
import com.elneto.mibaby.discover.activity.DevActivity;
import com.elneto.mibaby.discover.activity.SleepStoryActivity;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.GlideImagesLoader;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.views.GridViewEx;
import com.elneto.mibaby.views.ViewStyleSetter;
import com.elneto.mibaby.webview.ADWebViewActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MibaoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MibaoFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    /**
     * Labels for the shortcut grid, index-aligned with image_line1; jump chooses the destination
     * by these exact strings.
     */
    public List<String> names_line1 = new ArrayList<>();
    /**
     * Drawable ids for the grid, one per label at the same index; GridAdapter reads both lists by
     * position.
     */
    public List<Integer> image_line1= new ArrayList<>();

    public GridViewEx mGridView_line1;

    public Banner banner;
    // TODO: Rename and change types of parameters
    public String mParam1;
    public String mParam2;

    /**
     * Banner entries from the latest successful GetBannerTask response, replaced as a whole; the
     * click handler indexes it by the clicked slide position, so it must stay in step with the URL
     * list handed to the banner.
     */
    public ArrayList<BannerBean> imgurls = new ArrayList<>();

    public ImageView image;

    /**
     * Filled by GetTokenTask from the matching keys of a successful response; each stays null
     * until set, and a key missing from the response leaves its previous value.
     */
    public String deviceToken;
    public String deviceId;
    public String createdAt;
    public String expiresAt;

    public GridAdapter gridAdapter;

    /**
     * Requests a device token in the background and copies its fields into the fragment held in
     * the fragment field, which doInBackground also uses to reach the application.
     */
    public class GetTokenTask extends AsyncTask<String, String, Result>{

        public MibaoFragment fragment;

        @Override
        public Result doInBackground(String... params) {
            Result res = null;
            try {
                // Any exception from the request is printed and swallowed, so onPostExecute
                // receives null and logs that instead.
                res = ApiClient.getToken((MibabyApplication) fragment.getActivity().getApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null){
                JSONObject jo = null;

                try{
                    // Only a code of "0" counts as success, and entity is then cast to JSONObject;
                    // any other code just logs the server message.
                    if(result.getCode().equals("0")){
                        jo = (JSONObject) result.entity;
                        if(jo.has("device_token")){
                            fragment.deviceToken = jo.getString("device_token");
                        }
                        if(jo.has("device_id")){
                            fragment.deviceId = jo.getString("device_id");
                        }
                        if(jo.has("created_at")){
                            fragment.createdAt = jo.getString("created_at");
                        }
                        if(jo.has("expires_at")){
                            fragment.expiresAt = jo.getString("expires_at");
                        }
                        Loger.e("GetTokenTask: ",jo.toString());
                    }else{
                        Loger.e("GetTokenTask: ", result.getMessage());
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else{
                Loger.e("GetTokenTask: ", "result is null");
            }
        }
    }

    /**
     * The inflated root, cached across onCreateView calls so the screen is built only once per
     * fragment instance.
     */
    public View view;

    public MibaoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MibaoFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MibaoFragment newInstance(String param1, String param2) {
        // Arguments travel in the Bundle so they survive the framework recreating the fragment
        // through the empty constructor; onCreate reads them back.
        MibaoFragment fragment = new MibaoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the plain constructor, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (view == null) {
            // attachToRoot is false because the framework adds the returned view to container
            // itself.
            view = inflater.inflate(R.layout.fragment_mibao, container, false);
            mGridView_line1 = (GridViewEx) view.findViewById(R.id.mi_find_grid1);

            // Clearing first keeps the lists at exactly six entries even if they already held
            // data.
            image_line1.clear();
            names_line1.clear();

            image_line1.add(R.drawable.sleep_story);
            image_line1.add(R.drawable.child_song);
            image_line1.add(R.drawable.cartoon);
            image_line1.add(R.drawable.teach);
            image_line1.add(R.drawable.handwork_game);
            image_line1.add(R.drawable.collect);

            names_line1.add("睡前故事");
            names_line1.add("儿童歌曲");
            names_line1.add("动画片");
            names_line1.add("启蒙教育");
            names_line1.add("手工游戏");
            names_line1.add("收藏");

            image = (ImageView) view.findViewById(R.id.imageView);


            this.banner = (Banner) view.findViewById(R.id.banner);
            WindowManager wm = (WindowManager) MibabyApplication.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Example: on a 1080px-wide screen where 20dp converts to 60px, the banner is 1020
            // pixels wide and 510 pixels high.
            int screenWidth = dm.widthPixels - DisplayUtils.Dp2Px(MibabyApplication.getInstance(), 20.0F);
            int screenHeight = screenWidth / 2;
            // The cast requires the banner's parent in fragment_mibao to be a RelativeLayout; any
            // other parent makes it throw.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            banner.setLayoutParams(layoutParams);
            // The placeholder image receives the same params object, so both views occupy an
            // identical box.
            image.setLayoutParams(layoutParams);
            // Rounded 10dp corners are applied only from Lollipop up; earlier versions keep square
            // corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewStyleSetter setter = new ViewStyleSetter(banner);
                int px = DisplayUtils.Dp2Px(getActivity(), 10.0F);
                setter.setRound(px);
            }
            // set banner structure
            banner.setBannerStyle(1);
            // set indicator location
            banner.setIndicatorGravity(6);
            // set image loader
            banner.setImageLoader(new GlideImagesLoader());
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(final int position) {
                    // The position indexes imgurls directly, so it must line up with the URL list
                    // passed to the banner in GetBannerTask.
                    Intent intent = new Intent(getActivity(), ADWebViewActivity.class);
                    intent.putExtra("url",imgurls.get(position).getUrl());
                    intent.putExtra("title",imgurls.get(position).getTitle());
                    intent.putExtra("ADId",imgurls.get(position).getAdv_id());
                    startActivity(intent);
                }
            });


            gridAdapter = new GridAdapter(getActivity(), names_line1, image_line1);
            mGridView_line1.setAdapter(gridAdapter);
            Loger.e("onCreateView: ","1");

            // The placeholder shows until GetBannerTask gets at least one entry; on failure or an
            // empty list it stays.
            image.setImageResource(R.drawable.banner1);

            // The shared thread pool lets this request run without queueing behind other
            // AsyncTasks on the default serial executor.
            new GetBannerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            Loger.e("onCreateView: ","11111");
            // On later calls the cached view may still be attached to an earlier container, and
            // adding a view that already has a parent throws, so it is removed first.
            ViewGroup group = (ViewGroup) view.getParent();
            if(group != null){
                group.removeView(view);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Adapts two parallel lists into grid cells; the count comes from names, so imgs needs at
     * least as many entries.
     */
    public class GridAdapter extends BaseAdapter {

        public List<Integer> imgs;
        public List<String> names;

        public Context context;

        public GridAdapter(Context context, List<String> name, List<Integer> img)
        {
            this.names = name;
            this.imgs = img;
            this.context = context;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a label or image.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell view is inflated and its children cached in a ViewHolder tag only when there
            // is no recycled view; otherwise the cached holder is reused.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mi_find_item, null);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.img = (ImageView) convertView.findViewById(R.id.pic1);
                holder.txt = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.img.setImageResource(imgs.get(position));
            // A fresh listener on every bind makes a recycled cell open the screen for its current
            // position, not the one it was first built for.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    jump(context, names.get(position));
                }
            });
            // An empty label hides the text view; both branches set visibility because recycled
            // cells keep their earlier state.
            if ("".equals(names.get(position)))
            {
                holder.txt.setVisibility(View.GONE);

            }
            else
            {
                holder.txt.setVisibility(View.VISIBLE);
                holder.txt.setText(names.get(position));
            }
            return convertView;
        }
        public class ViewHolder
        {
            public LinearLayout layout;
            public ImageView img;
            public TextView txt;

            private ViewHolder() {}
        }
    }

    /**
     * Requests adverts through ApiClient.getTypeAD with type 4 and, when the response holds
     * entries, switches from the placeholder to the scrolling banner.
     */
    public class GetBannerTask extends AsyncTask<String, String, Result> {

        private GetBannerTask() {}

        @Override
        public Result doInBackground(String... params) {

            Result res = null;
            try {
                res = ApiClient.getTypeAD(MibabyApplication.getInstance(), 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void onPostExecute(final Result result) {
            super.onPostExecute(result);
            // Only response code "20004" is handled; a null result or any other code leaves the
            // placeholder in place.
            if (result != null && result.getCode().equals("20004")) {//获取列表
                JSONObject jo = (JSONObject) result.entity;
                JSONArray arr1 = null;
                if(jo.has("arr1")){
                    try {
                        arr1 = jo.getJSONArray("arr1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A missing key or a JSON parse error leaves arr1 null and ends here with the
                // views unchanged.
                if (arr1 == null) {
                    return;
                }
                Gson g =new Gson();
                // Gson maps each element of arr1 to a BannerBean; the old imgurls list is
                // replaced, not merged.
                imgurls = g.fromJson(arr1.toString(),
                        new TypeToken<ArrayList<BannerBean>>() {
                        }.getType());
                // With zero entries the banner stays hidden and the placeholder keeps showing.
                if(imgurls.size()>0){
                    banner.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    List<String> urls = new ArrayList<>();
                    for(BannerBean b : imgurls){
                        urls.add(b.getImg_url());
                    }
                    // Each slide stays for 5000 ms before the banner advances.
                    banner.setDelayTime(5000);
                    banner.setImages(urls);
                    banner.start();
                }
            }
        }
    }

    /**
     * Maps a grid label to an activity: three labels have their own screens, and every other
     * label, including an empty one, opens DevActivity with the label as its title extra.
     */
    private void jump(Context context, String name)
    {
        Intent intent = new Intent();
        if (name.equals("睡前故事"))
        {
            intent.setClass(context, SleepStoryActivity.class);
        }else if (name.equals("儿童歌曲"))
        {
            intent.setClass(context, ChildMusicActivity.class);
        }else if(name.equals("收藏")){
            intent.setClass(context, CollectActivity.class);
        }
        else
        {
            intent.setClass(context, DevActivity.class);
            intent.putExtra("title", name);
        }
        context.startActivity(intent);
    }

}
