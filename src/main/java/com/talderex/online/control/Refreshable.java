/*
 * Callbacks for starting a refresh and for marking that it has finished.
 */
package com.talderex.online.control;

public interface Refreshable {
	public void onRefresh();
	public void onRefreshComplete();
}
