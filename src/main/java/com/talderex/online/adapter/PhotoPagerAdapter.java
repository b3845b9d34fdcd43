/*
 * Pages through a PhotoList with one fragment per photo, built by PhotoPagerFragment from the
 * photo and the current Online entry. Lists can be replaced or appended, and setPrimaryItem keeps
 * the currently shown fragment and the one shown before it for callers.
 */
package com.talderex.online.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talderex.old.model.Online;
import com.talderex.old.model.Photo;
import com.talderex.old.model.PhotoList;
import com.talderex.online.view.PhotoPagerFragment;

public class PhotoPagerAdapter extends FragmentPagerAdapter
{
    private static final String TAG = "PhotoAdapter";
    protected Online online;
    protected PhotoList jlist;
    protected Fragment mCurrentPrimaryItem = null;
    protected Fragment mLastItem = null;
    protected Context mContext;

    public void set(Online o)
    {
        online = o;
        notifyDataSetChanged();
    }

    public void set(PhotoList l)
    {
        jlist = l;
        notifyDataSetChanged();
    }

    public void append(PhotoList l)
    {
        if (jlist == null)
        {
            jlist = l;
        }
        else
        {
            jlist.append(l);
        }
        notifyDataSetChanged();
    }

    public PhotoPagerAdapter(Context context, FragmentManager fm)
    {
        super(fm);
        mContext = context;
    }

    @Override
    public int getCount()
    {
        // Zero while no list is set, so the pager never calls getItem, which reads jlist without a
        // null check.
        return jlist != null ? jlist.items.length() : 0;
    }

    @Override
    public Fragment getItem(int position)
    {
        // FragmentPagerAdapter calls this only for positions whose fragment it does not already
        // hold.
        Photo p = jlist.item(position);
        return PhotoPagerFragment.newInstance(mContext, p, online);
    }

    public Fragment getCurrentFragment()
    {
        return mCurrentPrimaryItem;
    }

    public Fragment getLastFragment()
    {
        return mLastItem;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
        // The pager calls setPrimaryItem repeatedly for the same page; without this check the
        // previous fragment would be overwritten by the current one.
        if (fragment != mCurrentPrimaryItem)
        {
            mLastItem = mCurrentPrimaryItem;
            mCurrentPrimaryItem = fragment;
        }
    }

}
