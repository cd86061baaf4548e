/*
 * The framework calls initialize once and then applyTransformation for each frame, which builds
 * that frame's matrix with a Camera.
 */
package com.l99.wwere.common.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical (Y) axis through (centerX, centerY) from fromDegrees to
 * toDegrees. With reverse the view moves away from the viewer to depthZ as it turns; without, it
 * comes back from depthZ to its place. Callers run it in two halves (0 to 90 reversed, then 270
 * to 360) and swap content in between.
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	/**
	 * Created in initialize, so initialize must run before any frame, as the framework ensures
	 * before running the animation.
	 */
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Degrees change linearly with time: going from 0 to 90 at interpolatedTime 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		// Distance from the viewer: grows with time when going away, shrinks when coming back.
		float z = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);

		Matrix matrix = t.getMatrix();
		// save and restore keep one frame's translate and rotate from piling onto the next frame.
		mCamera.save();
		// Example: with depthZ 310 at time 0.5, z is 155 either way; at time 1 it is 310 going
		// away and 0 coming back.
		mCamera.translate(0.0f, 0.0f, z);
		mCamera.rotateY(degrees);
		// Copies the camera's transform into the Transformation's matrix, which the view is drawn
		// with.
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Turn about the given centre instead of the view's top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
