/*
 * Shows a full-screen commercial ad whose image is loaded asynchronously from the ad's content
 * URL. If the load fails, the host activity finishes. If it succeeds, the image is shown and, only
 * when the ad's clickable flag is 1, a tap goes to the inherited mListener's onRedirect. The root
 * takes the ad's "#" color when that color parses. The monitor URL is reported once the activity
 * is created.
 */
package com.talderex.ad.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talderex.ad.R;
import com.talderex.ad.core.DoubanAdManager;
import com.talderex.model.ad.DoubanAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 商业展示页面
 */
public class CommercailFragment extends BaseFragment {
    private DoubanAds.DoubanAd mAdInfo;

    /**
     * This constructor, which the system uses to recreate the fragment, leaves mAdInfo null, so
     * onCreateView and onActivityCreated get no ad from it.
     */
    public CommercailFragment() {
        super();
    }

    public CommercailFragment(DoubanAds.DoubanAd doubanAd) {
        super();
        mAdInfo = doubanAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_commercial, container, false);

        // Any setup failure is caught here, so the inflated layout is still returned even if no
        // image or color was applied.
        try {
            final ImageView imageView = (ImageView) view.findViewById(R.id.frag_com_splash_screen);

            // Callbacks arrive after onCreateView has returned, possibly after the fragment is
            // detached, which is why each one checks getActivity().
            ImageLoader.getInstance().loadImage(mAdInfo.contentUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (getActivity() != null) {
                        // A failed image load finishes the host activity directly; this fragment
                        // does not start a next activity.
                        getActivity().finish();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The bitmap is applied only while the host is alive and not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        imageView.setImageBitmap(bitmap);

                        // Only a clickable value of exactly 1 installs a tap handler. Any other
                        // value, such as 0, leaves the image inert.
                        if (mAdInfo == null || mAdInfo.clickable != 1) {
                        } else {
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mListener != null) {
                                        mListener.onRedirect(mAdInfo);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB". Other text throws
            // IllegalArgumentException, which is caught here so the default background stays.
            if (!TextUtils.isEmpty(mAdInfo.background) && mAdInfo.background.startsWith("#")) {
                try {
                    view.findViewById(R.id.frag_com_root).setBackgroundColor(Color.parseColor(mAdInfo.background));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The monitor is reported only when its URL is non-empty. A fragment that the system
        // recreated has no ad: the launch shows one anew on resume.
        if (mAdInfo != null && !TextUtils.isEmpty(mAdInfo.adMonitorUrl)) {
            DoubanAdManager.getInstance(getActivity()).reportToMonitor(mAdInfo.adMonitorUrl);
        }
    }

}
