/*
 * Lets the user enter or edit a delivery address: a name, a phone, a street address, and a
 * three-level region picked from a bottom popup. GetAreaTask fills the popup's three lists.
 * getArea is called with a parent area id, and the depth of the first area returned decides
 * whether the result replaces the province, city or county list. Picking an item stores its name
 * and id in the shared province/city/county fields and, if that area has children, fetches the
 * next level. A tab bar under the three header labels slides to the active level, and the position
 * field records which level it sits under. Saving validates the form and runs SaveAddressTask,
 * which adds or edits depending on the "from" extra and hands a result back to the caller.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.Area;
import com.elneto.mibaby.childinfo.bean.AreaInfo;
import com.elneto.mibaby.me.micredits.bean.AddressDetail;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddAddressActivity extends BabyActivity {

	public EditText etName, etPhone, etAddress;
	public TextView tvAddress, tvSave;

	public RelativeLayout rlAddress;

	/**
	 * Bottom popup that holds the region picker; it is built once in initPopupWindow and shown on
	 * each tap of rlAddress.
	 */
	public PopupWindow popupWindow;
	public View popView;
	public ListView lvProvince, lvCity, lvCounty;
	public TextView tvProvince, tvCity, tvCounty;
	/**
	 * Indicator bar under the header labels; its width and horizontal offset follow the level
	 * currently shown.
	 */
	public View tab;
	/**
	 * These lists are replaced whole by GetAreaTask, and each adapter holds the same list object,
	 * so checked flags set in the click handlers show after notifyDataSetChanged.
	 */
	public List<Area> provinceAreaList = new ArrayList<Area>();
	public List<Area> cityAreaList = new ArrayList<Area>();
	public List<Area> countyAreaList = new ArrayList<Area>();
	public AreaAdapter provinceAdapter, cityAdapter, countyAdapter;
	public AreaInfo areaInfo;

	/**
	 * Measured header label widths in pixels, used as x offsets for the tab: the city label starts
	 * at provinceWidth and the county label at provinceWidth + cityWidth.
	 */
	public float provinceWidth, cityWidth, countyWidth;
	/**
	 * Start and end x of the last tab slide; a switch that matches no case keeps the previous
	 * values.
	 */
	public float fromX, toX;
	/**
	 * Level the tab is under: 0 province, 1 city, 2 county.
	 */
	public int position = 0;
	/**
	 * Chosen region names and ids; SaveAddressTask sends the ids, and the names build the address
	 * text shown and returned.
	 */
	public String province = "", city = "", county = "";
	public String provinceId = "", cityId = "", countyId = "";

	/**
	 * Compared against "edit", "add" and "CreateOrderActivity" in initView and SaveAddressTask, so
	 * it must be set on the launching intent.
	 */
	public String from;
	public static final int RESULT_CODE = 7123;

	public GetAreaTask mGetAreaTask;
	public AddressDetail addressDetail;

	public ProgressDialog progressDialog;

	/**
	 * Exactly 11 digits with a leading 1, e.g. "12345678901" matches but "1234567890" (10 digits)
	 * does not.
	 */
	public final static String PHONE_PATTERN = "^[1]{1}[0-9]{10}$";

	// 判断手机号是否正确的方法
	private boolean isValidPhone(String phone) {
		// Null or empty input is rejected before the regex runs.
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			return phone.matches(PHONE_PATTERN);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		from = getIntent().getStringExtra("from");
		// Only read when from is "edit", or on the edit branch of SaveAddressTask.
		addressDetail = (AddressDetail) getIntent().getParcelableExtra(
				"address");

		// findViews must run before initView, which reads those views; initPopupWindow also starts
		// loading the top-level area list.
		findViews();
		initPopupWindow();
		initView();
	}

	@Override
	public void onDestroy() {
		// Only the latest area fetch is cancelled, since getArea overwrites mGetAreaTask on each
		// call.
		if (mGetAreaTask != null)
			mGetAreaTask.cancel(true);
		super.onDestroy();

	}

	private void findViews() {
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvSave = (TextView) findViewById(R.id.tvSave);
		rlAddress = (RelativeLayout) findViewById(R.id.rlAddress);
		etAddress = (EditText) findViewById(R.id.etAddress);
	}

	private void initView() {
		// Edit mode pre-fills the form; the ids are turned into strings so a save without
		// re-picking the region sends the stored ids, but the province/city/county name fields
		// stay empty.
		if (from.equals("edit")) {
			tvAddress.setText(addressDetail.getProvoiceName()
					+ addressDetail.getCityName()
					+ addressDetail.getDistrictName());
			provinceId = "" + addressDetail.getProvinceId();
			cityId = "" + addressDetail.getCityId();
			countyId = "" + addressDetail.getDistrictId();
			etName.setText(addressDetail.getName());
			etPhone.setText(addressDetail.getPhone());
			etAddress.setText(addressDetail.getAddress());
		}
		progressDialog = new ProgressDialog(this);
		rlAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard and dims the window to half alpha; the popup's dismiss
				// listener restores alpha to 1.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);

				// Puts the tab under the last active level by left margin, e.g. position 2 with
				// provinceWidth 120 and cityWidth 90 gives a margin of 210.
				LayoutParams params = (LayoutParams) tab.getLayoutParams();
				switch (position) {
				case 0:
					params.setMargins(0, 0, 0, 0);
					break;
				case 1:
					params.setMargins((int) provinceWidth, 0, 0, 0);
					break;
				case 2:
					params.setMargins((int) (provinceWidth + cityWidth), 0, 0,
							0);
					break;
				}
				tab.setLayoutParams(params);

				popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});

		tvSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order, and the first failure shows a toast and stops; the region
				// itself is not checked here.
				String name = etName.getText().toString();
				if (StringUtils.isEmpty(name)) {
					Toast.makeText(AddAddressActivity.this, "请填写收货人", Toast.LENGTH_SHORT).show();
					return;
				}

				String phone = etPhone.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(AddAddressActivity.this, "请填写联系电话", Toast.LENGTH_SHORT).show();
					return;
				}

				if (!isValidPhone(phone)) {
					Toast.makeText(AddAddressActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				String address = etAddress.getText().toString();
				if (StringUtils.isEmpty(address)) {
					Toast.makeText(AddAddressActivity.this, "请填写收货地址", Toast.LENGTH_SHORT).show();
					return;
				}

				// Form values go in through the constructor; doInBackground ignores its varargs.
				new SaveAddressTask(true, name, phone, address).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	private void initPopupWindow() {
		popView = LayoutInflater.from(this).inflate(
				R.layout.choose_address_popup, null, false);
		lvProvince = (ListView) popView.findViewById(R.id.lvProvince);
		lvCity = (ListView) popView.findViewById(R.id.lvCity);
		lvCounty = (ListView) popView.findViewById(R.id.lvCounty);
		tvProvince = (TextView) popView.findViewById(R.id.tvProvince);
		tvCity = (TextView) popView.findViewById(R.id.tvCity);
		tvCounty = (TextView) popView.findViewById(R.id.tvCounty);

		tab = popView.findViewById(R.id.tab);

		// Header taps refresh that level's checked colours, show only its list and slide the tab
		// there; the adapter null check covers a level not yet loaded.
		tvProvince.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (provinceAdapter != null)
					provinceAdapter.notifyDataSetChanged();
				showProvince();
				provinceAnimation();
			}
		});

		tvCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cityAdapter != null)
					cityAdapter.notifyDataSetChanged();
				showCity();
				cityAnimation();
			}
		});

		tvCounty.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (countyAdapter != null)
					countyAdapter.notifyDataSetChanged();
				showCounty();
				countyAnimation();
			}
		});

		lvProvince.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Exactly one item in the list ends up checked, so the adapter paints only that
				// row green.
				for (int i = 0; i < provinceAreaList.size(); i++) {
					if (i == position) {
						provinceAreaList.get(i).setChecked(true);
					} else {
						provinceAreaList.get(i).setChecked(false);
					}

				}
				// A getIsLast above 0 leads to fetching children with this area's id; for an item
				// with 0, nothing is fetched and the headers stay as they were.
				if (provinceAreaList.get(position).getIsLast() > 0) {
					String areaCode = provinceAreaList.get(position).getId();
					if (provinceAreaList.get(position).getAreaDeep()
							.equals("1")) {

						province = provinceAreaList.get(position).getAreaName();
						provinceId = provinceAreaList.get(position).getId();
					}
					tvProvince.setText(province);
					// The city header goes back to the prompt text and the county header is
					// hidden, though the city and county name and id fields keep their earlier
					// values here.
					tvCity.setText("请选择");
					tvCity.setVisibility(View.VISIBLE);
					tvCounty.setVisibility(View.GONE);

					getArea(areaCode);
				}
				// The width is read on the next draw, after the header text has changed, so the
				// tab is sized to the new text before cityAnimation moves it; this runs whether or
				// not a fetch started.
				tvProvince.getViewTreeObserver().addOnPreDrawListener(
						new OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {

								tvProvince.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								provinceWidth = tvProvince.getWidth();
								cityAnimation();
								return false;
							}

						});
			}
		});

		lvCity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < cityAreaList.size(); i++) {
					if (i == position) {
						cityAreaList.get(i).setChecked(true);
					} else {
						cityAreaList.get(i).setChecked(false);
					}

				}
				// A new city makes any earlier county invalid, so the county name and id are
				// cleared.
				city = cityAreaList.get(position).getAreaName();
				cityId = cityAreaList.get(position).getId();
				county = "";
				countyId = "";

				tvCity.setText(city);
				tvCounty.setText("请选择");
				tvCounty.setVisibility(View.VISIBLE);
				// A city with children fetches its counties and slides the tab to the county
				// header; a city without children ends the selection here.
				if (cityAreaList.get(position).getIsLast() > 0) {
					String areaCode = cityAreaList.get(position).getId();

					getArea(areaCode);

					tvCity.getViewTreeObserver().addOnPreDrawListener(
							new OnPreDrawListener() {

								@Override
								public boolean onPreDraw() {

									tvCity.getViewTreeObserver()
											.removeOnPreDrawListener(this);

									cityWidth = tvCity.getWidth();
									countyAnimation();
									return false;
								}

							});
				} else {
					tvCity.getViewTreeObserver().addOnPreDrawListener(
							new OnPreDrawListener() {

								@Override
								public boolean onPreDraw() {

									tvCity.getViewTreeObserver()
											.removeOnPreDrawListener(this);

									cityWidth = tvCity.getWidth();

									// New LayoutParams replace the old ones, so any left margin
									// set when the popup opened is dropped.
									tab.setLayoutParams(new LayoutParams(tvCity
											.getWidth(), DisplayUtils.Dp2Px(
											AddAddressActivity.this, 1)));
									// The address text is province + city, e.g. "A" + "B" gives
									// "AB", and the popup closes after the final level is chosen.
									tvAddress.setText(province + city);
									popupWindow.dismiss();
									return false;
								}

							});
				}
			}

		});

		lvCounty.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < countyAreaList.size(); i++) {
					if (i == position) {
						countyAreaList.get(i).setChecked(true);
					} else {
						countyAreaList.get(i).setChecked(false);
					}

				}
				// Choosing a county always ends the selection: the tab is resized, the full
				// three-part text is shown and the popup closes.
				county = countyAreaList.get(position).getAreaName();
				countyId = countyAreaList.get(position).getId();

				tvCounty.setText(county);

				tvCounty.getViewTreeObserver().addOnPreDrawListener(
						new OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {

								tvCounty.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								countyWidth = tvCounty.getWidth();

								tab.setLayoutParams(new LayoutParams(tvCounty
										.getWidth(), DisplayUtils.Dp2Px(
										AddAddressActivity.this, 1)));

								tvAddress.setText(province + city + county);
								popupWindow.dismiss();

								return false;
							}

						});
			}

		});

		// Province is the starting level, so its header is highlighted and the tab is sized to it
		// on the first draw.
		tvProvince.setTextColor(getResources().getColor(R.color.grass_green));

		tvProvince.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						tvProvince.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						tab.setLayoutParams(new LayoutParams(tvProvince
								.getWidth(), DisplayUtils.Dp2Px(
								AddAddressActivity.this, 1)));
						provinceWidth = tvProvince.getWidth();
						Loger.e("fdlskjfls", "" + tvProvince.getWidth());
						return false;
					}

				});

		// Focusable popup 300dp tall and full width; WRAP_CONTENT and MATCH_PARENT here are
		// overridden by the two setters below.
		popupWindow = new PopupWindow(popView,
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT, true);

		popupWindow.setHeight(DisplayUtils.Dp2Px(this, 300));
		popupWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.AddAddressAnimationFade);
		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		// A background drawable is set (fully transparent), which the platform's PopupWindow uses
		// to dismiss on outside touch or the back key.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		// A single space is passed as the parent id to request the top level.
		getArea(" ");
	}

	/**
	 * Only one of the three lists is visible at any time.
	 */
	private void showProvince() {
		lvProvince.setVisibility(View.VISIBLE);
		lvCity.setVisibility(View.GONE);
		lvCounty.setVisibility(View.GONE);
	}

	private void showCity() {
		lvProvince.setVisibility(View.GONE);
		lvCity.setVisibility(View.VISIBLE);
		lvCounty.setVisibility(View.GONE);
	}

	private void showCounty() {
		lvProvince.setVisibility(View.GONE);
		lvCity.setVisibility(View.GONE);
		lvCounty.setVisibility(View.VISIBLE);
	}

	/**
	 * Adapter over a list shared with the activity; rows are recycled through Holder, and checked
	 * areas are drawn in the highlight colour.
	 */
	public class AreaAdapter extends BaseAdapter {
		public Context mContext;

		public List<Area> areaList = new ArrayList<Area>();

		public AreaAdapter(Context mContext, List<Area> areaList) {
			this.mContext = mContext;
			this.areaList = areaList;
		}

		@Override
		public int getCount() {
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.address_arealist_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_area);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String areaName = areaList.get(position).getAreaName();

			holder.textView.setText(areaName);

			if (areaList.get(position).isChecked()) {
				holder.textView.setTextColor(
						mContext.getResources().getColor(R.color.grass_green));

			} else {
				holder.textView.setTextColor(
						mContext.getResources().getColor(R.color.common_text));

			}

			return convertView;
		}

		public class Holder {
			public TextView textView;

			private Holder() {
			}

		}
	}

	/**
	 * Highlights the province header, then on the next draw resizes the tab and slides it from its
	 * current level back to 0; if already at 0, the previous fromX/toX are reused.
	 */
	private void provinceAnimation() {
		tvProvince.setTextColor(getResources().getColor(R.color.grass_green));
		tvCity.setTextColor(getResources().getColor(R.color.common_text));
		tvCounty.setTextColor(getResources().getColor(R.color.common_text));

		tvProvince.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						tvProvince.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						tab.setLayoutParams(new LayoutParams(tvProvince
								.getWidth(), DisplayUtils.Dp2Px(
								AddAddressActivity.this, 1)));
						provinceWidth = tvProvince.getWidth();
						switch (position) {
						case 1:
							fromX = provinceWidth;
							toX = 0;
							break;
						case 2:
							fromX = provinceWidth + cityWidth;
							toX = 0;
							break;
						}
						TranslateAnimation animation = new TranslateAnimation(
								fromX, toX, 0f, 0f);
						animation.setFillAfter(true);
						animation.setDuration(500);
						tab.startAnimation(animation);

						position = 0;
						return false;
					}

				});
	}

	/**
	 * Slides the tab to the city header, e.g. from position 0 with provinceWidth 120 it moves from
	 * 0 to 120.
	 */
	private void cityAnimation() {
		tvProvince.setTextColor(getResources().getColor(R.color.common_text));
		tvCity.setTextColor(getResources().getColor(R.color.grass_green));
		tvCounty.setTextColor(getResources().getColor(R.color.common_text));

		tvCity.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						tvCity.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						tab.setLayoutParams(new LayoutParams(tvCity.getWidth(),
								DisplayUtils.Dp2Px(AddAddressActivity.this, 1)));
						cityWidth = tvCity.getWidth();
						switch (position) {
						case 0:
							fromX = 0;
							toX = provinceWidth;
							break;
						case 2:
							fromX = provinceWidth + cityWidth;
							toX = provinceWidth;
							break;
						}

						TranslateAnimation animation = new TranslateAnimation(
								fromX, toX, 0f, 0f);
						animation.setFillAfter(true);
						animation.setDuration(500);
						tab.startAnimation(animation);

						position = 1;

						return false;
					}

				});
	}

	/**
	 * Slides the tab to the county header, e.g. from position 1 with widths 120 and 90 it moves
	 * from 120 to 210.
	 */
	private void countyAnimation() {
		tvProvince.setTextColor(getResources().getColor(R.color.common_text));
		tvCity.setTextColor(getResources().getColor(R.color.common_text));
		tvCounty.setTextColor(getResources().getColor(R.color.grass_green));

		tvCounty.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						tvCounty.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						tab.setLayoutParams(new LayoutParams(tvCounty
								.getWidth(), DisplayUtils.Dp2Px(
								AddAddressActivity.this, 1)));
						countyWidth = tvCounty.getWidth();

						switch (position) {
						case 0:
							fromX = 0;
							toX = provinceWidth + cityWidth;
							break;
						case 1:
							fromX = provinceWidth;
							toX = provinceWidth + cityWidth;
							break;
						}

						TranslateAnimation animation = new TranslateAnimation(
								fromX, toX, 0f, 0f);
						animation.setFillAfter(true);
						animation.setDuration(500);
						tab.startAnimation(animation);

						position = 2;

						return false;
					}

				});
	}

	/**
	 * Asks the user to confirm before leaving with unsaved changes; only the positive button
	 * finishes the activity.
	 */
	public void back(View view) {
		new AlertDialog.Builder(this)
				.setMessage("现在退出收货信息未保存，确认退出么？")
				.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();

	}

	/**
	 * Each call starts a new task; onPostExecute picks the target list from the depth of the
	 * response rather than from the request, so a late reply fills whichever list matches its
	 * depth.
	 */
	public void getArea(String id) {
		mGetAreaTask = new GetAreaTask();
		mGetAreaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
	}

	public class GetAreaTask extends
			android.os.AsyncTask<String, Object, Result> {
		public Context context;
		public boolean failed;

		@Override
		public Result doInBackground(String... params) {
			try {
				// Any exception makes this return null, which onPostExecute reports as a network
				// error.
				return ApiClient.getArea(getApp(), params[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result data) {
			// failed is set only in onProgressUpdate.
			if (failed)
				return;
			try {
				// Only code "20004" is taken as success; an empty area list throws at get(0), and
				// the catch below swallows that.
				if (data == null || !data.getCode().equals("20004")) {
					Toast.makeText(AddAddressActivity.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				} else {
					areaInfo = AreaInfo.parse((JSONArray) data.entity);
					if (areaInfo.getArea().get(0).getAreaDeep().equals("1")) { // 省
						provinceAreaList = areaInfo.getArea();
						provinceAdapter = new AreaAdapter(
								AddAddressActivity.this, provinceAreaList);
						lvProvince.setAdapter(provinceAdapter);
						provinceAdapter.notifyDataSetChanged();
						showProvince();
					} else if (areaInfo.getArea().get(0).getAreaDeep()
							.equals("2")) { // 市
						cityAreaList = areaInfo.getArea();
						cityAdapter = new AreaAdapter(AddAddressActivity.this,
								cityAreaList);
						lvCity.setAdapter(cityAdapter);
						cityAdapter.notifyDataSetChanged();
						showCity();
					} else { // 县区
						countyAreaList = areaInfo.getArea();
						countyAdapter = new AreaAdapter(
								AddAddressActivity.this, countyAreaList);
						lvCounty.setAdapter(countyAdapter);
						countyAdapter.notifyDataSetChanged();
						showCounty();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0
					&& values[0] instanceof Exception) {
				failed = true;
				Toast.makeText(AddAddressActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public class SaveAddressTask extends
			android.os.AsyncTask<String, Object, Result> {
		public boolean showProgress;
		public String name;
		public String phone;
		public String address;

		public SaveAddressTask(boolean showProgress, String name, String phone,
				String address) {
			this.showProgress = showProgress;
			this.name = name;
			this.phone = phone;
			this.address = address;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// From "add" or "CreateOrderActivity" this creates a new address; any other value
				// edits the address identified by addressDetail.
				if (from.equals("add") || from.equals("CreateOrderActivity"))
					return ApiClient.getAddAddress(getApp(), name, phone,
							provinceId, cityId, countyId, address);
				else
					return ApiClient.editAddress(getApp(),
							addressDetail.getAddressId(), name, phone,
							provinceId, cityId, countyId, address);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the activity is not finishing.
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			if (result == null || result.entity == null) {
				Toast.makeText(AddAddressActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// A plain add or edit success returns RESULT_CODE; coming from CreateOrderActivity
			// with code "37580", the new id from result.entity and the joined address go back with
			// RESULT_OK; any other code shows the server message and keeps the form open.
			if ((from.equals("add") && result.getCode().equals("37580"))
					|| (from.equals("edit") && result.getCode().equals("37590"))) {// 请求成功
				Toast.makeText(AddAddressActivity.this, result.getMessage(), Toast.LENGTH_SHORT)
						.show();
				setResult(RESULT_CODE);
				finish();
			} else if (from.equals("CreateOrderActivity")
					&& result.getCode().equals("37580")) {// 从创建订单编辑收货人地址跳转
				String id = result.entity.toString();
				Intent intent = new Intent();
				intent.putExtra("addressId", id);
				intent.putExtra("address", province + city + county + address);
				intent.putExtra("name", name);
				intent.putExtra("phone", phone);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(AddAddressActivity.this, result.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The progress dialog appears before the background call starts and is dismissed in
			// onPostExecute.
			if (showProgress) {
				progressDialog.setMessage("正在保存，请稍后。。。");
				progressDialog.show();
			}
		}
	}
}
