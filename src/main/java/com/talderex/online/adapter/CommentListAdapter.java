/*
 * Fills a comment list, one row per comment with the author's avatar and name, the formatted
 * creation time and the text. Rows come from the JList kept by the base adapter; getView builds or
 * recycles a row, keeping its views in a holder stored as the row's tag, and refreshView copies
 * the comment at that position into it. Each avatar view goes to one shared unbinder that unbind()
 * releases.
 */
package com.talderex.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.old.model.Author;
import com.talderex.old.model.Comment;
import com.talderex.online.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import priberix.old.log.NLog;
import priberix.old.util.ImageViewUnbinder;
import priberix.old.util.TimeStr;

public class CommentListAdapter extends JListAdapter
{

	private ImageViewUnbinder unbinder = new ImageViewUnbinder();

	public CommentListAdapter(Context ctx)
	{
		super(ctx);
	}

	public void appendItem(Comment w)
	{
		// Without a prior append(JList) there is no list, so the comment is dropped.
		if (jlist != null)
			jlist.items.put(w.data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		NLog.d("T", "getView " + position);
		ViewHolder h;
		if (convertView == null)
		{
			h = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);

			h.icon = (ImageView)convertView.findViewById(R.id.icon);
			h.name = (TextView)convertView.findViewById(R.id.name);
			h.time = (TextView)convertView.findViewById(R.id.time);
			h.text = (TextView)convertView.findViewById(R.id.text);

			convertView.setTag(h);
			unbinder.register(h.icon);
		}
		else
		{
			h = (ViewHolder)convertView.getTag();
		}

		refreshView(position, h);

		return convertView;
	}

	private void refreshView(final int position, final ViewHolder h)
	{
		Comment c = (Comment)getItem(position);
		if (c != null)
		{
			Author a = c.author;
			if (a != null)
			{
				if (a.avatar != null)
					ImageLoader.getInstance().displayImage(a.avatar, h.icon);
				h.name.setText(a.name);
			}
			else
			{
				// A null URI makes the loader show its empty-URI image or nothing, so a recycled
				// row does not keep another author's avatar.
				ImageLoader.getInstance().displayImage(null, h.icon);
				h.name.setText("");
			}
			h.time.setText(TimeStr.getTime(c.created));
			h.text.setText(c.content);
		}
	}

	private class ViewHolder
	{
		ImageView icon;
		TextView name;
		TextView time;
		TextView text;
	}

	public void unbind()
	{
		if (unbinder != null)
			unbinder.unbind();
	}
}
