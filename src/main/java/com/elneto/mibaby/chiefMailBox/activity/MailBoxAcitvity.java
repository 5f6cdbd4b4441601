/*
 * Shows the mailbox as a pull-to-refresh list that loads page 1 on start and appends further pages
 * when the user scrolls to the bottom. refresh() runs GetMailBoxListTask, which resets page to 1,
 * clears mailList and refills it, while GetMoreDataTask fetches page + 1 and advances page only
 * when rows arrive. Both tasks and the adapter share mailList, page and canLoadMore, and the
 * scroll listener and refresh() each cancel a running task of the other kind so the two never
 * write the list at once. Tapping a row opens MailDetailActivity, and a RESULT_OK coming back from
 * any started screen reloads the list.
 */
package com.elneto.mibaby.chiefMailBox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chiefMailBox.bean.MailBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 园长信箱列表
 */
public class MailBoxAcitvity extends BabyActivity {
    public PullToRefreshListView mailListView;
    public ListView listView;
    public LinearLayout llError;
    public View no_class_notice;
    public View no_search_notice;
    public RelativeLayout rlGetting;
    /**
     * Last page number loaded: set to 1 before each first-page fetch and raised by one on each
     * non-empty next-page result.
     */
    public int page;
    /**
     * Replaced in initView just before the adapter is built, so the adapter and both tasks work on
     * that same list instance.
     */
    public List<MailBean> mailList = new ArrayList<>();
    public MailAdapter adapter;
    public View pullUpfooterView;
    /**
     * Children of the footer: finish_load is shown when no further pages exist, upLoading while a
     * next page is being fetched.
     */
    public View finish_load, upLoading;
    /**
     * Gates loading on scroll; refresh() sets it true, and an empty or failed next-page result
     * sets it false until the next refresh.
     */
    public boolean canLoadMore = false;
    public GetMailBoxListTask mGetMailBoxListTask;
    public GetMoreDataTask getMoreDataTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_box_acitvity);
        findViews();
        initView();
    }

    private void findViews() {
        mailListView = (PullToRefreshListView) findViewById(R.id.mail_list);

        llError = (LinearLayout) findViewById(R.id.webview_error);
        rlGetting = (RelativeLayout) findViewById(R.id.getting);
        no_class_notice = findViewById(R.id.no_class_notice);
    }

    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Wires the list, footer, listeners and adapter, then starts the first load with
     * refresh(false) so the full-screen loading view is shown.
     */
    private void initView() {
        listView = mailListView.getRefreshableView(); //得到ListView
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mailListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The footer is inflated once and added before the adapter is set; it stays hidden until a
        // next-page load begins.
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        listView.addFooterView(pullUpfooterView);
        pullUpfooterView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes header and footer rows, so this fires when scrolling stops
                    // with the last of those rows in view.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (!canLoadMore)
                            return;
                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        // A running first-page load is cancelled so its onPostExecute cannot clear
                        // the list while a next page is appended; a cancelled AsyncTask skips
                        // onPostExecute, so the loading view and pull indicator are closed here by
                        // hand.
                        if (mGetMailBoxListTask != null && mGetMailBoxListTask.getStatus() == AsyncTask.Status.RUNNING) {
                            mGetMailBoxListTask.cancel(true);
                            rlGetting.setVisibility(View.GONE);
                            mailListView.onRefreshComplete();
                        }
                        // A new next-page task starts only when none is running, so repeated
                        // scroll stops don't request the same page twice.
                        if (getMoreDataTask == null) {
                            getMoreDataTask = new GetMoreDataTask();
                            getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (getMoreDataTask.getStatus() != AsyncTask.Status.RUNNING) {
                            getMoreDataTask = new GetMoreDataTask();
                            getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }


                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        String label = getString(R.string.refresh_more);
        mailListView.setRefreshingLabel(label, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mailListView.setPullLabel("", PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mailListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh(true);
            }
        });

        mailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions run one ahead of mailList (position 1 is index 0); positions
                // beyond the data, such as the footer, are ignored.
                if (position - 1 >= mailList.size())
                    return;
                Intent intent = new Intent(MailBoxAcitvity.this, MailDetailActivity.class);
                intent.putExtra("mailId", mailList.get(position - 1).getMail_id());
                startActivityForResult(intent, 1816);
            }
        });

        mailList = new ArrayList<MailBean>();
        adapter = new MailAdapter(this, mailList);
        mailListView.setAdapter(adapter);

        refresh(false);
    }

    /**
     * Hides the list and loading view and shows the error panel, whose reload button reruns the
     * first-page load with the loading view shown.
     */
    private void setErrorView() {
        listView.setVisibility(View.GONE);
        rlGetting.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(false);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * Restarts from page 1: a running next-page task is cancelled so it cannot append after the
     * list is cleared, and load-more is re-enabled.
     */
    public void refresh(boolean isPullRefresh) {
        if (getMoreDataTask != null && getMoreDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            getMoreDataTask.cancel(true);
        }
        canLoadMore = true;
        mGetMailBoxListTask = new GetMailBoxListTask(isPullRefresh);
        mGetMailBoxListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void sendClick(View v) {
        startActivityForResult(new Intent(this, MailSendActivity.class), 123);
    }

    /**
     * The request code isn't checked, so RESULT_OK from the detail screen (1816) or the send
     * screen (123) alike reloads page 1 in pull-refresh style, without the loading overlay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            refresh(true);
    }

    /**
     * 异步请求留言数据
     */
    public class GetMailBoxListTask extends AsyncTask<String, Integer, Result> {
        /**
         * True when started by a pull or by a returning screen; then the full-screen loading view
         * is not shown.
         */
        public boolean isRefresh = false;

        public GetMailBoxListTask(boolean isPullRefresh) {
            isRefresh = isPullRefresh;
        }

        @Override
        public void onPreExecute() {
            // page is reset on the UI thread before doInBackground reads it, so this task requests
            // page 1.
            page = 1;
            if (!isRefresh) {
                rlGetting.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                return ApiClient.getMailBoxList(getApp(), "", page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // The list is cleared before the result is checked, so a failed load leaves it empty
            // behind the error view.
            mailList.clear();
            if (result == null || result.entity == null) {
                setErrorView();
            } else {
                listView.setVisibility(View.VISIBLE);
                llError.setVisibility(View.GONE);
                // Code 20005 redraws the cleared list with no_class_notice as its empty view, code
                // 20004 carries the mail array, and any other code shows the error view.
                if (result.getCode().equals("20005")) {
                    adapter.notifyDataSetChanged();
                    mailListView.setEmptyView(no_class_notice);
                } else if (result.getCode().equals("20004")) {
                    try {
                        // A 20004 entity that is not a JSONArray leaves the list empty without
                        // showing the error view.
                        if (result.entity instanceof JSONArray) {
                            no_class_notice.setVisibility(View.GONE);
                            List<MailBean> newMails = MailBean.parse((JSONArray) result.entity);
                            mailList.addAll(newMails);
                            adapter.notifyDataSetChanged();
                            if (newMails.size() == 0) {
                                mailListView.setEmptyView(no_search_notice);
                            }
                            mailListView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        setErrorView();
                        e.printStackTrace();
                    }
                } else {
                    setErrorView();
                }
            }
            // The loading view is hidden and the pull indicator closed on every outcome, success
            // or error.
            if (findViewById(R.id.getting).getVisibility() == View.VISIBLE)
                findViewById(R.id.getting).setVisibility(View.GONE);
            mailListView.onRefreshComplete();
        }
    }

    /**
     * 信箱列表适配器
     */
    public class MailAdapter extends BaseAdapter {
        public Context mContext;
        public List<MailBean> mailList;

        public MailAdapter(Context context, List<MailBean> mailList) {
            this.mContext = context;
            this.mailList = mailList;
        }

        @Override
        public int getCount() {
            return mailList.size();
        }

        @Override
        public Object getItem(int position) {
            return mailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows are reused through the Holder kept in the view tag; every field, including
         * the visibility of both reply views, is set on each call so a recycled row never keeps a
         * previous mail's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mail_box_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.senderImg);
                holder.senderName = (TextView) convertView.findViewById(R.id.senderName);
                holder.senderDate = (TextView) convertView.findViewById(R.id.senderDate);
                holder.replyState = (TextView) convertView.findViewById(R.id.state);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.noReadState = (TextView) convertView.findViewById(R.id.stateNoread);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            MailBean mail = mailList.get(position);
            holder.senderName.setText(mail.getSender());
            holder.senderDate.setText(mail.getDate());
            // Mails with replies show the count, e.g. 3 gives "3回复"; otherwise the pending-reply
            // label with its icon is shown instead.
            if (mail.getReplyNum() > 0) {
                holder.replyState.setText(mail.getReplyNum() + "回复");
                holder.noReadState.setVisibility(View.GONE);
                holder.replyState.setVisibility(View.VISIBLE);
            } else {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_no_reply);
                // setCompoundDrawables draws nothing without bounds, so they are set to the
                // drawable's own minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.noReadState.setCompoundDrawables(drawable, null, null, null);
                holder.noReadState.setText("待回复");
                holder.noReadState.setVisibility(View.VISIBLE);
                holder.replyState.setVisibility(View.GONE);
            }

            holder.content.setText(mail.getContent());
            // The avatar is loaded by ImageLoader into the row's ImageView using the
            // application-wide default user options.
            ImageLoader.getInstance().displayImage(mail.getHead_img(), holder.avatar, MibabyApplication.defaultUserOptions);
            return convertView;
        }

        public class Holder {
            public ImageView avatar;
            public TextView senderName, senderDate, replyState, content, noReadState;
        }
    }

    /**
     * 异步请求更多留言数据
     */
    public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {
        private GetMoreDataTask() {
        }

        @Override
        public Result doInBackground(Integer... params) {
            try {
                // Requests the page after the last one loaded; page changes only in onPostExecute
                // when rows come back, so a failed or empty fetch leaves it unchanged.
                return ApiClient.getMailBoxList(getApp(), "", page + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // A null result or a non-array entity is treated like an empty page: load-more is
            // turned off and the footer shows the finished state.
            if (result != null && result.entity instanceof JSONArray) {
                JSONArray messages_array = (JSONArray) result.entity;
                if (messages_array != null) {
                    try {
                        // Non-empty page: rows are appended, page advances (e.g. 1 to 2), the
                        // footer hides and loading is allowed again.
                        if (messages_array.length() > 0) {
                            mailList.addAll(MailBean.parse(messages_array));
                            page++;
                            adapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            // Also closes any pull indicator left open by a first-page task this one may have
            // replaced.
            mailListView.onRefreshComplete();
        }
    }
}
