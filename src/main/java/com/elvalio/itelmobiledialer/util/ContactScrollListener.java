package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Tells a contact list's adapter the list's scroll state, so that it skips photos while the list
 * flings; when the list comes to rest the rows are bound again with their photos.
 */
public class ContactScrollListener implements AbsListView.OnScrollListener {
	private final BaseAdapter adapter;
	private int scrollState = SCROLL_STATE_IDLE;

	public ContactScrollListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public int getScrollState() {
		return scrollState;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		boolean wasFlinging = scrollState == SCROLL_STATE_FLING;
		scrollState = state;
		if (wasFlinging && state == SCROLL_STATE_IDLE)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
