/*
 * Callbacks for starting a load of more items and for marking its end.
 */
package com.talderex.online.control;

public interface Moreable {
	public void onMore();
	public void onMoreComplete();
}
