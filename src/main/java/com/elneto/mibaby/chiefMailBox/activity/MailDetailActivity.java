/*
 * Shows one mailbox message, fetched by id, with its sender header, reply status, body text,
 * attached image thumbnails and replies. onCreate reads the id from saved state or the launching
 * intent, binds and wires the views, then runs GetMailTask, which calls the API client off the UI
 * thread. The task either parses the result into mMailBean and fills the screen through setView,
 * or shows the error overlay. The reply list object is shared by reference with ReplyAdapter, so
 * setView refills it in place. Tapping a thumbnail opens a full-screen viewer with the whole image
 * list and the tapped index.
 */
package com.elneto.mibaby.chiefMailBox.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chiefMailBox.bean.MailBean;
import com.elneto.mibaby.chiefMailBox.bean.MailBean.ReplyBean;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.views.TextPage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MailDetailActivity extends BabyActivity {
	public static final String TAG = "MailDetailActivity";

	public LinearLayout llReply, llBg;
	public GridView gvImages;
	public ListView replyListView;
	
	/**
	 * The same list instance is handed to ReplyAdapter in initView, so it must be cleared and
	 * refilled rather than replaced, or the adapter keeps showing the old list.
	 */
	public List<ReplyBean> mReplyList = new ArrayList<MailBean.ReplyBean>();
	public ReplyAdapter replyAdapter;

	public ImageView senderImgView;
	public TextView senderNameTextView, sendDateTextView;
	public TextView stateText;
	public TextView areaTextView, shoolTextView;
	public TextPage contentTextView;

	public MailBean mMailBean;
	public boolean isRefresh;
	/**
	 * Id of the mail to load; it is written to the saved state so a recreated activity reloads the
	 * same mail.
	 */
	public String mailId;
	
	public RelativeLayout rlLoading, rlError;

	private void findView() {
		senderImgView = (ImageView) findViewById(R.id.senderImgView);
		senderNameTextView = (TextView) findViewById(R.id.senderNameTextView);
		sendDateTextView = (TextView) findViewById(R.id.sendDate);
		stateText = (TextView) findViewById(R.id.stateText);
		areaTextView = (TextView) findViewById(R.id.areaTextView);
		shoolTextView = (TextView) findViewById(R.id.shoolTextView);
		contentTextView = (TextPage) findViewById(R.id.contentTextView);
		gvImages = (GridView) findViewById(R.id.gvImages);
		
		llReply = (LinearLayout) findViewById(R.id.llReply);
		replyListView = (ListView) findViewById(R.id.replyListView);
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		rlError = (RelativeLayout) findViewById(R.id.rlError);
		
		llBg = (LinearLayout) findViewById(R.id.ll_bg);
	}

	/**
	 * Must run after findView, because it uses replyListView and gvImages.
	 */
	private void initView() {
		replyAdapter = new ReplyAdapter(this, mReplyList);
		replyListView.setAdapter(replyAdapter);

		gvImages.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The mail is read back from the adapter rather than from mMailBean, so the click
				// shows the images the grid was built from.
				ImagesGridAdapter adapter = (ImagesGridAdapter) ((GridView) parent).getAdapter();
				MailBean detail = adapter.getDetail();
				// The cast relies on the MailBean image list being an ArrayList, since the intent
				// extra needs one.
				startImagePagerActivity(position, (ArrayList<ImageInfo>) detail.getImgage());
			}
		});
	}

	/**
	 * Fills every view from mMailBean, so it may only be called after a successful parse.
	 */
	private void setView() {
		ImageLoader.getInstance().displayImage(mMailBean.getHead_img(),
				senderImgView, MibabyApplication.defaultUserOptions);
		senderNameTextView.setText(mMailBean.getSender());
		sendDateTextView.setText(mMailBean.getDate());
		// An is_reply value of 0 selects the "no reply" icon and text; any other value counts as
		// replied.
		if (mMailBean.getIs_reply() == 0) {
			Drawable drawable = ContextCompat.getDrawable(MailDetailActivity.this,
					R.drawable.icon_no_reply);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			stateText.setCompoundDrawables(drawable, null, null, null);
			stateText.setText("待回复");
		} else {
			Drawable drawable = ContextCompat.getDrawable(MailDetailActivity.this,
					R.drawable.icon_replyed);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			stateText.setCompoundDrawables(drawable, null, null, null);
			stateText.setText("已回复");
		}
		contentTextView.setText(mMailBean.getContent());
		mReplyList.clear();
		mReplyList.addAll(mMailBean.getReply());
		
		
		// With no replies the reply block is hidden and the ll_bg view is shown in its place.
		if (mReplyList.size() > 0) {
			replyAdapter.notifyDataSetChanged();
			
			llReply.setVisibility(View.VISIBLE);
			llBg.setVisibility(View.GONE);
		} else {
			llReply.setVisibility(View.GONE);
			llBg.setVisibility(View.VISIBLE);
		}

		// A grid adapter is built anew on each call, so a reload after onActivityResult also
		// refreshes the thumbnails.
		if (mMailBean.getImgage().size() > 0) {
			gvImages.setVisibility(View.VISIBLE);
			ImagesGridAdapter adapter = new ImagesGridAdapter(this, mMailBean);
			gvImages.setAdapter(adapter);
		} else {
			gvImages.setVisibility(View.GONE);
		}
	}
	
	private void showLoading() {
		rlError.setVisibility(View.GONE);
		rlLoading.setVisibility(View.VISIBLE);
	}
	
	private void showError() {
		rlLoading.setVisibility(View.GONE);
		rlError.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides both overlays so the content beneath them shows.
	 */
	private void showContent() {
		rlError.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_detail);
		// Saved state is checked first, so a recreated activity keeps its id even if the intent is
		// gone.
		if (savedInstanceState != null) {
			mailId = savedInstanceState.getString("mailId");
		} else {
			mailId = getIntent().getStringExtra("mailId");
		}
		
		findView();
		initView();
		
		// The first load shows the loading overlay; only a later reload skips it.
		new GetMailTask(this, true).execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mailId", mailId);
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen returning RESULT_OK triggers a silent reload, without the loading overlay, so
		// the current content stays visible while it runs.
		if (resultCode == Activity.RESULT_OK) {
			isRefresh = true;
			new GetMailTask(this, false).execute();
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back finishes the activity, and the key event is still passed on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Loads the mail for the current mailId. The constructor takes a Context but does not keep it,
	 * and the withLoading flag only decides whether onPreExecute shows the loading overlay.
	 */
	public class GetMailTask extends AsyncTask<String, Object, Result> {
		public boolean withLoading;
		public GetMailTask(Context context, boolean withLoading) {
			this.withLoading = withLoading;
		}

		@Override
		public Result doInBackground(String... params) {
			// Any exception from the API call is turned into a null result, which onPostExecute
			// reports as a network error.
			try {
				return ApiClient.getMailBoxDetail(getApp(), mailId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				// Only code 20004 with a JSONObject entity fills the screen. A parse exception
				// switches to the error overlay.
				if (result.getCode().equals("20004")) {
					try {
						if (result.entity instanceof JSONObject) {
							JSONObject jo = (JSONObject) result.entity;
							mMailBean = MailBean.parse(jo);
							// The overlays are hidden before setView, so if setView throws
							// partway, the catch still shows the error overlay.
							showContent();
							setView();
						}
					} catch (Exception e) {
						showError();
						e.printStackTrace();
					}

				} else if (result != null && result.entity != null && result.getCode().equals("20005")) {
					Toast.makeText(MailDetailActivity.this, "没有获取到数据，该公告可能已被删除", Toast.LENGTH_SHORT).show();
					showError();
				} else {
					showError();
				}
			} else {
				Toast.makeText(MailDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				showError();
			}
		}

		@Override
		public void onPreExecute() {
			if (withLoading) {
				showLoading();
			}
		}
	}

	/**
	 * Binds each ReplyBean to a row showing its avatar, name, date and content.
	 */
	public class ReplyAdapter extends BaseAdapter {
		public Context mContext;
		public List<ReplyBean> mReplyList;

		public ReplyAdapter(Context context, List<ReplyBean> replyList) {
			this.mContext = context;
			this.mReplyList = replyList;
		}

		@Override
		public int getCount() {
			return mReplyList.size();
		}

		@Override
		public Object getItem(int position) {
			return mReplyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// New rows are inflated and their child views are cached in a Holder tag. Recycled
			// rows reuse that Holder, so findViewById runs only once per row view.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mail_reply_item, null);
				holder.headImgView = (ImageView) convertView.findViewById(R.id.replyImgView);
				holder.nameTextView = (TextView) convertView.findViewById(R.id.replyNameTextView);
				holder.dateTextView = (TextView) convertView.findViewById(R.id.replyDateTextView);
				holder.contentTextView = (TextPage) convertView.findViewById(R.id.replyTextView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ReplyBean replyBean = mReplyList.get(position);
			ImageLoader.getInstance().displayImage(replyBean.getHead_img(), holder.headImgView, MibabyApplication.defaultUserOptions);
			holder.nameTextView.setText(replyBean.getReply_name());
			holder.dateTextView.setText(replyBean.getReply_date());
			holder.contentTextView.setText(((ReplyBean)replyBean).getContent());
			return convertView;
		}

		public class Holder {
			public ImageView headImgView;
			public TextView nameTextView;
			public TextView dateTextView;
			public TextPage contentTextView;
		}

	}
	
	/**
	 * Feeds the mail's images to the grid, using a separate layout when there is only one image.
	 */
	public class ImagesGridAdapter extends BaseAdapter {
		public final int ITEM_TYPE_ONE_ITEM = 0;
		public final int ITEM_TYPE_ITEM = 1;
		
		
		public List<ImageInfo> mImages;
		public Context mContext;
		public MailBean mDetail;
		
		public ImagesGridAdapter(Context context, MailBean detail) {
			super();
			this.mContext = context;
			this.mImages = detail.getImgage();
			this.mDetail = detail;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the ImageInfo; callers get the image from mImages or
			// getDetail.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types let the recycler keep single-image and multi-image cells in separate
			// pools, so a cell is never reused with the wrong layout.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The type depends on the list size, not the position. With 1 image, cell 0 is type 0;
			// with 3 images, cells 0 to 2 are all type 1.
			if (mImages.size() == 1) {
				return ITEM_TYPE_ONE_ITEM;
			} else {
				return ITEM_TYPE_ITEM;
			}
		}
		
		/**
		 * Swaps both the mail and its image list together, keeping getDetail consistent with what
		 * the grid shows.
		 */
		public void setDetail(MailBean detail) {
			this.mDetail = detail;
			this.mImages = detail.getImgage();
		}
		
		public MailBean getDetail() {
			return mDetail;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				if (getItemViewType(position) == ITEM_TYPE_ONE_ITEM) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_one_item_img, null);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_item_img, null);
				}
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			ImageInfo imageInfo = mImages.get(position);
			String url = imageInfo.getThumbUrl();
			// Skips reloading when a recycled cell already shows the same thumbnail. For example,
			// if a cell last showed URL A and is rebound to A, nothing is loaded; rebound to B, B
			// is loaded and remembered. A null URL leaves the previous image in place.
			if (url != null && !url.equals(holder.lastThumbUrl)) {
				ImageLoader.getInstance().displayImage(url, holder.imageView, MibabyApplication.defaultOptions);
				holder.lastThumbUrl = url;
			}
			
			return convertView;
		}
	
		public class Holder {
			public String lastThumbUrl;
			public ImageView imageView;
		}

		/**
		 * Replaces only the image list, not mDetail, so the click handler still passes the mail's
		 * own image list.
		 */
		public void setImages(ArrayList<ImageInfo> images) {
			this.mImages = images;
			
		}
	}
	
	/**
	 * The viewer receives the full image list plus the tapped index under the two intent keys
	 * below.
	 */
	private void startImagePagerActivity(int position, ArrayList<ImageInfo> images) {
        Intent intent = new Intent(this, ShowImage3.class);
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
        startActivity(intent);
    }

}
