/*
 * Lays out a flat list of photos as rows of four thumbnails. getCount reports rows rather than
 * photos, refreshView maps a row to its four photo indexes and tags each thumbnail with its
 * absolute index, and onClick turns that index into a PhotoActivity launch. setOnline must be
 * called before a thumbnail is clicked, since the launch serializes that entry; setSort decides
 * whether the viewer sorts by score.
 */
package com.talderex.online.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talderex.old.model.Online;
import com.talderex.old.model.Photo;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;
import com.talderex.online.app.PhotoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import priberix.old.log.NLog;
import priberix.old.util.ImageViewUnbinder;

public class PhotoListAdapter extends JListAdapter implements View.OnClickListener
{

	private static final String TAG = "PLA";

	public static int[] PHOTO_IDS = { R.id.image0, R.id.image1, R.id.image2,
			R.id.image3 };

	private ImageViewUnbinder unbinder = new ImageViewUnbinder();
	/**
	 * Only the value "vote" makes the photo viewer sort by score.
	 */
	private String sort = "time";

	public void setSort(String sort)
	{
		this.sort = sort;
	}

	@Override
	public void onClick(View v)
	{
		ImageView iv = (ImageView) v;
		try
		{
			Integer t = (Integer) iv.getTag();
			if (t != null)
			{
				Intent i = new Intent(context, PhotoActivity.class);
				NLog.d(TAG, "get Tag " + t);
				i.putExtra("index", t.intValue());
				i.putExtra("online", online.jsonString());
				i.putExtra("uploaded", uploaded);
				i.putExtra("sort_by_score", sort.equals("vote"));
				// The loaded photo list travels with the intent only when AmazonApp reports no
				// cache or the photos are uploaded ones.
				if (!AmazonApp.isCacheAvail() || uploaded) {
					NLog.d(TAG, "put photo list");
					i.putExtra("photo_list", jlist.jsonString());
				}
				context.startActivity(i);
			}
		}
		catch (Exception e)
		{
			NLog.d(TAG, "onClick");
			e.printStackTrace();
		}

	}

	public PhotoListAdapter(Context ctx)
	{
		super(ctx);
	}

	private Online online;
	private boolean uploaded;

	public void setOnline(Online online, boolean uploaded)
	{
		this.online = online;
		this.uploaded = uploaded;
	}

	public int getPhotoCount()
	{
		return data != null ? data.length() : 0;
	}

	// one row holds four photos
	@Override
	public int getCount()
	{
		int cc = 0;
		if (data != null)
		{
			int len = data.length();
			// Rounds up: nine photos give 9/4 = 2 full rows plus one partial, so 3 rows.
			cc = len % 4 == 0 ? len / 4 : len / 4 + 1;
		}
		return cc;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		NLog.d(TAG, "getView " + position);
		ViewHolder h;
		if (convertView == null)
		{
			h = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_photos, null);

			h.photos = new ImageView[4];
			for (int i = 0; i < PHOTO_IDS.length; i++)
			{
				h.photos[i] = (ImageView) convertView
						.findViewById(PHOTO_IDS[i]);
				// The listener is set once per built row because the clicked photo is identified
				// by its tag, not by the row.
				h.photos[i].setOnClickListener(this);
				unbinder.register(h.photos[i]);
			}

			convertView.setTag(h);
		}
		else
		{
			h = (ViewHolder) convertView.getTag();
		}

		refreshView(position, h);

		return convertView;
	}

	private void refreshView(final int position, final ViewHolder h)
	{
		int j = 0;
		// Row 2 covers photos 8 to 11; with nine photos only photo 8 exists, and getItem returns
		// null for 9 to 11, so those slots turn invisible.
		for (int i = position * 4; i < (position + 1) * 4; i++, j++)
		{
			Photo p = (Photo) getItem(i);
			if (p != null)
			{
				String url = p.thumb;
				try
				{
					h.photos[j].setVisibility(View.VISIBLE);
					h.photos[j].setTag(Integer.valueOf(position * 4 + j));
					NLog.d(TAG, "set Tag " + (position * 4 + j));
					ImageLoader.getInstance().displayImage(url, h.photos[j]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				h.photos[j].setVisibility(View.INVISIBLE);
			}
		}
	}

	private class ViewHolder
	{
		ImageView[] photos;
	}

	public void unbind()
	{
		if (unbinder != null)
			unbinder.unbind();
	}
}
