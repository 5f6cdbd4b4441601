/*
 * Lets the user pick which classes a post belongs to and returns the picks to the caller. The
 * incoming selection arrives as the "choose_classes" parcelable extra and is edited in place. The
 * header "全园" checkbox is shown only to presidents and replaces the whole selection with a single
 * whole-school entry. Each row's checkbox adds or removes its class, matched by name. The shared
 * chooseSchool flag ties the two together: while it is set, the adapter greys out and unchecks
 * every row. Confirm sends the list back with RESULT_OK and refuses an empty one.
 */
package com.elneto.mibaby.classcircle.dynamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.SchoolClass;

import java.util.ArrayList;
import java.util.List;

/**
 *         所属班级
 * 
 */

public class ChooseClassActivity extends BabyActivity {
	public ListView lvClasses;
	public ChooseClassAdapter adapter;
	public List<SchoolClass> schoolClasses = new ArrayList<SchoolClass>();
	/**
	 * Current selection. onCreate replaces it with the list from the intent, so every later edit
	 * works on that list; entries are compared by name, not by identity.
	 */
	public ArrayList<SchoolClass> chooseClasses = new ArrayList<SchoolClass>();
	public boolean isPresident;
	/**
	 * Synthetic whole-school entry named "全园". It is created only for presidents and stays null
	 * otherwise.
	 */
	public SchoolClass schoolClass;
	public CheckBox cbAllClasses;
	public boolean chooseSchool = false;// 是否选择了全园

	private void initView() {
		
		if (isPresident) {
			schoolClass = new SchoolClass();
			schoolClass.setName("全园");
		}
		

		schoolClasses.addAll(getApp().getClasses());
		
		// A selection of exactly one entry named "全园" means the whole school was chosen earlier;
		// e.g. [全园] sets the flag, while [全园, a second class] does not.
		if (chooseClasses.size() == 1 && chooseClasses.get(0).getName().equals("全园")) {
			chooseSchool = true;
		} else {
			chooseSchool = false;
		}
		
		adapter = new ChooseClassAdapter(this, schoolClasses);
		// The header reuses the row layout so the whole-school checkbox looks like a class row,
		// but the adapter does not back it.
		View view = LayoutInflater.from(this).inflate(R.layout.choose_class_item, null);
		cbAllClasses = (CheckBox) view.findViewById(R.id.checkBox);
		cbAllClasses.setText("全园");
		
		// The state is restored before the listener is attached, so restoring it does not clear or
		// rewrite chooseClasses.
		if (chooseSchool) {
			cbAllClasses.setChecked(true);
		} else {
			cbAllClasses.setChecked(false);
		}
		
		cbAllClasses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking whole school drops every individual pick, so the list then holds
					// only the synthetic entry.
					chooseClasses.clear();
					chooseClasses.add(schoolClass);
					chooseSchool = true;
					// Redraws the rows so they pick up the locked or unlocked state from
					// chooseSchool.
					adapter.notifyDataSetChanged();
				} else {
					chooseClasses.clear();
					chooseSchool = false;
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		if (isPresident) {
			cbAllClasses.setVisibility(View.VISIBLE);
		} else {
			cbAllClasses.setVisibility(View.GONE);
		}
		
		// Added before setAdapter, so the header sits at list position 0 and the classes start at
		// 1.
		lvClasses.addHeaderView(view);
		lvClasses.setAdapter(adapter);

	}

	public void back(View view) {
		finish();
	}

	public void confirm(View view) {// 选择班级确认

		// An empty selection is rejected with a prompt, and the screen stays open.
		if (chooseClasses.size() == 0) {
			Toast.makeText(ChooseClassActivity.this, "请选择班级", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(this, PostDynamicActivity.class);
		// Uses the same key as the incoming extra, so the caller reads back the edited list.
		intent.putParcelableArrayListExtra("choose_classes", chooseClasses);
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_belong_class);
		chooseClasses = getIntent().getParcelableArrayListExtra("choose_classes");
		// Read before initView, which uses it to create the whole-school entry and to show its
		// checkbox.
		isPresident = getUserInfo().isPresident();
		lvClasses = (ListView) findViewById(R.id.lvClasses);
		initView();
	}

	/**
	 * Renders one checkbox per class and writes checks straight into the activity's chooseClasses.
	 */
	public class ChooseClassAdapter extends BaseAdapter {
		public Context mContext;
		public List<SchoolClass> schoolClasses;

		public ChooseClassAdapter(Context mContext, List<SchoolClass> schoolClasses) {
			this.mContext = mContext;
			this.schoolClasses = schoolClasses;

		}

		@Override
		public int getCount() {
			return schoolClasses.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolClasses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// View-holder pattern: the row is inflated once, its checkbox is cached in the tag,
			// and the cached checkbox is reused when the list recycles the row.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_class_item, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.checkBox.setText(schoolClasses.get(position).getName());

			// 选择全园时整个清单不可用
			if (chooseSchool) {
				holder.checkBox.setClickable(false);
				holder.checkBox.setTextColor(mContext.getResources().getColor(R.color.color_grey_999999));
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setClickable(true);
				holder.checkBox.setTextColor(mContext.getResources().getColor(R.color.common_text));
			}

			// A new listener capturing this row's position is attached on every bind, before the
			// state is restored below. The setChecked calls there therefore also run it, and the
			// duplicate-name check stops a re-check from adding the class twice.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						boolean canAdd = true;
						for (int i = 0; i < chooseClasses.size(); i++) {
							if (chooseClasses.get(i).getName().equals(schoolClasses.get(position).getName())) {
								canAdd = false;
							}
						}
						if (canAdd) {
							chooseClasses.add(schoolClasses.get(position));
						}
					} else {
						for (int i = 0; i < chooseClasses.size(); i++) {
							if (chooseClasses.get(i).getName().equals(schoolClasses.get(position).getName())) {
								chooseClasses.remove(i);
							}
						}

					}
				}
			});

			// Restores the row's check by name from chooseClasses. If no name matches, the box is
			// cleared explicitly so a recycled view does not keep an old check.
			boolean hasChecked = false;
			for (int i = 0; i < chooseClasses.size(); i++) {
				if (schoolClasses.get(position).getName().equals(chooseClasses.get(i).getName())) {
					holder.checkBox.setChecked(true);
					hasChecked = true;
				}
			}
			if (!hasChecked) {
				holder.checkBox.setChecked(false);
			}

			return convertView;
		}

		public class Holder {
			public CheckBox checkBox;

			private Holder() {}
		}
	}
}
