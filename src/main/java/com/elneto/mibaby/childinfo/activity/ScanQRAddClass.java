/*
 * Reads a scanned QR payload from the intent as JSON, takes class_id and class_name from it, and
 * shows either a child picker or a result panel. The picker lists all of the user's children. Rows
 * whose status is neither "1" nor "2" get a checkbox, and its state lives in checkedStatus at the
 * same index. Every check change decides whether the add button is enabled. Add joins the checked
 * children's ids with commas and runs ScanCodeAddClass. On code "39450" it shows the success
 * panel, and NewDataTask reloads the children into the application's user info.
 */
package com.elneto.mibaby.childinfo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanQRAddClass extends BabyActivity {

	public TextView tvClassName,tvResult;
	public ListView lvChild;
	public Button btAdd,btReturn;
	public RelativeLayout rlContent,rlResult;
	public ImageView ivResult;
	public ProgressDialog progressDialog;

	/**
	 * onCreate reads the extra with the same literal key rather than this constant.
	 */
	public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
	public String codeString;
	public String classId;
	public String className;

	public String childIds;
	public ChildAdapter adapter;
	public ScanCodeAddClass scanCodeAddClass;
	public List<ChildInfo> childlist;
	public NewDataTask newDataTask;
	/**
	 * Set by the check listener; the add button's click does nothing while it is false.
	 */
	public boolean canAdd = false;

	/**
	 * One Status per child, filled in onCreate before initView, so index i matches childlist and
	 * list row i; "1" means checked, "0" unchecked.
	 */
	public List<Status> checkedStatus = new ArrayList<>();

	private void findViews() {
		tvClassName = (TextView) findViewById(R.id.tvClassName);
		lvChild = (ListView) findViewById(R.id.lvChild);
		btAdd = (Button) findViewById(R.id.btAdd);
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		rlResult = (RelativeLayout) findViewById(R.id.rlResult);
		ivResult = (ImageView) findViewById(R.id.ivResult);
		tvResult = (TextView) findViewById(R.id.tvResult);
		btReturn = (Button) findViewById(R.id.btReturn);
	}

	private void initView() {

		try {
			// If parsing fails, classId stays null, which selects the error panel below.
			JSONObject jsonObject = new JSONObject(codeString);
			if(jsonObject.has("class_id"))
				classId = jsonObject.getString("class_id");
			if(jsonObject.has("class_name"))
				className = jsonObject.getString("class_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(classId != null && !classId.equals("")){
			//检查孩子信息
			boolean showContent = false;
			// The picker is shown when at least one child has a status other than "1" or "2"; if
			// every child has "1" or "2", the result panel is shown instead.
			for(int i=0;i<childlist.size();i++){
				if(!childlist.get(i).getStatus().equals("1") && !childlist.get(i).getStatus().equals("2")){
					showContent = true;
				}
			}

			if(showContent){
				rlContent.setVisibility(View.VISIBLE);
				rlResult.setVisibility(View.GONE);

				tvClassName.setText(className);
				// Scans checkedStatus: the first "1" enables the button and stops. Only when the
				// loop reaches the last entry and it is "0" is the button disabled. Example:
				// [0,1,0] enables at i=1; [0,0] disables at i=1.
				adapter = new ChildAdapter(this,childlist,new OnCheckListener() {
					@Override
					public void onCheckChange() {

						for(int i = 0;i<checkedStatus.size();i++){
							if(checkedStatus.get(i).getStatus().equals("1")){
								canAdd = true;
								btAdd.setClickable(true);
								btAdd.setBackgroundResource(R.color.grass_green);
								break;
							}else{
								if(i == checkedStatus.size() - 1 && checkedStatus.get(i).getStatus().equals("0")){
									canAdd = false;
									btAdd.setClickable(false);
									btAdd.setBackgroundResource(R.color.color_grey_999999);
								}
							}
						}

					}
				});

				btAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if(canAdd){
							// Builds the id list from scratch on each tap. Example: checked
							// children with ids "a" and "c" give "a,c".
							childIds = "";
							for(int i=0;i<checkedStatus.size();i++){
								if(checkedStatus.get(i).getStatus().equals("1")){
									if(childIds.equals("")){
										childIds = childlist.get(i).getId();
									}else{
										childIds = childIds + "," + childlist.get(i).getId();
									}
								}
							}

							scanCodeAddClass = new ScanCodeAddClass(ScanQRAddClass.this,childIds);
							scanCodeAddClass.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}

					}
				});

				lvChild.setAdapter(adapter);
			}else{
				rlContent.setVisibility(View.GONE);
				rlResult.setVisibility(View.VISIBLE);
				//已在班级中
				ivResult.setImageResource(R.drawable.has_class_ready);
				tvResult.setText("宝贝已加入班级，或正在申请班级中");

			}
		}else{
			rlContent.setVisibility(View.GONE);
			rlResult.setVisibility(View.VISIBLE);
			//错误
			ivResult.setImageResource(R.drawable.add_class_error);
			tvResult.setText("识别不出这个二维码");

		}

		btReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	public void back(View view){
		finish();
	}

	/**
	 * Check state of one child row, "0" until its checkbox is ticked.
	 */
	public class Status{
		public String status = "0";

		private Status() {}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	public interface OnCheckListener{
		void onCheckChange();
	}

	public class ChildAdapter extends BaseAdapter{

		public Context mContext;
		public List<ChildInfo> childInfos;
		public OnCheckListener onCheckListener;


		public ChildAdapter(Context context,List<ChildInfo> childInfos,OnCheckListener onCheckListener) {
			this.mContext = context;
			this.childInfos = childInfos;
			this.onCheckListener = onCheckListener;
		}

		@Override
		public int getCount() {
			return childInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return childInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.child_addclass_item,null);

				holder.setHeadImage((CircularImage) convertView.findViewById(R.id.ivChildHead));
				holder.setNameText((TextView) convertView.findViewById(R.id.tvName));
				holder.setStatusText((TextView) convertView.findViewById(R.id.tvStatus));
				holder.setCheckBox((CheckBox) convertView.findViewById(R.id.checkBox));
				holder.setUnCheckImage((ImageView) convertView.findViewById(R.id.ivUnCheck));
				holder.setRootLayout((RelativeLayout) convertView.findViewById(R.id.relativeLayout));

				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			// Gender "1" uses defaultChildOptions for the placeholder image; any other value uses
			// the girl options.
			ImageLoader
					.getInstance()
					.displayImage(
							childInfos.get(position).getPortrait().getUrl(),
							holder.getHeadImage(),
							childInfos.get(position).getGender().equals("1")? MibabyApplication.defaultChildOptions : MibabyApplication.defaultChildGirlOptions);
			holder.getNameText().setText(childInfos.get(position).getName());

			// Status "1" or "2" hides the checkbox and shows a status text with the uncheck image;
			// any other status shows only the checkbox.
			switch (childInfos.get(position).getStatus()){

				case "1":

					holder.getStatusText().setText("正在申请班级");
					holder.getStatusText().setVisibility(View.VISIBLE);
					holder.getCheckBox().setVisibility(View.GONE);
					holder.getUnCheckImage().setVisibility(View.VISIBLE);

					break;

				case "2":
					holder.getStatusText().setText("已加入班级");
					holder.getStatusText().setVisibility(View.VISIBLE);
					holder.getCheckBox().setVisibility(View.GONE);
					holder.getUnCheckImage().setVisibility(View.VISIBLE);
					break;

				default:

					holder.getStatusText().setVisibility(View.GONE);
					holder.getCheckBox().setVisibility(View.VISIBLE);
					holder.getUnCheckImage().setVisibility(View.GONE);

					break;

			}

			// A tap anywhere on a selectable row flips the checkbox, which then runs the check
			// listener set below.
			holder.getRootLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(!childInfos.get(position).getStatus().equals("2") && !childInfos.get(position).getStatus().equals("1")){
						if(holder.getCheckBox().isChecked()){
							holder.getCheckBox().setChecked(false);
						}else{
							holder.getCheckBox().setChecked(true);
						}
					}

				}
			});

			// Shows this row's stored state without notifying the listener of an earlier position.
			holder.getCheckBox().setOnCheckedChangeListener(null);
			holder.getCheckBox().setChecked(checkedStatus.get(position).getStatus().equals("1"));

			// Stores the new state at this position and has the activity recompute whether add is
			// enabled.
			holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if(isChecked){
						checkedStatus.get(position).setStatus("1");
					}else{
						checkedStatus.get(position).setStatus("0");
					}
					onCheckListener.onCheckChange();
				}
			});

			return convertView;
		}

		public class Holder{
			private CircularImage headImage;
			private TextView nameText;
			private TextView statusText;
			private CheckBox checkBox;
			private ImageView unCheckImage;
			private RelativeLayout rootLayout;

			private Holder() {}

			public CircularImage getHeadImage() {
				return headImage;
			}

			public void setHeadImage(CircularImage headImage) {
				this.headImage = headImage;
			}

			public TextView getNameText() {
				return nameText;
			}

			public void setNameText(TextView nameText) {
				this.nameText = nameText;
			}

			public TextView getStatusText() {
				return statusText;
			}

			public void setStatusText(TextView statusText) {
				this.statusText = statusText;
			}

			public CheckBox getCheckBox() {
				return checkBox;
			}

			public void setCheckBox(CheckBox checkBox) {
				this.checkBox = checkBox;
			}

			public ImageView getUnCheckImage() {
				return unCheckImage;
			}

			public void setUnCheckImage(ImageView unCheckImage) {
				this.unCheckImage = unCheckImage;
			}

			public RelativeLayout getRootLayout() {
				return rootLayout;
			}

			public void setRootLayout(RelativeLayout rootLayout) {
				this.rootLayout = rootLayout;
			}
		}

	}

	/**
	 * Sends the comma-joined child ids and the scanned classId to the server.
	 */
	public class ScanCodeAddClass extends AsyncTask<String, Object, Result>{

		public String childIds;
		public Context context;
		public ScanCodeAddClass(Context context,String childIds) {
			this.context = context;
			this.childIds = childIds;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.scanCodeAddClass(getApp(),childIds,classId);
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {

			if (progressDialog != null)
				progressDialog.dismiss();

			if (result != null) {
				// On code "39450" the children are refreshed in the background while the success
				// panel replaces the picker. Any other code only shows the server message, and the
				// picker stays.
				if(result.getCode().equals("39450")){
					try {

						newDataTask = new NewDataTask();
						newDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						Toast.makeText(context, result.getMessage(),
								Toast.LENGTH_SHORT).show();
						rlContent.setVisibility(View.GONE);
						rlResult.setVisibility(View.VISIBLE);
						//成功
						ivResult.setImageResource(R.drawable.add_class_success);
						tvResult.setText("宝贝已加入"+className);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else{
					Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// A null result means doInBackground caught an exception.
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.isRunning));
			progressDialog.show();

		}

	}


	/**
	 * Reloads the user's children from the server after a successful join so the stored statuses
	 * change.
	 */
	public class NewDataTask extends AsyncTask<String, Object, Result> {

		private NewDataTask() {}

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.refreshChildlist(getApp());
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {

			try {

				if (result != null) {
					if (result.entity != null) {
						// Assumes the entity is a JSON array of children; any parse or cast
						// failure is caught and the stored list is left as it was.
						JSONArray jsonArray = (JSONArray) result.entity;
						try {
							List<ChildInfo> childInfos = ChildInfo.parse(jsonArray);
							// Replaces the stored children with the parsed list. The loop below
							// swaps the current child for the refreshed object with the same id.
							getApp().getUserInfo().getChildren().clear();
							getApp().getUserInfo().setChildren(childInfos);

							for(int i=0;i<childInfos.size();i++){
								if(getApp().getCurrentChild().getId().equals(childInfos.get(i).getId())){
									getApp().setCurrentChild(childInfos.get(i));
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_scan_qradd_class);

		// Uses the literal key, which equals INTENT_EXTRA_KEY_QR_SCAN.
		codeString = getIntent().getStringExtra("qr_scan_result");
		childlist = getUserInfo().getChildren();
		// checkedStatus must be the same length as childlist before initView builds the adapter,
		// which indexes it by row position.
		for(int i = 0;i<childlist.size();i++){
			checkedStatus.add(new Status());
		}

		findViews();
		initView();

	}

}
