package com.elneto.mibaby.classcircle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.chat.activity.ChatGroupActivity;
import com.elneto.mibaby.chat.activity.TeacherChatUserActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.activity.ClassCircle;
import com.elneto.mibaby.classcircle.activity.ClassTableActivity;
import com.elneto.mibaby.classcircle.activity.CookbookActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicListActivity;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeList;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.classcircle.payment.activity.PaymentManage;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.views.MyBadgeView;
import com.elneto.mibaby.webview.MiWebView;

/**
 * 班级圈的一页模块图标（至多四个）。点图标按名称打开对应的功能页；
 * 缴费单和班级动态图标上有未读红点。
 */
public class IconModuleFragment extends Fragment implements ClassCircle.getPaymentUnReadLinstener {

	public String[] names;
	public Integer[] imgs;
	public RedUnReadInfo redUnReadInfo;
	public boolean displayShowPay;
	public MyBadgeView payBadge;
	public MyBadgeView dynamicBadge;

	public IconModuleFragment() {
	}

	public IconModuleFragment(String[] names, Integer[] imgs, RedUnReadInfo redUnReadInfo, boolean displayShowPay) {
		this.names = names;
		this.imgs = imgs;
		this.redUnReadInfo = redUnReadInfo;
		this.displayShowPay = displayShowPay;
	}

	public IconModuleFragment(String[] names, Integer[] imgs, boolean displayShowPay) {
		this(names, imgs, null, displayShowPay);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Recreated by the framework (rotation, process death) through the no-argument constructor:
		// the icons come back from the saved state.
		if (names == null && savedInstanceState != null) {
			names = savedInstanceState.getStringArray("names");
			imgs = (Integer[]) savedInstanceState.getSerializable("imgs");
			redUnReadInfo = (RedUnReadInfo) savedInstanceState.getSerializable("redUnReadInfo");
			displayShowPay = savedInstanceState.getBoolean("displayShowPay");
		}
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_icon_module, container, false);
		for (int i = 0; i < names.length; i++) {
			final String name = names[i];
			View item = inflater.inflate(R.layout.icon_module_item, view, false);
			ImageView icon = (ImageView) item.findViewById(R.id.ivIcon);
			icon.setImageResource(imgs[i]);
			((TextView) item.findViewById(R.id.tvName)).setText(name);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openModule(name);
				}
			});
			view.addView(item);
			if ("缴费单".equals(name)) {
				payBadge = new MyBadgeView(getActivity(), icon);
			} else if ("班级动态".equals(name)) {
				dynamicBadge = new MyBadgeView(getActivity(), icon);
			}
		}
		setPaymentUnRead(redUnReadInfo);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("names", names);
		outState.putSerializable("imgs", imgs);
		outState.putSerializable("redUnReadInfo", redUnReadInfo);
		outState.putBoolean("displayShowPay", displayShowPay);
	}

	@Override
	public void setPaymentUnRead(RedUnReadInfo redUnReadInfo) {
		this.redUnReadInfo = redUnReadInfo;
		if (redUnReadInfo == null) {
			return;
		}
		if (payBadge != null) {
			if (displayShowPay && redUnReadInfo.getNoPay() + redUnReadInfo.getFailPay() > 0) {
				payBadge.show();
			} else {
				payBadge.hide();
			}
		}
		if (dynamicBadge != null) {
			if (redUnReadInfo.getDynamic() > 0) {
				dynamicBadge.show();
			} else {
				dynamicBadge.hide();
			}
		}
	}

	/** 按图标名称打开功能页 */
	public void openModule(String name) {
		MibabyApplication app = (MibabyApplication) getActivity().getApplication();
		boolean isTeacher = app.getUserInfo().isTeacher();
		Intent intent = new Intent();
		if ("缴费单".equals(name)) {
			if (isTeacher) {
				intent.setClass(getActivity(), PaymentManage.class);
			} else {
				ChildInfo child = app.getCurrentChild();
				intent.setClass(getActivity(), DemandNoteActivity.class);
				intent.putExtra("childId", child.getId());
				intent.putExtra("childName", child.getName());
				intent.putExtra("childHeadImg", child.getPortrait().getUrl());
			}
		} else if ("政策公告".equals(name)) {
			intent.setClass(getActivity(), PolicyNoticeList.class);
		} else if ("班级动态".equals(name)) {
			intent.setClass(getActivity(), DynamicListActivity.class);
		} else if ("私聊空间".equals(name)) {
			intent.setClass(getActivity(), TeacherChatUserActivity.class);
		} else if ("班级群".equals(name) || "老师群".equals(name)) {
			intent.setClass(getActivity(), ChatGroupActivity.class);
		} else if ("课程表".equals(name)) {
			intent.setClass(getActivity(), ClassTableActivity.class);
		} else if ("营养食谱".equals(name)) {
			intent.setClass(getActivity(), CookbookActivity.class);
		} else if ("园区简介".equals(name)) {
			intent.setClass(getActivity(), MiWebView.class);
			intent.putExtra("url", "http://l.app.example/school/getSchoolUrl?sid=" + app.getSid()
					+ "&school_id=" + app.getSchoolId());
		} else {
			return;
		}
		startActivity(intent);
	}
}
