// Stand-in for the MapABC map library (com.mapabc.mapapi), a vendor jar which can't be had here. It
// draws no map: it keeps the overlays, centre and zoom the callers set, and lays out
// child views placed with MapView.LayoutParams, aligned by Gravity at a map point (measured from
// the centre at 256 * 2^zoom pixels around the world) or at x/y when there is no point.
package com.mapabc.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	/** There is no map to zoom by hand, so no controls are shown. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** There is no map to draw traffic on. */
	public void setTraffic(boolean on) {
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	void moveTo(GeoPoint center, int zoom) {
		mCenter = center;
		mZoom = zoom;
		requestLayout();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		double pixelsPerE6 = 256.0 * Math.pow(2, mZoom) / 360e6;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int ax = lp.x;
			int ay = lp.y;
			if (lp.point != null) {
				ax += (r - l) / 2 + (int) ((lp.point.getLongitudeE6() - (double) mCenter.getLongitudeE6()) * pixelsPerE6);
				ay += (b - t) / 2 - (int) ((lp.point.getLatitudeE6() - (double) mCenter.getLatitudeE6()) * pixelsPerE6);
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int left = hg == Gravity.CENTER_HORIZONTAL ? ax - w / 2 : hg == Gravity.RIGHT ? ax - w : ax;
			int top = vg == Gravity.CENTER_VERTICAL ? ay - h / 2 : vg == Gravity.BOTTOM ? ay - h : ay;
			child.layout(left, top, left + w, top + h);
		}
	}
}
