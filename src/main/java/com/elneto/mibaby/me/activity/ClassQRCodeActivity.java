/*
 * Shows the QR code for one of the user's classes and lets the user switch classes through a
 * drop-down list. onCreate finds the views and starts GetClassTask, which fetches the class list
 * on a pool thread. On the success code, the first class's name and QR image are shown and the
 * popup list is built over the same classes list. Only then does ivChangeClass get its click
 * listener. Choosing a row in the popup updates the name, the image and the adapter's checked
 * name, then closes the popup.
 */
package com.elneto.mibaby.me.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.bean.QRClass;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.views.MaxHightListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;

public class ClassQRCodeActivity extends BabyActivity {

    /**
     * Null until GetClassTask succeeds. The popup adapter wraps this same list, so both read one
     * list.
     */
    public List<QRClass> classes;
    public ChooseClassAdapter chooseClassAdapter;
    public GetClassTask mGetClassTask;
    public PopupWindow popupWindow;
    public MaxHightListView popuplist;
    public View popupView;
    public ImageView ivChangeClass;
    public ImageView ivQRCode;
    public TextView tvClassName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_qrcode);
        findViews();
        initView();
    }

    private void findViews() {
        tvClassName = (TextView) findViewById(R.id.tvClassName);
        ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
        ivChangeClass = (ImageView) findViewById(R.id.ivChangeClass);
    }

    private void initView() {
        mGetClassTask = new GetClassTask();
        mGetClassTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initPopupWindow() {
        popupView = LayoutInflater.from(this).inflate(R.layout.qrcode_change_class_popup, null);
        popuplist = (MaxHightListView) popupView.findViewById(R.id.popup_class_list);
        // Caps the list at 260 dp, converted to pixels, so a long class list scrolls instead of
        // growing the popup.
        popuplist.setListViewHeight(DisplayUtils.Dp2Px(ClassQRCodeActivity.this, 260));
        popuplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes classes directly because the adapter serves that same list in
                // the same order.
                tvClassName.setText(classes.get(position).getClassName());
                ImageLoader.getInstance().displayImage(classes.get(position).getQrCode(), ivQRCode, MibabyApplication.defaultHomeworkImg);
                // The adapter marks the chosen row by name, so the check mark follows the new
                // choice the next time the rows are drawn.
                chooseClassAdapter.setCurrentName(classes.get(position).getClassName());
                popupWindow.dismiss();
            }
        });
        chooseClassAdapter = new ChooseClassAdapter(this, classes);
        // With an empty list, currentName stays null. getView is never called for zero rows, so no
        // row compares against it.
        if (classes.size() > 0) {
            chooseClassAdapter.setCurrentName(classes.get(0).getClassName());
        }
        popuplist.setAdapter(chooseClassAdapter);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // A background drawable is set so outside touches and the back key can dismiss the popup.
        // setFocusable lets the popup take key input.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    public class GetClassTask extends AsyncTask<String, Object, Result> {

        /**
         * Set in onProgressUpdate on the main thread before onPostExecute runs, so a failed
         * request shows only the network error toast.
         */
        public boolean hasError;

        @Override
        public Result doInBackground(String... strings) {
            try {
                // Any failure is published as progress, which shows the network error toast.
                return ApiClient.getQRCodeList(getApp());
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (null != values && values.length > 0) {
                if (values[0] instanceof Exception) {
                    hasError = true;
                    Toast.makeText(ClassQRCodeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPostExecute(Result result) {
            // A null result without an error does nothing. Code "39450" loads the list, and any
            // other code shows the server's message.
            if (hasError == false) {
                try {
                    if (result == null) {
                    } else if (result.getCode().equals("39450")) {
                        // entity is cast to a JSONArray. Any other entity type throws, the catch
                        // below logs it, and the screen stays empty.
                        classes = QRClass.parse((JSONArray) result.entity);
                        if (classes.size() > 0) {
                            tvClassName.setText(classes.get(0).getClassName());
                            ImageLoader.getInstance().displayImage(classes.get(0).getQrCode(), ivQRCode, MibabyApplication.defaultHomeworkImg);
                        }
                        // initPopupWindow reads classes, so it must run after the parse.
                        initPopupWindow();
                        // Registered only after a successful load, so the change-class button does
                        // nothing before then.
                        ivChangeClass.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!popupWindow.isShowing()) {
                                    // The offsets are in pixels and shift the popup 25 left and 5
                                    // down from the button.
                                    popupWindow.showAsDropDown(ivChangeClass, -25, 5);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(ClassQRCodeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter over the class list. currentName decides which rows show the check icon.
     */
    public class ChooseClassAdapter extends BaseAdapter {

        public Context mContext;
        public List<QRClass> classes;
        public String currentName;

        public ChooseClassAdapter(Context context, List<QRClass> list) {
            mContext = context;
            this.classes = list;
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Holder holder = null;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(mContext).inflate(R.layout.qrcode_choose_class_item, null);
                holder.nameText = (TextView) view.findViewById(R.id.tvClassName);
                holder.checkIcon = (ImageView) view.findViewById(R.id.ivChoose);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.nameText.setText(classes.get(position).getClassName());
            // Rows are matched by class name, so two classes with the same name would both show
            // the check. currentName must be set before any row is drawn.
            if (currentName.equals(classes.get(position).getClassName())) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }
            return view;
        }

        public void setCurrentName(String currentName) {
            this.currentName = currentName;
        }

        public class Holder {

            public TextView nameText;
            public ImageView checkIcon;

            private Holder() {
            }
        }
    }

    /**
     * Closes the screen. It is public and takes a View to match the layout click-handler
     * signature.
     */
    public void back(View view) {
        finish();
    }
}
