/*
 * Holds the resource ids and bottom text for the launch page. The fragments treat an id of 0 or
 * less as unset and skip it.
 */
package com.talderex.ad.model;

/**
 * 启动页资源配置
 */
public class AdLaunchRes {

    /**
     * 启动页上层显示的logo
     */
    public int mLogoImageRes;

    /**
     * 启动页最底层的背景图
     */
    public int mBackground;

    /**
     * 启动页最下面显示的文案
     */
    public String mBottomText;

    /**
     * 启动页最下面显示的Logo图
     */
    public int mBottomImageRes;

    public AdLaunchRes(int logoRes, int bottomRes, int background ,String bottomText) {
        mLogoImageRes = logoRes;
        mBottomImageRes = bottomRes;
        mBackground = background;
        mBottomText = bottomText;
    }

    /**
     * This constructor leaves mBottomText null, so the page shows either the bottom image or
     * nothing.
     */
    public AdLaunchRes(int logoRes, int bottomRes, int background ) {
        mLogoImageRes = logoRes;
        mBottomImageRes = bottomRes;
        mBackground = background;
    }
}
