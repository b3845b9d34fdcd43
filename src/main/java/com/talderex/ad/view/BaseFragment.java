/*
 * Gives the launch fragments one callback slot for closing or following the shown ad; mListener
 * stays null until setFragmentListener runs, and a later call replaces it.
 */
package com.talderex.ad.view;

import android.support.v4.app.Fragment;

import com.talderex.model.ad.DoubanAds;

/**
 * Base of the launch fragments: holds the listener that LaunchController sets for close and click.
 */
public class BaseFragment extends Fragment {

    public static interface FragmentListener {
        void onClose(DoubanAds.DoubanAd doubanAd);

        void onRedirect(DoubanAds.DoubanAd doubanAd);
    }

    protected FragmentListener mListener;

    public void setFragmentListener(FragmentListener listener) {
        mListener = listener;
    }
}
