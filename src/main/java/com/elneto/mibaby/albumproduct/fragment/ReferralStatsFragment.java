/*
 * Shows per-class album completion statistics in a pull-to-refresh list, with a header of
 * school-wide totals that is attached only when the user info reports isPresident. initView wires
 * up the list, footer, header, click and refresh listeners, then starts a GetNewDataTask. The task
 * fetches through ApiClient.getStatisticsList on the thread pool. Back on the UI thread it fills
 * the header counts and refills the shared referralStatsBeens list in place. Loading, error and
 * list views are switched by visibility, and every finished fetch ends the pull-to-refresh
 * indicator.
 */
package com.elneto.mibaby.albumproduct.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.ParentMadeActivity;
import com.elneto.mibaby.albumproduct.bean.ReferralStatsBean;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐数统计/统计列表
 * <p/>
 * a simple Fragment subclass
 */
public class ReferralStatsFragment extends Fragment
{
    public PullToRefreshListView plStatisticsAlbum;
    public boolean canLoadMore = false;
    public StatisticsAlbumAdapter adapter;
    public View pullUpfooterView;
    public View finish_load;
    public View upLoading;
    public RelativeLayout rlGetting;
    public LinearLayout llError;
    public TextView btn_reload;
    public int page;
    public GetNewDataTask getNewDataTask;
    public TextView tvRecommend;//统计头部：相册完成数；
    public TextView tvNoFinish;//统计头部：相册未完成数；
    public TextView allChildNum;//统计头部：全校人数；
    public ListView listView;

    /**
     * Backing list shared by reference with the adapter and the click listener; it is cleared and
     * refilled, never reassigned, so both always see the current rows.
     */
    public List<ReferralStatsBean> referralStatsBeens = new ArrayList<ReferralStatsBean>();

    public static ReferralStatsFragment fragment;//如果要更新fragment，fragment设置为null即可
    public MibabyApplication mApp;

    public TextView tvFinish;
    public TextView tvSchoolChildNum;


    public ReferralStatsFragment()
    {
        // Required empty public constructor
    }

    /**
     * Returns the cached static instance, creating it only while the field is null. The static
     * field keeps a strong reference, so the weak reference's get() returns that same object
     * rather than null.
     */
    public static ReferralStatsFragment newInstance()
    {
        if (fragment == null)
        {
            fragment = new ReferralStatsFragment();
        }
        WeakReference<ReferralStatsFragment> weakReference = new WeakReference<>(fragment);
        return weakReference.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Cast of the application context; getUserInfo is read from it on every click and header
        // build.
        mApp = (MibabyApplication) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_referral_stats, container, false);
        plStatisticsAlbum = (PullToRefreshListView) view.findViewById(R.id.plStatisticsAlbum);
        rlGetting = (RelativeLayout) view.findViewById(R.id.is_getting);
        llError = (LinearLayout) view.findViewById(R.id.webview_error);
        btn_reload = (TextView) view.findViewById(R.id.btn_reload);
        // initView reads plStatisticsAlbum, rlGetting, llError and btn_reload and starts the first
        // fetch, so these must be found first.
        initView();
        return view;
    }

    /**
     * Inflates the totals header and keeps its three TextViews even when the header is not
     * attached, so onPostExecute can set their text for any user.
     */
    private void initHeadView()
    {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.referral_states_head, null);
        tvRecommend = (TextView) headView.findViewById(R.id.albumFinish);
        tvNoFinish = (TextView) headView.findViewById(R.id.albumNoFinish);
        allChildNum = (TextView) headView.findViewById(R.id.allChildNum);

        // Runs before setAdapter at the end of initView; ListView on older platform versions
        // refuses headers added after an adapter is set.
        if (mApp.getUserInfo().isPresident())
        {
            headView.setVisibility(View.VISIBLE);
            this.listView.addHeaderView(headView);
        }
        else
        {
            headView.setVisibility(View.GONE);
        }

    }

    private void initView()
    {
        // Headers and footers go on the inner ListView provided by the pull-to-refresh wrapper.
        listView = plStatisticsAlbum.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only pull-down refresh is enabled, and the footer below stays hidden.
        plStatisticsAlbum.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullUpfooterView = LayoutInflater.from(getActivity()).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // Added as not selectable and hidden at once; it still takes a list position after the
        // rows, which the click bounds below exclude.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);

        initHeadView();

        plStatisticsAlbum.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // No loading overlay here, since the pull indicator already shows progress until
                // onRefreshComplete in onPostExecute.
                getNewDataTask = new GetNewDataTask(false);
                getNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        plStatisticsAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //园长
                if (mApp.getUserInfo().isPresident())
                {
                    // Positions count the headers before the rows. As the other branch shows, one
                    // header precedes the rows even without the statistics header, so here row 0
                    // sits at position 2. With three rows, positions 2 to 4 map to indexes 0 to 2,
                    // and the footer at 5 fails because 5 - 1 = 4 exceeds 3.
                    if (position >= 2 && position - 1 <= referralStatsBeens.size())
                    {
                        Intent intent = new Intent(getActivity(), ParentMadeActivity.class);
                        intent.putExtra("classId", referralStatsBeens.get(position - 2).getClassId());
                        intent.putExtra("albumId", referralStatsBeens.get(position - 2).getAlbumId());
                        startActivity(intent);
                    }
                }
                else
                {
                    // Without the statistics header, row 0 is at position 1. With three rows,
                    // positions 1 to 3 map to indexes 0 to 2, while position 0 and the footer at 4
                    // are ignored.
                    if (position > 0 && position <= referralStatsBeens.size())
                    {
                        Intent intent = new Intent(getActivity(), ParentMadeActivity.class);
                        intent.putExtra("classId", referralStatsBeens.get(position - 1).getClassId());
                        intent.putExtra("albumId", referralStatsBeens.get(position - 1).getAlbumId());
                        startActivity(intent);
                    }
                }

            }
        });

        // The adapter is set only after the header and footer are added.
        adapter = new StatisticsAlbumAdapter(getActivity(), referralStatsBeens);
        plStatisticsAlbum.setAdapter(adapter);

        btn_reload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A reload from this button shows the full-screen loading overlay.
                getNewDataTask = new GetNewDataTask(true);
                getNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // The first fetch starts as soon as the view is built, with the loading overlay shown.
        getNewDataTask = new GetNewDataTask(true);
        getNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides the list and overlay and shows the error layout. It also gives the reload button
     * inside llError a listener whose tasks run without the overlay, so the error layout stays
     * visible until a successful onPostExecute switches views.
     */
    private void setErrorView()
    {
        listView.setVisibility(View.GONE);
        rlGetting.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getNewDataTask = new GetNewDataTask(false);
                getNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * A new instance is made for each fetch, since an AsyncTask can run only once. showLoading
     * decides whether onPreExecute swaps in the loading overlay. Tasks started close together may
     * run in parallel on the thread pool, and each one rewrites the same list and views when it
     * finishes.
     */
    public class GetNewDataTask extends AsyncTask<String, Object, Result>
    {
        public boolean showLoading;

        public GetNewDataTask(boolean showLoading)
        {
            super();
            this.showLoading = showLoading;
        }

        @Override
        public Result doInBackground(String... params)
        {
            try
            {

                // params are ignored; the application object is passed to the API client.
                Result result = ApiClient.getStatisticsList(mApp);

                return result;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Any exception ends up here as a null result, which onPostExecute handles like a
            // failed request by showing the error view.
            return null;
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Every fetch restarts at page 1 with canLoadMore set, whether or not the overlay is
            // shown.
            canLoadMore = true;
            page = 1;
            if (showLoading)
            {
                rlGetting.setVisibility(View.VISIBLE);
                llError.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPostExecute(Result result)
        {
            super.onPostExecute(result);
            // A null result or entity goes straight to the error view. A code other than "40700"
            // also does, after the adapter is notified of the unchanged list.
            if (result != null && result.entity != null)
            {
                if (result.getCode().equals("40700"))
                {
                    try
                    {
                        // Views are switched before parsing, so only a parse failure below brings
                        // the error view back.
                        rlGetting.setVisibility(View.GONE);
                        llError.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // An entity that is not a JSONObject throws ClassCastException here, which
                        // the catch turns into the error view.
                        JSONObject jb = (JSONObject) result.entity;

                        // Each count is set only when its key is present; a missing key leaves the
                        // text from the previous fetch.
                        if (jb.has("school_album_finish"))
                        {
                            int finishedCount = jb.getInt("school_album_finish");//相册完成数
                            // Appending "" turns the int into text; TextView.setText(int) would
                            // instead look up a string resource by that number.
                            tvRecommend.setText(finishedCount + "");
                        }


                        if (jb.has("school_album_no_finish"))
                        {
                            int unfinishedCount = jb.getInt("school_album_no_finish");//相册未完成数
                            tvNoFinish.setText(unfinishedCount + "");
                        }

                        if (jb.has("school_child_number"))
                        {
                            int schoolChildCount = jb.getInt("school_child_number");//全校人数
                            allChildNum.setText(schoolChildCount + "");
                        }


                        // The list is refilled only when class_statistics exists, otherwise the
                        // previous rows stay. If parse throws after clear, the list is left empty
                        // and the catch shows the error view.
                        if (jb.has("class_statistics"))
                        {
                            JSONArray array = jb.getJSONArray("class_statistics");
                            referralStatsBeens.clear();
                            referralStatsBeens.addAll(ReferralStatsBean.parse(array));
                        }

                        adapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        setErrorView();
                    }
                }
                else
                {
                    adapter.notifyDataSetChanged();
                    setErrorView();
                }
            }
            else
            {
                setErrorView();
            }
            // Reached on every path, so the pull indicator always stops, including for fetches
            // started without it.
            plStatisticsAlbum.onRefreshComplete();
        }
    }

    /**
     * Renders one row per bean of the list it is given, and uses the position itself as the item
     * id. Rows reuse convertView through a Holder kept in the view's tag.
     */
    public static class StatisticsAlbumAdapter extends BaseAdapter
    {
        public Context mContext;
        public List<ReferralStatsBean> referralStatsBeens;

        public StatisticsAlbumAdapter(Context context, List<ReferralStatsBean> referralStatsBeens)
        {
            mContext = context;
            this.referralStatsBeens = referralStatsBeens;
        }

        @Override
        public int getCount()
        {
            return referralStatsBeens.size();
        }

        @Override
        public Object getItem(int position)
        {
            return referralStatsBeens.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            if (convertView == null)
            {
                holder = new Holder();
                // Inflated without a parent; a new row fills its Holder with views once, and
                // reused rows skip all findViewById calls.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.referralstats_album_item, null);
                Holder.setClassNameView(holder, (TextView) convertView.findViewById(R.id.tvClassName));
                Holder.setAlbumNameView(holder, (TextView) convertView.findViewById(R.id.tvAlbumName));
                Holder.setTopLayout(holder, (RelativeLayout) convertView.findViewById(R.id.rlTop));
                Holder.setAllNumView(holder, (TextView) convertView.findViewById(R.id.tvAll));
                Holder.setNoFinishView(holder, (TextView) convertView.findViewById(R.id.tvNoFinish));
                Holder.setFinishView(holder, (TextView) convertView.findViewById(R.id.tvFinish));
                Holder.setAlbumTimeView(holder, (TextView) convertView.findViewById(R.id.tvAlbumTime));
                // This placeholder bean is replaced just below for every row.
                Holder.setBean(holder, new ReferralStatsBean());

                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }
            // Rebinding is needed on each call, since a recycled row still carries the bean of its
            // previous position.
            Holder.setBean(holder, referralStatsBeens.get(position));

            // Both branches are needed because a recycled row may have been hidden by an earlier
            // bean.
            if (Holder.getBean(holder).isShowClassName())
            {
                Holder.getTopLayout(holder).setVisibility(View.VISIBLE);
            }
            else
            {
                Holder.getTopLayout(holder).setVisibility(View.GONE);
            }
            Holder.getAlbumNameView(holder).setText(Holder.getBean(holder).getAlbumName());
            // A class of 25 children shows as its name followed by "（25人）".
            Holder.getClassNameView(holder).setText(Holder.getBean(holder).getClassName() + "（" + Holder.getBean(holder).getClassChildNum() + "人）");
            // Appending "" keeps setText(int) from treating the count as a string resource id.
            Holder.getAllNumView(holder).setText(Holder.getBean(holder).getClassChildNum() + "");
            Holder.getNoFinishView(holder).setText(Holder.getBean(holder).getNoFinish() + "");
            Holder.getFinishView(holder).setText(Holder.getBean(holder).getFinish() + "");
            Holder.getAlbumTimeView(holder).setText(Holder.getBean(holder).getRecommendTime());

            return convertView;
        }


        /**
         * Holds one row's views and the bean it currently shows. Only the adapter creates it,
         * through the private constructor. The adapter reads and writes its fields through static
         * accessors that take the holder, and each setter returns the value it stored.
         */
        public static class Holder
        {
            public ReferralStatsBean bean;
            public TextView albumNameView;
            public TextView classNameView;
            public RelativeLayout topLayout;
            public TextView albumTimeView;
            public TextView allNumView;
            public TextView noFinishView;
            public TextView finishView;

            private Holder()
            {
            }

            public static TextView getClassNameView(Holder holder)
            {
                return holder.classNameView;
            }

            public static TextView setClassNameView(Holder holder, TextView classNameView)
            {
                holder.classNameView = classNameView;
                return classNameView;
            }

            public static TextView getAlbumNameView(Holder holder)
            {
                return holder.albumNameView;
            }

            public static TextView setAlbumNameView(Holder holder, TextView albumNameView)
            {
                holder.albumNameView = albumNameView;
                return albumNameView;
            }

            public static RelativeLayout getTopLayout(Holder holder)
            {
                return holder.topLayout;
            }

            public static RelativeLayout setTopLayout(Holder holder, RelativeLayout topLayout)
            {
                holder.topLayout = topLayout;
                return topLayout;
            }

            public static TextView getAllNumView(Holder holder)
            {
                return holder.allNumView;
            }

            public static TextView setAllNumView(Holder holder, TextView allNumView)
            {
                holder.allNumView = allNumView;
                return allNumView;
            }

            public static TextView getNoFinishView(Holder holder)
            {
                return holder.noFinishView;
            }

            public static TextView setNoFinishView(Holder holder, TextView noFinishView)
            {
                holder.noFinishView = noFinishView;
                return noFinishView;
            }

            public static TextView getFinishView(Holder holder)
            {
                return holder.finishView;
            }

            public static TextView setFinishView(Holder holder, TextView finishView)
            {
                holder.finishView = finishView;
                return finishView;
            }

            public static TextView getAlbumTimeView(Holder holder)
            {
                return holder.albumTimeView;
            }

            public static TextView setAlbumTimeView(Holder holder, TextView albumTimeView)
            {
                holder.albumTimeView = albumTimeView;
                return albumTimeView;
            }

            public static ReferralStatsBean getBean(Holder holder)
            {
                return holder.bean;
            }

            public static ReferralStatsBean setBean(Holder holder, ReferralStatsBean bean)
            {
                holder.bean = bean;
                return bean;
            }
        }
    }


}
