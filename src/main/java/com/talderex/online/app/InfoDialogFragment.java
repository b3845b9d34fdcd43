/*
 * Dialog that shows the details of one online item, parsed from the JSON string in its "online"
 * argument: title, description, start and end times, and tags. Where the title goes depends on the
 * platform version.
 */
package com.talderex.online.app;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.talderex.old.model.Online;
import com.talderex.online.R;

import priberix.old.util.TimeStr;

import org.json.JSONObject;

public class InfoDialogFragment extends SherlockDialogFragment {
	private static final String TAG = "Info";
	
	/**
	 * Read once, when the class loads, and used to choose where the title is shown.
	 */
	private static final int API_LEVEL = Build.VERSION.SDK_INT;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.act_info, container, false);

		// The caller must pass arguments with an "online" JSON string. Any exception from here on
		// is swallowed below.
		String json = this.getArguments().getString("online");
		try {
			Online online = new Online(new JSONObject(json));

            View divider = v.findViewById(R.id.divider);
            TextView title = (TextView) v.findViewById(R.id.title);

            // From Ice Cream Sandwich on, the dialog's own title is used. Older versions show the
            // in-layout title and divider and clear the dialog title.
            if (API_LEVEL >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getDialog().setTitle(online.title);
            }
            else {
                divider.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                title.setText(online.title);
                getDialog().setTitle(null);
            }
            ((TextView) v.findViewById(R.id.text)).setText(online.desc);
			
			String stime = TimeStr.getFullTime(online.begin_time);
	        String etime = TimeStr.getFullTime(online.end_time);
	        ((TextView)v.findViewById(R.id.stime)).setText(getString(R.string.stime, stime));
	        ((TextView)v.findViewById(R.id.etime)).setText(getString(R.string.etime, etime));
	        
	        String[] tags = online.tags;
	        TextView tagsText = (TextView)v.findViewById(R.id.tags);
			// Tags are joined by single spaces, so {"a","b"} becomes "a b". An empty array hides
			// the view.
			if(tags.length > 0) {
				String ts = "";
				for (int i = 0; i < tags.length; i++)
				{
					if (i > 0)
						ts += " " + tags[i];
					else
						ts += tags[i];
				}
				tagsText.setVisibility(View.VISIBLE);
				tagsText.setText(getString(R.string.tags, ts));
			} else {
				tagsText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			;
		}
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}
}
