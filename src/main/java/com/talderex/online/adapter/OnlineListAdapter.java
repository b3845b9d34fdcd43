/*
 * Shows a list of Online entries, each row with a title, a status line built from participant and
 * photo counts, and a box of up to four photo thumbnails with matching flag icons. getView builds
 * or recycles a row and refreshView fills it; each thumbnail carries its row position and slot
 * index as tags, and onClick reads them back to open either OnlineActivity or PhotoActivity
 * depending on the category given to the constructor. Thumbnail views are registered with an
 * unbinder that unbind() releases. Debug timing of row creation and refresh is logged.
 */
package com.talderex.online.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.old.model.Online;
import com.talderex.online.R;
import com.talderex.online.app.OnlineActivity;
import com.talderex.online.app.PhotoActivity;
import com.talderex.online.view.OnlineListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import priberix.old.log.NLog;
import priberix.old.util.ImageViewUnbinder;

public class OnlineListAdapter extends JListAdapter implements View.OnClickListener
{

	/**
	 * Slot i of a row uses PHOTO_IDS[i] for the thumbnail and FLAG_IDS[i] for its flag, so both
	 * arrays must keep the same length as the holder arrays of four.
	 */
	public static int[] PHOTO_IDS = { R.id.image0, R.id.image1, R.id.image2,
			R.id.image3 };
	public static int[] FLAG_IDS = { R.id.flag0, R.id.flag1, R.id.flag2,
			R.id.flag3 };

	private ImageViewUnbinder unbinder = new ImageViewUnbinder();

	private int cate;

	public OnlineListAdapter(Context ctx, int cate)
	{
		super(ctx);
		this.cate = cate;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		NLog.d("T", "getView " + position);
		ViewHolder h;
		if (convertView == null)
		{
			long t = System.currentTimeMillis();
			h = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_online, null);

			h.title = (TextView) convertView.findViewById(R.id.title);
			h.status = (TextView) convertView.findViewById(R.id.status);
			h.box = convertView.findViewById(R.id.photos);

			h.photos = new ImageView[4];
			h.flags = new ImageView[4];
			for (int i = 0; i < PHOTO_IDS.length; i++)
			{
				h.photos[i] = (ImageView) convertView
						.findViewById(PHOTO_IDS[i]);
				unbinder.register(h.photos[i]);

				h.flags[i] = (ImageView) convertView.findViewById(FLAG_IDS[i]);
			}

			convertView.setTag(h);
			NLog.d("T", "createView " + position + " use "
					+ (System.currentTimeMillis() - t) + " ms");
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
		long t = System.currentTimeMillis();
		Online o = (Online) getItem(position);
		if (o != null)
		{
			h.title.setText(o.title);
			NLog.d("T", "refreshView title " + position + " use "
					+ (System.currentTimeMillis() - t) + " ms");
			h.status.setText(context.getString(R.string.status,
					o.participant_count, o.photo_count));
			NLog.d("T", "refreshView status " + position + " use "
					+ (System.currentTimeMillis() - t) + " ms");

			try
			{
				String[] ps = o.photos;
				if (ps != null && ps.length > 0)
				{
					// a recycled row may have had its photo box hidden
					h.box.setVisibility(View.VISIBLE);
					for (int i = 0; i < PHOTO_IDS.length; i++)
					{
						// Tags are reset on every refresh because a recycled row may now stand for
						// a different position; the plain tag is the row position and index_tag
						// the slot within it.
						h.photos[i].setTag(Integer.valueOf(position));
						h.photos[i].setTag(R.id.index_tag, Integer.valueOf(i));
						h.photos[i].setOnClickListener(this);
						// Only the first four URLs are shown; with two photos, slots 0 and 1 load
						// images and slots 2 and 3 turn invisible, keeping their space in the row.
						if (i < ps.length)
						{
							String url = ps[i];
							if (url != null)
							{
								h.photos[i].setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(url,
										h.photos[i]);
								// Flags are made visible only when the category is CATE_MINE.
								if (cate == OnlineListFragment.CATE_MINE)
								{
									h.flags[i].setVisibility(View.VISIBLE);
								}
							}
						}
						else
						{
							h.photos[i].setVisibility(View.INVISIBLE);
							h.flags[i].setVisibility(View.INVISIBLE);
						}
					}
				}
				else
				{
					// With no photos the whole box collapses, so the row shrinks to title and
					// status.
					h.box.setVisibility(View.GONE);
					for (int i = 0; i < PHOTO_IDS.length; i++)
					{
						h.photos[i].setVisibility(View.GONE);
						h.flags[i].setVisibility(View.GONE);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		NLog.d("T", "refreshView " + position + " use "
				+ (System.currentTimeMillis() - t) + " ms");
	}

	private static class ViewHolder
	{
		TextView title;
		TextView status;
		View box;
		ImageView[] photos;
		ImageView[] flags;
	}

	public void unbind()
	{
		if (unbinder != null)
			unbinder.unbind();
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			Integer tag = (Integer) v.getTag();
			if (tag != null)
			{
				int i = tag.intValue();
				Online o = (Online) getItem(i);
				// In the CATE_MINE category any thumbnail opens the whole entry marked as
				// uploaded; otherwise the clicked slot index opens PhotoActivity at that photo,
				// sorted by score.
				if (cate == OnlineListFragment.CATE_MINE)
				{
					Intent it = new Intent(context, OnlineActivity.class);
					it.putExtra("online", o.jsonString());
					it.putExtra("uploaded", true);
					context.startActivity(it);
				}
				else
				{
					Integer tag2 = (Integer) v.getTag(R.id.index_tag);
					if (tag2 != null)
					{
						Intent it = new Intent(context, PhotoActivity.class);
						it.putExtra("index", tag2.intValue());
						it.putExtra("online", o.jsonString());
						it.putExtra("sort_by_score", true);
						context.startActivity(it);
					}
				}
			}
		}
		catch (Exception e)
		{}
	}
}
