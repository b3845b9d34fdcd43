/*
 * List fragment with a footer row that holds a more button and a spinner. Clicking the button
 * swaps it for the spinner and calls onMore, which subclasses override to start loading;
 * onMoreComplete swaps them back. showFooter and hideFooter attach and detach the footer only when
 * needed, and do nothing before onActivityCreated has inflated it.
 */
package com.talderex.online.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.talderex.online.R;
import com.talderex.online.control.Moreable;

public class MoreListFragment extends SherlockListFragment implements
		Moreable {
	protected Context context;
	private View footer;
	private TextView moreButton;
	private View spinner;
	private boolean footerAdded;

	public MoreListFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity();
		footer = LayoutInflater.from(context)
				.inflate(R.layout.footer_view, null);
		moreButton = (TextView) footer.findViewById(R.id.more);
		spinner = footer.findViewById(R.id.spinner);

		getListView().setSmoothScrollbarEnabled(false);
		// Tracks whether the footer is attached, so that addFooterView and removeFooterView each
		// run only once per change of state.
		footerAdded = false;

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				spinner.setVisibility(View.VISIBLE);
				moreButton.setVisibility(View.GONE);
				onMore();
			}
		});
	}

	public void showFooter() {
		if (footer != null) {
			if (!footerAdded) {
				getListView().addFooterView(footer);
				footerAdded = true;
			}
			footer.setVisibility(View.VISIBLE);
		}
	}

	public void hideFooter() {
		if (footer != null) {
			footer.setVisibility(View.GONE);
			if (footerAdded) {
				getListView().removeFooterView(footer);
				footerAdded = false;
			}
		}
	}

	@Override
	public void onMore() {
	}

	@Override
	public void onMoreComplete() {
		spinner.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
	}
}
