// Stand-in for the MapABC map library (com.mapabc.mapapi), a vendor jar which can't be had here. It
// draws no map: it keeps the items that populate() reads from the subclass and the focused item,
// and tells the focus listener when setFocus changes the focus.
package com.mapabc.mapapi;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final List<Item> mItems = new ArrayList<Item>();
	private Item mFocus;
	private OnFocusChangeListener mFocusListener;

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Sets the bounds so the bottom centre of the marker is its point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(). */
	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			mItems.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	public void setFocus(Item item) {
		if (item == mFocus) {
			return;
		}
		mFocus = item;
		if (mFocusListener != null) {
			mFocusListener.onFocusChanged(this, item);
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mFocusListener = listener;
	}
}
