// Stand-in for the youth banner 1.x library, which is not served here.
package com.youth.banner.listener;

/**
 * Stand-in for the youth banner 1.x click listener: the clicked page's position in the image list.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
