package com.talderex.old.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Page of results. start, count and total come from the response, and items is set by each
 * subclass.
 */
public class JList extends JData {

	public int start;
	public int count;
	public int total;
	public JSONArray items;

	public JList() {
		super();
		start = 0;
		count = 0;
		total = 0;
		items = new JSONArray();
	}
	
	/**
	 * items is not set here. A subclass that does not set it leaves it null.
	 */
	public JList(JSONObject d) {
		super(d);
		start = data.optInt("start", 0);
		count = data.optInt("count", 0);
		total = data.optInt("total", 0);
	}
	
	public boolean isEmpty() {
		return items == null || items.length() == 0;
	}
	
	/**
	 * Another page is assumed only when this page came back full. Example: start=20, count=20,
	 * total=50 with 20 items gives 40 < 50, so true.
	 */
	public boolean hasMore() {
		return items != null && items.length() == count && start + count < total;
	}
	
	public JData item(int index) {
		return new JData(items.optJSONObject(index));
	}
	
	@Override
	public String toString() {
		return "start=" + start + ", "
				+ "count=" + count + ", "
				+ "total=" + total + ", ";
	}
	
	/**
	 * Items are merged without duplicate ids. count still adds l.count even when duplicates are
	 * skipped. total is replaced by the newer page's value. A page without items counts as empty.
	 */
	public void append(JList l) {
		if (l != null) {
			if (items == null) {
				items = new JSONArray();
			}
			if (l.items != null) {
				JUtil.append(items, l.items);
			}
			count += l.count;
			total = l.total;
		}
	}

}
