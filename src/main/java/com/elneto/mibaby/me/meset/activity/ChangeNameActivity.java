/*
 * Lets the user edit a nickname, plus an optional real name and ID card number, and sends all
 * three to the server in one request. onCreate fills the fields from the current user info and
 * from the "mibaby_private" preferences, and shows the stored ID number only in masked form. save
 * checks each field and, when the ID field was left unchanged, swaps the masked ID back for the
 * stored one. It then starts UploadUserNameTask, which on the success code writes the new values
 * to preferences and closes the screen.
 */
package com.elneto.mibaby.me.meset.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.Loger;

public class ChangeNameActivity extends BabyActivity {

    public EditText uname;
    public EditText IDCardNumET;
    public EditText realNameET;

    /**
     * Values loaded from preferences in onCreate. idCardNum holds the full stored number and
     * showNum holds its masked form. save compares the ID field with showNum to tell whether the
     * user left it untouched.
     */
    public String realName;
    public String idCardNum;
    public String showNum;

    /**
     * The first character is a Chinese character, letter, digit or underscore, followed by at
     * least one Chinese character, letter or digit. A nickname therefore has at least two
     * characters, and an underscore may appear only first.
     */
    public static final String NAME_PATTERN = "^[\\u4e00-\\u9fa5a-zA-Z0-9_][\\u4e00-\\u9fa5a-zA-Z0-9]+$";
    /**
     * Two runs of Chinese characters with at most one "·" or "•" between them. At least two
     * characters are required, and letters or spaces never pass.
     */
    public static final String REAL_NAME_PATTERN = "^[\\u4e00-\\u9fa5]+[·•]?[\\u4e00-\\u9fa5]+$";
    /**
     * Matches one of two forms. The first is 18 characters: a non-zero first digit, five digits, a
     * year from 18xx to 20xx, a month from 01 to 12, a day, three digits, and a final digit or
     * X/x. The second is 15 digits, with a two-digit year and no check character.
     */
    public static final String ID_CARD_PATTERN="(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";

    public UploadUserNameTask mUploadUserNameTask;

    public void back(View view) {
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);

        uname = (EditText) findViewById(R.id.user_info_dialog_name);
        uname.setText(getApp().getUserInfo().getName());

        realNameET = (EditText) findViewById(R.id.user_real_name);
        IDCardNumET = (EditText) findViewById(R.id.user_identity_card_num);
        SharedPreferences preferences = getSharedPreferences("mibaby_private", MODE_PRIVATE);
        realName = preferences.getString("realname", "");
        idCardNum = preferences.getString("idcardnum", "");
        realNameET.setText(realName);
        // The field shows only the masked number, so the full stored number is never placed in the
        // view.
        showNum = eidtIdCardNum(idCardNum);

        IDCardNumET.setText(showNum);

    }

    /**
     * Keeps the first four and last four characters and replaces everything between them with '*'.
     * For an 18-character number, indices 4 to 13 become ten stars. A string of eight characters
     * or fewer comes back unchanged, because no index satisfies both bounds. Null or empty input
     * yields "".
     */
    private String eidtIdCardNum(String idCardNum){
        if (!TextUtils.isEmpty(idCardNum)) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < idCardNum.length(); i ++) {
                char c = idCardNum.charAt(i);
                if (i >= 4 && i <= idCardNum.length() - 5)
                    c = '*';
                stringBuilder.append(c);
            }
            Loger.e("num", stringBuilder.toString());
            return stringBuilder.toString();
        } else
            return "";
    }

    public void save(View view) {

        String name = uname.getText().toString().trim();
        if (isValidName(name)) {
            // The nickname is written to the in-memory user info before the other two fields are
            // checked. A later early return therefore leaves it changed locally without an upload.
            getApp().getUserInfo().setName(name);
        } else {
            Toast.makeText(this, "昵称最少两个字，只能包含文字，字母，数字", Toast.LENGTH_SHORT).show();
            return;
        }

        String realName = realNameET.getText().toString().trim();
        // An empty real name is allowed and is sent as "". Only non-empty input must match
        // REAL_NAME_PATTERN.
        if (TextUtils.isEmpty(realName)) {
            realName = "";
        } else if (!isValidRealName(realName)) {
            Toast.makeText(this, "真实姓名格式错误" , Toast.LENGTH_SHORT).show();
            return;
        }
        String idCardNum = IDCardNumET.getText().toString().trim();
        if (!TextUtils.isEmpty(idCardNum)) {
            // The masked text can never match ID_CARD_PATTERN, so an unchanged field is mapped
            // back to the full stored number. An empty field skips validation and is sent as "".
            if (showNum.equals(idCardNum))
                idCardNum = this.idCardNum;
            else if (!isValidIDCardNum(idCardNum)) {
                Toast.makeText(this, "身份证号格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Loger.e("save: ", name + " " + realName + " " + idCardNum);
        uploadUserName(name, realName, idCardNum);
    }

    public void uploadUserName(String name,String realName,String idCardNum) {
        // The task is an inner class, so it reaches getApp() and this activity's views. The most
        // recently started task is kept in mUploadUserNameTask.
        mUploadUserNameTask = new UploadUserNameTask(this,name,realName,idCardNum);
        mUploadUserNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the identity upload off the main thread and applies the result on it. A null Result
     * means the API call threw.
     */
    public class UploadUserNameTask extends AsyncTask<String, Object, Result> {
        public Context context;

        public String userName;
        public String idCardNum;
        public String realName;

        public UploadUserNameTask(Context context, String name, String realName, String idCardNum) {
            this.context = context;
            this.userName = name;
            this.realName = realName;
            this.idCardNum = idCardNum;
        }

        @Override public Result doInBackground(String... params) {

            try {
                // Any exception from the API call becomes a null result, which onPostExecute
                // reports as a network error.
                return ApiClient.addIdentity(getApp(), userName,realName,idCardNum);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return null;
        }

        @Override public void onPostExecute(Result result) {

            // the request failed, no result to show
            if (result == null) {
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // "21000" is the only code treated as success. Any other code shows the server's
            // message and keeps the screen open.
            if (result.getCode().equals("21000")) {
                getApp().saveSysData();
                Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
                uname.setText(getApp().getUserInfo().getName());
                // The stored ID is the full number chosen in save, never the masked one, so the
                // next onCreate can mask it again.
                SharedPreferences preferences = getSharedPreferences("mibaby_private", MODE_PRIVATE);
                preferences.edit().putString("realname", realName)
                        .putString("idcardnum", idCardNum).apply();
                finish();
            } else {
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * 判断身份证号是否合法
     * @param idCardNum 需要判断的身份证号
     * @return 是合法身份证号时返回true，否则false
     */
    private boolean isValidIDCardNum(String idCardNum) {
        return idCardNum.matches(ID_CARD_PATTERN);
    }

    /**
     * 判断昵称是否合法
     * @param name 需要判断的昵称
     * @return 是合法昵称，返回true，否则false
     */
    private boolean isValidName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        return name.matches(NAME_PATTERN);
    }

    private boolean isValidRealName(String realName){
        return realName.matches(REAL_NAME_PATTERN);
    }

}
