/*
 * Collects one or more children's details on a single screen and uploads them in one request. Each
 * child gets an inflated item view tied to a UserChild in userChildrens and a callback in
 * listeners at the same index, so code outside the item can reach its views. The item's widgets
 * write straight into its UserChild as the user edits. A shared class-choice popup writes into
 * whichever index opened it. The save button checks every child before an AsyncTask sends the
 * whole list, and the activity then finishes with a result code chosen by the "from" extra.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.SchoolClass;
import com.elneto.mibaby.registerlogin.bean.UserChild;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.views.CircularImage;
import com.elneto.mibaby.views.MaxHightListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddChildActivity extends BabyActivity {

    /**
     * Nickname rule applied by isValidName: the whole string must be letters, digits, underscores
     * or characters in the ideograph range the pattern names, with at least one character.
     */
    public static final String NAME_PATTERN = "^[\u4e00-\u9fa5a-zA-Z0-9_]+$";
    /**
     * Real-name rule applied by isValidRealName: the same character range and ASCII letters, but
     * no digits or underscores.
     */
    public static final String NAME_PATTERN_NO_NUM = "^[\u4e00-\u9fa5a-zA-Z]+$";
    public ImageView ivGender;
    public CircularImage ivUserHead;
    public TextView tvUserName, tvUserPhone, tvToSave, tvAddChild;
    /**
     * birthday is also scratch space for the date callback, which overwrites it with two formats
     * in turn.
     */
    public String userName, userPhone, birthday, gender, portrait, from, userId;
    public UploadChildInfoTask muploadChildInfoTask;
    public RelativeLayout relativeLayout;
    /**
     * Reset on each save click and set to true only after the last child passes every check.
     */
    public boolean canUpload = false;
    public ScrollView scroll_view;
    /**
     * Created on the UI thread, so posted runnables run there after the current layout pass.
     */
    public Handler handler = new Handler();
    public List<UserChild> userChildrens = new ArrayList<UserChild>();//存放孩子信息
    public PopupWindow popupWindow;
    public View popupView;
    public MaxHightListView popuplist;
    public ChooseClassAdapter chooseClassAdapter;
    public ProgressDialog progressDialog;
    public LinearLayout llChild;
    public List<OnAddChildViewListener> listeners = new ArrayList<OnAddChildViewListener>();//存放每个item的回调
    /**
     * Shared by all items: the last date opened or picked, kept with a 1-based month.
     */
    public int startYear = 0; // 开始日期
    public int startMonth = 0;
    public int startDay = 0;
    /**
     * Index into userChildrens and listeners of the item whose class popup is open; the popup's
     * item click reads it.
     */
    public int chooseChildItem;

    /**
     * Returned on successful upload when the caller is not the "CreateUserActivity" flow; back and
     * the other success path return RESULT_OK.
     */
    public static final int RESULT_CODE = 1610;
    /**
     *  一个孩子一个item
     */
    private void addChildView(final int position) {
        // Precondition: userChildrens already holds this item's child at position, and listeners
        // holds exactly position entries, so the listener added below lands at the same index.
        // Both callers append a new UserChild and pass the last index.
        final View itemView = LayoutInflater.from(AddChildActivity.this).inflate(R.layout.teacher_addchild_item, null);

        final EditText etNickName = (EditText) itemView.findViewById(R.id.etNickName);//孩子昵称
        final EditText etRealName = (EditText) itemView.findViewById(R.id.etRealName);//孩子姓名
        final EditText etAttendanceNo = (EditText) itemView.findViewById(R.id.etAttendanceNo);//孩子考勤号
        final RadioGroup radioGender = (RadioGroup) itemView.findViewById(R.id.radioGender);//设置孩子的性别
        final TextView tvBirthday = (TextView) itemView.findViewById(R.id.tvBirthday);//孩子的生日
        final RelativeLayout rlChooseClass = (RelativeLayout) itemView.findViewById(R.id.rlChooseClass);//选择班级布局
        final TextView tvDelete = (TextView) itemView.findViewById(R.id.tvDelete);
        final RelativeLayout rlBirthday = (RelativeLayout) itemView.findViewById(R.id.rlBirthday);
        final TextView tvClass = (TextView) itemView.findViewById(R.id.tvClass);//设置班级名称
        final RelativeLayout rlDelete = (RelativeLayout) itemView.findViewById(R.id.rlDelete);//删除按钮布局
        final UserChild child = userChildrens.get(position);//这个item的孩子，删除别的item后位置会变

        // Hiding delete on a lone item means at least one child item always remains.
        if (userChildrens.size() == 1) {
            rlDelete.setVisibility(View.GONE);
        }
        // The listener goes in at the same index as its child, so listeners and userChildrens stay
        // index-aligned.
        listeners.add(new OnAddChildViewListener() {

            @Override
            public void setClassName(String className) {
                tvClass.setText(className);

            }

            @Override
            public void invisibleDelete() {
                rlDelete.setVisibility(View.GONE);

            }

            @Override
            public void visibleDelete() {
                rlDelete.setVisibility(View.VISIBLE);

            }
        });//给每个孩子的班级名称赋值，监听

        rlChooseClass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dims the activity window to 0.7 alpha while the popup is open; the popup's
                // dismiss listener restores it.
                if (!popupWindow.isShowing()) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.7f;
                    getWindow().setAttributes(params);
                    // The index is looked up again on each click because earlier deletions shift
                    // items, so the position argument may no longer match this child.
                    chooseChildItem = userChildrens.indexOf(child);
                    popupWindow.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
                }
            }

        });

        //设置孩子性别
        radioGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, @IdRes int arg1) {
                switch (arg1) {
                    case R.id.radioMale: // 选中“男”单选按钮
                        child.setChildGender("1");
                        break;
                    case R.id.radioFemale: // 选中“女”单选按钮
                        child.setChildGender("2");//孩子性别  1-男，2-女
                        break;
                }
            }
        });
        //选择生日
        rlBirthday.setOnClickListener(new OnClickListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View arg0) {
                // Clicks within 1000 ms of the previous one, as ClickUtils reports, are dropped so
                // a second dialog is not opened.
                if (ClickUtils.isFastDoubleClick(1000)) {
                    return;
                }
                // Picks the dialog's starting date: with no birthday yet, the current month and
                // day three years back; otherwise the date shown in the label. If parsing fails,
                // the previous start values are kept.
                Calendar c = Calendar.getInstance();
                String time = tvBirthday.getText().toString();
                if ("".equals(time)) {
                    startYear = c.get(Calendar.YEAR) - 3;
                    startMonth = c.get(Calendar.MONTH) + 1;
                    startDay = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date date;
                    try {
                        date = formatter.parse(time);
                        c.setTime(date);
                        startYear = c.get(Calendar.YEAR);
                        startMonth = c.get(Calendar.MONTH) + 1;
                        startDay = c.get(Calendar.DAY_OF_MONTH);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // DatePickerDialog months are 0-based, so the stored 1-based startMonth is reduced
                // by one here.
                DatePickerDialog dateDlg = new MyDatePickerDialog(AddChildActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker arg0, int year, int month, int day) {
                                // The label shows an unpadded "year-month-day" string, for example
                                // month index 0 and day 5 give "-1-5" after the year. That text is
                                // parsed with yyyy-MM-dd the next time the dialog opens.
                                birthday = year + "-" + (month + 1) + "-" + day;
                                tvBirthday.setText(birthday);
                                startYear = year;
                                startMonth = month + 1;
                                startDay = day;
                                // Parsing the unpadded label and reformatting it as yyyyMMdd pads
                                // month and day, so "-1-5" becomes "0105" in the value stored on
                                // the child.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = null;
                                try {
                                    date = formatter.parse(birthday);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                birthday = sdf.format(date);
                                child.setChildBirthday(birthday);//孩子生日
                            }
                        }, startYear, startMonth - 1, startDay);
                // The upper bound is today at 23:59:59, so today can be chosen but no later day
                // can.
                Calendar calendar = Calendar.getInstance();
                calendar.set(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        23, 59, 59);
                long maxDate = calendar.getTimeInMillis();
                calendar.set(2005, 12, 1, 0, 0, 0);
                calendar.getTimeInMillis();
                dateDlg.getDatePicker().setMaxDate(maxDate);
                dateDlg.show();
            }
        });

        //设置孩子昵称
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                child.setChildNickName(s.toString());
            }
        });
        //设置孩子姓名
        etRealName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                child.setChildRealName(s.toString());
            }
        });
        //设置孩子考勤号
        etAttendanceNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                child.setChildAttendNo(s.toString());
            }
        });

        //考勤号只能填写数字和逗号
        etAttendanceNo.setFilters(new InputFilter[]{new InputFilter() {
            // Returning null keeps the inserted text unchanged, and returning "" drops it. find()
            // keeps a whole inserted chunk when any one of its characters is a digit or comma, so
            // a single typed letter is dropped. On a deletion the source is empty, so "" is
            // returned, which is the same empty replacement and lets the deletion go through.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                Pattern pattern = Pattern.compile("[0123456789,]");

                //编译正则表达式
                Matcher matcher = pattern.matcher(source.toString());
                //利用编译的正则表达式对输入的内容进行筛选
                if (matcher.find()){
                    return null;
                }else {
                    return "";
                }
            }
        }
        });

        //点击删除按钮
        tvDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The index is looked up at click time since earlier deletions move items.
                // Removing it from both lists at once keeps userChildrens and listeners aligned
                // for the popup and the add button.
                int index = userChildrens.indexOf(child);
                llChild.removeView(itemView);
                userChildrens.remove(index);
                listeners.remove(index);
                // When one item is left, its delete button is hidden through its callback, which
                // is now at index 0.
                if (userChildrens.size() == 1) {
                    listeners.get(0).invisibleDelete();
                }
            }

        });
        llChild.addView(itemView);
        // Posted so the scroll runs after the new item has been laid out; an immediate fullScroll
        // would use the old content height.
        handler.post(new Runnable() {

            @Override
            public void run() {
                scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }

        });
    }

    /**
     * Must run before initView, which reads every field bound here.
     */
    private void findViews() {
        ivUserHead = (CircularImage) findViewById(R.id.ivUserHead);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        ivGender = (ImageView) findViewById(R.id.ivGender);
        tvUserPhone = (TextView) findViewById(R.id.tvUserPhone);
        tvToSave = (TextView) findViewById(R.id.tvToSave);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        tvAddChild = (TextView) findViewById(R.id.tvAddChild);
        llChild = (LinearLayout) findViewById(R.id.llChild);
    }

    /**
     * 创建班级选择框
     */
    private void initPopupWindow() {
        // Builds the class-choice popup once, and every item reuses it. The list and the adapter
        // both read getApp().getClasses(), so a clicked position maps to the same SchoolClass in
        // both.
        popupView = LayoutInflater.from(AddChildActivity.this).inflate(R.layout.dynamic_change_class_popup_white, null);//layout为外部布局
        popuplist = (MaxHightListView) popupView.findViewById(R.id.popup_class_list);
        // Caps the list at 400 dp, converted to pixels for this screen.
        popuplist.setListViewHeight(DisplayUtils.Dp2Px(AddChildActivity.this, 400));

        // 单击逻辑
        popuplist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Writes the chosen class to the item that opened the popup: its name into the
                // item's label and its id into the matching UserChild.
                listeners.get(chooseChildItem).setClassName(getApp().getClasses().get(position).getName());
                userChildrens.get(chooseChildItem).setClassId(getApp().getClasses().get(position).getId());
                popupWindow.dismiss();
            }
        });
        chooseClassAdapter = new ChooseClassAdapter(AddChildActivity.this, getApp().getClasses());
        popuplist.setAdapter(chooseClassAdapter);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // A background drawable is set so the outside-touch setting takes effect and a tap outside
        // dismisses the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);//获得焦点

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss中恢复透明度
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Fills the parent's header, wires the save and add buttons, builds the popup, and creates the
     * first child item. A gender extra of "0" picks the boy icon and the dad placeholder image;
     * any other value picks the girl icon and the mom placeholder.
     */
    private void initView() {
        tvUserName.setText(userName);
        tvUserPhone.setText(userPhone);
        if (gender.equals("0")) {
            ivGender.setImageResource(R.drawable.icon_boy);
            ImageLoader.getInstance().displayImage(portrait, ivUserHead, MibabyApplication.defaultRegisterUserDadOptions);
        } else {
            ivGender.setImageResource(R.drawable.icon_girl);
            ImageLoader.getInstance().displayImage(portrait, ivUserHead, MibabyApplication.defaultRegisterUserMomOptions);
        }
        tvToSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks children in list order and stops at the first failing child, showing one
                // message for the first failed check: nickname, real name, birthday, then class
                // id. The null and empty checks are short-circuited by isValid*, which already
                // returns false for empty input.
                canUpload = false;
                //校验孩子昵称，姓名
                for (int i = 0; i < userChildrens.size(); i++) {
                    if (!isValidName(userChildrens.get(i).getChildNickName()) ||
                            userChildrens.get(i).getChildNickName().equals("")) {
                        Toast.makeText(AddChildActivity.this, "\u6635\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u53ea\u80fd\u5305\u542b\u6587\u5b57\uff0c\u6570\u5b57\u6216\u5b57\u6bcd", Toast.LENGTH_SHORT).show();
                        canUpload = false;
                        break;
                    } else if (!isValidRealName(userChildrens.get(i).getChildRealName()) ||
                            userChildrens.get(i).getChildRealName().equals("")) {
                        Toast.makeText(AddChildActivity.this, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u53ea\u80fd\u5305\u542b\u6587\u5b57\u6216\u5b57\u6bcd", Toast.LENGTH_SHORT).show();
                        canUpload = false;
                        break;

                    } else if (userChildrens.get(i).getChildBirthday().equals("")) {
                        Toast.makeText(AddChildActivity.this, "\u8bf7\u9009\u62e9\u5b69\u5b50\u51fa\u751f\u65e5\u671f", Toast.LENGTH_SHORT).show();
                        canUpload = false;
                        break;
                    } else if (userChildrens.get(i).getClassId().equals("")) {
                        Toast.makeText(AddChildActivity.this, "\u8bf7\u9009\u62e9\u73ed\u7ea7", Toast.LENGTH_SHORT).show();
                        canUpload = false;
                        break;
                    } else {
                        // Only the last child's pass sets canUpload, so at most one upload task
                        // starts per click, and only when every child passed.
                        if (i == userChildrens.size() - 1) {
                            canUpload = true;
                        }
                        if (canUpload) {
                            muploadChildInfoTask = new UploadChildInfoTask(AddChildActivity.this);
                            muploadChildInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
                        }
                    }
                }
            }
        });

        //初始化班级选择弹窗
        initPopupWindow();

        // The first item is added through the same path as later ones: append a UserChild, then
        // build its view at the last index.
        userChildrens.add(new UserChild());
        addChildView(0);
        tvAddChild.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Going from one item to two makes deletion possible again, so the first item's
                // delete button is shown before the new item is added.
                if (userChildrens.size() == 1) {
                    listeners.get(0).visibleDelete();
                }
                userChildrens.add(new UserChild());
                /**
                 * 添加新的孩子item
                 */
                addChildView(userChildrens.size() - 1);
            }
        });
    }

    /**
     * Reports RESULT_OK and closes; also reached from the hardware back key.
     */
    public void back(View view){
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child);
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("name");
        userPhone = getIntent().getStringExtra("phone");
        gender = getIntent().getStringExtra("gender");
        portrait = getIntent().getStringExtra("portrait");
        from = getIntent().getStringExtra("from");
        // Order matters: the intent extras and views must be set before initView uses them.
        findViews();
        initView();
    }

    /**
     * 创建孩子
     */
    public class UploadChildInfoTask extends AsyncTask<String, Object, Result> {
        /**
         * hasError is set on the UI thread by onProgressUpdate and read in onPostExecute to skip
         * result handling after a failed request.
         */
        public boolean hasError;
        public Context context;

        public UploadChildInfoTask(Context context) {
            this.context = context;
        }

        @Override
        public Result doInBackground(String... params) {
            Result res = null;
            try {
                // Sends the parent's userId and the whole children list in one call; any exception
                // is handed to the UI thread through publishProgress, and null is returned.
                res = ApiClient.teacherCreateChild(getApp(), userId, userChildrens);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return res;
        }

        @Override
        public void onPostExecute(Result res) {
            // The dialog is created in onPreExecute on the UI thread, so it exists here and is
            // closed whether or not the call succeeded.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!hasError) {
                // A result code of "10023" is taken as success; any other code shows the server's
                // message, and the screen stays open for another try.
                if (res.getCode().equals("10023")) {
                    Toast.makeText(context, "\u521b\u5efa\u6210\u529f", Toast.LENGTH_SHORT).show();
                    // Callers are told apart by the "from" extra: "CreateUserActivity" gets
                    // RESULT_OK, and any other caller gets RESULT_CODE.
                    if (from.equals("CreateUserActivity")) {
                        setResult(RESULT_OK);
                    } else {
                        setResult(RESULT_CODE);
                    }
                    finish();
                } else {
                    Toast.makeText(context, res.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.isRunning));
            progressDialog.show();

        }

        @Override
        public void onProgressUpdate(Object... values) {
            // Only an Exception value counts as failure; it sets hasError and shows the
            // network-error message.
            if (values != null && values.length > 0) {
                if (values[0] instanceof Exception) {
                    hasError = true;
                    Toast.makeText(AddChildActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 每个孩子item的回调接口
     */
    public interface OnAddChildViewListener {
        /**
         * Lets code outside an item (the popup and the add and delete handlers) change that item's
         * class label and delete-button visibility through listeners.get(index).
         */
        void setClassName(String className);

        void invisibleDelete();

        void visibleDelete();


    }

    /**
     * 加载班级列表
     */
    public class ChooseClassAdapter extends BaseAdapter {
        /**
         * Shows the class names from the list passed in; the popup's click handler indexes the
         * same getApp().getClasses() list by position.
         */
        public Context mContext;
        public List<SchoolClass> teacherClasses;

        public ChooseClassAdapter(Context mContext, List<SchoolClass> teacherClasses) {
            this.mContext = mContext;
            this.teacherClasses = teacherClasses;
        }

        @Override
        public int getCount() {
            return teacherClasses.size();
        }

        @Override
        public Object getItem(int position) {
            return teacherClasses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; callers resolve a row through the class list by
            // that position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            Holder holder;

            // Recycled rows reuse the Holder stored in their tag, so each row inflates its layout
            // once and only its text is reset.
            if (convertView == null) {
                holder = new Holder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_choose_class_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.tvClassName);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.textView.setText(teacherClasses.get(position).getName());
            return convertView;
        }

        public class Holder {
            public TextView textView;

            private Holder() {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key is handled, sent to back() and consumed; repeats
        // and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 校验昵称，数字，文字，字母，下划线
     */
    private boolean isValidName(String name) {
        // Null or empty input fails before the regex runs.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        return name.matches(NAME_PATTERN);
    }

    /**
     * 校验姓名，文字，字母
     */
    private boolean isValidRealName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Same as isValidName but with the stricter no-digit pattern.
        return name.matches(NAME_PATTERN_NO_NUM);
    }

    /**
     * Used for the birthday picker so that the dialog's stop handling can be replaced.
     */
    public class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        /**
         * Left empty, so none of the base dialog's own stop handling runs when the dialog stops.
         */
        @Override
        public void onStop() {
        }
    }

}
