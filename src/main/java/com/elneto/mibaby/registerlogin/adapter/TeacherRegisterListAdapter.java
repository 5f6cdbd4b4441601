/*
 * Binds a two-level list for a teacher's screen: each outer row shows one registered parent, and a
 * nested ListViewEx inside it shows that parent's children through the inner ChildAdapter. Both
 * adapters read the same TeacherRegisterUserBean list and store their views in the shared Holder
 * class. A delete tap asks for confirmation and then runs TeacherDeleteUserTask, which removes the
 * matching entries and refreshes the list. A child's edit icon opens a name dialog, checks the
 * name with isValidName and, through uploadChildName, runs UploadChildNameTask, which writes the
 * new name into the shared list on success. The add-child link starts AddChildActivity for a
 * result.
 */
package com.elneto.mibaby.registerlogin.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.registerlogin.activity.AddChildActivity;
import com.elneto.mibaby.registerlogin.activity.TeacherRegisterListActivity;
import com.elneto.mibaby.registerlogin.bean.TeacherRegisterUserBean;
import com.elneto.mibaby.registerlogin.bean.UserChild;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.views.CircularImage;
import com.elneto.mibaby.views.ListViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TeacherRegisterListAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, dialogs, toasts and the progress dialog, and cast to
	 * TeacherRegisterListActivity when adding a child, so it must be that activity or the cast
	 * throws ClassCastException.
	 */
	public Context context;
	/**
	 * The constructor stores the caller's own list reference, so removals, name updates and the
	 * expand flag written here are visible to the caller, and edits the caller makes are seen here
	 * too.
	 */
	public List<TeacherRegisterUserBean> teacherRegisterUserBeens;
	/**
	 * Holds only the most recently started upload; each uploadChildName call replaces it with a
	 * new task.
	 */
	public UploadChildNameTask mUploadChildNameTask;
	/**
	 * Passed to every ApiClient call made by the background tasks.
	 */
	public MibabyApplication app;
	/**
	 * Request code for the AddChildActivity launch; the activity's result handler has to compare
	 * against this same value.
	 */
	public static final int REQUESTCODE = 1609;
	// 正则表达式，判断学生姓名是否存在非法字符
	public static final String NAME_PATTERN = "^[\u4e00-\u9fa5a-zA-Z0-9_]+$";

	public TeacherRegisterListAdapter(Context context,
			MibabyApplication application,
			List<TeacherRegisterUserBean> teacherRegisterUserBeens) {
		this.context = context;
		app = application;
		this.teacherRegisterUserBeens = teacherRegisterUserBeens;
	}

	/**
	 * Returns false for null or empty input; otherwise the whole string must match NAME_PATTERN:
	 * one or more CJK ideographs, ASCII letters, digits or underscores. For example "小明_2" passes,
	 * while "Tom Lee" fails because of the space. The caller trims the text before calling.
	 */
	final boolean isValidName(final String nickName) {
		if (TextUtils.isEmpty(nickName)) {
			return false;
		}

		return nickName.matches(NAME_PATTERN);
	}

	@Override
	public int getCount() {

		return teacherRegisterUserBeens.size();
	}

	@Override
	public Object getItem(int position) {

		return teacherRegisterUserBeens.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row index doubles as the id, so ids shift whenever TeacherDeleteUserTask removes an
		// entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Standard view recycling: the row layout is inflated and its views are looked up once,
		// then reused through the tag on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.teacher_registeruserlist_item, null);
			holder = new Holder();
			Holder.setCreateTeacherNameView(
					holder,
					(TextView) convertView
							.findViewById(R.id.tvCreateTeacherName));

			Holder.setTypeView(holder,
					(TextView) convertView.findViewById(R.id.tvType));
			Holder.setCreateTimeView(holder,
					(TextView) convertView.findViewById(R.id.tvCreateTime));
			Holder.setDeleteView(holder,
					(ImageView) convertView.findViewById(R.id.ivDelete));
			Holder.setUserHeadView(
					holder,
					(CircularImage) convertView
							.findViewById(R.id.ivUserHead));
			Holder.setUserNameView(holder,
					(TextView) convertView.findViewById(R.id.tvUserName));

			Holder.setGenderView(holder,
					(ImageView) convertView.findViewById(R.id.ivGender));
			Holder.setUserPhoneView(holder,
					(TextView) convertView.findViewById(R.id.tvUserPhone));
			Holder.setBabyMoreView(holder,
					(TextView) convertView.findViewById(R.id.tvBabyMore));
			Holder.setAddChildView(holder,
					(TextView) convertView.findViewById(R.id.tvAddChild));
			Holder.setChildLayout(holder,
					(LinearLayout) convertView.findViewById(R.id.childLayout));
			Holder.setChildListView(holder,
					(ListViewEx) convertView.findViewById(R.id.lvChild));
			// Placeholder only; it is overwritten by the real bean just below on every bind.
			Holder.setUserBean(holder, new TeacherRegisterUserBean());

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The bean for this position is stored in the holder, and the click listeners read it back
		// at click time. The listeners are replaced on every bind, so they always act on the row
		// the recycled view currently shows.
		Holder.setUserBean(holder, teacherRegisterUserBeens.get(position));
		Holder.getCreateTeacherNameView(holder).setText(
				Holder.getUserBean(holder).getCreateTeacherName());
		Holder.getCreateTimeView(holder).setText(
				Holder.getUserBean(holder).getCreateTime());
		// The delete icon appears only for entries whose source is 11; every other source hides
		// it.
		if (Holder.getUserBean(holder).getSource() == 11) {
			Holder.getDeleteView(holder).setVisibility(View.VISIBLE);
		} else {
			Holder.getDeleteView(holder).setVisibility(View.GONE);
		}
		Holder.getDeleteView(holder).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("删除家长信息与之相关的宝贝信息也会被删除，确认删除此家长吗？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The user id is read from the holder when the user
										// confirms. The task runs on the thread pool so it is not
										// queued behind other AsyncTasks. The empty params array
										// is ignored by doInBackground.
										new TeacherDeleteUserTask(
												Holder.getUserBean(holder)
														.getUserId())
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														new String[0]);

										dialog.dismiss();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
				});

		Holder.getAddChildView(holder).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends the parent's id, name, phone, gender and portrait plus a "from"
						// marker, then starts the activity through the list activity so the result
						// returns there under REQUESTCODE.
						Intent intent = new Intent(context,
								AddChildActivity.class);
						intent.putExtra("userId", Holder.getUserBean(holder)
								.getUserId());
						intent.putExtra("name", Holder.getUserBean(holder)
								.getUserName());
						intent.putExtra("phone", Holder.getUserBean(holder)
								.getUserPhone());
						intent.putExtra("gender", Holder.getUserBean(holder)
								.getGender());
						intent.putExtra("portrait", Holder.getUserBean(holder)
								.getUserPortrait());
						intent.putExtra("from", "TeacherRegisterListActivity");

						((TeacherRegisterListActivity) context)
								.startActivityForResult(intent, REQUESTCODE);

					}
				});
		Holder.getUserNameView(holder).setText(
				Holder.getUserBean(holder).getUserName());
		// An isRecover of 0 labels the row as created; any other value labels it as recovered.
		if (Holder.getUserBean(holder).getIsRecover() == 0) {
			Holder.getTypeView(holder).setText("创建");
		} else {
			Holder.getTypeView(holder).setText("恢复");
		}
		// A new child adapter is built on each bind and given the outer position, which child-name
		// edits later use to find the parent entry in the shared list.
		Holder.setChildAdapter(holder, new ChildAdapter(context, Holder
				.getUserBean(holder).getUserChildrens(), position));
		Holder.getChildListView(holder)
				.setAdapter(Holder.getChildAdapter(holder));
		// The bean's type field acts as the expand flag: 0 means collapsed and 1 means expanded. A
		// tap flips the flag in the shared list and updates the arrow and visibility straight away
		// without notifyDataSetChanged. Because the flag lives on the bean, the branch below can
		// restore the state when the view is re-bound or recycled.
		Holder.getBabyMoreView(holder).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (teacherRegisterUserBeens.get(position).getType() == 0) {
							teacherRegisterUserBeens.get(position).setType(1);

							// setCompoundDrawables uses the drawable's bounds as they are, so the
							// 15dp square bounds must be set first or the arrow would draw at zero
							// size.
							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.btn_more_up);
							drawable.setBounds(
									0,
									0,
									DisplayUtils.Dp2Px(context, 15),
									DisplayUtils.Dp2Px(context, 15));
							Holder.getBabyMoreView(holder)
									.setCompoundDrawables(null, null, drawable,
											null);

							Holder.getChildLayout(holder).setVisibility(
									View.VISIBLE);
							Holder.getChildListView(holder).setVisibility(
									View.VISIBLE);

						} else {
							teacherRegisterUserBeens.get(position).setType(0);

							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.btn_more);
							drawable.setBounds(
									0,
									0,
									DisplayUtils.Dp2Px(context, 15),
									DisplayUtils.Dp2Px(context, 15));
							Holder.getBabyMoreView(holder)
									.setCompoundDrawables(null, null, drawable,
											null);

							Holder.getChildLayout(holder).setVisibility(
									View.GONE);
							Holder.getChildListView(holder).setVisibility(
									View.GONE);
						}
					}
				});
		// With children present, the label shows the count (3 children gives "3 宝贝 "), the
		// add-child link is hidden and the expand state is applied from the type flag. With no
		// children, only the add-child link shows.
		if (Holder.getUserBean(holder).getUserChildrens().size() > 0) {
			Holder.getBabyMoreView(holder).setText(
					Holder.getUserBean(holder).getUserChildrens().size()
							+ " 宝贝 ");
			Holder.getAddChildView(holder).setVisibility(View.GONE);
			Holder.getBabyMoreView(holder).setVisibility(View.VISIBLE);
			if (Holder.getUserBean(holder).getType() == 0) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.btn_more);
				drawable.setBounds(0, 0, DisplayUtils.Dp2Px(context, 15),
						DisplayUtils.Dp2Px(context, 15));
				Holder.getBabyMoreView(holder).setCompoundDrawables(null, null,
						drawable, null);

				Holder.getChildLayout(holder).setVisibility(View.GONE);
				Holder.getChildListView(holder).setVisibility(View.GONE);
			} else {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.btn_more_up);
				drawable.setBounds(0, 0, DisplayUtils.Dp2Px(context, 15),
						DisplayUtils.Dp2Px(context, 15));

				Holder.getBabyMoreView(holder).setCompoundDrawables(null, null,
						drawable, null);

				Holder.getChildLayout(holder).setVisibility(View.VISIBLE);
				Holder.getChildListView(holder).setVisibility(View.VISIBLE);
			}
		} else {

			Holder.getAddChildView(holder).setVisibility(View.VISIBLE);

			Holder.getBabyMoreView(holder).setVisibility(View.GONE);
			Holder.getChildLayout(holder).setVisibility(View.GONE);
		}
		// A parent gender of "0" selects the boy icon and the dad placeholder portrait; any other
		// value selects the girl icon and the mom placeholder. equals is called on the gender, so
		// it must not be null.
		if (Holder.getUserBean(holder).getGender().equals("0")) {
			Holder.getGenderView(holder).setImageResource(R.drawable.icon_boy);
			ImageLoader.getInstance().displayImage(
					Holder.getUserBean(holder).getUserPortrait(),
					Holder.getUserHeadView(holder),
					MibabyApplication.defaultRegisterUserDadOptions);
		} else {
			Holder.getGenderView(holder).setImageResource(R.drawable.icon_girl);
			ImageLoader.getInstance().displayImage(
					Holder.getUserBean(holder).getUserPortrait(),
					Holder.getUserHeadView(holder),
					MibabyApplication.defaultRegisterUserMomOptions);
		}

		Holder.getUserPhoneView(holder).setText(
				Holder.getUserBean(holder).getUserPhone());

		return convertView;
	}

	/**
	 * 上传宝贝的真实姓名
	 */
	public void uploadChildName(int childIndex, int parentPosition, final String userId,
			final String childRealName) {
		mUploadChildNameTask = new UploadChildNameTask(context, childIndex,parentPosition,userId,
				childRealName);
		mUploadChildNameTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Network failures are reported from the background thread through publishProgress.
	 * onProgressUpdate sets failed on the UI thread, and onPostExecute checks that flag before
	 * touching the result.
	 */
	public class UploadChildNameTask extends
			AsyncTask<String, Object, Result> {
		public Context context;
		public String userId;
		public String childRealName;
		public int childIndex;
		public int parentPosition;
		public boolean failed;

		public UploadChildNameTask(Context context, int childIndex,int parentPosition,
				String userId, String childRealName) {
			this.context = context;
			this.childIndex = childIndex;
			this.parentPosition = parentPosition;
			this.userId = userId;
			this.childRealName = childRealName;
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				// Sends the child's id and the new name; any exception leaves result null.
				result = ApiClient.teacherEdtiChildName(app, userId,
						childRealName);
			} catch (Exception e) {
				e.printStackTrace();
				// Passes the exception to onProgressUpdate on the UI thread, which is the only
				// path that sets failed.
				publishProgress(e);
			}
			return result;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			// Only an Exception payload counts as a failure; any other progress value is ignored.
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					failed = true;
					Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		public void onPostExecute(Result result) {
			// The failure branch is skipped because result is null after an exception.
			if (!failed) {
				// For code "10093", the name is written into the child bean at parentPosition and
				// childIndex, and notifyDataSetChanged rebinds the rows to show it. Those indices
				// are the ones captured when the task started. Any other code shows the no-change
				// message.
				if (result.getCode().equals("10093")) {
					teacherRegisterUserBeens.get(parentPosition).getUserChildrens()
							.get(childIndex).setChildRealName(childRealName);
					Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, R.string.no_change, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * One holder class serves both adapters. Outer rows fill the parent fields and child rows fill
	 * the child fields, so each instance uses only its own half. The static accessors take the
	 * holder as their first argument, and the setters return the value they stored.
	 */
	public static class Holder {

		public TextView createTeacherNameView;
		public TextView typeView;
		public TextView createTimeView;
		public ImageView deleteView;
		public CircularImage userHeadView;
		public TextView userNameView;
		public ImageView genderView;
		public TextView userPhoneView;
		public TextView babyMoreView;
		public TextView addChildView;
		public LinearLayout childLayout;
		public ListViewEx childListView;
		/**
		 * Replaced on every outer bind, since a new ChildAdapter is created for each bound parent.
		 */
		public ChildAdapter childAdapter;
		/**
		 * The parent bean currently bound to this row; the delete and add-child listeners read it
		 * at click time.
		 */
		public TeacherRegisterUserBean userBean;

		private Holder() {
		}

		public static TextView getBabyMoreView(Holder h) {
			return h.babyMoreView;
		}

		public static TextView setBabyMoreView(Holder h,
				TextView babyMoreView) {
			h.babyMoreView = babyMoreView;
			return babyMoreView;
		}

		public static TextView getCreateTeacherNameView(Holder h) {
			return h.createTeacherNameView;
		}

		public static TextView getAddChildView(Holder h) {
			return h.addChildView;
		}

		public static TextView setAddChildView(Holder h,
				TextView addChildView) {
			h.addChildView = addChildView;
			return addChildView;
		}

		public static TextView setCreateTeacherNameView(Holder h,
				TextView createTeacherNameView) {
			h.createTeacherNameView = createTeacherNameView;
			return createTeacherNameView;
		}

		public static LinearLayout getChildLayout(Holder h) {
			return h.childLayout;
		}

		public static LinearLayout setChildLayout(Holder h,
				LinearLayout childLayout) {
			h.childLayout = childLayout;
			return childLayout;
		}

		public static ListViewEx getChildListView(Holder h) {
			return h.childListView;
		}

		public static ListViewEx setChildListView(Holder h,
				ListViewEx childListView) {
			h.childListView = childListView;
			return childListView;
		}

		public static TeacherRegisterUserBean getUserBean(Holder h) {
			return h.userBean;
		}

		public static TeacherRegisterUserBean setUserBean(Holder h,
				TeacherRegisterUserBean userBean) {
			h.userBean = userBean;
			return userBean;
		}

		public static ChildAdapter getChildAdapter(Holder h) {
			return h.childAdapter;
		}

		public static ChildAdapter setChildAdapter(Holder h,
				ChildAdapter childAdapter) {
			h.childAdapter = childAdapter;
			return childAdapter;
		}

		public static TextView getTypeView(Holder h) {
			return h.typeView;
		}

		public static TextView setTypeView(Holder h, TextView typeView) {
			h.typeView = typeView;
			return typeView;
		}

		public static TextView getCreateTimeView(Holder h) {
			return h.createTimeView;
		}

		public static TextView setCreateTimeView(Holder h,
				TextView createTimeView) {
			h.createTimeView = createTimeView;
			return createTimeView;
		}

		public static ImageView getDeleteView(Holder h) {
			return h.deleteView;
		}

		public static ImageView setDeleteView(Holder h,
				ImageView deleteView) {
			h.deleteView = deleteView;
			return deleteView;
		}

		public static CircularImage getUserHeadView(Holder h) {
			return h.userHeadView;
		}

		public static CircularImage setUserHeadView(Holder h,
				CircularImage userHeadView) {
			h.userHeadView = userHeadView;
			return userHeadView;
		}

		public static TextView getUserNameView(Holder h) {
			return h.userNameView;
		}

		public static TextView setUserNameView(Holder h,
				TextView userNameView) {
			h.userNameView = userNameView;
			return userNameView;
		}

		public static ImageView getGenderView(Holder h) {
			return h.genderView;
		}

		public static ImageView setGenderView(Holder h,
				ImageView genderView) {
			h.genderView = genderView;
			return genderView;
		}

		public static TextView getUserPhoneView(Holder h) {
			return h.userPhoneView;
		}

		public static TextView setUserPhoneView(Holder h,
				TextView userPhoneView) {
			h.userPhoneView = userPhoneView;
			return userPhoneView;
		}

		// The child rows (ChildAdapter) keep their views in this holder too.
		public CircularImage childHeadView;
		public TextView nickNameView;
		public ImageView childGenderView;
		public TextView realNameView;
		public TextView birthdayView;
		public TextView attendanceNoView;
		public TextView classNameView;
		public ImageView editNameView;
		/**
		 * The child bean currently bound to this child row; the edit listener reads its status, id
		 * and real name at click time.
		 */
		public UserChild childBean;

		public static CircularImage getChildHeadView(Holder h) {
			return h.childHeadView;
		}

		public static CircularImage setChildHeadView(Holder h,
				CircularImage childHeadView) {
			h.childHeadView = childHeadView;
			return childHeadView;
		}

		public static TextView getNickNameView(Holder h) {
			return h.nickNameView;
		}

		public static TextView setNickNameView(Holder h,
				TextView nickNameView) {
			h.nickNameView = nickNameView;
			return nickNameView;
		}

		public static ImageView getChildGenderView(Holder h) {
			return h.childGenderView;
		}

		public static ImageView setChildGenderView(Holder h,
				ImageView childGenderView) {
			h.childGenderView = childGenderView;
			return childGenderView;
		}

		public static TextView getRealNameView(Holder h) {
			return h.realNameView;
		}

		public static TextView setRealNameView(Holder h,
				TextView realNameView) {
			h.realNameView = realNameView;
			return realNameView;
		}

		public static TextView getBirthdayView(Holder h) {
			return h.birthdayView;
		}

		public static TextView setBirthdayView(Holder h,
				TextView birthdayView) {
			h.birthdayView = birthdayView;
			return birthdayView;
		}

		public static TextView getAttendanceNoView(Holder h) {
			return h.attendanceNoView;
		}

		public static TextView setAttendanceNoView(Holder h,
				TextView attendanceNoView) {
			h.attendanceNoView = attendanceNoView;
			return attendanceNoView;
		}

		public static TextView getClassNameView(Holder h) {
			return h.classNameView;
		}

		public static TextView setClassNameView(Holder h,
				TextView classNameView) {
			h.classNameView = classNameView;
			return classNameView;
		}

		public static ImageView getEditNameView(Holder h) {
			return h.editNameView;
		}

		public static ImageView setEditNameView(Holder h,
				ImageView editNameView) {
			h.editNameView = editNameView;
			return editNameView;
		}

		public static UserChild getChildBean(Holder h) {
			return h.childBean;
		}

		public static UserChild setChildBean(Holder h,
				UserChild childBean) {
			h.childBean = childBean;
			return childBean;
		}

	}

	/**
	 * 二级listview 宝贝 的适配器
	 */
	public class ChildAdapter extends BaseAdapter {
		/**
		 * Inner adapter for one parent's children. positionOut is that parent's index in the outer
		 * list, used when a name edit is uploaded.
		 */
		public Context mContext;
		public List<UserChild> userChildrens;
		public int positionOut;

		public ChildAdapter(Context mContext, List<UserChild> userChildrens, int positionOut) {
			this.mContext = mContext;
			this.userChildrens = userChildrens;
			this.positionOut = positionOut;
		}

		@Override
		public int getCount() {

			return userChildrens.size();
		}

		@Override
		public Object getItem(int position) {

			return userChildrens.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.registeruser_child_item, null);
				holder = new Holder();
				Holder.setChildHeadView(
						holder,
						(CircularImage) convertView
								.findViewById(R.id.ivChildHead));

				Holder.setNickNameView(holder,
						(TextView) convertView.findViewById(R.id.tvNickName));

				Holder.setChildGenderView(
						holder,
						(ImageView) convertView
								.findViewById(R.id.ivChildGender));

				Holder.setRealNameView(holder,
						(TextView) convertView.findViewById(R.id.tvRealName));
				Holder.setBirthdayView(holder,
						(TextView) convertView.findViewById(R.id.tvBirthday));
				Holder.setAttendanceNoView(
						holder,
						(TextView) convertView
								.findViewById(R.id.tvAttendanceNo));
				Holder.setClassNameView(holder,
						(TextView) convertView.findViewById(R.id.tvClassName));
				Holder.setEditNameView(holder,
						(ImageView) convertView.findViewById(R.id.ivEditName));
				Holder.setChildBean(holder, new UserChild());

				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
			// The real child bean replaces the placeholder set when the row was inflated.
			Holder.setChildBean(holder, userChildrens.get(position));
			// Children use "1" for boy, while parent rows treat "0" as boy. Any other child value
			// selects the girl icon and the girl placeholder portrait.
			if (Holder.getChildBean(holder).getChildGender().equals("1")) {
				Holder.getChildGenderView(holder).setImageResource(
						R.drawable.icon_boy);
				ImageLoader.getInstance().displayImage(
						Holder.getChildBean(holder).getChildPortrait(),
						Holder.getChildHeadView(holder),
						MibabyApplication.defaultRegisterUserBoyOptions);
			} else {
				Holder.getChildGenderView(holder).setImageResource(
						R.drawable.icon_girl);
				ImageLoader.getInstance().displayImage(
						Holder.getChildBean(holder).getChildPortrait(),
						Holder.getChildHeadView(holder),
						MibabyApplication.defaultRegisterUserGirlOptions);
			}
			Holder.getNickNameView(holder).setText(
					Holder.getChildBean(holder).getChildNickName());

			Holder.getRealNameView(holder).setText(
					Holder.getChildBean(holder).getChildRealName());
			// Converts the stored birthday from "yyyyMMdd" to "yyyy-MM-dd", so "20150302" is shown
			// as "2015-03-02". On a ParseException the birthday text is left unchanged.
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat oldFormat = new SimpleDateFormat("yyyyMMdd");
			try {
				Date date = oldFormat.parse(Holder.getChildBean(holder)
						.getChildBirthday());
				oldFormat = new SimpleDateFormat("yyyy-MM-dd");
				String result = oldFormat.format(date);
				if (result != null) {
					Holder.getBirthdayView(holder).setText(result);
				}
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			// The comma-separated attendance numbers are shown one per line: "A1,B2" becomes
			// "A1\nB2". split drops trailing empty pieces, so "A1," yields just "A1".
			String[] attendanceNos = Holder.getChildBean(holder)
					.getChildAttendNo().split(",");
			String attendanceStr = "";
			for (int i = 0; i < attendanceNos.length; i++) {
				if (i < attendanceNos.length - 1) {
					attendanceStr += attendanceNos[i] + "\n";
				} else {
					attendanceStr += attendanceNos[i];
				}
			}
			Holder.getAttendanceNoView(holder).setText(attendanceStr);

			// Apply status 0, 1 and 3 show a fixed message in the highlight color and hide the
			// edit icon. Only status 2 shows the class name in normal text and allows renaming.
			// Any other value leaves the label and icon as they were.
			switch (Holder.getChildBean(holder).getApplyStatus()) {
			case 0:
				Holder.getClassNameView(holder).setText("未加入班级");
				Holder.getClassNameView(holder).setTextColor(
						mContext.getResources()
								.getColor(R.color.coloc_f44d37));
				Holder.getEditNameView(holder).setVisibility(View.GONE);
				break;
			case 1:
				Holder.getClassNameView(holder).setText("申请班级中...");
				Holder.getClassNameView(holder).setTextColor(
						mContext.getResources()
								.getColor(R.color.coloc_f44d37));
				Holder.getEditNameView(holder).setVisibility(View.GONE);
				break;
			case 2:
				Holder.getClassNameView(holder).setText(
						Holder.getChildBean(holder).getChildClass());
				Holder.getClassNameView(holder).setTextColor(
						mContext.getResources()
								.getColor(R.color.common_text));
				Holder.getEditNameView(holder).setVisibility(View.VISIBLE);
				break;
			case 3:
				Holder.getClassNameView(holder).setText("申请班级被拒绝");
				Holder.getClassNameView(holder).setTextColor(
						mContext.getResources()
								.getColor(R.color.coloc_f44d37));
				Holder.getEditNameView(holder).setVisibility(View.GONE);
				break;
			default:
				break;
			}
			Holder.getEditNameView(holder).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The status is checked again at click time, so the dialog opens only
							// for children whose status is 2.
							if (Holder.getChildBean(holder).getApplyStatus() == 2) {
								// The dialog is created with a plain EditText and shown first. Its
								// window content is then replaced by the custom name layout, whose
								// own field and buttons are used from then on.
								final AlertDialog dlg = new AlertDialog.Builder(
										context).create();
								final EditText nameEdt = new EditText(
										context);
								dlg.setView((View) nameEdt);

								dlg.show();
								Window window = dlg.getWindow();
								// 之一，设置窗口布局就要放在Show的后面。
								window.setContentView(R.layout.mi_user_info_namedialog);
								// 之二，设置窗口里面的内容
								((TextView) window.findViewById(R.id.tvTitle))
										.setText("请输入宝贝的真实姓名");
								final EditText etname = (EditText) window
										.findViewById(R.id.user_info_dialog_name);
								etname.setText(Holder.getChildBean(holder)
										.getChildRealName());
								etname.setHint("输入姓名");
								((TextView) window.findViewById(R.id.tvOk))
										.setText("保存");
								window.findViewById(R.id.tvOk)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														// The name is re-read from the custom layout's field
														// and trimmed before it is compared and validated.
														String name = ((EditText) window
																.findViewById(R.id.user_info_dialog_name))
																.getText()
																.toString().trim();
														// An unchanged name sends nothing. A changed, valid
														// name uploads with this child's index, the parent's
														// outer position and the child's id. An invalid name
														// shows a toast. The dialog closes in every case.
														if (!name.equals(Holder.getChildBean(holder).getChildRealName())) {
															if (isValidName(name)) {
																uploadChildName(position, positionOut,Holder.getChildBean(holder).getChildId(), name);
															} else {
																Toast.makeText(context, "姓名最少两个字，名字只能包含文字，数字，字母",Toast.LENGTH_SHORT).show();
															}
														}
														dlg.dismiss();
													}
												});

								window.findViewById(R.id.tvCancel)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {

														dlg.dismiss();
													}
												});
							}
						}
					});

			return convertView;
		}

	}

	/**
	 * 教师删除家长信息
	 */
	public class TeacherDeleteUserTask extends AsyncTask<String, Object, Result> {// 家长信息
		/**
		 * Created when the task is constructed, with the adapter's context, so the task has to be
		 * constructed on the UI thread.
		 */
		public ProgressDialog progressDialog = new ProgressDialog(context);
		public String userId;

		public TeacherDeleteUserTask(String userId) {
			this.userId = userId;
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				// Any exception leaves result null. This task does not override onProgressUpdate,
				// so the published exception has no effect, and onPostExecute shows the generic
				// error toast.
				result = ApiClient.teacherDeleteUser(app, userId);

			} catch (Exception e) {
				publishProgress(e);
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				if (result != null) {
					// Code "21002" removes the entries whose userId equals the deleted id and
					// refreshes the list. Code "10090" shows a blocking alert and removes nothing.
					// Any other code shows the server's message.
					if (result.getCode().equals("21002")) {
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
						for (int i = 0; i < teacherRegisterUserBeens.size(); i++) {
							if (teacherRegisterUserBeens.get(i).getUserId()
									.equals(userId)) {
								teacherRegisterUserBeens.remove(i);
							}
						}
						notifyDataSetChanged();
					} else if (result.getCode().equals("10090")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage(" 此账号已开通宝贝视频，不能被删除");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					} else {
						Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(context, R.string.publish_grow_error, Toast.LENGTH_SHORT).show();

				}
				// The progress dialog is dismissed only after the result has been handled, and
				// this happens inside the try block.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onPreExecute() {
			progressDialog.setMessage(context.getString(R.string.isRunning));
			progressDialog.show();
		}
	}
}
