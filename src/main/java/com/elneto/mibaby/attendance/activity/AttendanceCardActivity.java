/*
 * Lists the current child's attendance cards and lets the user add a card or open a help screen.
 * onCreate takes the child from the application and binds the views. initView then fills the
 * header, attaches the adapter and starts GetCardsTask. That task replaces attendanceCards with
 * the server list and switches between the list and the empty layout. Returning from the add
 * screen with RESULT_OK reloads the list through a new task.
 */
package com.elneto.mibaby.attendance.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.attendance.adapter.AttendanceCardAdapter;
import com.elneto.mibaby.attendance.bean.AttendanceCard;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AttendanceCardActivity extends BabyActivity {
    public TextView tvAdd;
    public ImageView ivHelp;
    public CircularImage ivHead;
    public TextView tvName, tvSchoolName;
    public ListView lvAttendanceCard;
    public LinearLayout no_cardlist;
    public AttendanceCardAdapter adapter;
    public List<AttendanceCard> attendanceCards = new ArrayList<>();
    public ChildInfo child;
    public GetCardsTask getCardsTask;
    /**
     * Tags the add-card screen so onActivityResult reloads only for that screen's result.
     */
    public static final int REQUEST_CODE = 3131;

    /**
     * 查找组件
     */
    private void findViews() {
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        ivHelp = (ImageView) findViewById(R.id.ivHelp);
        ivHead = (CircularImage) findViewById(R.id.ivHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);
        lvAttendanceCard = (ListView) findViewById(R.id.lvAttendanceCard);
        no_cardlist = (LinearLayout) findViewById(R.id.no_cardlist);
    }

    private void initView() {
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the child's id and name to the add screen and waits for its result.
                Intent intent = new Intent(AttendanceCardActivity.this, AddCardActivity.class);
                intent.putExtra("childId", child.getId());
                intent.putExtra("childName", child.getRealName());
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AttendanceCardActivity.this, AddCardHelpActivity.class);
                startActivity(intent);
            }
        });
        ImageLoader.getInstance().displayImage(child.getPortrait().getUrl(), ivHead, MibabyApplication.defaultUserOptions);
        tvName.setText(child.getRealName());
        tvSchoolName.setText(child.getSchoolName());
        // The adapter shares attendanceCards, so reloads show after notifyDataSetChanged. Its
        // delete callback swaps in the empty layout once no cards are left.
        adapter = new AttendanceCardAdapter(this, getApp(), attendanceCards, new DeletCardListener() {
            @Override
            public void onDeletCardListener() {
                /**
                 * 判断考勤卡是否有数据
                 */
                if (attendanceCards.size() == 0) {
                    lvAttendanceCard.setVisibility(View.GONE);
                    no_cardlist.setVisibility(View.VISIBLE);
                }
            }
        });
        lvAttendanceCard.setAdapter(adapter);
        // Runs on the thread pool executor rather than AsyncTask's default serial one.
        getCardsTask = new GetCardsTask(child.getId());
        getCardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // A running load is cancelled before a new one starts; with cancel(true),
                    // AsyncTask calls onCancelled instead of onPostExecute for the old task. A
                    // task runs only once, so a new instance is made each time.
                    if (getCardsTask == null) {
                        getCardsTask = new GetCardsTask(child.getId());
                        getCardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        if (getCardsTask.getStatus() == AsyncTask.Status.RUNNING) {
                            //还在加载，则先取消
                            getCardsTask.cancel(true);
                        }
                        //重新请求
                        getCardsTask = new GetCardsTask(child.getId());
                        getCardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
        }
    }

    public class GetCardsTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        public String childId;

        public GetCardsTask(String childId) {
            super();
            this.childId = childId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                // Exceptions are printed and become a null result, which is reported with the
                // network error toast.
                return ApiClient.getCardList(getApp(), childId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            if (result != null && null != result.entity) {
                // On this code the entity is a JSON array. The list is cleared first, so a reload
                // replaces the cards rather than appending, and visibility follows the parsed
                // count.
                if (result.getCode().equals("25051")) {
                    try {
                        attendanceCards.clear();
                        JSONArray cards = (JSONArray) result.entity;
                        attendanceCards.addAll(AttendanceCard.parse(cards));
                        if (attendanceCards.size() > 0) {
                            lvAttendanceCard.setVisibility(View.VISIBLE);
                            no_cardlist.setVisibility(View.GONE);
                        } else {
                            lvAttendanceCard.setVisibility(View.GONE);
                            no_cardlist.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.getCode().equals("25052")) {//没有考勤卡
                    lvAttendanceCard.setVisibility(View.GONE);
                    no_cardlist.setVisibility(View.VISIBLE);
                } else {
                    // Any other code shows the server's message.
                    Toast.makeText(AttendanceCardActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AttendanceCardActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_card);
        // child must be set before initView, which reads its id, name, portrait and school.
        child = getApp().getCurrentChild();
        findViews();
        initView();
    }

    /**
     * Callback the adapter uses to report a deleted card, so the activity can check whether the
     * list is now empty.
     */
    public interface DeletCardListener {
        void onDeletCardListener();
    }
}
