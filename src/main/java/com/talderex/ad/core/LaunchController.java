/*
 * Runs a launch screen inside a FragmentActivity. It first places a default page built from
 * AdLaunchRes into one container, then swaps in an ad fragment chosen by the ad's type and records
 * the ad's impression. It leaves for a configured next activity on close, on auto-close or on
 * direct request. The activity is held weakly, and every step that touches it first checks that it
 * still exists and is not finishing. Ad fragments get the shared mListener: onClose reports and
 * leaves, while onRedirect opens the ad's URL and raises a flag that callers read and reset
 * through isOnRedirect and setOnRedirect.
 */
package com.talderex.ad.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.talderex.ad.model.AdLaunchRes;
import com.talderex.ad.view.BaseFragment;
import com.talderex.ad.view.CommercailFragment;
import com.talderex.ad.view.DefaultFragment;
import com.talderex.ad.view.PromotionFragment;
import com.talderex.model.ad.DoubanAds;

import java.lang.ref.WeakReference;

import priberix.old.log.NLog;

public class LaunchController {

    private static String TAG = LaunchController.class.getName();
    /**
     * Held weakly so the controller does not keep a destroyed activity alive; get() can return
     * null at any time, which is why every use goes through checkActivity first.
     */
    private WeakReference<FragmentActivity> mActivity;
    private int mContainerId;
    private AdLaunchRes mAdLaunchRes;
    private Class mNextActivityClass;
    /**
     * Becomes true only after a redirect intent has started without throwing. Nothing in this
     * class clears it except setOnRedirect.
     */
    private boolean mOnRedirect = false;

    /**
     * Package-private, so only classes in com.talderex.ad.core can create a controller.
     */
    LaunchController(FragmentActivity initActivity,int containerId,
                     AdLaunchRes adLaunchRes, Class nextClass) {

        mActivity = new WeakReference<FragmentActivity>(initActivity);
        mContainerId = containerId;
        mAdLaunchRes = adLaunchRes;
        mNextActivityClass = nextClass;
    }

    /**
     * 显示默认的广告页
     */
    public void showDefault() {
        if(!checkActivity()) {
            return;
        }
        FragmentManager manager = mActivity.get().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The default page is added, not replaced, because it is the first fragment in the
        // container; showAd later uses replace so the ad page takes its place. Committing while
        // allowing state loss avoids an exception after the activity has saved its state, but the
        // change may then be lost on restore.
        Fragment fragment = new DefaultFragment(mAdLaunchRes);
        transaction.add(mContainerId, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 接口返回广告对象，立即显示广告页
     */
    public void showAd(DoubanAds.DoubanAd doubanAd) {
        if(doubanAd == null) {
            return;
        }

        if(!checkActivity()) {
            return;
        }

        FragmentManager manager = mActivity.get().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        BaseFragment fragment = null ;
        // 商业展示
        if("commercial".equals(doubanAd.type)){
            fragment = new CommercailFragment(doubanAd);
        }
        // 推广展示
        if("promote".equals(doubanAd.type)){
            fragment = new PromotionFragment(doubanAd,mAdLaunchRes);
        }

        if(fragment != null) {
            // The listener is attached before the commit so that close and redirect clicks inside
            // the page come back to this controller.
            fragment.setFragmentListener(mListener);
            transaction.replace(mContainerId,fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commitAllowingStateLoss();
            // 上报
            NLog.d(TAG," show ad time " + System.currentTimeMillis());
            AdStatManager.getInstance().statImpress(doubanAd.id);
            AdOpRecordManager.getInstance(mActivity.get()).adOpRecord(doubanAd.id, AdOpRecordManager.AD_OP_ACTION_SHOW);
        }
    }

    /**
     * 自动关闭广告页
     */
    public void autoClose(DoubanAds.DoubanAd doubanAd) {
        // 上报
        if(doubanAd != null) {
            // The auto-close stat needs an ad, but leaving for the next activity is attempted even
            // when the ad is null.
            AdStatManager.getInstance().statAutoClose(doubanAd.id);
        }
        startNextActivity();
    }

    public BaseFragment.FragmentListener mListener = new BaseFragment.FragmentListener() {
        @Override
        public void onClose(DoubanAds.DoubanAd doubanAd) {
            // If the activity is gone, neither the close stat nor the navigation happens.
            if(checkActivity()) {
                AdStatManager.getInstance().statClosed(doubanAd.id);
                startNextActivity();
            }
        }

        @Override
        public void onRedirect(DoubanAds.DoubanAd doubanAd) {
            // An empty redirect URL makes the click do nothing. The click stat and the flag come
            // after startActivity, so if no app can handle the URL and the call throws, neither is
            // recorded. The launch activity stays open in either case.
            if (checkActivity() && !TextUtils.isEmpty(doubanAd.redirectUrl)) {
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(doubanAd.redirectUrl));
                    mActivity.get().startActivity(it);

                    NLog.d(TAG, " redirect by url " + System.currentTimeMillis());
                    // 上报
                    AdStatManager.getInstance().statClicked(doubanAd.id);
                    mOnRedirect = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 直接跳转到下一个页面
     */
    public void startNextActivity() {
        if (checkActivity()) {
            final Activity curAct = mActivity.get();
            Intent intent = new Intent();
            intent.setClass(curAct, mNextActivityClass);
            curAct.startActivity(intent);
            NLog.d(TAG, " direct next activity " + System.currentTimeMillis());
            // The launch activity finishes right after the next one starts, so Back does not
            // return to the launch screen.
            curAct.finish();
        }
    }

    public boolean isOnRedirect() {
        return mOnRedirect;
    }

    public void setOnRedirect(boolean onRedirect) {
        this.mOnRedirect = onRedirect;
    }

    /**
     * Returns false when the activity has been collected or is already finishing.
     */
    private boolean checkActivity() {
        final Activity curAct = mActivity.get();

        if(curAct == null || curAct.isFinishing()) {
            return false;
        }

        return true;
    }



}
