/*
 * Builds a page with a fixed five-entry icon grid and an image banner whose entries come from the
 * server. onCreateView inflates the layout once and keeps it in view, sizes the banner and the
 * placeholder image that shares its space, wires the grid and banner clicks, and starts
 * GetBannerTask. When that task gets a non-empty banner list, it stores the list in imgurls, hides
 * the placeholder and starts the banner, and banner clicks read imgurls by position. Grid taps go
 * through jump to DevActivity, and GetTokenTask copies token fields from a server response into a
 * fragment's deviceId, createdAt and expiresAt.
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
import com.elneto.mibaby.common.bean.BannerBean;
import com.elneto.mibaby.discover.activity.DevActivity;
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

public class SheQuFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public String mParam1;
    public String mParam2;
    public View view;
    public GridViewEx mGridView_line1;
    /**
     * names_line1 and image_line1 are parallel lists: GridAdapter reads index i of both for grid
     * cell i, so they must be filled in the same order and kept the same length.
     */
    public List<String> names_line1 = new ArrayList<String>();
    public List<Integer> image_line1 = new ArrayList<Integer>();
    public String deviceId;
    public String createdAt;
    public String expiresAt;
    public GridAdapter gridAdapter;
    public ImageView image;
    public Banner banner;
    /**
     * Parsed banner entries. GetBannerTask replaces this list, and the banner click handler
     * indexes it with the slide position, so it must stay in the same order as the image URLs
     * given to the banner.
     */
    public ArrayList<BannerBean> imgurls = new ArrayList<>();
    public  SheQuFragment() {
        // Required empty public constructor
    }

    /**
     * Opens DevActivity for a grid cell and passes the cell's label as the "title" extra; context
     * must be able to start an activity, and here it is the adapter's context from getActivity().
     */
    private void jump(Context context, String str) {
        Intent intent = new Intent();
        intent.setClass(context, DevActivity.class);
        intent.putExtra("title", str);
        context.startActivity(intent);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SheQuFragment.
     */
    public static SheQuFragment newInstance(String param1, String param2) {
        // Passing the values through setArguments rather than a constructor lets onCreate read
        // them again when the framework recreates the fragment with the empty constructor.
        SheQuFragment fragment = new SheQuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

            view = inflater.inflate(R.layout.fragment_mibao, container,
                    false);
            mGridView_line1 = (GridViewEx) view
                    .findViewById(R.id.mi_find_grid1);
            // Clearing first keeps exactly five entries in each list, because these fields live as
            // long as the fragment does.
            image_line1.clear();
            names_line1.clear();
            image_line1.add(R.drawable.darenshare);
            image_line1.add(R.drawable.handmake);
            image_line1.add(R.drawable.xiuqiupengzhuang);
            image_line1.add(R.drawable.shiyongzhongxin);
            image_line1.add(R.drawable.jifenhuangou);
            names_line1.add("达人分享");
            names_line1.add("手工创作");
            names_line1.add("需求碰撞");
            names_line1.add("试用中心");
            names_line1.add("积分换购");
            image = (ImageView) view.findViewById(R.id.imageView);
            banner = (Banner) view.findViewById(R.id.banner);
            WindowManager windowManager = (WindowManager) MibabyApplication
                    .getInstance().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Banner width is the screen width less the Dp2Px value for 20, and height is half
            // that width; for example, with widthPixels 1080 and Dp2Px returning 60, the banner is
            // 1020 by 510.
            int screenWidth = dm.widthPixels
                    - DisplayUtils.Dp2Px(MibabyApplication.getInstance(), 20);
            int screenHeight = screenWidth / 2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
            params.width = screenWidth;
            params.height = screenHeight;
            banner.setLayoutParams(params);
            // The placeholder image gets the same params object, so it fills exactly the banner's
            // space until the banner is shown.
            image.setLayoutParams(params);

            // ViewStyleSetter rounding is applied only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewStyleSetter setter = new ViewStyleSetter(banner);
                setter.setRound(DisplayUtils.Dp2Px(getActivity(),
                        10));
            }
            banner.setBannerStyle(1);
            banner.setIndicatorGravity(6);
            banner.setImageLoader(new GlideImagesLoader());
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Intent intent = new Intent(getActivity(), ADWebViewActivity.class);
                    intent.putExtra("url", imgurls.get(position).getUrl());
                    intent.putExtra("title", imgurls.get(position).getTitle());
                    intent.putExtra("ADId", imgurls.get(position).getAdv_id());
                    startActivity(intent);
                }
            });


            gridAdapter = new GridAdapter(getActivity(),
                    names_line1, image_line1);
            mGridView_line1.setAdapter(gridAdapter);

            // The placeholder stays visible until GetBannerTask receives at least one banner
            // entry.
            image.setImageResource(R.drawable.banner3);
            // The thread pool executor lets this request run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new GetBannerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // 缓存的view需要判断是否已经被加载过parent，如果有parent需要从parent删除
            ViewGroup parent = (ViewGroup) view.getParent();
            // A view can have only one parent, so the cached view is detached here before the
            // container adds it again; adding a view that still has a parent throws.
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fetches a token with ApiClient.getToken. On code "0" it copies whichever of device_id,
     * created_at and expires_at appear in the response entity into the target fragment's fields,
     * and absent keys leave the old values.
     */
    public class GetTokenTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {
        /**
         * Target fragment; it must be assigned before execute, because doInBackground reads its
         * activity to reach the application.
         */
        public SheQuFragment fragment;

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            com.elneto.mibaby.api.Result result = null;
            try {
                MibabyApplication app = (MibabyApplication) fragment.getActivity().getApplication();
                result = ApiClient.getToken(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result.getCode().equals("0")) {
                        // A JSONException from getString is caught below and only printed, so
                        // fields assigned before the failing key keep their new values.
                        JSONObject obj = (JSONObject) result.entity;
                        obj.has("device_token");
                        if (obj.has("device_id")) {
                            fragment.deviceId = obj.getString("device_id");
                        }
                        if (obj.has("created_at")) {
                            fragment.createdAt = obj.getString("created_at");
                        }
                        if (obj.has("expires_at")) {
                            fragment.expiresAt = obj.getString("expires_at");
                        }
                        Loger.e("GetTokenTask: ", obj.toString());
                    } else {
                        Loger.e("GetTokenTask: ", result.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Loger.e("GetTokenTask: ", "result is null");
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Requests the banner list with ApiClient.getTypeAD. When the response code is "20004", it
     * parses the entity's "arr3" array into BannerBean objects and starts the banner with their
     * image URLs.
     */
    public class GetBannerTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {

        private GetBannerTask() {
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            com.elneto.mibaby.api.Result result = null;
            try {
                result = ApiClient.getTypeAD(MibabyApplication.getInstance(), 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            // A null result, any other code, or a missing or unreadable "arr3" leaves the views as
            // they are, with the placeholder image in place.
            if (result != null && result.getCode().equals("20004")) {
                JSONObject json = (JSONObject) result.entity;
                JSONArray arr = null;
                if (json.has("arr3")) {
                    try {
                        arr = json.getJSONArray("arr3");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (arr == null) {
                    return;
                }
                Gson gson = new Gson();
                // Gson maps each array element to a BannerBean; the result replaces imgurls, so
                // click positions refer to this new list.
                imgurls = gson.fromJson(arr.toString(),
                        new TypeToken<ArrayList<BannerBean>>() {
                        }.getType());
                // An empty array changes nothing on screen.
                if (imgurls.size() > 0) {
                    banner.setVisibility(View.VISIBLE);
                    image.setVisibility(View.GONE);
                    // Image URLs are collected in imgurls order, so slide i shows imgurls.get(i).
                    List<String> list = new ArrayList<>();
                    for (BannerBean bean : imgurls) {
                        list.add(bean.getImg_url());
                    }
                    // Slides advance every 5000 ms.
                    banner.setDelayTime(5000);
                    banner.setImages(list);
                    banner.start();
                }

            }

        }
    }

    /**
     * Adapter for the icon grid. It holds the two parallel lists by reference, so getCount follows
     * names, and every position must also exist in imgs.
     */
    public class GridAdapter extends BaseAdapter {

        public Context context;
        public List<String> names;
        public List<Integer> imgs;

        public GridAdapter(Context context, List<String> names,
                           List<Integer> imgs) {
            this.names = names;
            this.imgs = imgs;
            this.context = context;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a label or an image.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // Each cell is inflated once and its child views are cached in a ViewHolder tag, so
            // recycled cells skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.mi_find_item, null);
                holder.layout = (LinearLayout) convertView
                        .findViewById(R.id.item_layout);
                holder.img = (ImageView) convertView.findViewById(R.id.pic1);
                holder.txt = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.img.setImageResource(imgs.get(position));
            // A new listener is set on every bind, so a recycled cell always jumps with the label
            // of its current position.
            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    jump(context, names.get(position));
                }
            });

            // An empty label hides the text view, and setting VISIBLE in the other branch undoes
            // that when the cell is recycled.
            if ("".equals(names.get(position))) {// 当没有设置文字时
                holder.txt.setVisibility(View.GONE);
            } else {
                holder.txt.setVisibility(View.VISIBLE);
                holder.txt.setText(names.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public LinearLayout layout;
            public ImageView img;
            public TextView txt;

            private ViewHolder() {
            }
        }

    }
}
