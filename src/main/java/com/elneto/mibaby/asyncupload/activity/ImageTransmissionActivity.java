/*
 * Shows the images of one upload batch, loaded by batch id from the local upload database, in a
 * list whose header shows an icon for the batch type and the batch date. The user can switch into
 * a selection mode, pick images and delete them from the database. The publish popup enters
 * selection mode through checkOnClick, and cancel or delete leave it through cancelOnClick. The
 * header buttons, the check box listeners in each row and setChooseCount all share the selected
 * ids in imageIds. The adapter reads imageIds and the choose flag each time it draws a row.
 */
package com.elneto.mibaby.asyncupload.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.asyncupload.interfacepackage.OnChooseCountListener;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.ShowImage5;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.db.UploadImageDao;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnChooseCountListener so that setChooseCount is the single place that updates the
 * selected-count label.
 */
public class ImageTransmissionActivity extends BabyActivity implements OnChooseCountListener {
	public ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
	public UploadImageDao uploadImageDao;
	public ImageView ivIcon;
	public PopupWindow popupWindow;
	public ImageListAdapter adapter;
	public ListView imageList;
	public TextView tvDay;
	public TextView tv_date_time;
	public TextView choose_count;
	public TextView name;
	public View container_publish;
	public View back;
	public View top_bar;
	public boolean checkAll = false;
	public Button btCancel;
	public Button btCheckAll;
	public View flDelete;
	public Button btDelete;
	public Button btNoCheck;
	/**
	 * True while selection mode is on; getView shows each row's check box only when this is set,
	 * so it must change before the adapter is notified.
	 */
	public boolean choose = false;
	public String batchId;
	public UploadBatch uploadBatch;
	/**
	 * Ids of the images the user has selected. The check box listener keeps this list free of
	 * duplicates, so its size is the selected count. Cancel, delete, select-all and select-none
	 * each clear it first.
	 */
	public List<String> imageIds = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_transmission);
		Intent intent = getIntent();
		batchId = intent.getStringExtra("batchId");
		// uploadBatch must be present in the intent, because initView calls getType and getTime on
		// it without a null check.
		uploadBatch = (UploadBatch) intent.getSerializableExtra("uploadBatch");
		uploadImageDao = new UploadImageDao(getApp());
		// Replaces the empty initial list with the batch's rows from the database before the
		// adapter is created in initView.
		images = uploadImageDao.getImagesByBatchId(batchId);
		findViews();
		initView();
	}

	private void findViews() {
		name = (TextView) findViewById(R.id.name);
		choose_count = (TextView) findViewById(R.id.choose_count);
		imageList = (ListView) findViewById(R.id.imageList);
		btCancel = (Button) findViewById(R.id.btCancel);
		btCheckAll = (Button) findViewById(R.id.btCheckAll);
		flDelete = findViewById(R.id.flDelete);
		btDelete = (Button) findViewById(R.id.btDelete);
		btNoCheck = (Button) findViewById(R.id.btNoCheck);
		container_publish = findViewById(R.id.container_publish);
		back = findViewById(R.id.back);
		top_bar = findViewById(R.id.top_bar);
	}

	private void initView() {
		// The header is added before setAdapter, because on older platform versions ListView
		// rejects headers added after an adapter is set.
		View headview = LayoutInflater.from(this).inflate(R.layout.image_transmission_headview, null);
		ivIcon = (ImageView) headview.findViewById(R.id.ivIcon);
		tvDay = (TextView) headview.findViewById(R.id.tvDay);
		tv_date_time = (TextView) headview.findViewById(R.id.tv_date_time);
		imageList.addHeaderView(headview);
		adapter = new ImageListAdapter();
		imageList.setAdapter(adapter);
		// Picks the header icon from the batch type; a type matching none of these branches leaves
		// the layout's default image.
		if(uploadBatch.getType() == UploadBatch.NOTICE){
			ivIcon.setImageResource(R.drawable.gonggao_up);
		}else if(uploadBatch.getType() == UploadBatch.ALBUM){
			ivIcon.setImageResource(R.drawable.xiangce_up);
		} else if(uploadBatch.getType() == UploadBatch.GROWTH){
			ivIcon.setImageResource(R.drawable.chengzhang);
		} else if(uploadBatch.getType() == UploadBatch.COOK){
			ivIcon.setImageResource(R.drawable.btn_diet5);
		} else if(uploadBatch.getType() == UploadBatch.COURSE){
			ivIcon.setImageResource(R.drawable.btn_schedule5);
		} else if(uploadBatch.getType() == UploadBatch.DYNAMIC){
			ivIcon.setImageResource(R.drawable.dynamic_up2);
		}
		// The batch time is stored as a string and parsed as a long for both labels; a null or
		// non-numeric value throws NumberFormatException here.
		tvDay.setText(StringUtils.getWeekDate(Long.parseLong(uploadBatch.getTime())));
		tv_date_time.setText(StringUtils.getDateToString(Long.parseLong(uploadBatch.getTime())));
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageIds.clear();
				cancelOnClick();
			}
		});
		// Deletes from the database each image whose id is selected. It then reloads the list from
		// the database rather than removing rows in place, so the list matches what was actually
		// kept. Finally it clears the selection and leaves selection mode.
		btDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < images.size(); i++) {
					if (imageIds.contains(images.get(i).getId())) {
						uploadImageDao.deleteImageById(images.get(i).getId(), batchId);
					}
				}
				imageIds.clear();
				images.clear();
				images.addAll(uploadImageDao.getImagesByBatchId(batchId));
				cancelOnClick();
			}
		});
		// Select-all swaps itself for the select-none button and puts the id of every loaded image
		// into imageIds. Redrawing then makes getView tick every visible check box, because it
		// reads imageIds.
		btCheckAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btNoCheck.setVisibility(View.VISIBLE);
				btCheckAll.setVisibility(View.GONE);
				imageIds.clear();
				for (int i = 0; i < images.size(); i++) {
					imageIds.add(images.get(i).getId());
				}
				setChooseCount(imageIds.size());
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		});
		// Select-none reverses select-all: it empties imageIds, sets the count label to 0 and
		// redraws so every check box is cleared.
		btNoCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btNoCheck.setVisibility(View.GONE);
				btCheckAll.setVisibility(View.VISIBLE);
				imageIds.clear();
				setChooseCount(imageIds.size());
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		});
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Builds a popup anchored below the tapped view. A non-null background is set so that the
	 * focusable popup closes on outside touches and on back press on older platform versions.
	 */
	public void publish(View view) {
		View popuView = LayoutInflater.from(this).inflate(R.layout.popu_menu2, null);
		popupWindow = new PopupWindow(popuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(view);
		// The only action wired in the popup: it enters selection mode and then closes the popup.
		View tvKeepPic =  popuView.findViewById(R.id.tvCheck);
		tvKeepPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkOnClick();
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Restores normal mode: title, back and publish are shown, the selection controls are hidden,
	 * the bar turns green and only a 50dp top margin remains on the list. It does not clear
	 * imageIds itself, so both callers clear it before calling.
	 */
	private void cancelOnClick() {
		name.setVisibility(View.VISIBLE);
		choose_count.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		container_publish.setVisibility(View.VISIBLE);
		btCancel.setVisibility(View.GONE);
		btCheckAll.setVisibility(View.GONE);
		flDelete.setVisibility(View.GONE);
		btNoCheck.setVisibility(View.GONE);
		top_bar.setBackgroundResource(R.color.grass_green);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, DisplayUtils.Dp2Px(getApp(), 50.0F), 0, 0);
		imageList.setLayoutParams(layoutParams);
		choose = false;
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Enters selection mode. It hides select-none so that select-all is the first choice offered,
	 * and adds a 50dp bottom margin so the delete bar does not cover the last rows.
	 */
	private void checkOnClick() {
		name.setVisibility(View.GONE);
		choose_count.setVisibility(View.VISIBLE);
		back.setVisibility(View.GONE);
		container_publish.setVisibility(View.GONE);
		btCancel.setVisibility(View.VISIBLE);
		btCheckAll.setVisibility(View.VISIBLE);
		flDelete.setVisibility(View.VISIBLE);
		btNoCheck.setVisibility(View.GONE);
		top_bar.setBackgroundResource(R.color.common_text);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, DisplayUtils.Dp2Px(getApp(), 50.0F), 0, DisplayUtils.Dp2Px(getApp(), 50.0F));
		imageList.setLayoutParams(layoutParams);
		choose = true;
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Reads the activity's images list directly, so any change to that list must be followed by a
	 * notify call. Positions passed here exclude the header row.
	 */
	public class ImageListAdapter extends BaseAdapter {

		private ImageListAdapter() {}

		public int getCount() {
			return images.size();
		}

		public Object getItem(int index) {
			return images.get(index);
		}

		/**
		 * The row id is just the index, so ids are not stable across a reload after delete.
		 */
		public long getItemId(int index) {
			return index;
		}

		/**
		 * Reuses recycled rows through the Holder stored in the view's tag, and inflates a new row
		 * only when convertView is null.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApp()).inflate(R.layout.item_imagelist_finish, null);
				holder = new Holder();
				Holder.setImage(holder, (ImageView) convertView.findViewById(R.id.ivImage));
				Holder.setName(holder, (TextView) convertView.findViewById(R.id.tvName));
				Holder.setSize(holder, (TextView) convertView.findViewById(R.id.tvSize));
				Holder.setCheckBox(holder, (CheckBox) convertView.findViewById(R.id.cbChoose));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ImageInfo imageInfo = images.get(position);
			// Adds the file scheme to the local path so the image loader reads the picture from
			// disk.
			ImageLoader.getInstance().displayImage("file://" + imageInfo.getLocalPath(), Holder.getImage(holder), MibabyApplication.defaultOptions);
			Holder.getName(holder).setText(imageInfo.getName());
			Holder.getSize(holder).setText(FileUtils.formatFileSize(imageInfo.getSize()));
			// Tapping the thumbnail opens the viewer with the whole list and this row's index,
			// along with the batch's class id, entity id and type.
			Holder.getImage(holder).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ImageTransmissionActivity.this, ShowImage5.class);
					intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
					intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
					intent.putExtra("classId", uploadBatch.getClassId());
					intent.putExtra("entityId", uploadBatch.getEntityId());
					intent.putExtra("type", uploadBatch.getType());
					startActivity(intent);
				}
			});
				if(choose){
					Holder.getCheckBox(holder).setVisibility(View.VISIBLE);
				}else{
					Holder.getCheckBox(holder).setVisibility(View.GONE);
				}
				// The new listener must be set before setChecked below. A recycled row still
				// carries the listener of its previous image, and setChecked would fire that old
				// listener, adding or removing the wrong id. With the new listener in place,
				// setChecked only re-adds or re-removes this image's own id, which leaves imageIds
				// unchanged.
				Holder.getCheckBox(holder).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// The contains check keeps ids unique, so if a row is ticked twice the
							// count still goes up by only 1.
							if (!imageIds.contains(imageInfo.getId())) {
								imageIds.add(imageInfo.getId());
							}
							setChooseCount(imageIds.size());
						} else {
							if (imageIds.contains(imageInfo.getId())) {
								imageIds.remove(imageInfo.getId());
							}
							setChooseCount(imageIds.size());
						}
					}
				});
				if (imageIds.contains(imageInfo.getId())) {
					Holder.getCheckBox(holder).setChecked(true);
				} else {
					Holder.getCheckBox(holder).setChecked(false);
				}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView avoids findViewById on recycled rows. The static
	 * accessors read or write one field, and each setter returns the view it stored.
	 */
	public static class Holder {
		public ImageView image;
		public TextView nameView, sizeView;
		public CheckBox checkBox;

		public static ImageView getImage(Holder holder) {
			return holder.image;
		}

		public static ImageView setImage(Holder holder, ImageView image) {
			holder.image = image;
			return image;
		}

		public static TextView getName(Holder holder) {
			return holder.nameView;
		}

		public static TextView setName(Holder holder, TextView name) {
			holder.nameView = name;
			return name;
		}

		public static TextView getSize(Holder holder) {
			return holder.sizeView;
		}

		public static TextView setSize(Holder holder, TextView size) {
			holder.sizeView = size;
			return size;
		}

		public static CheckBox getCheckBox(Holder holder) {
			return holder.checkBox;
		}

		public static CheckBox setCheckBox(Holder holder, CheckBox checkBox) {
			holder.checkBox = checkBox;
			return checkBox;
		}
	}

	@Override
	public void setChooseCount(int chooseCount) {
		// Called by the check box listener and by the select-all and select-none buttons with the
		// current size of imageIds.
		choose_count.setText("已选中" + chooseCount + "个");
	}
}
