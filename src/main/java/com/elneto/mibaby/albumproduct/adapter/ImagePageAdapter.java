/*
 * Backs a pager with a fixed list of views that are already built. Each page's view is added to
 * the container when the page is instantiated and removed when it is destroyed. The view itself is
 * the page key, so isViewFromObject is a plain identity test.
 */
package com.elneto.mibaby.albumproduct.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter {
    public ArrayList<View> viewLists;

    public ImagePageAdapter(ArrayList<View> viewLists) {
        this.viewLists = viewLists;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The views are kept in the list rather than recreated, so a removed page can be added
        // again later at the same position.
        container.removeView(viewLists.get(position));
    }

     @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewLists.get(position));
        return viewLists.get(position);
    }

      @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
