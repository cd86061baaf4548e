/*
 * A Gallery that draws its children as a 3D cover flow. Each child's static transformation moves
 * it along z by its distance from the center and lowers it along a parabola. It also shifts the
 * child sideways and fades the part clipped by the edges. getChildDrawingOrder draws the selected
 * child last so it sits on top. pointToPosition reuses the same transformation to hit-test only
 * the selected child. onSizeChanged computes mCoverflowCenter and k_y, which every transformation
 * reads.
 */
package com.l99.wwere.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.l99.activitiy.R;

public class CoverFlow extends Gallery {
	
	private Camera mCamera = new Camera();
	/**
	 * Stored from the cycle attribute or setCycle and exposed only through isCycle.
	 */
	protected boolean mIsCycle;
    protected float mCoverflowCenter;
	
    private float k_y = 0;
    
	public CoverFlow(Context context) {
		this(context, null);
	}
	
	public CoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.CoverFlowStyle);
	}
	
	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CoverFlow, defStyle, 0);
		setCycle(a.getBoolean(R.styleable.CoverFlow_cycle, false));
        a.recycle();
        
        // The first flag is needed for getChildStaticTransformation to be called, and the second
        // for getChildDrawingOrder.
        setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);
	}
	
	public void setCycle(boolean isCycle) {
		mIsCycle = isCycle;
	}
	
	public boolean isCycle() {
		return mIsCycle;
	}
	
	private static float getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Horizontal center of the area inside the padding, measured from this view's left edge.
		mCoverflowCenter = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2;
		
		// k_y equals h / (2w²), so a child one full view width from the center drops by h/2. For
		// w=480 and h=320, an offset of 240 gives a drop of 40.
		k_y = (float)h / w / w / 2.0f;
	}
	
	@Override  
    protected int getChildDrawingOrder(int childCount, int i) {
		
		int selectedPosition = getSelectedItemPosition();
		int firstPosition = getFirstVisiblePosition();
		// Index of the selected child among the currently attached children.
		int selectedIndex = selectedPosition -firstPosition;
		// When the selected item lies before the first visible one, the default order is kept.
		if (selectedIndex < 0) 
			return i;
		
		if (i == childCount - 1) {
			return selectedIndex;
		}
		// Children from the selected index onward are drawn in reverse and the selected one last.
		// With 5 children and selectedIndex 2, the order is 0, 1, 4, 3, 2.
		if (i >= selectedIndex) {
			return childCount - i + selectedIndex - 1;
		}
		return i;
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		
		float child_center = getCenterOfView(child);
        float offset = child_center - mCoverflowCenter;
        float abs_offset = Math.abs(offset);
        
        float outside = 0.f;
        // outside is how many pixels the child sticks out past the right or left edge. A 100 px
        // child that is 30 px out gets an alpha of 0.7.
        if (child.getRight() > getWidth())  
        	outside = child.getRight() - getWidth();
        else if (child.getLeft() < 0) 
        	outside = 0 - child.getLeft();
        
        float alpha = 1 - outside / child.getWidth();
        t.setAlpha(alpha);
        
        // The camera is shared by all children, so save and restore keep one child's translations
        // from adding onto the next.
        mCamera.save();  
        final Matrix matrix = t.getMatrix();
        final int imageHeight = child.getHeight();
        final int imageWidth = child.getWidth();
        
        float centerOffset = 0.0f;  
        // centerOffset is 1 at the center and falls linearly to 0 at one child width away. This
        // puts z at -400 for the centered child and -260 for any child one width or more away.
        if (abs_offset < child.getWidth())  
        	centerOffset = 1.0f - abs_offset / child.getWidth();  
        float tanslate_z = -260.0f - 140.0f * centerOffset;
        
        mCamera.translate(0, 0, tanslate_z);
        
        float tanslate_y = k_y * abs_offset * abs_offset;
        mCamera.translate(0, tanslate_y, 0);
        
        // rate is the offset as a fraction of the half width. The x shift,
        // -rate·|rate⁴|·width/1.8, pulls side children toward the center; the fifth power leaves
        // near ones almost in place. For rate 0.5 the shift is about -0.017 of the width.
        float rate = offset / mCoverflowCenter;
        float tanslate_x = -rate * Math.abs(rate * rate * rate * rate) * child.getWidth() / 1.8f;
        mCamera.translate(tanslate_x, 0, 0);
        mCamera.getMatrix(matrix);  
        // The pre- and post-translation pivot the camera transform around the child's own center
        // instead of its top-left corner.
        matrix.preTranslate(-(imageWidth/2), -(imageHeight/2));  
        matrix.postTranslate((imageWidth / 2), (imageHeight / 2));  
        mCamera.restore();
        
		return true;
	}

    // Returns the selected position if the point lies inside the transformed selected view
    @Override  
    public int pointToPosition(int x, int y) {
        Transformation trans=new Transformation();  
        View child;  
        child=getSelectedView();  
        if (child != null) {  
            getChildStaticTransformation(child,trans);  
            Matrix matrix=trans.getMatrix();  
            float[] values=new float[9];  
            matrix.getValues(values);  
            float l=child.getLeft(), b = child.getBottom(), r = child.getRight(), t = child.getTop();   
            float w = child.getWidth(), h = child.getHeight();  
            float scaleX = values[Matrix.MSCALE_X];  
            float scaleY = values[Matrix.MSCALE_Y];  
            // Only the scale entries are used: the bounds shrink equally on both sides, so a 200
            // px width at scaleX 0.8 loses 20 px per side. Translation and perspective are
            // ignored.
            float left = l + (1 - scaleX) * w / 2.0f, top = t + (1 - scaleY) * h / 2.0f;  
            float right = r - (1- scaleX) * w / 2.0f, bottom = b - (1 - scaleY) * h / 2.0f;
            Rect re = new Rect((int) (left), (int) (top), (int) (right), (int) (bottom));
            if (re.contains(x, y)) {  
                return getSelectedItemPosition();
            }
        }  
        return -1;  
    }  
}
