/*
 * Shows a promotion ad on the same layout as DefaultFragment. The ad image is loaded
 * asynchronously and fades in; if the load fails, a bundled drawable fades in instead. The page
 * also applies the ad's "#" background color, hides the bottom view and sends the close button to
 * mListener.onClose. When the ad carries a redirect URL and an app slogan, a download strip
 * appears that leads to onRedirect. Each setup step is wrapped in try blocks, so a failure leaves
 * the rest of the page usable.
 */
package com.talderex.ad.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.ad.R;
import com.talderex.ad.core.DoubanAdManager;
import com.talderex.ad.model.AdLaunchRes;
import com.talderex.ad.utils.Utils;
import com.talderex.model.ad.DoubanAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 推广展示页面
 */
public class PromotionFragment extends BaseFragment {

    private AdLaunchRes mAdLaunchRes;

    private DoubanAds.DoubanAd mAdInfo;

    public PromotionFragment() {
        super();
    }

    public PromotionFragment(DoubanAds.DoubanAd doubanAd,AdLaunchRes adLaunchRes) {
        super();
        mAdInfo = doubanAd;
        mAdLaunchRes = adLaunchRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_promote, container, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.frag_pro_main);

        try {
            ImageLoader.getInstance().loadImage(mAdInfo.contentUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Unlike the commercial page, a failed load does not finish the activity; it
                    // falls back to the bundled image.
                    if (getActivity() != null) {
                        imageView.setImageResource(R.drawable.promote_main_default);

                        // 展示动画
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        // The fade goes from fully transparent to opaque over 800 ms.
                        alphaAnimation.setDuration(800);
                        imageView.startAnimation(alphaAnimation);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // Only detachment is checked here, not whether the activity is finishing.
                    if (getActivity() != null ) {
                        imageView.setImageBitmap(bitmap);
                        // 展示动画
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(800);
                        imageView.startAnimation(alphaAnimation);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            try {
                // Has its own try, so an unparseable color does not skip the steps that follow.
                if (!TextUtils.isEmpty(mAdInfo.background) && mAdInfo.background.startsWith("#")) {
                    view.findViewById(R.id.frag_pro_root).setBackgroundColor(Color.parseColor(mAdInfo.background));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 隐藏专属的LOGO
            try {
                // The bottom view is set INVISIBLE, so it keeps its space in the layout.
                view.findViewById(R.id.frag_bottom_view).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With LaunchController's listener, a close reports the ad and moves to the next
            // activity. A missing close_view would throw and be caught by the outer try, which
            // would also skip the download strip.
            view.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {

                        if (mListener != null) {
                            mListener.onClose(mAdInfo);
                        }
                    }
                }
            });

            // 应用安装提示层
            showDownloadLayout(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placed outside the try, so the square sizing of the main zone applies even when the ad
        // setup failed.
        View mainView = view.findViewById(R.id.frag_pro_main_zone);
        mainView.getLayoutParams().height = Utils.getAppDisplayWidth(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fragment that the system recreated has no ad: the launch shows one anew on resume.
        if (mAdInfo != null) {
            DoubanAdManager.getInstance(getActivity()).reportToMonitor(mAdInfo.adMonitorUrl);
        }

    }

    /**
     * 应用安装提示层
     */
    private void showDownloadLayout(View parentView) {
        try {
            // The strip shows only when the redirect URL is non-empty, appInfo is present and its
            // slogan is non-empty. For example, a URL with an empty slogan keeps the strip hidden.
            if (TextUtils.isEmpty(mAdInfo.redirectUrl) ||
                    mAdInfo.appInfo == null || TextUtils.isEmpty(mAdInfo.appInfo.slogan)) {
                parentView.findViewById(R.id.frag_pro_download_layout).setVisibility(View.INVISIBLE);
            }else {
                View downLoadLayout = parentView.findViewById(R.id.frag_pro_download_layout);
                downLoadLayout.setVisibility(View.VISIBLE);
                // A tap on the strip goes the same way as a tap on a clickable commercial image,
                // through onRedirect.
                downLoadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRedirect(mAdInfo);
                        }
                    }
                });
                TextView textView = (TextView) parentView.findViewById(R.id.frag_pro_download_hint);
                textView.setText(mAdInfo.appInfo.slogan);

                // The strip fades in over 1000 ms, slightly slower than the 800 ms fade of the
                // main image.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1000);
                downLoadLayout.startAnimation(animation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
