/*
 * Backs the JSON adapter with a JList: the first appended list is adopted and its items array
 * becomes the counted data, later lists are merged into it, and clear() drops both so the count
 * falls to zero.
 */
package com.talderex.online.adapter;

import android.content.Context;

import com.talderex.old.model.JData;
import com.talderex.old.model.JList;

public abstract class JListAdapter extends JSONArrayAdapter
{

	protected JList jlist = null;

	public JList getList()
	{
		return jlist;
	}

	public JListAdapter(Context context)
	{
		super(context);
	}

	public void clear()
	{
		jlist = null;
		data = null;
		notifyDataSetChanged();
	}

	public void append(JList l)
	{
		if (jlist == null)
		{
			jlist = l;
			data = jlist.items;
		}
		else
		{
			jlist.append(l);
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position)
	{
		JData data = null;
		try
		{
			data = jlist.item(position);
		}
		catch (Exception e)
		{}
		return data;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

}
