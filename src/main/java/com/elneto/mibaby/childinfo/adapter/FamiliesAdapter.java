/*
 * Shows a child's family members as list rows with avatar, name, relation label and pending
 * status, plus a cancel button and a reinvite button. Which buttons appear depends on isCreator
 * ("1" or "0"), the member's status, and whether the row belongs to the logged-in user. Confirming
 * a button's dialog starts ReinviteTask or NewDataTask. Both tasks share the one progress dialog
 * built in the constructor: it is shown just before execute and dismissed in onPostExecute. The
 * list passed in is the same object the adapter edits, so rows removed after a cancel also vanish
 * from the caller's list.
 */
package com.elneto.mibaby.childinfo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.childinfo.activity.MiChildList;
import com.elneto.mibaby.childinfo.bean.ParentInfo;
import com.elneto.mibaby.utils.AvatarUtil;

import java.util.ArrayList;
import java.util.List;

public class FamiliesAdapter extends BaseAdapter implements ListAdapter {
	/**
	 * The empty list here is replaced in the constructor by the caller's list.
	 */
	public List<ParentInfo> familieslist = new ArrayList<ParentInfo>();
	public LayoutInflater inflater;
	public Context mContext;
	/**
	 * Reassigned on every getView call, so it only ever points at the last row bound; click
	 * handlers get their own row's holder through view tags instead.
	 */
	public ViewHolder holder;
	public NewDataTask mNewDataTask;
	public ReinviteTask mReinviteTask;
	public ProgressDialog progress;
	public String isCreator;
	public String ChildId;
	public MibabyApplication app;

	/**
	 * When isCreator is "0", a successful cancel casts this context to Activity and finishes it,
	 * so an Activity must be passed.
	 */
	public FamiliesAdapter(Context context, List<ParentInfo> parentInfo,String IsMaster,String child_id,MibabyApplication instance) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		familieslist = parentInfo;
		isCreator = IsMaster;
		this.ChildId = child_id;
		this.app=instance;
		progress = new ProgressDialog(mContext);
		progress.setMessage("努力加载中...");
	}

	public int getCount() {
		return familieslist.size();
	}

	/**
	 * Returns the position itself, not the ParentInfo; read familieslist to get the row data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the shared list but does not notify, so the list view keeps its old rows until
	 * notifyDataSetChanged is called.
	 */
	public void removeAll() {
		familieslist.removeAll(familieslist);
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 根据View组件当前item的position找到被改变的 View组件 并更新值，这样就可以避免每次都刷新全部item

		if (convertView == null) {
			// Child views are looked up once per inflated row and cached in the tag, so recycled
			// rows skip findViewById.
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.user_info_item_families,
					null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textview_listview_name);
			holder.userButton = (TextView) convertView
					.findViewById(R.id.userlist_button);
			holder.reinviteButton = (TextView) convertView.findViewById(R.id.reinvite_btn);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.imageview_listview_img);
			holder.relationView = (TextView) convertView
					.findViewById(R.id.textview_listview_relation);
			holder.relationStatusView = (TextView) convertView
					.findViewById(R.id.textview_listview_relation_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		// Reinvite starts hidden and is shown only when the status is "2" and isCreator is "1";
		// for example, status "2" with isCreator "0" stays GONE.
		if(familieslist.get(position).getmUserStatus()!=null&&isCreator!=null){
			holder.reinviteButton.setVisibility(View.GONE);
		
			if (familieslist.get(position).getmUserStatus().equals("1")&&isCreator.equals("0")) {
				holder.reinviteButton.setVisibility(View.GONE);
			}
			if (familieslist.get(position).getmUserStatus().equals("2")&&isCreator.equals("1")) {
				holder.reinviteButton.setVisibility(View.VISIBLE);
			}
		}else {
			holder.reinviteButton.setVisibility(View.GONE);
		}
		// The first row never shows reinvite, whatever the status checks above decided.
		if(position==0){
			holder.reinviteButton.setVisibility(View.GONE);
		}
		// A fresh listener is set on each bind, replacing the one from the view's earlier
		// position, so a recycled row acts on its current member.
		holder.reinviteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("您确认重新发送通知吗？");
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						progress.show();
						mReinviteTask = new ReinviteTask();
						// The phone comes from the row bound when the view was drawn.
						mReinviteTask.execute(familieslist.get(position).getParentPhone(),ChildId);
					}
				});
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
				
			}
		});
		// Tagging the button with its holder lets the click read holder.parent, which is set
		// further down in this method, at click time.
		holder.userButton.setTag(holder);
		holder.userButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				final ParentInfo parentInfo = holder.parent;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("您确认取消邀请吗？");
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						progress.show();
						// The task keeps the exact ParentInfo, so onPostExecute removes that
						// object even if rows have moved in the meantime.
						mNewDataTask = new NewDataTask(parentInfo);
						mNewDataTask.execute(); 
					}
				});
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			}
		});
		holder.avatarView.setTag(holder);
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		final ParentInfo info = familieslist.get(position);
		holder.parent = info;
		
		// Status 1 clears the text and 2 shows the pending label; any other value sets nothing, so
		// a recycled view keeps its previous text.
		switch(info.getFriend_apply_status()){
		case 1:
			//好友
			holder.relationStatusView.setText("");
			break;
		case 2:
			//审核中
			holder.relationStatusView.setText("审核中");
			break;
		}
		
		// Codes 1 to 6 map to fixed labels, and 7 shows the member's own relation name; other
		// values leave the old text in place.
		switch (info.getmRelation()) {
		case 1:
			holder.relationView.setText("爸爸");
			break;
		case 2:
			holder.relationView.setText("妈妈");
			break;
		case 3:
			holder.relationView.setText("爷爷");
			break;
		case 4:
			holder.relationView.setText("奶奶");
			break;
		case 5:
			holder.relationView.setText("姥爷");
			break;
		case 6:
			holder.relationView.setText("姥姥");
			break;
		case 7:
			holder.relationView.setText(holder.parent.getmRelationName());
			break;
		}
		holder.nameView.setText(info.getParentName());
		// 绑定头像数据
		AvatarUtil.setUserAvatar(info, holder.avatarView);
		// 绑定按钮数据
		if (info.getUrl() != null) {
			holder.userButton = (TextView) convertView
					.findViewById(R.id.userlist_button);
			holder.userButton.setVisibility(View.VISIBLE);
		} else {
			holder.userButton = (TextView) convertView
					.findViewById(R.id.userlist_button);
			holder.userButton.setVisibility(View.INVISIBLE);
		}
		
		// A creator sees the cancel button on every member but themself; a non-creator sees it
		// only on the row whose parent phone equals the logged-in user's id.
		if(isCreator==null){
			holder.userButton.setClickable(false);
			holder.userButton.setVisibility(View.INVISIBLE);
		} else if ("1".equals(isCreator)) {
			if (info.getParentPhone().equals(app.getUserInfo().getId())) {
				holder.userButton.setClickable(false);
				holder.userButton.setVisibility(View.INVISIBLE);
			} else {
				holder.userButton.setClickable(true);
				holder.userButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (info.getParentPhone().equals(app.getUserInfo().getId())) {
				holder.userButton.setClickable(true);
				holder.userButton.setVisibility(View.VISIBLE);
			} else {
				holder.userButton.setClickable(false);
				holder.userButton.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Takes the phone and the child id as params, and keeps the phone so onPostExecute can address
	 * the SMS.
	 */
	public class ReinviteTask extends AsyncTask<String, Object, Result> {
		public String phone;
		ReinviteTask() {
		}
		@Override
		public Result doInBackground(String... params) {
			phone = params[0];
			try {
				// Any exception ends in null, which onPostExecute reports as a connection failure.
				return ApiClient.reinviteUser(app, params[0],params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		public void onPostExecute(Result rst) {
			super.onPostExecute(rst);
			progress.dismiss();
			if (rst == null) {
				Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			// Code "10014" opens the SMS composer with the returned entity text as the body and
			// the member's phone as the address; any other code just shows the server message.
			if (rst.getCode().equals("10014")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("sms_body", rst.entity.toString());
				intent.putExtra("address", phone);
				intent.setType("vnd.android-dir/mms-sms");
				mContext.startActivity(intent);
			}else {
				Toast.makeText(mContext, rst.getMessage(), Toast.LENGTH_LONG).show();
			}
		
		}

	}
	/**
	 * Ignores execute params; the request uses the adapter's ChildId and the stored member's id.
	 */
	public class NewDataTask extends AsyncTask<String, Object, Result> {
		public ParentInfo parent;
		public NewDataTask(ParentInfo info){
			this.parent = info;
		}
		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.updateCancleRelation(app, ChildId,parent.getmId());
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
				return null;
			}
		}
		@Override
		public void onPostExecute(Result rst) {
			progress.dismiss();
			try {
				// A null result throws on getCode; the catch below turns that into the
				// connection-failure toast.
				if (rst.getCode().equals("21009")) {
					Intent intent = new Intent();
					// A non-creator can only cancel their own row, so they are sent to MiChildList
					// and this activity is finished; a creator instead loses just that row, which
					// is then redrawn.
					if(isCreator.equals("0")){
						intent.setClass(mContext, MiChildList.class);
						mContext.startActivity(intent);
						((Activity)mContext).finish();
					}else {
						familieslist.remove(parent);
						notifyDataSetChanged();
					}
					Toast.makeText(mContext, rst.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, rst.getMessage(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 每个View组件
	public class ViewHolder {
		public TextView nameView;
		public ImageView avatarView;
		public TextView reinviteButton;
		public TextView userButton;
		public TextView relationView;
		public TextView relationStatusView;
		/**
		 * The member bound to this row, read by the cancel click handler through the button's tag.
		 */
		public ParentInfo parent;
	}
}
