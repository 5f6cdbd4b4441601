// Stand-in for the face-liveness library, which is not served here.
package com.pridelia.view;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneto.mibaby.R;

/**
 * Stand-in for the liveness library's motion pages: one page per motion of the sequence, naming the
 * motion (0 blink, 1 open mouth, 2 nod, 3 shake the head). The library's animations aren't here,
 * so there is no animation to stop.
 */
public class MotionPagerAdapter extends PagerAdapter {

    private static final int[] TEXTS = {R.string.stubs_motion_blink, R.string.stubs_motion_mouth,
            R.string.stubs_motion_nod, R.string.stubs_motion_yaw};

    private final int[] sequence;

    public MotionPagerAdapter(int[] sequence) {
        this.sequence = sequence;
    }

    public static int motionText(int motion) {
        return TEXTS[Math.max(0, Math.min(TEXTS.length - 1, motion))];
    }

    @Override
    public int getCount() {
        return sequence.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        page.setGravity(Gravity.CENTER);
        page.setTextSize(20);
        page.setText(motionText(sequence[position]));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void stopAnimation() {
    }
}
