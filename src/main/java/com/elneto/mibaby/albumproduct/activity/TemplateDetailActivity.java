/*
 * Shows one album template's details and lets the user pick an edition, cover colour and cover
 * size before creating an album from it. GetTemplateDetailTask loads the template, fills the
 * page's edition, colour and size groups from the first edition, builds a looping image carousel
 * and loads the template page into a WebView. The page's radio groups and the bottom-sheet
 * AlubmSelectConfirmDialog both write the same selection fields (editionName, editionId,
 * colorCode, coverSize, price, express, coverColors, coverSizes), and the dialog mirrors its picks
 * back onto the page groups. Confirming the dialog runs startCreateAlbum, which runs
 * CreateTemplateAlbum with the current selection and opens PhotoProcessActivity with the returned
 * album id. Sharing fetches a link through GetShareUrl before the share sheet opens, and WebView
 * video can take over the window in fullscreen.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.adapter.ImagePageAdapter;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.FlowLayout;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.ui.PhotoProcessActivity;
import com.elneto.mibaby.albumproduct.bean.AlbumTemplateInfo;
import com.elneto.mibaby.albumproduct.bean.CoverColor;
import com.elneto.mibaby.albumproduct.bean.CoverSize;
import com.elneto.mibaby.albumproduct.bean.Type;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.views.ChildAlbumDialog;
import com.elneto.mibaby.views.KefuDialog;
import com.elneto.mibaby.views.MultiLineRadioGroup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras templateId, shareImageUrl and dateType. Every task and listener here
 * runs its UI work on the main thread and reads or writes the fields below directly, with no
 * locking.
 */
public class TemplateDetailActivity extends BabyActivity {
    public static final String TAG = "TemplateDetailActivity";
    /**
     * Template id from the intent, sent with the detail, share and create requests.
     */
    public String templateId;
    /**
     * Null until GetTemplateDetailTask parses a successful response. The listeners index
     * getTypes() by radio-button position, so the edition buttons must be appended in getTypes()
     * order.
     */
    public AlbumTemplateInfo albumTemplateInfo;
    public ImagePageAdapter adapter;
    /**
     * Carousel pages. With N > 1 images it holds N + 2 views: a copy of the last image at 0, the
     * real images at 1..N and a copy of the first image at N + 1.
     */
    public ArrayList<View> list = new ArrayList<View>();
    public RelativeLayout rlShare;
    public ViewPager viewPager;
    public TextView tvTitle;
    public TextView tvPrice;
    public TextView tvOriginalPrice;
    public MultiLineRadioGroup rgEdition;
    public MultiLineRadioGroup rgCoverColor;
    public MultiLineRadioGroup rgCoverSize;
    public TextView tvExpress;
    public WebView wbDetail;
    public ScrollView scrollView;
    public TextView tvBuyNum;
    public TextView tvService;
    public TextView tvBeginDesign;
    public LinearLayout llPoint;
    /**
     * Indicator dots, one per real image (or a single dot when there is at most one page), indexed
     * 0..N-1.
     */
    public ArrayList<ImageView> points = new ArrayList<ImageView>();
    /**
     * Colours of the currently selected edition. A position in rgCoverColor or colorGroup is an
     * index into this list, so it is replaced whenever those groups are refilled.
     */
    public List<CoverColor> coverColors = new ArrayList<CoverColor>();
    /**
     * Sizes of the currently selected edition, indexed by position in rgCoverSize or sizeGroup in
     * the same way as coverColors.
     */
    public List<CoverSize> coverSizes = new ArrayList<CoverSize>();
    /**
     * Size code of the current choice; with colorCode and editionId it is sent by
     * CreateTemplateAlbum.
     */
    public String coverSize;
    public String colorCode;
    public String editionId;
    public PopupWindow popupWindow;
    public GetShareUrl getShareUrl;
    /**
     * Image URL from the intent, used as the shared image and as the dialog's cover picture.
     */
    public String shareImageUrl;
    public String shareTitle;
    public String shartContent;
    /**
     * The list price (getPrice, not getRealPrice) of the chosen size, forwarded with express to
     * PhotoProcessActivity.
     */
    public String price;
    public String express;
    public ImageView ivIcon;
    /**
     * Time in milliseconds of the last share that got through; it starts at 0, so the first share
     * always passes the one-second check.
     */
    public long lastClick;
    public RelativeLayout rlHelp;
    /**
     * Read from the intent with a default of 1 and passed on unchanged to PhotoProcessActivity.
     */
    public int dateType;
    public ImageView ivGuide5;
    /**
     * Name of the selected edition; the dialog matches types by this name to decide which edition,
     * colour and size to pre-check.
     */
    public String editionName;
    public GetTemplateDetailTask getTemplateDetailTask;
    /**
     * Number of buttons currently in rgCoverColor (rgCoverSizeSize does the same for rgCoverSize).
     * The removal loops use these counts to clear exactly the old buttons, so they must be updated
     * after every refill.
     */
    public int rgColorSize;
    public int rgCoverSizeSize;

    /**
     * Builds a new dialog on every tap, passing the current button counts so its removal loops
     * match what the page groups hold right now.
     */
    private void albumSelectDialog() {
        AlubmSelectConfirmDialog alubmSelectConfirmDialog = new AlubmSelectConfirmDialog(TemplateDetailActivity.this,
                shareImageUrl, rgColorSize, rgCoverSizeSize);
        alubmSelectConfirmDialog.show();
    }

    /**
     * Extends Dialog but shows a separate inner Dialog held in the dialog field; this outer
     * instance only builds it, and show() is overridden to display the inner one.
     */
    public class AlubmSelectConfirmDialog extends Dialog {

        public Activity activity;
        public Dialog dialog;
        public TextView priceView;
        public TextView originalPriceView;
        public ImageView coverImage;
        public TextView titleView;
        public ImageView closeView;
        public String imageUrl;
        public Type selectedType;
        public TextView sureButton;
        public MultiLineRadioGroup editionGroup;
        public MultiLineRadioGroup colorGroup;
        public MultiLineRadioGroup sizeGroup;
        public int colorCount;
        public int sizeCount;

        /**
         * Builds the whole sheet in the constructor, pre-checking the edition, colour and size
         * that match editionName, colorCode and coverSize, and wires listeners that update both
         * the sheet and the page.
         */
        public AlubmSelectConfirmDialog(Activity activity, String url,int colorCount,int sizeCount) {
            super(activity);
            this.activity = activity;
            this.colorCount = colorCount;
            this.sizeCount = sizeCount;
            imageUrl = url;
            // Leaves dialog null when details have not loaded yet, which makes show() do nothing.
            if(albumTemplateInfo == null){
                return;
            }
            // The inner dialog uses ActionSheetDialogStyle and, below, bottom gravity, so it opens
            // as a sheet from the screen's bottom edge.
            dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
            View view = LayoutInflater.from(activity).inflate(R.layout.album_select_dialog, null);

            titleView = (TextView) view.findViewById(R.id.tvTitle);
            priceView = (TextView) view.findViewById(R.id.tvPrice);
            originalPriceView = (TextView) view.findViewById(R.id.originalPrice);
            // Strikes through the list price so it reads as the old price next to the real price.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            coverImage = (ImageView) view.findViewById(R.id.cover_img);
            closeView = (ImageView) view.findViewById(R.id.close);
            editionGroup = (MultiLineRadioGroup) view.findViewById(R.id.rgEdition);
            colorGroup = (MultiLineRadioGroup) view.findViewById(R.id.rgCoverColor);
            sizeGroup = (MultiLineRadioGroup) view.findViewById(R.id.rgCoverSize);

            closeView = (ImageView) view.findViewById(R.id.close);
            sureButton = (TextView) view.findViewById(R.id.sure);
            //将布局设置给Dialog
            dialog.setContentView(view);

            //获取Dialog的窗体
            Window dialogWindow = dialog.getWindow();
            //设置Dialog从窗体底部弹出
            dialogWindow.setGravity(Gravity.BOTTOM);
            // Glide loads the cover asynchronously into coverImage; the rest of the sheet builds
            // without waiting for it.
            Glide.with(activity).load(imageUrl).into(coverImage);
            titleView.setText(albumTemplateInfo.getTitle());

            // selectedType ends as the last type whose name equals editionName, or null if none
            // matches.
            selectedType = null;
            for (int i = 0; i < albumTemplateInfo.getTypes().size(); i++) {
                if (albumTemplateInfo.getTypes().get(i).getEditionName().equals(editionName)) {
                    selectedType = albumTemplateInfo.getTypes().get(i);
                }
            }
            // Every edition name is appended in getTypes() order so button positions equal type
            // indexes. Colours and sizes are appended only for the matching edition, and only the
            // entries whose codes equal colorCode and coverSize are checked. Example: sizes with
            // codes A and B and coverSize B check index 1 and show that size's prices.
            for (int i = 0; i < albumTemplateInfo.getTypes().size(); i++) {
                editionGroup.append(albumTemplateInfo.getTypes().get(i).getEditionName());
                if (albumTemplateInfo.getTypes().get(i).getEditionName().equals(editionName)) {
                    editionGroup.setItemChecked(i);
                    selectedType = albumTemplateInfo.getTypes().get(i);
                    editionId = selectedType.getEditionId();
                    for (int j = 0; j < albumTemplateInfo.getTypes().get(i).getCoverColors().size(); j++) {
                        colorGroup.append(albumTemplateInfo.getTypes().get(i).getCoverColors().get(j).getColorName());
                        if (albumTemplateInfo.getTypes().get(i).getCoverColors().get(j).getColorCode().equals(colorCode)) {
                            colorGroup.setItemChecked(j);
                        }
                    }
                    for (int j = 0; j < albumTemplateInfo.getTypes().get(i).getCoverSizes().size(); j++) {
                        sizeGroup.append(albumTemplateInfo.getTypes().get(i).getCoverSizes().get(j).getSizeName());
                        if (albumTemplateInfo.getTypes().get(i).getCoverSizes().get(j).getSizeCode().equals(coverSize)) {
                            sizeGroup.setItemChecked(j);

                            // Prices on the sheet are filled only here, when a size matches
                            // coverSize; otherwise the price views keep their layout text until
                            // the user picks something.
                            priceView.setText("￥" + selectedType.getCoverSizes().get(j).getRealPrice());
                            originalPriceView.setText("原价：￥" + selectedType.getCoverSizes().get(j).getPrice());

                        }
                    }
                }

            }
            // Starts album creation with the fields as they stand, then closes the sheet;
            // startCreateAlbum may still show its own confirmation first.
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCreateAlbum();
                    dialog.dismiss();
                }
            });
            // Changing the edition in the sheet resets colour and size to the first entries of the
            // new edition in both the sheet and the page.
            editionGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
                @Override
                public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {

                    // Mirrors the choice onto the page's edition group so the page shows the same
                    // edition after the sheet closes.
                    rgEdition.setItemChecked(position);
                    editionName = albumTemplateInfo.getTypes().get(position).getEditionName();
                    selectedType = albumTemplateInfo.getTypes().get(position);
                    editionId = selectedType.getEditionId();
                    // Prices, postage and price/express are taken from the first size, matching
                    // the size that is checked below.
                    tvOriginalPrice.setText("￥" + albumTemplateInfo.getTypes().get(position).getCoverSizes().get(0).getPrice());
                    tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    priceView.setText("￥" + selectedType.getCoverSizes().get(0).getRealPrice());
                    originalPriceView.setText("原价：￥" + selectedType.getCoverSizes().get(0).getPrice());
                    tvPrice.setText("￥" + selectedType.getCoverSizes().get(0).getRealPrice());
                    tvExpress.setText("快递：" + selectedType.getCoverSizes().get(0).getPostage());
                    price = selectedType.getCoverSizes().get(0).getPrice();
                    express = selectedType.getCoverSizes().get(0).getPostage();
                    // Removes from the highest index down so each remaining index stays valid as
                    // items go. Example: colorCount 3 removes 2, then 1, then 0.
                    for (int i = AlubmSelectConfirmDialog.this.colorCount - 1; i >= 0; i--) {
                        rgCoverColor.remove(i);
                    }
                    for (int i = AlubmSelectConfirmDialog.this.colorCount - 1; i >= 0; i--) {
                        colorGroup.remove(i);
                    }
                    // Both groups get the same colour names in the same order, so one position
                    // works for the page group, the sheet group and coverColors. setItemChecked(0)
                    // and the assignments repeat each pass but leave the first colour checked and
                    // colorCode set to it.
                    for (int i = 0; i < albumTemplateInfo.getTypes().get(position).getCoverColors().size(); i++) {
                        rgCoverColor.append(albumTemplateInfo.getTypes().get(position).getCoverColors().get(i).getColorName());
                        rgCoverColor.setItemChecked(0);


                        colorGroup.append(albumTemplateInfo.getTypes().get(position).getCoverColors().get(i).getColorName());
                        colorGroup.setItemChecked(0);
                        coverColors = albumTemplateInfo.getTypes().get(position).getCoverColors();
                        colorCode = coverColors.get(0).getColorCode();
                    }

                    //尺寸
                    for (int i = AlubmSelectConfirmDialog.this.sizeCount - 1; i >= 0; i--) {
                        rgCoverSize.remove(i);
                    }
                    for (int i = AlubmSelectConfirmDialog.this.sizeCount - 1; i >= 0; i--) {
                        sizeGroup.remove(i);
                    }

                    // Same refill for sizes; coverSizes and coverSize end as the new edition's
                    // list and its first size code.
                    for (int i = 0; i < albumTemplateInfo.getTypes().get(position).getCoverSizes().size(); i++) {
                        coverSizes = albumTemplateInfo.getTypes().get(position).getCoverSizes();
                        rgCoverSize.append(coverSizes.get(i).getSizeName());
                        rgCoverSize.setItemChecked(0);


                        sizeGroup.append(coverSizes.get(i).getSizeName());
                        sizeGroup.setItemChecked(0);
                        coverSize = albumTemplateInfo.getTypes().get(position).getCoverSizes().get(0).getSizeCode();
                    }

                    // Stores the new counts both in the sheet and in the activity, so the next
                    // removal, by this sheet, the page listener or a later sheet, clears the right
                    // number of buttons.
                    AlubmSelectConfirmDialog.this.colorCount = albumTemplateInfo.getTypes().get(position).getCoverColors().size();
                    AlubmSelectConfirmDialog.this.sizeCount = albumTemplateInfo.getTypes().get(position).getCoverSizes().size();
                    rgColorSize = AlubmSelectConfirmDialog.this.colorCount;
                    rgCoverSizeSize = AlubmSelectConfirmDialog.this.sizeCount;
                }
            });

            // coverColors was set to the selected edition's colours, so position maps straight to
            // a colour code; the page group is checked to match.
            colorGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
                @Override
                public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {

                    rgCoverColor.setItemChecked(position);
                    colorCode = coverColors.get(position).getColorCode();
                }
            });

            // Updates code, prices and postage from coverSizes at this position on both the page
            // and the sheet, and keeps the page's size group in step.
            sizeGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
                @Override
                public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {

                    rgCoverSize.setItemChecked(position);
                    coverSize = coverSizes.get(position).getSizeCode();
                    tvOriginalPrice.setText("￥" + coverSizes.get(position).getPrice());
                    originalPriceView.setText("￥" + coverSizes.get(position).getPrice());
                    tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    tvPrice.setText("￥" + coverSizes.get(position).getRealPrice());
                    priceView.setText("￥" + coverSizes.get(position).getRealPrice());
                    tvExpress.setText("快递：" + coverSizes.get(position).getPostage());
                    price = coverSizes.get(position).getPrice();
                    express = coverSizes.get(position).getPostage();

                }
            });
            // Closing only dismisses the sheet; any choices already made stay in the shared fields
            // and on the page.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
        }

        /**
         * Shows the inner dialog and then stretches its window to the full display width; the
         * attributes are set after show() so they apply to the window that is now live.
         */
        @Override
        public void show() {
            // the dialog is only built once the template details have loaded
            if (dialog == null) {
                return;
            }
            dialog.show();
            Display display = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = display.getWidth();
            dialog.getWindow().setAttributes(lp); /*设置宽度*/
        }
    }

    /**
     * Binds the page views and wires the design and help buttons. It must run before initView,
     * which registers listeners on these views.
     */
    private void findViews() {
        ivGuide5 = (ImageView) findViewById(R.id.ivGuide5);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        rlShare = (RelativeLayout) findViewById(R.id.rlShare);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvOriginalPrice = (TextView) findViewById(R.id.tvOriginalPrice);
        rgEdition = (MultiLineRadioGroup) findViewById(R.id.rgEdition);
        rgCoverColor = (MultiLineRadioGroup) findViewById(R.id.rgCoverColor);
        rgCoverSize = (MultiLineRadioGroup) findViewById(R.id.rgCoverSize);
        tvExpress = (TextView) findViewById(R.id.tvExpress);
        tvBuyNum = (TextView) findViewById(R.id.tvBuyNum);
        wbDetail = (WebView) findViewById(R.id.wbDetail);
        tvService = (TextView) findViewById(R.id.tvService);
        tvBeginDesign = (TextView) findViewById(R.id.tvBeginDesign);
        llPoint = (LinearLayout) findViewById(R.id.llPoint);

        // The design button only opens the selection sheet; the album is created from the sheet's
        // confirm button.
        tvBeginDesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumSelectDialog();
            }
        });
        rlHelp = (RelativeLayout) findViewById(R.id.rlHelp);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        rlHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TemplateDetailActivity.this, AlbumHelpActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Non-null only while a WebView video is fullscreen; customView being non-null is what the
     * back key and showCustomView test for.
     */
    public FrameLayout fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;

    /**
     * Opens the OnekeyShare sheet for mUrl with the title and text that GetShareUrl stored.
     * Requests within one second of the last accepted share are dropped.
     */
    private void share(String mUrl) {
        // Empty title and content are replaced by a single space before reaching the share sheet;
        // this runs even when the debounce below then returns.
        if (shareTitle.equals("")) {
            shareTitle = " ";
        }
        if (shartContent.equals("")) {
            shartContent = " ";
        }
        long now = System.currentTimeMillis();

        // Example: lastClick 10000 and now 10800 gives 800 ≤ 1000, so nothing happens; now 11001
        // gives 1001, the share goes ahead and lastClick becomes 11001.
        if (now - lastClick <= 1000) {
            return;
        }

        lastClick = now;

        // The same URL is set as the title link and the content link; OneKeyShareCallback receives
        // the share result.
        OnekeyShare oneKeyShare = new OnekeyShare();

        oneKeyShare.disableSSOWhenAuthorize();
        oneKeyShare.setDialogMode();
        oneKeyShare.setTitle(shareTitle);
        oneKeyShare.setTitleUrl(mUrl);
        oneKeyShare.setText(shartContent);
        oneKeyShare.setImageUrl(shareImageUrl);
        oneKeyShare.setUrl(mUrl);
        oneKeyShare.setCallback(new OneKeyShareCallback(this, getApp()));
        oneKeyShare.show(this);
    }

    /**
     * Shows the guide image, registers every page listener, then starts loading the template
     * details last, so the listeners are in place before the detail task fills the groups.
     */
    private void initView() {
        SharedPreferences sharedPreferences = getSharedPreferences("guideCount", MODE_PRIVATE);
        int guideCount = sharedPreferences.getInt("albumGuideCount", 0);
        // The stored count starts at 0 and goes up by one on each call, so the guide is shown only
        // when the value read is 2, that is on the third call: reads 0, 1, 2 give hidden, hidden,
        // shown.
        if (guideCount == 2) {
            ivGuide5.setVisibility(View.VISIBLE);
        } else {
            ivGuide5.setVisibility(View.GONE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("albumGuideCount", ++guideCount);
        // commit() writes synchronously, so the new count is on disk before the screen goes on.
        editor.commit();
        // Changing the edition on the page resets prices, colour and size to the first entries of
        // that edition, like the sheet's edition listener but for the page groups only.
        rgEdition.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {
                Loger.e("rgEdition", position + "");
                editionName = albumTemplateInfo.getTypes().get(position).getEditionName();
                editionId = albumTemplateInfo.getTypes().get(position).getEditionId();
                tvOriginalPrice.setText("￥" + albumTemplateInfo.getTypes().get(position).getCoverSizes().get(0).getPrice());
                tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvPrice.setText("￥" + albumTemplateInfo.getTypes().get(position).getCoverSizes().get(0).getRealPrice());
                tvExpress.setText("快递：" + albumTemplateInfo.getTypes().get(position).getCoverSizes().get(0).getPostage());
                price = albumTemplateInfo.getTypes().get(position).getCoverSizes().get(0).getPrice();
                express = albumTemplateInfo.getTypes().get(position).getCoverSizes().get(0).getPostage();

                // Clears the old colour buttons from the highest index down, using the count saved
                // at the last fill.
                for (int i = rgColorSize - 1; i >= 0; i--) {
                    rgCoverColor.remove(i);
                }
                // Refills colours in getColorName order and leaves the first checked, with
                // colorCode set to its code.
                for (int i = 0; i < albumTemplateInfo.getTypes().get(position).getCoverColors().size(); i++) {
                    coverColors = albumTemplateInfo.getTypes().get(position).getCoverColors();
                    rgCoverColor.append(coverColors.get(i).getColorName());
                    rgCoverColor.setItemChecked(0);
                    colorCode = albumTemplateInfo.getTypes().get(position).getCoverColors().get(0).getColorCode();
                }

                //尺寸
                for (int i = rgCoverSizeSize - 1; i >= 0; i--) {
                    rgCoverSize.remove(i);
                }
                for (int i = 0; i < albumTemplateInfo.getTypes().get(position).getCoverSizes().size(); i++) {
                    coverSizes = albumTemplateInfo.getTypes().get(position).getCoverSizes();
                    rgCoverSize.append(coverSizes.get(i).getSizeName());
                    rgCoverSize.setItemChecked(0);
                    coverSize = albumTemplateInfo.getTypes().get(position).getCoverSizes().get(0).getSizeCode();
                }

                // Saves the new counts so the next edition change, on the page or in the sheet,
                // removes exactly these buttons.
                rgColorSize=albumTemplateInfo.getTypes().get(position).getCoverColors().size();
                rgCoverSizeSize=albumTemplateInfo.getTypes().get(position).getCoverSizes().size();
            }
        });
        // Position indexes coverColors, which holds the colours of the edition whose buttons are
        // shown.
        rgCoverColor.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {
                colorCode = coverColors.get(position).getColorCode();
            }
        });
        // Picking a size sets its code and shows its list price struck through, its real price and
        // its postage.
        rgCoverSize.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int position, boolean isChecked) {
                coverSize = coverSizes.get(position).getSizeCode();
                tvOriginalPrice.setText("￥" + coverSizes.get(position).getPrice());
                tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvPrice.setText("￥" + coverSizes.get(position).getRealPrice());
                tvExpress.setText("快递：" + coverSizes.get(position).getPostage());
                price = coverSizes.get(position).getPrice();
                express = coverSizes.get(position).getPostage();
            }
        });
        // Keeps the indicator dots in step with the carousel and makes it loop by jumping off the
        // copy pages once scrolling stops.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page p lights dot p - 1; the copy pages light the dot of the image they copy.
                // Example with 3 images (pages 0..4): page 2 lights dot 1, page 0 lights dot 2 and
                // page 4 lights dot 0.
                for (int j = 0; j < points.size(); j++) {
                    if ((position - 1) == j || (position == 0 && j == points.size() - 1) || (position == points.size() + 1 && j == 0)) {
                        points.get(j).setBackgroundResource(R.drawable.radiobtn_checked);
                    } else {
                        points.get(j).setBackgroundResource(R.drawable.radiobtn_unchecked);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump happens once scrolling stops, without animation, so the copy page
                // swaps for the real one unseen. With 5 pages, page 4 jumps to 1 and page 0 jumps
                // to 3.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 如果是最后一张图片，则循环到第1个position
                    if (viewPager.getCurrentItem() == list.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                    // 如果是第1张图片，则循环到倒数第2个position
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(list.size() - 2, false);
                    }
                }
            }
        });
        // Each tap starts a new GetShareUrl; the one-second check in share() runs only after the
        // link comes back.
        rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareUrl = new GetShareUrl();
                getShareUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        });
        // The display is read once here; its width is passed to each customer-service dialog when
        // the text is tapped.
        Display display = getWindowManager().getDefaultDisplay();
        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KefuDialog dialog = new KefuDialog(TemplateDetailActivity.this, display.getWidth());
                dialog.show();
            }
        });
        // Runs on the thread pool executor, so it does not queue behind other AsyncTasks started
        // the serial way.
        getTemplateDetailTask = new GetTemplateDetailTask();
        getTemplateDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

    }

    /**
     * Adds one dot per real image, list.size() - 2 of them, when the carousel has copy pages;
     * otherwise it adds a single dot. Example: 4 images give a list of 6 and 4 dots. The first dot
     * is then checked, matching the start at page 1.
     */
    private void initPoint() {
        if (list.size() > 1) {
            for (int i = 0; i < list.size() - 2; i++) {
                ImageView imageView = new ImageView(TemplateDetailActivity.this);
                ViewGroup.MarginLayoutParams layoutParams = new DrawerLayout.LayoutParams(DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 10));

                imageView.setBackgroundResource(R.drawable.radiobtn_unchecked);
                layoutParams.setMargins(DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 0), DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 0));
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                points.add(imageView);
                llPoint.addView(imageView);


            }
        } else {
            ImageView imageView = new ImageView(TemplateDetailActivity.this);
            ViewGroup.MarginLayoutParams layoutParams = new DrawerLayout.LayoutParams(DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 10));

            imageView.setBackgroundResource(R.drawable.radiobtn_unchecked);
            layoutParams.setMargins(DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 0), DisplayUtils.Dp2Px(this, 10), DisplayUtils.Dp2Px(this, 0));
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            points.add(imageView);
            llPoint.addView(imageView);
        }
        // getChildAt(0) always exists here, since both branches add at least one dot whenever list
        // has more than one view, and the else branch adds one otherwise.
        llPoint.getChildAt(0).setBackgroundResource(R.drawable.radiobtn_checked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_detail);
        templateId = getIntent().getStringExtra("templateId");
        shareImageUrl = getIntent().getStringExtra("shareImageUrl");
        dateType = getIntent().getIntExtra("dateType", 1);

        findViews();
        initView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView after super.onDestroy() so it stops loading and frees its resources
        // once the screen is gone.
        wbDetail.destroy();
    }

    /**
     * setFlags applies only the bits in the mask, so passing 0 clears FLAG_FULLSCREEN and passing
     * FLAG_FULLSCREEN sets it.
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Match-parent parameters shared by the fullscreen container and the video view placed in it.
     */
    public static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    /**
     * 视频播放全屏
     **/
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        fullScreen();
        // The orientation has already been flipped by fullScreen() above, even when this check
        // returns early and the new video view is told to hide at once.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }


        // The container is added on top of the decor view, so the video covers the whole window,
        // including the page and its toolbar.
        Window window = getWindow();
        FrameLayout decor = (FrameLayout) window.getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        // The callback is kept so hideCustomView can tell the WebView the fullscreen view is gone.
        customViewCallback = callback;
    }

    /**
     * Black backdrop for fullscreen video. onTouchEvent returns true so touches that reach it are
     * consumed there and do not fall through to the page underneath.
     */
    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }


        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * 隐藏视频全屏
     */
    private void hideCustomView() {
        // Flips the orientation back before the check, matching the flip done in showCustomView.
        fullScreen();
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);

        // Restores the status bar, removes the container and clears the fields before calling
        // onCustomViewHidden, so customView is already null if the WebView calls back in.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);

        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        wbDetail.setVisibility(View.VISIBLE);
    }


    /**
     * 切换横竖屏
     */
    private void fullScreen() {
        // Toggles between portrait and landscape; a show followed by a hide returns the screen to
        // the orientation it started in.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Fetches the share link, title and content for this template, then opens the share sheet
     * through share().
     */
    public class GetShareUrl extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

        private GetShareUrl() {
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... strings) {
            try {
                // The first argument 2 is passed to the share API as given; templateId selects the
                // template.
                return ApiClient.getChildAlbumShare(getApp(), 2, templateId);
            } catch (Exception e) {
                e.printStackTrace();
                // No onProgressUpdate is defined here, so the published exception shows nothing;
                // the null result makes onPostExecute show the network-error toast.
                publishProgress(e);
                return null;
            }
        }


        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            try {
                if (result != null) {
                    // Only this response code leads to sharing; any other code shows the server's
                    // message.
                    if (result.getCode().equals("22001")) {
                        JSONObject jsonObject = (JSONObject) result.entity;
                        String url = "";

                        // Each key is optional: a missing url leaves the local default, and a
                        // missing title or content keeps the value from an earlier share.
                        if (jsonObject.has("url")) {
                            url = jsonObject.getString("url");
                        }
                        if (jsonObject.has("title")) {
                            shareTitle = jsonObject.getString("title");
                        }
                        if (jsonObject.has("content")) {
                            shartContent = jsonObject.getString("content");
                        }
                        share(url);
                    } else {
                        Toast.makeText(TemplateDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(TemplateDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取模板详情数据
     */

    public class GetTemplateDetailTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs the detail request on a pool thread; any exception becomes a null result, which
         * onPostExecute reports as a network error.
         */
        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... strings) {
            try {
                return ApiClient.getAlbumTemplateDetail(getApp(), templateId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }


        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);

            // Both the result and its entity must be present, otherwise the network-error toast is
            // shown and albumTemplateInfo stays null.
            if (result != null && result.entity != null) {
                if (result.getCode().equals("40020")) {
                    // Any exception inside this block skips the rest of it, so the carousel, dots
                    // and WebView are set up only if all earlier steps succeed.
                    try {
                        JSONObject jsonObject = (JSONObject) result.entity;
                        albumTemplateInfo = AlbumTemplateInfo.parse(jsonObject,1);
                        tvTitle.setText(albumTemplateInfo.getTitle());
                        // Recommend type 1 shows the icon and 0 hides it; any other value leaves
                        // it as the layout set it.
                        if (albumTemplateInfo.getRecommendType() == 1) {
                            ivIcon.setVisibility(View.VISIBLE);
                        } else if (albumTemplateInfo.getRecommendType() == 0) {
                            ivIcon.setVisibility(View.GONE);
                        }
                        // Every edition gets a button, but only the first edition (i == 0) is
                        // checked and supplies prices, colours, sizes and the initial selection
                        // fields.
                        for (int i = 0; i < albumTemplateInfo.getTypes().size(); i++) {
                            rgEdition.append(albumTemplateInfo.getTypes().get(i).getEditionName());
                            if (i == 0) {
                                rgEdition.setItemChecked(0);
                                editionName = albumTemplateInfo.getTypes().get(i).getEditionName();
                                editionId = albumTemplateInfo.getTypes().get(i).getEditionId();
                                tvOriginalPrice.setText("￥" + albumTemplateInfo.getTypes().get(i).getCoverSizes().get(0).getPrice());
                                tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                tvPrice.setText("￥" + albumTemplateInfo.getTypes().get(i).getCoverSizes().get(0).getRealPrice());
                                tvExpress.setText("快递：" + albumTemplateInfo.getTypes().get(i).getCoverSizes().get(0).getPostage());
                                tvBuyNum.setText(albumTemplateInfo.getBuyNum() + "人付款");
                                price = albumTemplateInfo.getTypes().get(i).getCoverSizes().get(0).getPrice();
                                express = albumTemplateInfo.getTypes().get(i).getCoverSizes().get(0).getPostage();

                                coverColors = albumTemplateInfo.getTypes().get(i).getCoverColors();
                                coverSizes = albumTemplateInfo.getTypes().get(i).getCoverSizes();

                                for (int j = 0; j < albumTemplateInfo.getTypes().get(i).getCoverColors().size(); j++) {
                                    rgCoverColor.append(albumTemplateInfo.getTypes().get(i).getCoverColors().get(j).getColorName());
                                    rgCoverColor.setItemChecked(0);
                                    colorCode = albumTemplateInfo.getTypes().get(i).getCoverColors().get(0).getColorCode();
                                }

                                for (int j = 0; j < albumTemplateInfo.getTypes().get(i).getCoverSizes().size(); j++) {
                                    rgCoverSize.append(albumTemplateInfo.getTypes().get(i).getCoverSizes().get(j).getSizeName());
                                    rgCoverSize.setItemChecked(0);
                                    coverSize = albumTemplateInfo.getTypes().get(i).getCoverSizes().get(0).getSizeCode();
                                }
                                // Saves how many colour and size buttons were added, for the
                                // removal loops in both edition listeners.
                                rgColorSize = albumTemplateInfo.getTypes().get(i).getCoverColors().size();
                                rgCoverSizeSize = albumTemplateInfo.getTypes().get(i).getCoverSizes().size();
                            }


                        }
                        // One inflated page per image, loaded asynchronously by the image loader
                        // with the application's placeholder options.
                        for (int i = 0; i < albumTemplateInfo.getImageInfos().size(); i++) {
                            View view = LayoutInflater.from(TemplateDetailActivity.this).inflate(R.layout.album_template_image, null, false);
                            ImageLoader.getInstance().displayImage(albumTemplateInfo.getImageInfos().get(i).getUrl(), (ImageView) view.findViewById(R.id.ivImage), MibabyApplication.photoLoading);
                            list.add(view);
                        }

                        // With more than one image, copies of the first and last are added to make
                        // the loop; a single image gets no copies.
                        if (list.size() > 1) {
                            View firstCopy = LayoutInflater.from(TemplateDetailActivity.this).inflate(R.layout.album_template_image, null, false);
                            ImageLoader.getInstance().displayImage(albumTemplateInfo.getImageInfos().get(0).getUrl(), (ImageView) firstCopy.findViewById(R.id.ivImage), MibabyApplication.photoLoading);
                            list.add(firstCopy);
                            View lastCopy = LayoutInflater.from(TemplateDetailActivity.this).inflate(R.layout.album_template_image, null, false);
                            ImageLoader.getInstance().displayImage(albumTemplateInfo.getImageInfos().get(albumTemplateInfo.getImageInfos().size() - 1).getUrl(), (ImageView) lastCopy.findViewById(R.id.ivImage), MibabyApplication.photoLoading);
                            // Inserting at 0 shifts every real image up by one, so the first real
                            // image sits at page 1.
                            list.add(0, lastCopy);
                        }
                        adapter = new ImagePageAdapter(list);
                        viewPager.setAdapter(adapter);
                        // The adapter must be set before this call; starting at page 1 shows the
                        // first real image rather than the copy of the last.
                        viewPager.setCurrentItem(1, false);
                        initPoint();


                        // Runs last because it reads albumTemplateInfo.getTemplateUrl(), which
                        // exists only after the parse above.
                        initWebView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    Toast.makeText(TemplateDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(TemplateDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Configures the detail WebView, routes links and fullscreen video through this activity, and
     * loads the template page.
     */
    private void initWebView() {
        // MIXED_CONTENT_ALWAYS_ALLOW and setMixedContentMode exist only from API 21, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= 21) {
            wbDetail.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wbDetail.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        wbDetail.getSettings().setBuiltInZoomControls(false);//设置内置的缩放控件。若为false，则该WebView不可缩放
        wbDetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 适应屏幕
        wbDetail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wbDetail.getSettings().setLoadWithOverviewMode(true);
        wbDetail.getSettings().setSaveFormData(true);
        wbDetail.getSettings().setDomStorageEnabled(true);
        wbDetail.getSettings().setBlockNetworkImage(false);
        // From KitKat images load at once; on older versions they are held back and turned on in
        // onPageFinished, so the page text can render first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wbDetail.getSettings().setLoadsImagesAutomatically(true);
        } else {
            wbDetail.getSettings().setLoadsImagesAutomatically(false);
        }
        wbDetail.getSettings().setJavaScriptEnabled(true);
        wbDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // Turns image loading on after the first page finishes when it was held back on
                // older devices.
                if (!wbDetail.getSettings().getLoadsImagesAutomatically())
                    wbDetail.getSettings().setLoadsImagesAutomatically(true);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }


        });
        wbDetail.setWebChromeClient(new WebChromeClient() {//WebChromeClient对象处理页面标题，进度，alert，confirm对话框的显示等

            //视频播放需要用到
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            // -1 is MATCH_PARENT, so the video loading view is an empty frame filling its parent.
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(TemplateDetailActivity.this);
                frameLayout.setLayoutParams(new FlowLayout.LayoutParams(-1, -1));

                return frameLayout;
            }
        });
        wbDetail.loadUrl(albumTemplateInfo.getTemplateUrl());
    }

    /**
     * Closes the screen straight away, without the video and WebView history steps the back key
     * takes.
     */
    public void back(View view) {
        finish();
    }

    /**
     * 安卓物理按键的回退事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen video, then goes back in the WebView history, and finishes
        // the screen only when neither applies.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:


                //退出全屏
                if (customView != null) {
                    hideCustomView();
                } else if (wbDetail.canGoBack()) {
                    wbDetail.goBack();
                } else {

                    finish();
                }

                // Returning true consumes the back key so the default handling does not also
                // finish the activity.
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Hides the guide image shown by initView.
     */
    public void guideToDismiss(View view) {
        ivGuide5.setVisibility(View.GONE);
    }

    /**
     * Creates the album on the server with the current selection and opens PhotoProcessActivity
     * for it.
     */
    public class CreateTemplateAlbum extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

        private CreateTemplateAlbum() {
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... strings) {
            try {
                // Sends the selected colour, size and edition with the template title and the
                // fixed text "description".
                return ApiClient.createAlbum(getApp(), templateId, colorCode, coverSize, editionId, albumTemplateInfo.getTitle(), "description");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {

            try {
                if (result != null) {
                    // Proceeds only on this response code and only when album_id is present;
                    // have_cover is read as an Integer.
                    if (result.getCode().equals("40040")) {
                        JSONObject jsonObject = (JSONObject) result.entity;
                        if (jsonObject.has("album_id")) {
                            String albumId = jsonObject.getString("album_id");
                            int have_cover = (Integer) jsonObject.get("have_cover");
                            Loger.e(TAG, "onSucceed: " + albumId);
                            Intent intent = new Intent(TemplateDetailActivity.this, PhotoProcessActivity.class);
                            intent.putExtra("from", TAG);
                            intent.putExtra("templateId", templateId);
                            intent.putExtra("albumId", albumId);
                            intent.putExtra("editionName", editionName);
                            intent.putExtra("price", price);
                            intent.putExtra("express", express);
                            intent.putExtra("dateType", dateType);
                            // hasCover is true only when have_cover equals 1; any other number
                            // gives false.
                            intent.putExtra("hasCover", have_cover == 1 ? true : false);
                            startActivity(intent);
                        }
                    }
                } else {
                    // A null result means the request threw, so the network-error toast is shown.
                    Toast.makeText(TemplateDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Mobile networks (CMWAP, CMNET) ask for confirmation before creating, WiFi starts at once,
     * and no network starts nothing.
     */
    private void startCreateAlbum() {
        if(getApp().getNetworkType()==MibabyApplication.NETTYPE_CMWAP||getApp().getNetworkType()==MibabyApplication.NETTYPE_CMNET){
            ChildAlbumDialog.Builder builder = new ChildAlbumDialog.Builder(TemplateDetailActivity.this);
            builder.setMessage("您现在正在使用4G流量，建议wifi环境下编辑");
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The task is created only inside the positive button, so choosing cancel
                    // sends no request.
                    CreateTemplateAlbum createTemplateAlbum = new CreateTemplateAlbum();
                    createTemplateAlbum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create(false).show();
        }else if(getApp().getNetworkType()==MibabyApplication.NETTYPE_WIFI){
            CreateTemplateAlbum createTemplateAlbum = new CreateTemplateAlbum();
            createTemplateAlbum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
       }

    /**
     * On each touch down the scroll view is made focusable, then the event is dispatched as
     * normal.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scrollView.setFocusable(true);
        }
        return super.dispatchTouchEvent(event);
    }
}
