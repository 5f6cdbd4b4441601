/*
 * Shows the user's orders as five pages in a ViewPager, one OrderFragment per code in types, with
 * five tab labels that switch pages and an indicator and colour change for the selected page in
 * onPageSelected. onCreate reads the launch extras "from" and "toAlreadyPay" before the views are
 * built, because initView uses them to pick the starting page and goBack uses "from" to decide
 * where Back leads. Results that carry OrderFragment's request codes arrive in onActivityResult,
 * which calls onPaySucceed on every page held in fragmentList. A popup opened from
 * container_publish leads to a KefuDialog.
 */
package com.elneto.mibaby.me.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.me.fragment.OrderFragment;
import com.elneto.mibaby.views.KefuDialog;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BabyActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public RelativeLayout container_publish;
    public ViewPager viewPager;
    public ViewPagerAdapter adapter;
    /**
     * Filled once in initView in the order of types, so list index equals page position. The
     * adapter's instantiateItem swaps in the instances the FragmentManager actually attaches,
     * which lets onActivityResult reach the live pages.
     */
    public List<OrderFragment> fragmentList = new ArrayList<>();
    public PopupWindow popupWindow;

    public TextView tvAllOrder;
    public TextView tvWaitForShip;
    public TextView tvDelivered;
    public TextView tvAlreadyGet;
    public TextView tvSalesReturn;

    public View tab1, tab2, tab3, tab4, tab5;

    /**
     * Overwritten in onCreate with the "from" extra, which is null when the extra is absent; the
     * null checks in goBack and initView cover that case.
     */
    public String from = "";

    /**
     * Set from the "toAlreadyPay" extra in onCreate; when true, initView opens on page 1 whatever
     * "from" selected.
     */
    public boolean toAlreadyPay = false;

    /**
     * One page per entry. The order fixes the page index that onClick and onPageSelected
     * hard-code, 0 to 4 for tvAllOrder through tvSalesReturn, so the five entries must stay
     * aligned with the five tabs.
     */
    public String[] types = {"a", "n", "y", "f", "b"};

    /**
     * Must run before initPopupWindow and initView, because both dereference these fields.
     */
    private void findViews() {
        container_publish = (RelativeLayout) findViewById(R.id.container_publish);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        tvAllOrder = (TextView) findViewById(R.id.tvAllOrder);
        tvWaitForShip = (TextView) findViewById(R.id.tvWaitForShip);
        tvDelivered = (TextView) findViewById(R.id.tvDelivered);
        tvAlreadyGet = (TextView) findViewById(R.id.tvAlreadyGet);
        tvSalesReturn = (TextView) findViewById(R.id.tvSalesReturn);

        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);
        tab5 = findViewById(R.id.tab5);
    }

    /**
     * Both order-detail "from" values open Main with from=MyOrderActivity and do not call finish
     * in this method; any other value, including null, just finishes this screen.
     */
    private void goBack() {
        if (from != null && "AlbumOrderDetailActivityNotPay".equals(from)) {
            Intent intent = new Intent(MyOrderActivity.this, Main.class);
            intent.putExtra("from", "MyOrderActivity");
            startActivity(intent);
        } else if (from != null && "AlbumOrderDetailActivityPay".equals(from)) {
            Intent intent = new Intent(MyOrderActivity.this, Main.class);
            intent.putExtra("from", "MyOrderActivity");
            startActivity(intent);
        } else {
            finish();
        }
    }


    /**
     * Builds the popup once per onCreate with its "ll" section hidden, so only tvService is
     * usable. display is captured as final so the click listener can size KefuDialog to the screen
     * width.
     */
    private void initPopupWindow() {
        View layout = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.make_album_popup, null);
        TextView tvService = (TextView) layout.findViewById(R.id.tvService);
        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ll);
        ll.setVisibility(View.GONE);
        final Display display = getWindowManager().getDefaultDisplay();

        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only while the popup is showing, and the popup is dismissed
                // first so the two never overlap.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    KefuDialog kefuDialog = new KefuDialog(MyOrderActivity.this, display.getWidth());
                    kefuDialog.show();
                }
            }
        });

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

        // 设置动画
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.update();
        // 设置可以触摸
        popupWindow.setTouchable(true);
        // 设置可以获取焦点
        popupWindow.setFocusable(true);


        container_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard keeps repeated taps from stacking a second show; the popup
                // drops below container_publish, offset 20 px left and 5 px down.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(container_publish, -20, 5);
                }
            }
        });
    }

    private void initView() {

        // The fragments must exist before setAdapter, because the adapter's getCount returns
        // fragmentList.size().
        for (int i = 0; i < types.length; i++) {
            OrderFragment fragment = OrderFragment.newInstance(types[i]);
            fragmentList.add(fragment);
        }

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // Picks the starting page: NotPay opens page 0, Pay opens page 1, anything else stays on
        // the default. toAlreadyPay is checked afterwards, so from=NotPay with toAlreadyPay=true
        // ends on page 1.
        if (from != null && "AlbumOrderDetailActivityNotPay".equals(from)) {
            viewPager.setCurrentItem(0);
        } else if (from != null && "AlbumOrderDetailActivityPay".equals(from)) {
            viewPager.setCurrentItem(1);
        }

        if (toAlreadyPay)
            viewPager.setCurrentItem(1);

        tvAllOrder.setOnClickListener(this);
        tvWaitForShip.setOnClickListener(this);
        tvDelivered.setOnClickListener(this);
        tvAlreadyGet.setOnClickListener(this);
        tvSalesReturn.setOnClickListener(this);
    }

    /**
     * Routes the on-screen back control through goBack, so it behaves the same as the hardware
     * Back key.
     */
    public void back(View v) {
        goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PAYED_REQUEST tells every page of the payment. Page 1 is then selected unless the
        // result carries "toAlready" with a value other than 1. A missing extra counts as 1.
        if (requestCode == OrderFragment.PAYED_REQUEST && resultCode == RESULT_OK) {
            for (int i = 0; i < fragmentList.size(); i++)
                fragmentList.get(i).onPaySucceed();

            if (data.getIntExtra("toAlready", 1) == 1) {
                viewPager.setCurrentItem(1);
            }

        } else if (requestCode == OrderFragment.CANCEL_RETURN_REQUEST && resultCode == RESULT_OK) {
            // CANCEL_RETURN_REQUEST refreshes all pages but keeps the current page.
            for (int i = 0; i < fragmentList.size(); i++)
                fragmentList.get(i).onPaySucceed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAllOrder:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvWaitForShip:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tvDelivered:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tvAlreadyGet:
                viewPager.setCurrentItem(3);
                break;
            case R.id.tvSalesReturn:
                viewPager.setCurrentItem(4);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        from = getIntent().getStringExtra("from");
        toAlreadyPay = getIntent().getBooleanExtra("toAlreadyPay", false);
        findViews();
        initPopupWindow();
        initView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Serves pages straight from fragmentList, so the page count and order follow types.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            OrderFragment fragment = (OrderFragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            return fragment;
        }
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.INVISIBLE);
                tab3.setVisibility(View.INVISIBLE);
                tab4.setVisibility(View.INVISIBLE);
                tab5.setVisibility(View.INVISIBLE);
                tvAllOrder.setTextColor(getResources().getColor(R.color.grass_green));
                tvWaitForShip.setTextColor(getResources().getColor(R.color.attend_gray));
                tvDelivered.setTextColor(getResources().getColor(R.color.attend_gray));
                tvAlreadyGet.setTextColor(getResources().getColor(R.color.attend_gray));
                tvSalesReturn.setTextColor(getResources().getColor(R.color.attend_gray));
                break;
            case 1:
                tab1.setVisibility(View.INVISIBLE);
                tab2.setVisibility(View.VISIBLE);
                tab3.setVisibility(View.INVISIBLE);
                tab4.setVisibility(View.INVISIBLE);
                tab5.setVisibility(View.INVISIBLE);
                tvAllOrder.setTextColor(getResources().getColor(R.color.attend_gray));
                tvWaitForShip.setTextColor(getResources().getColor(R.color.grass_green));
                tvDelivered.setTextColor(getResources().getColor(R.color.attend_gray));
                tvAlreadyGet.setTextColor(getResources().getColor(R.color.attend_gray));
                tvSalesReturn.setTextColor(getResources().getColor(R.color.attend_gray));
                break;
            case 2:
                tab1.setVisibility(View.INVISIBLE);
                tab2.setVisibility(View.INVISIBLE);
                tab3.setVisibility(View.VISIBLE);
                tab4.setVisibility(View.INVISIBLE);
                tab5.setVisibility(View.INVISIBLE);
                tvAllOrder.setTextColor(getResources().getColor(R.color.attend_gray));
                tvWaitForShip.setTextColor(getResources().getColor(R.color.attend_gray));
                tvDelivered.setTextColor(getResources().getColor(R.color.grass_green));
                tvAlreadyGet.setTextColor(getResources().getColor(R.color.attend_gray));
                tvSalesReturn.setTextColor(getResources().getColor(R.color.attend_gray));
                break;
            case 3:
                tab1.setVisibility(View.INVISIBLE);
                tab2.setVisibility(View.INVISIBLE);
                tab3.setVisibility(View.INVISIBLE);
                tab4.setVisibility(View.VISIBLE);
                tab5.setVisibility(View.INVISIBLE);
                tvAllOrder.setTextColor(getResources().getColor(R.color.attend_gray));
                tvWaitForShip.setTextColor(getResources().getColor(R.color.attend_gray));
                tvDelivered.setTextColor(getResources().getColor(R.color.attend_gray));
                tvAlreadyGet.setTextColor(getResources().getColor(R.color.grass_green));
                tvSalesReturn.setTextColor(getResources().getColor(R.color.attend_gray));
                break;

            case 4:
                tab1.setVisibility(View.INVISIBLE);
                tab2.setVisibility(View.INVISIBLE);
                tab3.setVisibility(View.INVISIBLE);
                tab4.setVisibility(View.INVISIBLE);
                tab5.setVisibility(View.VISIBLE);
                tvAllOrder.setTextColor(getResources().getColor(R.color.attend_gray));
                tvWaitForShip.setTextColor(getResources().getColor(R.color.attend_gray));
                tvDelivered.setTextColor(getResources().getColor(R.color.attend_gray));
                tvAlreadyGet.setTextColor(getResources().getColor(R.color.attend_gray));
                tvSalesReturn.setTextColor(getResources().getColor(R.color.grass_green));
                break;

        }
    }

    public interface onPaySuscceedListener {
        void onPaySucceed();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (popupWindow != null && !isFinishing())
            popupWindow.dismiss();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
