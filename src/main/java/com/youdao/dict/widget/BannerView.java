/*
 * Shows one home-page banner chosen by refreshBanner: an InMobi or Domob ad view placed in a
 * shared container, or an in-house banner drawn as text or as an image loaded from assets or app
 * storage. refreshBanner first hides every child and then turns on only the parts the chosen
 * banner needs. onClick handles taps on the whole view, the three close buttons and the two ad
 * views, and records statistics. A close stores a timestamp that refreshBanner checks, so a closed
 * banner stays hidden for the banner's reappear interval. The child views are looked up in
 * onFinishInflate, so refreshBanner must only run after inflation.
 */
package com.youdao.dict.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.statistics.Stats;

import java.io.InputStream;

/**
 * banner view
 */
public class BannerView extends RelativeLayout implements OnClickListener {

    /**
     * Time of the last ad request in milliseconds. Both ad types share it, so an InMobi request
     * also delays the next Domob request, and the other way round.
     */
    long lastRefreshTime = 0;
    private IMAdView inmobiAdView;
    private DomobAdView domobAdView;
    private ImageView imageBanner;
    private TextView textBanner;
    private ImageView imgCloseButton;
    private ImageView textCloseButton;
    private ViewGroup extraAdContainer;
    private ImageView extraAdCloseButton;
    /**
     * The banner passed to the latest refreshBanner call. onClick reads it as well.
     */
    YDDict.YDBanner bannerData;
    /**
     * Set only by the in-house branch of refreshBanner. It is the URL that a tap on the whole view
     * opens.
     */
    String bannerLink;
    /**
     * Set when a close button is tapped. refreshBanner adds banner.reappear to it before it shows
     * anything again.
     */
    long lastCloseTime = 0;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Built lazily on the first Domob banner. Auto-refresh is off because refreshBanner decides
     * when a new ad is requested. The listener makes the whole BannerView visible only once an ad
     * arrives and hides it when the request fails.
     */
    private void initDomobAdView() {
        // 创建广告View。
        // 第一个参数: Context。
        // 第二个参数: 应用的Publisher ID。
        // 第三个参数: 广告尺寸规格。
        domobAdView = new DomobAdView(getContext(), DictSetting.DOMOB_AD_KEY, "320x50");
        // 设置是否开始广告的自动刷新
        domobAdView.setRefreshable(false);
        domobAdView.setOnClickListener(this);

        // 设置广告事件监听器
        domobAdView.setAdEventListener(new DomobAdEventListener() {

            @Override
            public void onDomobAdClicked(DomobAdView arg0) {
                Stats.doEventStatistics("index_banner_click", "domob");
            }

            @Override
            public void onDomobAdFailed(DomobAdView arg0, DomobAdManager.ErrorCode arg1) {
                setVisibility(View.GONE);
            }

            @Override
            public void onDomobAdOverlayDismissed(DomobAdView arg0) {
            }

            @Override
            public void onDomobAdOverlayPresented(DomobAdView arg0) {
            }

            @Override
            public void onDomobAdReturned(DomobAdView arg0) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onDomobLeaveApplication(DomobAdView arg0) {
            }
        });
    }

    /**
     * Built lazily on the first InMobi banner. The cast means the view's Context must be an
     * Activity. Its listener controls the whole view's visibility the same way as the Domob
     * listener does.
     */
    private void initInmobiAdView() {
        // 15: 320x50 ad unit
        inmobiAdView = new IMAdView((Activity) getContext(),
                15, DictSetting.INMOBI_AD_KEY);
        IMAdRequest adRequest = new IMAdRequest();
        adRequest.setTestMode(true);

        inmobiAdView.setIMAdRequest(adRequest);
        inmobiAdView.setOnClickListener(this);

        inmobiAdView.setIMAdListener(new IMAdListener() {

            public void onShowAdScreen(IMAdView adView) {
            }

            public void onLeaveApplication(IMAdView adView) {
            }

            public void onDismissAdScreen(IMAdView adView) {
            }

            public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
                setVisibility(View.GONE);
            }

            public void onAdRequestCompleted(IMAdView adView) {
                setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Click events from the ad views arrive here too, because both register this view as their
        // click listener.
        String type = "text";
        // A tap on the banner itself opens YDWebActivity with the stored link and logs "pic" or
        // "text", depending on whether the banner has an image URL.
        if (v == this) {
            Intent intent = new Intent(getContext(), YDWebActivity.class);
            intent.putExtra("url", bannerLink);
            getContext().startActivity(intent);
            if (bannerData.imgUrl == null) {
                type = "text";
            } else {
                type = "pic";
            }
            Stats.doEventStatistics("index_banner_click", type, bannerLink);
        } else if (v == imgCloseButton || v == textCloseButton || v == extraAdCloseButton) {
            // Hiding the view and stamping lastCloseTime starts the reappear window that
            // refreshBanner honours.
            this.setVisibility(View.GONE);
            Stats.doEventStatistics("ad_close", null);
            lastCloseTime = System.currentTimeMillis();
        } else if (v == inmobiAdView) {
            Stats.doEventStatistics("index_banner_click", "inmobi");
        } else if (v == domobAdView) {
            Stats.doEventStatistics("index_banner_click", "domob");
        }
    }

    /**
     * Every child id looked up here must exist in the inflated layout. The close buttons and the
     * whole view route their clicks to onClick.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageBanner = (ImageView) findViewById(R.id.img_banner);
        imgCloseButton = (ImageView) findViewById(R.id.close);
        imgCloseButton.setOnClickListener(this);
        textBanner = (TextView) findViewById(R.id.text_banner);
        textCloseButton = (ImageView) findViewById(R.id.txt_close);
        textCloseButton.setOnClickListener(this);
        extraAdContainer = (ViewGroup) findViewById(R.id.extra_ad_container);
        extraAdCloseButton = (ImageView) findViewById(R.id.extra_ad_close);
        extraAdCloseButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    /**
     * Always hides all parts first, so nothing from the previous banner stays on screen. The type
     * field picks the branch: "inmobi", "domob" or anything else for an in-house banner.
     */
    public void refreshBanner(YDDict.YDBanner banner) {
        this.bannerData = banner;
        this.setVisibility(View.GONE);
        extraAdContainer.setVisibility(View.GONE);
        extraAdCloseButton.setVisibility(View.GONE);
        textBanner.setVisibility(View.GONE);
        imageBanner.setVisibility(View.GONE);
        imgCloseButton.setVisibility(View.GONE);
        textCloseButton.setVisibility(View.GONE);
        // Nothing is shown for a null banner or while still inside the reappear window. Example:
        // closed at 1000 ms with reappear 5000, a refresh at 4000 ms gives 6000 > 4000, so the
        // view stays hidden.
        if (bannerData == null) {
            return;
        } else if (lastCloseTime + banner.reappear > System.currentTimeMillis()) {
            return;
        }

        // The ad view is always re-added to the container, but a new ad is requested only after
        // the refresh interval has passed. With refresh 60000 and the last request at 0, calls
        // before 60001 ms reuse the current ad.
        if ("inmobi".equals(bannerData.type)) {
            try {
                if (inmobiAdView == null) {
                    initInmobiAdView();
                }

                long current = System.currentTimeMillis();
                if (lastRefreshTime + banner.refresh < current) {
                    inmobiAdView.loadNewAd();
                    lastRefreshTime = current;
                }

                extraAdContainer.removeAllViews();
                extraAdContainer.addView(inmobiAdView);
                extraAdContainer.setVisibility(View.VISIBLE);
                extraAdCloseButton.setVisibility(View.VISIBLE);
                Stats.doPageViewStatistics("index_banner", "inmobi", "");
            } catch (Exception e) {
            }

            return;
        } else if ("domob".equals(bannerData.type)) {
            try {
                if (domobAdView == null) {
                    initDomobAdView();
                }

                long current = System.currentTimeMillis();
                if (lastRefreshTime + banner.refresh < current) {
                    domobAdView.requestRefreshAd();
                    lastRefreshTime = current;
                }

                extraAdContainer.removeAllViews();
                extraAdContainer.addView(domobAdView);
                Stats.doPageViewStatistics("index_banner", "domob", "");
                extraAdContainer.setVisibility(View.VISIBLE);
                extraAdCloseButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }

            return;
        } else {
            // In-house banner: the view becomes visible only when there is a link to open.
            YDDict.YDBanner banner2 = this.bannerData;
            if (bannerData == null || TextUtils.isEmpty(bannerData.link)) {
                this.setVisibility(View.GONE);
                return;
            }
            bannerLink = banner2.link;
            this.setVisibility(View.VISIBLE);

            // if no image banner, show text banner
            if (TextUtils.isEmpty(banner2.imgUrl)) {
                // An empty image URL falls back to a text banner that shows the title.
                textBanner.setVisibility(View.VISIBLE);
                textCloseButton.setVisibility(View.VISIBLE);
                textBanner.setText(banner2.title);
                return;
            }

            // The decoded bitmap is cached on the banner object, so later refreshes with the same
            // banner skip decoding.
            if (banner2.filePath != null) {
                if (banner2.bitmap == null) {
                    // Paths starting with "index_page/" are read from the APK assets. Other paths
                    // are read from the home_img folder in the app's files directory.
                    if (banner2.filePath.startsWith("index_page/")) {
                        try {
                            InputStream is = getContext().getAssets().open(banner2.filePath);
                            banner2.bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            banner2.bitmap = BitmapFactory.decodeFile(getContext().getFilesDir()
                                    + "/home_img/" + banner2.filePath);
                        } catch (Exception e) {
                        }
                    }
                }

                // A failed decode clears filePath, so later refreshes of this banner skip the
                // image block entirely.
                if (banner2.bitmap == null) {
                    banner2.filePath = null;
                    return;
                } else {
                    imageBanner.setVisibility(View.VISIBLE);
                    imgCloseButton.setVisibility(View.VISIBLE);
                    imageBanner.setImageBitmap(banner2.bitmap);
                    Stats.doPageViewStatistics("index_banner", "youdao", bannerLink);
                }

                return;
            }
        }
    }
}
