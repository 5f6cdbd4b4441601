/*
 * Hosts two OneKeyHelpFragment pages, indices 0 and 1, in a ViewPager with two header tabs.
 * Tapping a tab sets the pager page, and selecting a page by tap or swipe recolours the tabs so
 * the current one is green and the other grey. initView fills fragmentList once, and that list
 * backs the adapter.
 */
package com.elneto.mibaby.me.onekeyhelp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.onekeyhelp.fragment.OneKeyHelpFragment;

import java.util.ArrayList;
import java.util.List;

public class OnekeyHelpActivity extends BabyActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public TextView myHelp;
    public TextView otherHelp;
    public ViewPager oneKeyHelpViewPager;
    public ViewPagerAdapter adapter;
    public List<Fragment> fragmentList = new ArrayList<Fragment>();
    public OneKeyHelpFragment fragment1;
    public OneKeyHelpFragment fragment2;
    /**
     * Passed to both fragments with whatever value it holds when initView runs.
     */
    public boolean isTeacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekey_help);
        initView();
    }

    private void initView() {
        myHelp = (TextView) findViewById(R.id.myHelp);
        otherHelp = (TextView) findViewById(R.id.otherHelp);
        myHelp.setOnClickListener(this);
        otherHelp.setOnClickListener(this);
        oneKeyHelpViewPager = (ViewPager) findViewById(R.id.oneKeyHelpViewPager);
        // Page 0 matches the myHelp tab and page 1 the otherHelp tab; the index argument tells the
        // fragments which list to show.
        fragment1 = OneKeyHelpFragment.newInstance(0,isTeacher);
        fragment2 = OneKeyHelpFragment.newInstance(1,isTeacher);
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        // Both fragments must be in fragmentList before the adapter is attached, because getCount
        // reads the list's size.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        oneKeyHelpViewPager.setAdapter(adapter);
        oneKeyHelpViewPager.addOnPageChangeListener(this);
    }

    public void back(View v){
        finish();
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 exist, matching the two fragments; a third page would leave the
        // tab colours unchanged.
        switch (position){
            case 0:
                myHelp.setTextColor(getResources().getColor(R.color.grass_green));
                otherHelp.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 1:
                myHelp.setTextColor(getResources().getColor(R.color.gray));
                otherHelp.setTextColor(getResources().getColor(R.color.grass_green));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.myHelp:
                oneKeyHelpViewPager.setCurrentItem(0);
                break;
            case R.id.otherHelp:
                oneKeyHelpViewPager.setCurrentItem(1);
                break;
        }
    }
    /**
     * Returns the prebuilt fragments from fragmentList instead of creating new ones in getItem.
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
    }
}
