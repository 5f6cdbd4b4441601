/*
 * Collects a new child's profile (nickname, real name, gender, birthday, parent role, avatar and
 * an optional partner phone), checks it, and sends it through ApiClient.createChild on a
 * background task. The avatar comes from the gallery or the camera, is copied to a working file,
 * cropped square by UCrop and saved again as a JPEG whose path becomes filename, which the save
 * step requires. Pressing save runs addChildInfo, then either IsPhoneRegistTask (for a valid
 * phone) or a confirm dialog, then addChild, which converts the birthday and maps gender and role
 * to codes before UploadChildInfoTask runs. On success the child is added to the app's user info,
 * made the current child, and the screen moves on to MiJoin or MiCreateChildTip.
 */
package com.elneto.mibaby.childinfo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.utils.CommonUtils;
import com.elneto.mibaby.utils.FileUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the avatar, contact and save views itself; the birthday row gets its own
 * listener in initView. Most state is kept in public fields that the UI callbacks, both async
 * tasks and onActivityResult read and write.
 */
public class MiCreateChildInfo extends BabyActivity implements View.OnClickListener{
	
	public RelativeLayout create_childname, create_childgender, create_childbirthday,create_childparent, create_childinfo_save;
	public EditText create_child_name, child_real_name;
	public TextView create_child_birthday;
	public ImageView create_faceImage;
	/**
	 * Absolute path of the last saved avatar JPEG, set only by saveBitmap. addChildInfo refuses to
	 * submit while it is null, and the gender listener only shows a placeholder image while it is
	 * null.
	 */
	public String filename;
	public Uri uripath;
	public boolean mDateSetted;
    public ProgressDialog progressDialog;
    
    public UploadChildInfoTask muploadChildInfoTask;
    public String cropPicPath;
    public File cropImageFile;    

    public String un;
    public String rn;
    
    public Date date;
    
    public String birthday;//出生日期，格式yyyy/MM/dd
    public String birs;    //出生日期，格式YYYYMMDD
    /**
     * These defaults equal the radio-button texts that addChild compares, so a form whose radio
     * groups were never touched still maps to gender "1" and relationship "1".
     */
    public String genders = "男孩";
    public String parents = "爸爸";
    public String relation = "0";
    public String g;
    public String relationship;
    
    public File mHeadCacheFile;
    public String mHeadCachePath;
    public static final String NAME_PATTERN = "^[\u4e00-\u9fa5a-zA-Z0-9_]+$";
    public static final String NAME_PATTERN_NO_NUM = "^[\u4e00-\u9fa5a-zA-Z]+$";
    public String selectImagePath;
    public EditText invite_partner;
    public TextView family_name;
    public ImageView contactBtn;
    //拍照添加头像
    public File cameraFile;
    public Uri userImageUri;
    /**
     * Hold the last picked date so the picker reopens on it; after a pick, startMonth is 1-based,
     * and the dialog is given startMonth - 1.
     */
    public int startYear = 0;
    public int startMonth = 0;
    public int startDay = 0;

    public RadioGroup radioGender;
    public RadioGroup radioParent;

    public IsPhoneRegistTask mIsPhoneRegistTask;
    public Uri tempUri;
    public String friendid;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_create_childinfo2);
        findViews();
        initView();
	}

    private void findViews(){
    	create_childname = (RelativeLayout) findViewById(R.id.create_childname);
    	create_childgender = (RelativeLayout) findViewById(R.id.create_childgender);
    	create_childbirthday= (RelativeLayout)findViewById(R.id.create_childbirthday);
        create_childparent = (RelativeLayout)findViewById(R.id.create_childparent);
    	create_faceImage = (ImageView)findViewById(R.id.create_faceImage);
    	create_childinfo_save = (RelativeLayout) findViewById(R.id.create_childinfo_save);
    	create_child_name = (EditText) findViewById(R.id.create_child_name);
        child_real_name = (EditText) findViewById(R.id.child_real_name);
    	create_child_birthday = (TextView) findViewById(R.id.create_child_birthday);
        family_name = (TextView) findViewById(R.id.family_name);
        invite_partner = (EditText) findViewById(R.id.invite_partner);
        contactBtn = (ImageView) findViewById(R.id.familysearchcontact);
        radioGender = (RadioGroup) findViewById(R.id.radioGender);
        radioParent = (RadioGroup) findViewById(R.id.radioParent);
    	
    }
    
    public class MyDatePickerDialog extends DatePickerDialog
    {
    	public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener
    			callBack,int year, int monthOfYear, int dayOfMonth)
    	{
    		super(context, callBack, year, monthOfYear, dayOfMonth);
    	}

    	@Override
    	public void onStop()
    	{
    	}
    }

    @Override
    public void hasPermission(int permit) {
        if(permit == 14){
            toMiChildPageContactActivity();
        }
        if(permit == 13){
            createFaceImg();
        }
    }

    private void initView() {
    	create_childname.setOnClickListener(this);
    	create_childgender.setOnClickListener(this);
        create_childparent.setOnClickListener(this);
    	create_faceImage.setOnClickListener(this);
    	create_childinfo_save.setOnClickListener(this);
        contactBtn.setOnClickListener(this);
    	create_child_birthday.setInputType(android.text.InputType.TYPE_NULL);		
    	create_childbirthday.setOnClickListener(new View.OnClickListener(){
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// Ignores a second tap within 1000 ms, so two picker dialogs are not stacked.
				if (ClickUtils.isFastDoubleClick(1000)) {
                    return;
                }
	            Calendar c = Calendar.getInstance();
	            // While no birthday has been shown yet, the picker starts three years before
	            // today.
	            if("".equals(MiCreateChildInfo.this.create_child_birthday
                        .getText().toString())){
	            	startYear = c.get(Calendar.YEAR) - 3;	            	
	            	startMonth = c.get(Calendar.MONTH);
	            	startDay = c.get(Calendar.DAY_OF_MONTH);
	            }
                // The picker result is written to birthday without zero padding: year 2021,
                // monthOfYear 2, day 5 gives "2021/3/5", which addChild later parses with
                // "yyyy/MM/dd".
                DatePickerDialog dialog =new MyDatePickerDialog(MiCreateChildInfo.this,
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        birthday = year + "/" + (monthOfYear + 1)+ "/" + dayOfMonth;                        
                        startYear = year;
                        startMonth = monthOfYear + 1;
                        startDay = dayOfMonth;
                        create_child_birthday.setText(birthday);
                    }
                }, startYear, startMonth - 1, startDay);
	            
	            long min = 0,max = 0;
	            Calendar cmax=Calendar.getInstance();
	            // Sets the upper bound to 23:59:59 today, so today is still selectable but no
	            // later day is. Only this maximum is applied to the picker.
	            cmax.set(cmax.get(Calendar.YEAR),cmax.get(Calendar.MONTH),cmax.get(Calendar.DAY_OF_MONTH),23,59,59);
	            max = cmax.getTimeInMillis();
	            Calendar cmin = Calendar.getInstance();//当前时间
		        cmin.set(2005,12,1,0,0,0);
		        min = cmin.getTimeInMillis();
			    dialog.getDatePicker().setMaxDate(max);
			    dialog.show();
			}
	    });
    	
    	
        //育儿角色和性别的选择结果监听
        radioGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's label becomes genders, which addChild matches against "男孩"
                // and "女孩" to pick the gender code.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                genders = radioButton.getText().toString();
                switch (checkedId) {
                    case R.id.radioMale:
                        // A placeholder is shown only while no photo is saved, so changing gender
                        // never replaces a chosen avatar.
                        if(filename==null){
                            create_faceImage.setImageResource(R.drawable.create_child_boy_gray);
                        }

                        break;
                    case R.id.radioFemale:
                        if(filename==null){
                            create_faceImage.setImageResource(R.drawable.create_child_girl_gray);
                        }
                        break;
                }
            }
        });


        radioParent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                // Stores the label in parents and updates the invite label. The g and relation
                // values set here are recomputed by addChild from genders and parents at submit
                // time.
                parents = radioButton.getText().toString();
                switch (checkedId) {
                    case R.id.radioDad:
                        g = "1";
                        relation = "2";
                        family_name.setText("邀请妈妈");
                        break;
                    case R.id.radioMom:
                        g = "2";
                        relation = "1";
                        family_name.setText("邀请爸爸");
                        break;
                }
            }
        });
    }
    
     public class IsPhoneRegistTask extends AsyncTask<String,Object,com.elneto.mibaby.api.Result>
     {
         /**
          * Copied from the EditText in onPreExecute on the UI thread, so doInBackground never
          * reads the view.
          */
         public String phoneNumber = "";

         @Override
         public com.elneto.mibaby.api.Result doInBackground(String... arg0) {
             try
             {
                 // On an exception null is returned. This class has no progress handler, and
                 // onPostExecute treats null like "20005", creating the child without asking.
                 return ApiClient.isPhoneRegist(getApp(),phoneNumber);//传入家长手机号
             }catch(Exception e){
                 e.printStackTrace();
                 publishProgress(e);
             }

             return null;
         }

         @Override
         public void onPostExecute(com.elneto.mibaby.api.Result res) {
             try {
                 // Cases: a null result or "20005" creates the child at once; "20004" stores
                 // entity as friendid and asks for confirmation first; any other code does
                 // nothing.
                 if (res != null && !res.getCode().equals("20005")) {
                     if (res.getCode().equals("20004")){
                         friendid = res.entity.toString();
                         AlertDialog.Builder dialog = new AlertDialog.Builder(MiCreateChildInfo.this);
                         dialog.setMessage(invite_partner.getText().toString()+"已经注册，可能其已经注册了孩子信息，您确定继续创建吗?");
                         dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                             @Override
                             public void onClick(DialogInterface dialogInterface, int i) {
                                 addChild(invite_partner.getText().toString());//邀请家人
                             }
                         }).setNegativeButton(android.R.string.cancel,null).show();
                     }
                 } else {
                     addChild(invite_partner.getText().toString());//邀请家人
                 }
             }catch(Exception e){
                 e.printStackTrace();
             }
         }

         @Override
         public void onPreExecute() {
             super.onPreExecute();
             phoneNumber = invite_partner.getText().toString();
         }
     }
        
    @Override
    public void onClick(View v) {
    	// Permission checks come before the avatar and contact actions; their outcome returns
    	// through hasPermission.
    	switch(v.getId()){
    	    case R.id.create_faceImage:
                checkCameraPermissions();
    		    break;
            case R.id.familysearchcontact:
                // 从联系人中选择
                checkContactPermission();
                break;
            case R.id.create_childinfo_save:
                addChildInfo();
                break;
            case R.id.create_childbirthday:
                mDateSetted = false;
                break;
    	}
    }
 
    private void toMiChildPageContactActivity(){
        Intent intent = new Intent();
        // Request code 4; onActivityResult reads the "result_null" and "tel" extras from the
        // result.
        intent.putExtra("for_result",true);
        intent.setClass(getApplicationContext(), MiChildPageContact.class);
        startActivityForResult(intent,4);
    }

    private void toMiJoin(){
        Intent intent = new Intent();
        intent.setClass(this, MiJoin.class);
        startActivity(intent);
        // Finishes this activity so that Back from MiJoin does not return to the finished form.
        finish();
    }

    private void addChildInfo(){
        EditText child_name = (EditText) findViewById(R.id.create_child_name);
        rn = child_real_name.getText().toString().trim();
        un = child_name.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure: an entirely empty form,
        // missing avatar, nickname, real name, then birthday. A form with only a nickname
        // therefore reports the avatar first.
        if(filename == null && un.equals("") && birthday == null && rn.equals("")){
            Toast.makeText(MiCreateChildInfo.this,"请填写宝贝信息!",Toast.LENGTH_SHORT).show();
            return;

        }else if(filename == null){
            Toast.makeText(MiCreateChildInfo.this,"请为您的宝贝设置头像",Toast.LENGTH_SHORT).show();
            return;
        }else if (!isValidName(un)){
            Toast.makeText(MiCreateChildInfo.this,"昵称不能为空，只能包含文字，数字或字母",Toast.LENGTH_SHORT).show();
            return;
        }else {
            // Writes the trimmed value back, so the field shows exactly what will be submitted.
            create_child_name.setText(un);
        }

        if(!isValidRealName(rn)) {
            Toast.makeText(MiCreateChildInfo.this, "姓名不能为空，只能包含文字或字母", Toast.LENGTH_SHORT).show();
            return;
        }else {
            child_real_name.setText(rn);
        }

        if(birthday == null){
            Toast.makeText(MiCreateChildInfo.this, "请选择宝贝出生日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // A valid phone first checks whether that number is registered; any other text, including
        // empty, asks for confirmation and then submits with an empty phone.
        if (isMobileNum(invite_partner.getText().toString())){
            mIsPhoneRegistTask = new IsPhoneRegistTask();
            mIsPhoneRegistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MiCreateChildInfo.this);

            // Names the other parent: a user who picked "爸爸" is warned about the "妈妈" phone, and
            // any other role about the "爸爸" phone.
            String m = (parents!=null && parents.trim().equals("爸爸"))?"妈妈":"爸爸";
            dialog.setMessage("您还没有为孩子的" + m + "填写正确的手机信息，系统将无法自动为其创建账号并一起关注孩子，您确认继续吗？");
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    addChild();
                }
            }).setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    public void addChild(){
        addChild("");
    }

    public void addChild(String num) {
        // Converts the picker text to the compact form sent to the server, for example "2021/3/5"
        // is parsed and then formatted as "20210305".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        try {
            date = formatter.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
        birs =  formatter2.format(date);
        // Gender code "1" or "2" comes from the radio label. If neither label matches, g keeps the
        // value the parent listener last set.
        if (genders.equals("男孩")) {
            g = "1";
        } else if (genders.equals("女孩")) {
            g = "2";
        }
        // The user's own role gives relationship, and relation holds the partner's role: a father
        // gives relationship "1" and relation "2". The user type on the app's user info is set to
        // the same value as relationship.
        if (parents.equals("爸爸")) {
            relationship = "1";
            relation = "2";
            this.getApp().getUserInfo().setUserType("1");
        } else if (parents.equals("妈妈")) {
            relationship = "2";
            relation = "1";
            this.getApp().getUserInfo().setUserType("2");
        }
        // Argument order must match the params indices that UploadChildInfoTask.doInBackground
        // passes to ApiClient.createChild.
        uploadChildInfo(un, rn, g, birs, filename, relationship, num, relation);
    }

    /**
     * 将图片以JPEG格式保存到本地，并记录文件名
     *
     * @param bitmap
     */    
    public void saveBitmap(Bitmap bitmap){
        try{
            // A timestamp name gives each saved avatar its own file, and the directory is created
            // if it is missing.
            cropImageFile = new File(MibabyApplication.IMAGE_DIR, System.currentTimeMillis()+".jpg");
            cropImageFile.getParentFile().mkdirs();

            filename = cropImageFile.getAbsolutePath();

			cropImageFile.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(cropImageFile);

			// Saved as JPEG at quality 50; filename points to this file and is what gets uploaded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
     
            fos.flush();
			fos.close();
		}catch(Exception e){
            e.printStackTrace();
		}
    }
  
    public void uploadChildInfo(String childName, String realName,
                String genderCode, String birthDate, String portraitPath,
                        String relationshipCode, String partnerPhone, String relationCode) {
        // A new task is created for each submission, because an AsyncTask instance can only be
        // executed once.
        this.muploadChildInfoTask = new UploadChildInfoTask(this);
        this.muploadChildInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, childName, realName, genderCode,
                                                   birthDate, portraitPath, relationshipCode, partnerPhone, relationCode);
    }
    
    public void back(View v){
        this.finish();
    }
    
    public class UploadChildInfoTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        public boolean failed;
        public Context context;
        
        public UploadChildInfoTask(Context paramContext) {
            this.context = paramContext;
        }
    
        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try{
                String birthDate = params[3];
                // params are positional: 0 nickname, 1 real name, 2 gender, 3 birthday, 4 portrait
                // path, 5 relationship, 6 partner phone, 7 relation.
                return ApiClient.createChild(
                        getApp(), params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7]);
            }catch(Exception e){
                e.printStackTrace();
                publishProgress(e);
            }
            return null;
        }
    
        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result res) {
            // The dialog was created in onPreExecute; the null check covers onDestroy having
            // cleared the field.
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            // failed is set only by onProgressUpdate after an exception, and then the result is
            // not examined.
            if(!failed){
                // "10023" and "10051" are both handled as success: the server's child entity is
                // filled in with the local form values, added to the user's children, made
                // current, and the app moves to MiJoin.
                if (res.getCode().equals("10023")
                        ||res.getCode().equals("10051")) {
                    try {
                        ChildInfo child = ChildInfo.parse((JSONObject)res.entity);
                        child.setName(un);
                        child.setRealName(rn);
                        child.setGender(g);
                        child.setmBirthday(birs);
                        child.setStatus("0");
                        child.setIsCreator("1");
                        child.getPortrait().setUrl(child.getPortrait().getUrl());
                        getApp().getUserInfo().addChild(child);
                        getApp().setCurrentChild(child);
                        Toast.makeText(context, res.getMessage(), Toast.LENGTH_SHORT).show();
                        toMiJoin();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else if (res.getCode().equals("10014")) {
                    // msg is read from the entity's "msg" key when present and is passed on as the
                    // "sms_body" extra; it stays empty otherwise.
                    String msg = "";
                    try {
                        JSONObject json = (JSONObject) res.entity;
                        if(json.has("msg")){
                            msg = json.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The "10014" branch registers the child the same way, then opens
                    // MiCreateChildTip with the partner phone, the message and which parent to
                    // invite.
                    ChildInfo child = ChildInfo.parse((JSONObject) res.entity);
                    child.setName(un);
                    child.setRealName(rn);
                    child.setGender(g);
                    child.setBirthday(birs);
                    child.setStatus("0");
                    child.setIsCreator("1");
                    child.getPortrait().setUrl(child.getPortrait().getUrl());
                    MiCreateChildInfo.this.getApp().getUserInfo().addChild(child);
                    getApp().setCurrentChild(child);
                    Intent intent = new Intent();
                    intent.putExtra("phone_no", invite_partner.getText().toString());
                    intent.putExtra("sms_body", msg);
                    // relation "2" means the partner is the mother and "1" the father, matching
                    // the mapping in addChild.
                    if (relation.equals("2")){
                        intent.putExtra("mom_dad", "妈妈");
                    }else if (relation.equals("1")){
                        intent.putExtra("mom_dad", "爸爸");
                    }
                    intent.setClass(MiCreateChildInfo.this,MiCreateChildTip.class);
                    startActivity(intent);
                    finish();
                }else{
                    // Any other code only shows the server's message, and the form stays open for
                    // another try.
                    Toast.makeText(context, res.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts; onPostExecute dismisses it
            // whatever the outcome.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.isRunning));
            progressDialog.show();
        }
    
        @Override
        public void onProgressUpdate(Object... values) {
            // Only an Exception passed from doInBackground marks the task failed and shows the
            // network error toast.
            if ((values != null) && (values.length > 0 ) && (values[0] instanceof Exception)) {
                this.failed = true;
                Toast.makeText(MiCreateChildInfo.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
        
    public void parseChildResult(JSONObject jsonObject) throws JSONException 
    {
        if (jsonObject.has("child")) {
            jsonObject.getJSONArray("child");
        }
    }

    @Override
	public void onDestroy() {
		// Clears the dialog reference; the upload task's null check then skips the dismiss.
		this.progressDialog = null;
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back finishes the activity, and the key is still passed to the superclass afterwards.
        case KeyEvent.KEYCODE_BACK:
            back(null);
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static boolean isMobileNum(String mobiles) { //判断是否是手机号
        // Eleven digits in total: "1", one of 3, 4, 5, 7 or 8, then nine more digits.
        // "13812345678" matches, while "12812345678" and a number with a leading "+86" do not.
        Pattern p = Pattern.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private boolean isValidName(String name) {
        if(TextUtils.isEmpty(name)){
            return false;
        }

        boolean isValid = false;

        if(name.matches(NAME_PATTERN)){
            isValid = true;
        }
        return isValid;
    }

    private boolean isValidRealName(String name) {
        if(TextUtils.isEmpty(name)){
            return false;
        }

        boolean isValid = false;

        // Same as the nickname rule but without digits or underscore, so "Bao2" is rejected as a
        // real name.
        if(name.matches(NAME_PATTERN_NO_NUM)){
            isValid = true;
        }
        return isValid;
    }

    private void createFaceImg() {

        // Gallery returns with request code 1, camera with request code 2; both results are then
        // cropped by startUcrop.
        new AlertDialog.Builder(MiCreateChildInfo.this)
                .setTitle("设置头像...")
                .setNegativeButton("相册",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            startActivityForResult(intent, 1);
                        }
                    })
                .setPositiveButton("拍照",
                     new DialogInterface.OnClickListener() {

                         public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                             // Without external storage there is nowhere to write
                             // MiConfiguration.PHOTO_PATH, so the camera is not started.
                             if (!CommonUtils.isExitsSdcard()) {
                                 Toast.makeText(MiCreateChildInfo.this, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
                                 return;
                             }

                             String cameraPath = MiConfiguration.PHOTO_PATH;
                             cameraFile = new File(cameraPath);

                             if (!cameraFile.getParentFile().exists()) {
								 cameraFile.getParentFile().mkdirs();
						     }

                             Uri uriForFile;

                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                 uriForFile = FileProvider.getUriForFile(MiCreateChildInfo.this,
                                         "com.elneto.mibaby.fileprovider", cameraFile);
                             } else {
                                 uriForFile = Uri.fromFile(cameraFile);
                             }

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                             startActivityForResult(intent, 2);
                         }
                     }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	// resultCode is not checked; a cancelled gallery pick arrives with null data and returns
    	// here.
    	if (requestCode == 1) {//相册
	    	if(data == null) {
	    		return;
	    	}

        	// The picked image is copied to a timestamped path, and UCrop then writes its cropped
        	// output over that copy through tempUri.
        	cropPicPath = MibabyApplication.IMAGE_DIR + System.currentTimeMillis() + ".jpg";
        	Uri picDataUri = data.getData();

        	if(picDataUri != null){
        		// Resolves a file path from the content URI; the copy needs a path, while cropping
        		// reads from the original URI.
        		selectImagePath = getRealFilePath(this, picDataUri);
                
        		try {
        		    FileUtils.copyFile(selectImagePath, cropPicPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
                
        		tempUri = Uri.fromFile(new File(cropPicPath));
        		startUcrop(picDataUri, tempUri);

            }else {
                Toast.makeText(getApplicationContext(), "没有选择文件", Toast.LENGTH_SHORT).show();
            }

		} else if (requestCode == 2) {//拍照

			// The camera writes to cameraFile, so its existence shows whether a photo was taken.
			// It is copied to a new path, and the crop result overwrites the copy while cameraFile
			// stays as the source.
			if (cameraFile != null && cameraFile.exists()) {
                cropPicPath = MiConfiguration.PHOTO_PATH_PARENT + System.currentTimeMillis() + ".jpg";
                tempUri = Uri.fromFile(new File(cropPicPath));

				try {
					FileUtils.copyFile(cameraFile.getAbsolutePath(), cropPicPath);
				} catch (IOException e) {
				    e.printStackTrace();
				}

                Uri uri = Uri.fromFile(cameraFile);

                startUcrop(uri, tempUri);
			}else {
                Toast.makeText(this, "cameraFile不存在", Toast.LENGTH_SHORT).show();
            }
		} else if(requestCode == 4) {//从联系人导入手机号
            try {
                // The contact screen flags an empty pick with "result_null"; otherwise "tel" is
                // cleaned by processNumber before it fills the partner field.
                if (data != null && !data.getBooleanExtra("result_null",false)) {
                    String phoneNumber = data.getStringExtra("tel");
                    invite_partner.setText(processNumber(phoneNumber));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if(requestCode == 3) {//图片裁剪
        	// Request 3 is the result of startPhotoZoom's system crop.
        	setPicToView(data);
        } else if(requestCode == UCrop.REQUEST_CROP) {
            if(data != null){
                // UCrop returns the URI of the cropped file, which is tempUri from the gallery or
                // camera step.
                final Uri resultUri = UCrop.getOutput(data);
                setPicToView2(resultUri);
            }
        }
           
    	super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPicToView2(Uri uri) {
        Bitmap photo = null;
        try {
            if(uri==null){
                Toast.makeText(this, "uri is null", Toast.LENGTH_SHORT).show();
                return;
            }
            // Decodes the cropped image, saves it as the avatar JPEG (setting filename), then
            // shows it.
            photo = MediaStore.Images.Media.getBitmap(MiCreateChildInfo.this.getContentResolver(), uri);
            BitmapDrawable drawable = new BitmapDrawable(photo);
            this.saveBitmap(photo);
            create_faceImage.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    private void setPicToView(Intent picdata) {
		Bitmap photo = null;
		// Uses the "data" bitmap extra when the crop app returned one; otherwise decodes the file
		// the crop wrote at tempUri.
		Bundle extra = picdata.getExtras();
		if (extra != null) {
			photo = (Bitmap) extra.getParcelable("data");
		}
		if (photo != null) {
			//生成一份缓存文件
	        BitmapDrawable drawable = new BitmapDrawable(photo);
	        this.saveBitmap(photo);
			create_faceImage.setImageDrawable(drawable);
		} else {
			try {
				photo = MediaStore.Images.Media.getBitmap(MiCreateChildInfo.this.getContentResolver(), tempUri);
	           
	            BitmapDrawable drawable = new BitmapDrawable(photo);
			    this.saveBitmap(photo);
			    create_faceImage.setImageDrawable(drawable);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}
    
    /**
     * System crop with request code 3, writing its output back to the input URI and not returning
     * the bitmap inline.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");    

        // 设置裁剪     

        intent.putExtra("crop", "true");    

        // aspectX aspectY 是宽高的比例     
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        
        // outputX outputY 是裁剪图片宽高     

        intent.putExtra("outputX", 150);    
        intent.putExtra("outputY", 150); 
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, 3);    

        }

    /**
     * Square crop with rotate and scale gestures, output limited to 300x300. The result arrives in
     * onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startUcrop(Uri sourceUri, Uri destinationUri) {
        UCrop uCrop = UCrop.of(sourceUri, destinationUri);
        UCrop.Options options = new UCrop.Options();

        options.setAllowedGestures(UCropActivity.SCALE,UCropActivity.ROTATE,UCropActivity.ALL);

        options.setToolbarColor(ContextCompat.getColor(MiCreateChildInfo.this,R.color.grass_green));
        options.setStatusBarColor(ContextCompat.getColor(MiCreateChildInfo.this,R.color.grass_green));

        uCrop.withOptions(options);

        uCrop.withAspectRatio(1,1);//设置比例

        uCrop.withMaxResultSize(300,300);//设置大小

        uCrop.start(MiCreateChildInfo.this);

    }

    /**
     * Turns a URI into a filesystem path: with no scheme or a file scheme it returns the URI path;
     * with a content scheme it queries the MediaStore DATA column. It returns null when the URI is
     * null, the scheme is something else, the query gives no row, or the column is missing.
     */
    public String getRealFilePath( final Context context, final Uri uri ) {
		if ( null == uri ) {
			return null;
		}
		String scheme = uri.getScheme();
		String data = null;
		if ( scheme == null ) {
			data = uri.getPath();
		} 
		else 
		if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath();
		}
		else
		if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			// Only the first row is read, and the cursor is always closed once the query returns
			// one.
			Cursor cursor = context.getContentResolver().query( uri, 
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				cursor.close();
			}
		}
		return data;
	}

    /**
     * Removes every '-' and space, then removes "+86". For example "+86 138-1234-5678" becomes
     * "+8613812345678" and then "13812345678", which isMobileNum accepts.
     */
    public String processNumber(String number) {
        String res = number;
        while (res.contains("-")) {
            res = (res.substring(0, res.indexOf("-"))
                    + res.substring(res.indexOf("-") + 1));
        }
        while (res.contains(" ")) {
            res = (res.substring(0, res.indexOf(" ")) + res.substring(res
                    .indexOf(" ") + 1));
        }
        // replace removes every "+86" in the string, not just the leading one found by startsWith.
        res = res.startsWith("+86") ? res.replace("+86", "") : res;
        return res;
    }

}
