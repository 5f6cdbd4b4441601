/*
 * Lets the user enter a real name for each of the signed-in user's children whose real name is
 * empty, then sends all of them to the server in one batch. onCreate picks those children into
 * childInfos and fills the parallel text array. ChildAdapter's EditText rows write into that array
 * through one TextWatcher, which the index field points at a row. The save layout rejects any
 * empty entry, copies text[i] into childInfos[i] and runs UploadChildInfoTask on the thread pool.
 * The task finishes the activity only when the server returns code "10027".
 */
package com.elneto.mibaby.childinfo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PerfectChildActivity extends BabyActivity implements View.OnClickListener {
    public ProgressDialog progressDialog;
    public ListView lvChild;
    public RelativeLayout perfectChildinfoSave;
    /**
     * Children picked in onCreate; entry i is shown at list row i and matches text[i].
     */
    public List<ChildInfo> childInfos = new ArrayList<>();
    /**
     * One edited name per entry of childInfos, in the same order; built in onCreate before
     * initView, which hands this same array to the adapter.
     */
    public String[] text;
    public ChildAdapter adapter;

    private void findViews() {
        lvChild = (ListView) findViewById(R.id.lvChild);
        perfectChildinfoSave = (RelativeLayout) findViewById(R.id.perfect_childinfo_save);
    }

    private void initView() {
        // The adapter gets references to childInfos and text, so typing updates the array the save
        // handler reads later.
        adapter = new ChildAdapter(this, childInfos, text);
        lvChild.setAdapter(adapter);
        perfectChildinfoSave.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    public class ChildAdapter extends BaseAdapter {
        public Context context;
        public List<ChildInfo> childInfos;
        public String[] text;
        /**
         * Row whose EditText was last touched or focused. -1 means neither has happened yet. The
         * shared watcher writes into text[index].
         */
        public int index = -1;
        /**
         * One watcher for all rows, created on the first focus change; the focus listener attaches
         * it to the field gaining focus and removes it from the field losing focus.
         */
        public myWatcher mWatcher;

        public class myWatcher implements TextWatcher {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            /**
             * Writes the field's whole current content into the slot of the row recorded in index.
             */
            @Override
            public void afterTextChanged(Editable editable) {
                // Gaining focus sets index to that row before any text reaches the focused field.
                text[index] = editable.toString();
            }
        }


        public ChildAdapter(Context context, List<ChildInfo> childInfos, String[] text) {
            this.context = context;
            this.childInfos = childInfos;
            this.text = text;
        }

        @Override
        public int getCount() {
            // Row count follows childInfos, which has the same length as text.
            return childInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return childInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A recycled row gets its holder back from the view tag; the ChildInfo set at
            // inflation is replaced by this position's entry below.
            final Holder holder;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(context).inflate(R.layout.perfect_child_item, null);
                holder.setHeadImage((CircularImage) view.findViewById(R.id.user_info_head_img));
                holder.setNickName((TextView) view.findViewById(R.id.nick_name));
                holder.setNameEdit((EditText) view.findViewById(R.id.etName));
                holder.setChildInfo(new ChildInfo());
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.setChildInfo(childInfos.get(position));
            ImageLoader.getInstance().displayImage(holder.getChildInfo().getPortrait().getUrl(), holder.getHeadImage(), MibabyApplication.defaultUserOptions);
            holder.getNickName().setText(holder.getChildInfo().getName());

            // Records the row on finger-up. Returning false lets the EditText still handle the
            // touch and take focus.
            holder.getNameEdit().setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                            index = position;
                            break;
                    }
                    return false;
                }
            });

            // Gaining focus points index at this row and attaches the shared watcher; losing focus
            // detaches it, so only the focused field feeds text.
            holder.getNameEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    EditText mEText = (EditText) view;
                    if (mWatcher == null)
                        mWatcher = new myWatcher();
                    if (b) {
                        index = position;
                        mEText.addTextChangedListener(mWatcher);
                    } else
                        mEText.removeTextChangedListener(mWatcher);

                }
            });


            // clearFocus fires the focus listener set just above with false, detaching the watcher
            // before setText below. Only the row equal to index gets focus back. Example: if row 2
            // was being edited and this view is now reused for row 5, row 5's value is loaded
            // without passing through the watcher into text[2].
            holder.getNameEdit().clearFocus();
            if (index != -1 && index == position) {
                holder.getNameEdit().requestFocus();
            }

            // Shows the stored name for this row and puts the cursor at its end.
            holder.getNameEdit().setText(text[position]);
            holder.getNameEdit().setSelection(holder.getNameEdit().getText().length());

            return view;
        }

        /**
         * Caches a row's views and its ChildInfo so recycled rows skip findViewById.
         */
        public class Holder {

            private CircularImage headImage;
            private TextView nickName;
            private EditText nameEdit;
            private ChildInfo childInfo;

            private Holder() {}

            public CircularImage getHeadImage() {
                return headImage;
            }

            public void setHeadImage(CircularImage headImage) {
                this.headImage = headImage;
            }

            public TextView getNickName() {
                return nickName;
            }

            public void setNickName(TextView nickName) {
                this.nickName = nickName;
            }

            public EditText getNameEdit() {
                return nameEdit;
            }

            public void setNameEdit(EditText nameEdit) {
                this.nameEdit = nameEdit;
            }

            public ChildInfo getChildInfo() {
                return childInfo;
            }

            public void setChildInfo(ChildInfo childInfo) {
                this.childInfo = childInfo;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //保存信息
            case R.id.perfect_childinfo_save:
                // Any empty entry stops the save with a toast, and nothing is sent.
                for (String s : text) {
                    if (s.equals("")) {
                        Toast.makeText(this, "请添加真实姓名", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // These ChildInfo objects are the ones held in the user info's children list, so
                // the new names also show there in memory.
                for (int i = 0; i < childInfos.size(); i++) {
                    childInfos.get(i).setRealName(text[i]);
                }
                UploadChildInfoTask uploadChildInfoTask = new UploadChildInfoTask(this);
                uploadChildInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Sends every entry of childInfos to the server; a thrown exception makes doInBackground
     * return null, which onPostExecute reports as a network error.
     */
    public class UploadChildInfoTask extends AsyncTask<String, Object, Result> {

        public Context context;

        public UploadChildInfoTask(Context context) {
            this.context = context;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.batchUpdateRealName(getApp(), childInfos);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {

            // The dialog is created in onPreExecute; the null check covers a result arriving
            // without it.
            if (progressDialog != null)
                progressDialog.dismiss();

            if (result != null) {
                // Only code "10027" finishes the screen after showing the server message; any
                // other code only shows the message, and the user stays on the screen.
                if (result.getCode().equals("10027")) {
                    try {
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows a progress dialog while the upload runs; onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.isRunning));
            progressDialog.show();
        }

    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_perfect_child);

        // Keeps only the children whose real name is the empty string.
        List<ChildInfo> allChilds = getUserInfo().getChildren();
        for (int i = 0; i < allChilds.size(); i++) {
            if (allChilds.get(i).getRealName().equals("")) {
                childInfos.add(allChilds.get(i));
            }
        }

        // Seeds each slot with the child's current real name, which is empty for every picked
        // child, so save stays blocked until all are typed.
        text = new String[childInfos.size()];
        for (int i = 0; i < childInfos.size(); i++) {
            text[i] = childInfos.get(i).getRealName();
        }


        // findViews must run before initView, which uses lvChild and perfectChildinfoSave.
        findViews();
        initView();
    }
}
