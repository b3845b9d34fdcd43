/*
 * Fallback launch page built only from AdLaunchRes resources, using the promotion layout with its
 * toolbar hidden. Ids of 0 or less leave the layout's own content in place. For the bottom area,
 * an image takes priority over text, and when neither is set, the whole bottom area is hidden.
 */
package com.talderex.ad.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.ad.R;
import com.talderex.ad.model.AdLaunchRes;
import com.talderex.ad.utils.Utils;

/**
 * 默认广告页
 */
public class DefaultFragment extends BaseFragment {

    private AdLaunchRes mAdLaunchRes;

    public DefaultFragment() {
        super();
    }

    public DefaultFragment(AdLaunchRes adLaunchRes) {
        super();
        mAdLaunchRes = adLaunchRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_promote, container, false);
        ImageView splashScreen = (ImageView) view.findViewById(R.id.frag_pro_main);
        ImageView bottomImage = (ImageView) view.findViewById(R.id.frag_bottom_image);

        View mainView = view.findViewById(R.id.frag_pro_main_zone);
        // Sets the main zone's height to the display width, so the zone is a square as wide as the
        // screen.
        mainView.getLayoutParams().height = Utils.getAppDisplayWidth(getActivity());

        // 隐藏原有的专属工具栏
        view.findViewById(R.id.frag_tool_bar).setVisibility(View.INVISIBLE);

        try {
            // With no resources, the page keeps the layout as inflated, apart from the hidden
            // toolbar.
            if (mAdLaunchRes != null) {
                // 设置logo图
                if (mAdLaunchRes.mLogoImageRes > 0) {
                    splashScreen.setImageResource(mAdLaunchRes.mLogoImageRes);
                }

                // 设置最下面的图片
                if (mAdLaunchRes.mBottomImageRes > 0) {
                    bottomImage.setVisibility(View.VISIBLE);
                    bottomImage.setImageResource(mAdLaunchRes.mBottomImageRes);
                } else {
                    if (!TextUtils.isEmpty(mAdLaunchRes.mBottomText)) {
                        // 设置最下面的文字
                        TextView textView = (TextView) view.findViewById(R.id.frag_bottom_txt);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(mAdLaunchRes.mBottomText);
                    } else {
                        view.findViewById(R.id.frag_bottom_view).setVisibility(View.INVISIBLE);
                    }
                }

                // 设置背景图
                if (mAdLaunchRes.mBackground > 0) {
                    view.findViewById(R.id.frag_pro_root).setBackgroundResource(mAdLaunchRes.mBackground);

                }
            }

        } catch(Exception e) {
            // A missing view or a bad resource id is caught, and the partly filled view is still
            // returned.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
