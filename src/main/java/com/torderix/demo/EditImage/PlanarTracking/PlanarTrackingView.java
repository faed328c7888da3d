/*
 * Lets the user place and adjust a four-corner plane over an image, plus an outer quad given by
 * per-corner offsets, and draws both. Corners live in normalized coordinates where x and y run
 * from -1 to 1 and y points up. normalizedToView maps them to pixels inside the padded view area
 * for drawing and hit-testing, while the image conversions exchange them with callers as pixel
 * arrays. onTouchEvent turns one-finger gestures into handle drags, pin toggles or panning, and
 * two-finger gestures into zoom and pan through the margins and the activity's makeConstraint.
 * Once analysis is complete, drags edit the current layer's key-framed coordinates through
 * dragKeyFrameHandle instead of the local corners.
 */
package com.torderix.demo.EditImage.PlanarTracking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.PlaneTrackerKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Tracker.TrackerBottomToolView;
import com.torderix.demo.EditImage.Tracker.TrackerBottomToolView.TrackerState;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Keeps its state in public fields; every change that should appear on screen is followed by
 * invalidate(), either called directly or posted through AllSmallTool.postOnMainThread.
 */
public class PlanarTrackingView extends View {

	/**
	 * Owning activity; used for playback control, the tracker state, the render view and
	 * makeConstraint after margins change.
	 */
	public EditImageActivity editActivity = null;
	/**
	 * Layout margins in pixels that panning and pinch zoom adjust; they are ints, so each float
	 * added with += is truncated toward zero after the addition.
	 */
	public int marginLeft = 0;
	public int marginRight = 0;
	public int marginTop = 0;
	public int marginBottom = 0;
	/**
	 * Pixel size of the image; every conversion between image and normalized coordinates
	 * multiplies or divides by these, so they must be set before plane arrays are exchanged.
	 */
	public int imageWidth;
	public int imageHeight;
	/**
	 * Static, so every instance shares the same insets between the view edges and the area the
	 * image is mapped into.
	 */
	public static float paddingLeft;
	public static float paddingRight;
	public static float paddingTop;
	public static float paddingBottom;
	/**
	 * Plane corners in normalized coordinates; the defaults outline the centred square spanning
	 * half the width and half the height.
	 */
	public PointF topLeftPoint = new PointF(-0.5f, 0.5f);
	public PointF topRightPoint = new PointF(0.5f, 0.5f);
	public PointF bottomRightPoint = new PointF(0.5f, -0.5f);
	public PointF bottomLeftPoint = new PointF(-0.5f, -0.5f);
	/**
	 * Outer-quad offsets relative to each corner, not absolute points; dragHandle keeps each one
	 * pointing outward, e.g. the top-left offset never gets positive x or negative y.
	 */
	public PointF topLeftOffset = new PointF(-0.1f, 0.1f);
	public PointF topRightOffset = new PointF(0.1f, 0.1f);
	public PointF bottomRightOffset = new PointF(0.1f, -0.1f);
	public PointF bottomLeftOffset = new PointF(-0.1f, -0.1f);
	// Corners and offsets as they were when the last analysis started; 重新分析 restores them.
	public PointF savedTopLeftPoint = null;
	public PointF savedTopRightPoint = null;
	public PointF savedBottomRightPoint = null;
	public PointF savedBottomLeftPoint = null;
	public PointF savedTopLeftOffset = null;
	public PointF savedTopRightOffset = null;
	public PointF savedBottomRightOffset = null;
	public PointF savedBottomLeftOffset = null;
	/**
	 * Pin flags, toggled by a short tap on a handle and all cleared by a double tap; while any is
	 * set, a drag moves every pinned handle together instead of the handle under the finger.
	 */
	public boolean pinnedTopLeft = false;
	public boolean pinnedTopRight = false;
	public boolean pinnedBottomRight = false;
	public boolean pinnedBottomLeft = false;
	public boolean pinnedTopLeftOffset = false;
	public boolean pinnedTopRightOffset = false;
	public boolean pinnedBottomRightOffset = false;
	public boolean pinnedBottomLeftOffset = false;
	/**
	 * Drawn under the quad only while the tracker is not yet analyzed or is analyzing.
	 */
	public Bitmap backgroundBitmap = null;
	public PointF scratchPointO;
	public PointF scratchPointP;
	public PointF scratchPointQ;
	public PointF scratchPointR;
	public PointF scratchPointS;
	public PointF scratchPointT;
	public PointF scratchPointU;
	public PointF scratchPointV;
	/**
	 * Wall-clock times in milliseconds, compared against the 200 ms tap and double-tap thresholds.
	 */
	public long touchDownTime = 0;
	public long touchUpTime = 0;
	/**
	 * Per-gesture tracking; resetTouchState nulls these, and a null lastPoint marks the start of a
	 * new gesture that needs a handle hit test.
	 */
	public PointF lastPoint = null;
	public PointF lastSecondPoint = null;
	/**
	 * -1 means no pinch distance has been measured yet.
	 */
	public float lastPinchDistance = -1;
	public PointF tapStartPoint = null;
	public PointF currentPoint = null;
	public PointF currentSecondPoint = null;
	public float currentPinchDistance = -1f;
	/**
	 * Set while more than one pointer is down, cleared on a primary ACTION_UP.
	 */
	public boolean multiTouch = false;
	/**
	 * Index of the grabbed handle: 0-3 are the top-left, top-right, bottom-right and bottom-left
	 * corners, 4-7 the offset points in the same order, -1 none.
	 */
	public int nearestHandle = -1;

	public PlanarTrackingView(EditImageActivity activity)
	{
		super(activity);
		editActivity = activity;
	}

	/**
	 * Maps x from [-1,1] to [0,imageWidth] and flips y so that 1 is the top row; e.g. (0,0) on a
	 * 1920x1080 image gives (960,540).
	 */
	public PointF normalizedToImage(PointF point) {

		float w = (float)imageWidth;
		float h = (float)imageHeight;
		float xImage = (point.x - -1.0f) / 2.0f * w;
		float yImage = -((point.y - 1.0f) / 2.0f) * h;

		return new PointF(xImage, yImage);
	}

	/**
	 * Same mapping as normalizedToImage but into the padded drawing area, so x=-1 lands at
	 * paddingLeft and y=1 at paddingTop.
	 */
	public PointF normalizedToView(PointF point)
	{
		float w = (float)(getWidth() - paddingLeft - paddingRight);
		float h = (float)(getHeight() - paddingTop - paddingBottom);

		float x = (float)(paddingLeft + (point.x - -1.0f) / 2.0f * w);
		float y = (float)(paddingTop - ((point.y - 1.0f) / 2.0f) * h);

		return new PointF(x, y);
	}

	/**
	 * Inverse of normalizedToImage; e.g. (480,270) on a 1920x1080 image gives (-0.5,0.5), the
	 * default top-left corner.
	 */
	public PointF imageToNormalized(PointF point)
	{
		float x = (point.x / (float)imageWidth) * 2f + -1f;
		float y = -((point.y / (float)imageHeight) * 2f) + 1f;

		return new PointF(x, y);
	}

	/**
	 * Shifts left and top by +d and right and bottom by -d, then calls makeConstraint; each result
	 * is truncated to int, e.g. margins of 5 with dx 2.7 become 7 and 2.
	 */
	public void panView(float dx, float dy)
	{
		marginLeft += dx;
		marginRight -= dx;
		marginTop += dy;
		marginBottom -= dy;

		editActivity.makeConstraint();
	}

	/**
	 * Applies a normalized delta to one local handle. Corners 0-3 are clamped to [-1,1] on each
	 * axis; offsets 4-7 have no range limit but are clamped by sign so the outer point stays
	 * outward of its corner. Each handle gets a new PointF rather than being mutated, and indices
	 * outside 0-7 do nothing.
	 */
	public void dragHandle(int handle, float dx, float dy)
	{
		if (handle == 0)
		{
			PointF newPoint = new PointF(topLeftPoint.x + dx, topLeftPoint.y + dy);
			topLeftPoint = newPoint;
			// Keeps the corner inside the image; e.g. x at -0.95 dragged by -0.2 ends at -1.0.
			if (topLeftPoint.x < -1.0f)
			{
				topLeftPoint.x = -1.0f;
			}
			else if (topLeftPoint.x > 1.0f)
			{
				topLeftPoint.x = 1.0f;
			}

			if (topLeftPoint.y < -1.0f)
			{
				topLeftPoint.y = -1.0f;
			}
			else if (topLeftPoint.y > 1.0f)
			{
				topLeftPoint.y = 1.0f;
			}
		}
		else if (handle == 1)
		{
			PointF newPoint = new PointF(topRightPoint.x + dx, topRightPoint.y + dy);
			topRightPoint = newPoint;
			if (topRightPoint.x < -1.0f)
			{
				topRightPoint.x = -1.0f;
			}
			else if (topRightPoint.x > 1.0f)
			{
				topRightPoint.x = 1.0f;
			}

			if (topRightPoint.y < -1.0f)
			{
				topRightPoint.y = -1.0f;
			}
			else if (topRightPoint.y > 1.0f)
			{
				topRightPoint.y = 1.0f;
			}
		}
		else if (handle == 2)
		{
			PointF newPoint = new PointF(bottomRightPoint.x + dx, bottomRightPoint.y + dy);
			bottomRightPoint = newPoint;
			if (bottomRightPoint.x < -1.0f)
			{
				bottomRightPoint.x = -1.0f;
			}
			else if (bottomRightPoint.x > 1.0f)
			{
				bottomRightPoint.x = 1.0f;
			}

			if (bottomRightPoint.y < -1.0f)
			{
				bottomRightPoint.y = -1.0f;
			}
			else if (bottomRightPoint.y > 1.0f)
			{
				bottomRightPoint.y = 1.0f;
			}
		}
		else if (handle == 3)
		{
			PointF newPoint = new PointF(bottomLeftPoint.x + dx, bottomLeftPoint.y + dy);
			bottomLeftPoint = newPoint;
			if (bottomLeftPoint.x < -1.0f)
			{
				bottomLeftPoint.x = -1.0f;
			}
			else if (bottomLeftPoint.x > 1.0f)
			{
				bottomLeftPoint.x = 1.0f;
			}

			if (bottomLeftPoint.y < -1.0f)
			{
				bottomLeftPoint.y = -1.0f;
			}
			else if (bottomLeftPoint.y > 1.0f)
			{
				bottomLeftPoint.y = 1.0f;
			}
		}
		else if (handle == 4)
		{
			// Example: offset (-0.1,0.1) dragged by dx 0.15 gives x 0.05, which is pulled back to
			// 0, so the outer point sits straight above the corner.
			float x = topLeftOffset.x + dx;
			float y = topLeftOffset.y + dy;
			if (x > 0f) {
				x = 0f;
			}
			if (y < 0f) {
				y = 0f;
			}
			topLeftOffset = new PointF(x, y);
		}
		else if (handle == 5)
		{
			float x = topRightOffset.x + dx;
			float y = topRightOffset.y + dy;
			if (x < 0f) {
				x = 0f;
			}
			if (y < 0f) {
				y = 0f;
			}
			topRightOffset = new PointF(x, y);
		}
		else if (handle == 6)
		{
			float x = bottomRightOffset.x + dx;
			float y = bottomRightOffset.y + dy;
			if (x < 0f) {
				x = 0f;
			}
			if (y > 0f) {
				y = 0f;
			}
			bottomRightOffset = new PointF(x, y);
		}
		else if (handle == 7)
		{
			float x = bottomLeftOffset.x + dx;
			float y = bottomLeftOffset.y + dy;
			if (x > 0f) {
				x = 0f;
			}
			if (y > 0f) {
				y = 0f;
			}
			bottomLeftOffset = new PointF(x, y);
		}
	}

	/**
	 * Key-frame counterpart of dragHandle. It edits the current layer's coordinates at the current
	 * PTS: the key frame at that time if any key frames exist, otherwise the layer's currentCoord.
	 * Only corners 0-3 change, in place and without clamping. Afterwards the composed coordinates
	 * at that PTS are copied back into this view's corners, and the render matrix is refreshed
	 * once a foreground has been added.
	 */
	public void dragKeyFrameHandle(int handle, float dx, float dy) {
		// Timestamp from the first video thumbnail view; every key-frame lookup here and the
		// stored key-frame time use it.
		long pts = editActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

		PlaneTrackerKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().planeTrackerKeyFrameInfo;

		LayerCoordInfo currentCoordInfo = keyFrameInfo.currentCoord;
		if (keyFrameInfo.offsetKeyFrames.existKeyFrame()) {
			currentCoordInfo = keyFrameInfo.offsetKeyFrames.getKeyFrameItem(pts).getLayerCoordInfo();
		}

		if (handle == 0)
		{
			PointF newPoint = new PointF(currentCoordInfo.getLeftTopPoint().x + dx, currentCoordInfo.getLeftTopPoint().y + dy);
			currentCoordInfo.setLeftTopPoint(newPoint);
		}
		else if (handle == 1)
		{
			PointF newPoint = new PointF(currentCoordInfo.getRightTopPoint().x + dx, currentCoordInfo.getRightTopPoint().y + dy);
			currentCoordInfo.setRightTopPoint(newPoint);
		}
		else if (handle == 2)
		{
			PointF newPoint = new PointF(currentCoordInfo.getRightBottomPoint().x + dx, currentCoordInfo.getRightBottomPoint().y + dy);
			currentCoordInfo.setRightBottomPoint(newPoint);
		}
		else if (handle == 3)
		{
			PointF newPoint = new PointF(currentCoordInfo.getLeftBottomPoint().x + dx, currentCoordInfo.getLeftBottomPoint().y + dy);
			currentCoordInfo.setLeftBottomPoint(newPoint);
		}

		// With key frames present, the edited coordinates are written back into a key frame item
		// stamped with this PTS.
		if (keyFrameInfo.offsetKeyFrames.existKeyFrame()) {
			LayerCoordKeyFrameItem coordKeyFrame = keyFrameInfo.offsetKeyFrames.getKeyFrameItem(pts);
			coordKeyFrame.mPTS = pts;
			coordKeyFrame.setLayerCoordInfo(currentCoordInfo);

			int currentKeyFrameIndex = editActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
			// A non-negative index from the thumbnail view selects the key frame to replace;
			// otherwise the item is appended as a new key frame.
			if (currentKeyFrameIndex >= 0) {
				keyFrameInfo.offsetKeyFrames.updateKeyFrame(coordKeyFrame, currentKeyFrameIndex);
			}
			else {
				// insert a new key frame and keep the list ordered by PTS
				keyFrameInfo.offsetKeyFrames.mLayerKeyFrameInfos.add(coordKeyFrame);
				// Sorting ascending by pts after the append keeps the list in time order; the
				// thumbnail view then receives the refreshed PTS list.
				keyFrameInfo.offsetKeyFrames.mLayerKeyFrameInfos.sort(new Comparator<LayerCoordKeyFrameItem>() {

					@Override
					public int compare(LayerCoordKeyFrameItem first, LayerCoordKeyFrameItem second) {
						return Long.compare(first.mPTS, second.mPTS);
					}
				});
				editActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFrameInfo.offsetKeyFrames.getKeyFramePTSs());
			}
		}
		else {
			// Without key frames the edit goes straight into the layer's single currentCoord.
			keyFrameInfo.currentCoord = currentCoordInfo;
		}

		// composeAt gives the coordinates in effect at this PTS; pushing them through
		// setPlane_gl_points makes the drawn quad show the stored result rather than the raw drag.
		LayerCoordInfo coordInfo = keyFrameInfo.composeAt(pts).getLayerCoordInfo();
		setPlane_gl_points(new float[] {
			coordInfo.getLeftTopPoint().x, coordInfo.getLeftTopPoint().y,
			coordInfo.getRightTopPoint().x, coordInfo.getRightTopPoint().y,
			coordInfo.getRightBottomPoint().x, coordInfo.getRightBottomPoint().y,
			coordInfo.getLeftBottomPoint().x, coordInfo.getLeftBottomPoint().y});

		//更新当前的效果的矩阵
		if (editActivity.planarTrackingViewsManager.bottomToolView.getTrackerState() == TrackerState.TrackerState_Add_foreground_complete) {

			// Corners are passed in top-left, bottom-left, top-right, bottom-right order, followed
			// by the seven stored matrix values.
			editActivity.mTordeRixView.setMatrix4(coordInfo.getLeftTopPoint(), coordInfo.getLeftBottomPoint(), coordInfo.getRightTopPoint(), coordInfo.getRightBottomPoint(), coordInfo.mSx, coordInfo.mSy, coordInfo.mTx, coordInfo.mTy, coordInfo.mGLTx, coordInfo.mGLTy, coordInfo.mRotation);
		}
	}

	/**
	 * Clears only per-gesture points; nearestHandle, multiTouch, the pins and the timestamps
	 * survive, so pin state persists across gestures.
	 */
	public void resetTouchState()
	{
		lastPoint = null;
		lastSecondPoint = null;
		lastPinchDistance = -1;
		tapStartPoint = null;
		currentPoint = null;
		currentSecondPoint = null;
		currentPinchDistance = -1;
	}

	/**
	 * Handles all touch input. An up within 200 ms of the previous up is a double tap that unpins
	 * every handle; an up within 200 ms of its down is a tap that toggles the pin of the grabbed
	 * handle if the finger moved under 10 px. Raw getAction() values are compared, so pointer down
	 * and up events fall through to the final reset.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownTime = System.currentTimeMillis();
		}

		if (e.getAction() == MotionEvent.ACTION_UP) {

			long time = System.currentTimeMillis();
			// touchUpTime still holds the previous up, so this measures the gap between two taps.
			if (time - touchUpTime < 200)
			{
				pinnedTopLeft = false;
				pinnedTopRight = false;
				pinnedBottomRight = false;
				pinnedBottomLeft = false;
				pinnedTopLeftOffset = false;
				pinnedTopRightOffset = false;
				pinnedBottomRightOffset = false;
				pinnedBottomLeftOffset = false;
				resetTouchState();
				invalidate();
				return true;
			}

			if (System.currentTimeMillis() - touchDownTime < 200)
			{
				if (tapStartPoint != null)
				{
					// currentPoint here is the field from the previous event, refreshed only
					// below; dist is a squared distance, so dist < 100 means under 10 px of
					// movement.
					float dx = currentPoint.x - tapStartPoint.x;
					float dy = currentPoint.y - tapStartPoint.y;
					float dist = Math.abs(dx * dx + dy * dy);

					if (nearestHandle >= 0 && dist < 100)
					{
						if (nearestHandle == 0)
						{
							pinnedTopLeft = !pinnedTopLeft;
						}
						else if (nearestHandle == 1)
						{
							pinnedTopRight = !pinnedTopRight;
						}
						else if (nearestHandle == 2)
						{
							pinnedBottomRight = !pinnedBottomRight;
						}
						else if (nearestHandle == 3)
						{
							pinnedBottomLeft = !pinnedBottomLeft;
						}
						else if (nearestHandle == 4)
						{
							pinnedTopLeftOffset = !pinnedTopLeftOffset;
						}
						else if (nearestHandle == 5)
						{
							pinnedTopRightOffset = !pinnedTopRightOffset;
						}
						else if (nearestHandle == 6)
						{
							pinnedBottomRightOffset = !pinnedBottomRightOffset;
						}
						else if (nearestHandle == 7)
						{
							pinnedBottomLeftOffset = !pinnedBottomLeftOffset;
						}
						invalidate();
					}
				}
				resetTouchState();
			}
			// Recorded after the tap checks so the next up compares against this one.
			touchUpTime = System.currentTimeMillis();
		}

		PointF currentPoint = new PointF(e.getX(0), e.getY(0));
		this.currentPoint = currentPoint;
		// Start of a gesture: hit-test the drawn handles in view pixels and grab the closest, but
		// only if it lies within 40 px.
		if (lastPoint == null) {

			lastPoint = currentPoint;

			nearestHandle = -1;

			PointF topLeft = normalizedToView(topLeftPoint);
			PointF topRight = normalizedToView(topRightPoint);
			PointF bottomRight = normalizedToView(bottomRightPoint);
			PointF bottomLeft = normalizedToView(bottomLeftPoint);
			PointF topLeftOffset = normalizedToView(new PointF(topLeftPoint.x + this.topLeftOffset.x, topLeftPoint.y + this.topLeftOffset.y));
			PointF topRightOffset = normalizedToView(new PointF(topRightPoint.x + this.topRightOffset.x, topRightPoint.y + this.topRightOffset.y));
			PointF bottomRightOffset = normalizedToView(new PointF(bottomRightPoint.x + this.bottomRightOffset.x, bottomRightPoint.y + this.bottomRightOffset.y));
			PointF bottomLeftOffset = normalizedToView(new PointF(bottomLeftPoint.x + this.bottomLeftOffset.x, bottomLeftPoint.y + this.bottomLeftOffset.y));

			ArrayList<PointF> handlePoints = new ArrayList<>();
			handlePoints.add(topLeft);
			handlePoints.add(topRight);
			handlePoints.add(bottomRight);
			handlePoints.add(bottomLeft);
			TrackerState hitState = editActivity.planarTrackingViewsManager.bottomToolView.getTrackerState();
			if ((hitState == TrackerState.TrackerState_Not_yet_analyzed) || (hitState == TrackerState.TrackerState_Analyzing)) {
				handlePoints.add(topLeftOffset);
				handlePoints.add(topRightOffset);
				handlePoints.add(bottomRightOffset);
				handlePoints.add(bottomLeftOffset);
			}

			double minDist = 0;
			int nearestHandle = 0;
			for (int i = 0; i < handlePoints.size(); i++) {
				PointF handlePoint = handlePoints.get(i);
				float dx = currentPoint.x - handlePoint.x;
				float dy = currentPoint.y - handlePoint.y;
				double dist = (Math.sqrt(dx * dx + dy * dy));
				// i == 0 seeds minDist with the first handle, so the loop needs no sentinel value.
				if (i == 0 || dist < minDist) {
					minDist = dist;
					nearestHandle = i;
				}
			}
			if (minDist < 40) {
				this.nearestHandle = nearestHandle;
			} else {
				this.nearestHandle = -1;
			}
		} else {

			// Events in the first 200 ms after the down are swallowed, so a short tap never moves
			// anything before the up decides whether it toggles a pin.
			if (System.currentTimeMillis() - touchDownTime < 200) {
				return true;
			}
		}

		if (e.getPointerCount() == 1) {

			this.currentPoint = currentPoint = new PointF(e.getX(0), e.getY(0));
			if (lastPoint == null) {
				lastPoint = currentPoint;
			}

			if (tapStartPoint == null) {
				tapStartPoint = currentPoint;
			}

			switch (e.getAction()) {

				case MotionEvent.ACTION_DOWN:
					return true;

				case MotionEvent.ACTION_MOVE:

					float tx = currentPoint.x - lastPoint.x;
					float ty = currentPoint.y - lastPoint.y;

					Log.v("FP", "tx = " + tx + ", ty = " + ty);

					// With no handle grabbed and nothing pinned, the drag pans the view instead of
					// editing the plane.
					if ((nearestHandle < 0) && !pinnedTopLeft && !pinnedTopRight && !pinnedBottomRight && !pinnedBottomLeft && !pinnedTopLeftOffset && !pinnedTopRightOffset && !pinnedBottomRightOffset && !pinnedBottomLeftOffset) {
						panView(tx, ty);
					} else {
						// Playback is stopped before any handle edit.
						if (editActivity.getPlaying()) {
							editActivity.setPlaying(false);
						}

						float divisorX = getWidth() - paddingLeft - paddingRight;
						float divisorY = getHeight() - paddingTop - paddingBottom;

						// Pixels become normalized units, the drawable width spanning 2 units, and
						// y is negated because normalized y points up; e.g. a 25 px move right in
						// a 500 px wide area gives dx 0.1.
						float dx = tx / divisorX * 2.0f;
						float dy = -ty / divisorY * 2.0f;

						// After analysis only the four corners are dragged, and the edits go into
						// the layer's key frames.
						if (editActivity.planarTrackingViewsManager.bottomToolView.getTrackerState() == TrackerBottomToolView.TrackerState.TrackerState_Analysis_complete || editActivity.planarTrackingViewsManager.bottomToolView.getTrackerState() == TrackerBottomToolView.TrackerState.TrackerState_Add_foreground_complete) {

							ArrayList<Boolean> handlePinned = new ArrayList<>();
							handlePinned.add(pinnedTopLeft);
							handlePinned.add(pinnedTopRight);
							handlePinned.add(pinnedBottomRight);
							handlePinned.add(pinnedBottomLeft);

							int dragCount = 0;
							for (int i = 0; i < handlePinned.size(); i++) {
								if (handlePinned.get(i)) {
									dragKeyFrameHandle(i, dx, dy);
									dragCount++;
								}
							}
							// Nothing pinned: fall back to the handle grabbed at gesture start.
							if (dragCount == 0) {
								if (nearestHandle >= 0) {
									dragKeyFrameHandle(nearestHandle, dx, dy);
								}
							}
						} else {

							ArrayList<Boolean> handlePinned = new ArrayList<>();
							handlePinned.add(pinnedTopLeft);
							handlePinned.add(pinnedTopRight);
							handlePinned.add(pinnedBottomRight);
							handlePinned.add(pinnedBottomLeft);
							handlePinned.add(pinnedTopLeftOffset);
							handlePinned.add(pinnedTopRightOffset);
							handlePinned.add(pinnedBottomRightOffset);
							handlePinned.add(pinnedBottomLeftOffset);

							int dragCount = 0;
							for (int i = 0; i < handlePinned.size(); i++) {
								// an offset handle does not move on its own while its corner is pinned
								if (i > 3 && handlePinned.get(i - 4)) {
									// Offsets are relative to their corner, so the corner's move
									// already carries this point; dragging it as well would move
									// it by twice the delta.
									continue;
								}
								if (handlePinned.get(i)) {
									dragHandle(i, dx, dy);
									dragCount++;
								}
							}
							if (dragCount == 0) {
								if (nearestHandle >= 0) {
									dragHandle(nearestHandle, dx, dy);
								}
							}
						}
					}

					invalidate();

					// Deltas are per event, so lastPoint advances after each applied move.
					lastPoint = currentPoint;

					return true;

				case MotionEvent.ACTION_UP:
					multiTouch = false;
					invalidate();
					break;
			}
		} else if (e.getPointerCount() > 1) {

			// Two-finger gestures only zoom and pan the view; they never change the plane.
			multiTouch = true;

			this.currentPoint = currentPoint = new PointF(e.getX(0), e.getY(0));
			currentSecondPoint = new PointF(e.getX(1), e.getY(1));

			// The first two-finger event seeds the previous positions and pinch distance, so the
			// first move yields a ratio of about 1.
			if ((lastPoint == null) || (lastSecondPoint == null)) {
				lastPoint = currentPoint;
				lastSecondPoint = currentSecondPoint;

				float dx = currentPoint.x - currentSecondPoint.x;
				dx = dx * dx;
				float dy = currentPoint.y - currentSecondPoint.y;
				dy = dy * dy;

				lastPinchDistance = (float)(Math.sqrt(dx + dy));
			}

			switch (e.getAction()) {

				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:

					float dx = currentPoint.x - currentSecondPoint.x;
					dx = dx * dx;
					float dy = currentPoint.y - currentSecondPoint.y;
					dy = dy * dy;

					currentPinchDistance = (float)(Math.sqrt(dx + dy));

					// dd is the pinch ratio since the last event; zooming in stops once the render
					// view is three window widths wide, and zooming out once it is a tenth of one.
					float dd = currentPinchDistance / lastPinchDistance;
					if ((dd > 1.0f) && (editActivity.mTordeRixView.getWidth() >= ConstraintTool.getWindowWidth(getContext()) * 3)) {
						dd = 1.0f;
					}

					if ((dd < 1.0f) && ((double)editActivity.mTordeRixView.getWidth() <= ((double)(ConstraintTool.getWindowWidth(getContext())) * 0.1))) {
						dd = 1.0f;
					}
					// Every margin moves by half of size*sc; e.g. render width 1000 and dd 1.1
					// give sc -0.1, so left and right margins each drop by 50, 100 px in all, a
					// 10% change.
					float sc = 1.0f - dd;

					float currentPinchMidX = (float)((editActivity.mTordeRixView.getWidth() * sc) / 2.0);
					float currentPinchMidY = (float)((editActivity.mTordeRixView.getHeight() * sc) / 2.0);

					marginLeft += currentPinchMidX;
					marginRight += currentPinchMidX;
					marginTop += currentPinchMidY;
					marginBottom += currentPinchMidY;

					editActivity.makeConstraint();

					// currentMid is built from the previous pointer positions and lastMid from the
					// new ones, so mx, my is how far the two-finger midpoint moved, and the view
					// is panned by that.
					PointF currentMid = new PointF((lastPoint.x + lastSecondPoint.x) / 2.0f, (lastPoint.y + lastSecondPoint.y) / 2.0f);
					PointF lastMid = new PointF((currentPoint.x + currentSecondPoint.x) / 2.0f, (currentPoint.y + currentSecondPoint.y) / 2.0f);

					float mx = lastMid.x - currentMid.x;
					float my = lastMid.y - currentMid.y;

					panView(mx, my);

					invalidate();

					lastPoint = currentPoint;
					lastSecondPoint = currentSecondPoint;
					// Storing the new distance makes the next ratio incremental rather than
					// relative to the gesture start.
					lastPinchDistance = currentPinchDistance;

					return true;

				case MotionEvent.ACTION_UP:
					multiTouch = false;
					invalidate();
					break;
			}
		} else {
			return true;
		}

		// Any event not returned above, such as an up, a cancel, or a two-pointer down, ends the
		// gesture's tracking state.
		resetTouchState();
		return true;
	}

	/**
	 * Draws the plane as a green outline with round handles. Before analysis finishes it also
	 * draws the background bitmap, the dashed outer quad, dashed connectors from each corner to
	 * its offset point, and the four offset handles; afterwards only the corner quad and its
	 * handles remain.
	 */
	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Paint paint;

		TrackerState state = editActivity.planarTrackingViewsManager.bottomToolView.getTrackerState();
		if ((backgroundBitmap != null) && ((state == TrackerState.TrackerState_Not_yet_analyzed) || (state == TrackerState.TrackerState_Analyzing))) {

			paint = new Paint();

			Rect srcRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
			// The bitmap is stretched into the padded area, the same rectangle normalizedToView
			// maps into, so the handles line up with the image.
			Rect destRect = new Rect((int)(paddingLeft), (int)(paddingTop), (int)(getWidth() - paddingRight), (int)(getHeight() - paddingBottom));
			canvas.drawBitmap(backgroundBitmap, srcRect, destRect, paint);
		}

		paint = new Paint();
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF00FF00);
		float boxStrokeWidth = ConstraintTool.dpToPx(1, getContext());
		paint.setStrokeWidth(boxStrokeWidth);

		Path boxPath = new Path();

		PointF topLeft = normalizedToView(topLeftPoint);
		PointF topRight = normalizedToView(topRightPoint);
		PointF bottomRight = normalizedToView(bottomRightPoint);
		PointF bottomLeft = normalizedToView(bottomLeftPoint);

		boxPath.moveTo(topLeft.x, topLeft.y);
		boxPath.lineTo(topRight.x, topRight.y);
		boxPath.lineTo(bottomRight.x, bottomRight.y);
		boxPath.lineTo(bottomLeft.x, bottomLeft.y);
		boxPath.close();

		canvas.drawPath(boxPath, paint);

		PointF topLeftOffset = normalizedToView(new PointF(topLeftPoint.x + this.topLeftOffset.x, topLeftPoint.y + this.topLeftOffset.y));
		PointF topRightOffset = normalizedToView(new PointF(topRightPoint.x + this.topRightOffset.x, topRightPoint.y + this.topRightOffset.y));
		PointF bottomRightOffset = normalizedToView(new PointF(bottomRightPoint.x + this.bottomRightOffset.x, bottomRightPoint.y + this.bottomRightOffset.y));
		PointF bottomLeftOffset = normalizedToView(new PointF(bottomLeftPoint.x + this.bottomLeftOffset.x, bottomLeftPoint.y + this.bottomLeftOffset.y));

		boxPath = new Path();

		if ((state == TrackerState.TrackerState_Not_yet_analyzed) || (state == TrackerState.TrackerState_Analyzing)) {
			boxPath.moveTo(topLeftOffset.x, topLeftOffset.y);
			boxPath.lineTo(topRightOffset.x, topRightOffset.y);
			boxPath.lineTo(bottomRightOffset.x, bottomRightOffset.y);
			boxPath.lineTo(bottomLeftOffset.x, bottomLeftOffset.y);
			boxPath.close();

			// 4 dp dashes with 4 dp gaps for the outer quad and the connectors.
			paint.setPathEffect(new DashPathEffect(new float[]{ConstraintTool.dpToPx(4, getContext()), ConstraintTool.dpToPx(4, getContext())}, 0));

			canvas.drawPath(boxPath, paint);

			boxPath.moveTo(topLeft.x, topLeft.y);
			boxPath.lineTo(topLeftOffset.x, topLeftOffset.y);
			canvas.drawPath(boxPath, paint);

			boxPath.moveTo(topRight.x, topRight.y);
			boxPath.lineTo(topRightOffset.x, topRightOffset.y);
			canvas.drawPath(boxPath, paint);

			boxPath.moveTo(bottomRight.x, bottomRight.y);
			boxPath.lineTo(bottomRightOffset.x, bottomRightOffset.y);
			canvas.drawPath(boxPath, paint);

			boxPath.moveTo(bottomLeft.x, bottomLeft.y);
			boxPath.lineTo(bottomLeftOffset.x, bottomLeftOffset.y);
			canvas.drawPath(boxPath, paint);
		}

		// Clear the dash effect so the handle circles are drawn solid.
		paint.setPathEffect(null);

		float boxHandleRadius = ConstraintTool.dpToPx(6, getContext());

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		ArrayList<PointF> handlePoints = new ArrayList<>();
		handlePoints.add(topLeft);
		handlePoints.add(topRight);
		handlePoints.add(bottomRight);
		handlePoints.add(bottomLeft);

		if ((state == TrackerState.TrackerState_Not_yet_analyzed) || (state == TrackerState.TrackerState_Analyzing)) {
			handlePoints.add(topLeftOffset);
			handlePoints.add(topRightOffset);
			handlePoints.add(bottomRightOffset);
			handlePoints.add(bottomLeftOffset);
		}

		ArrayList<Boolean> handlePinned = new ArrayList<>();
		handlePinned.add(pinnedTopLeft);
		handlePinned.add(pinnedTopRight);
		handlePinned.add(pinnedBottomRight);
		handlePinned.add(pinnedBottomLeft);
		// Both lists grow under the same condition, so indices in the loop below always match.
		if ((state == TrackerState.TrackerState_Not_yet_analyzed) || (state == TrackerState.TrackerState_Analyzing)) {
			handlePinned.add(pinnedTopLeftOffset);
			handlePinned.add(pinnedTopRightOffset);
			handlePinned.add(pinnedBottomRightOffset);
			handlePinned.add(pinnedBottomLeftOffset);
		}

		// Each handle is a green disc; unpinned ones get a dark grey disc one stroke width smaller
		// on top, leaving a green ring, so pinned handles show as solid green.
		for (int i = 0; i < handlePoints.size(); i++) {
			PointF handlePoint = handlePoints.get(i);
			boolean isPinned = handlePinned.get(i);

			paint.setColor(0xFF00FF00);
			canvas.drawCircle(handlePoint.x, handlePoint.y, boxHandleRadius, paint);

			if (!isPinned) {
				paint.setColor(0xFF444444);
				canvas.drawCircle(handlePoint.x, handlePoint.y, boxHandleRadius - boxStrokeWidth, paint);
			}
		}
	}

	/**
	 * Stores the bitmap and requests a redraw through AllSmallTool.postOnMainThread with no delay,
	 * as Android requires invalidate() on the UI thread.
	 */
	public void setBackgroundBitmap(Bitmap bitmap) {

		backgroundBitmap = bitmap;

		AllSmallTool.postOnMainThread(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		}, 0L);
	}

	/**
	 * Takes eight floats as x,y pairs in top-left, top-right, bottom-right, bottom-left order, in
	 * normalized coordinates and unclamped. Offsets are left alone, so the outer quad follows the
	 * new corners.
	 */
	public void setPlane_gl_points(float[] plane_gl_points) {

		topLeftPoint = new PointF(plane_gl_points[0], plane_gl_points[1]);
		topRightPoint = new PointF(plane_gl_points[2], plane_gl_points[3]);
		bottomRightPoint = new PointF(plane_gl_points[4], plane_gl_points[5]);
		bottomLeftPoint = new PointF(plane_gl_points[6], plane_gl_points[7]);

		AllSmallTool.postOnMainThread(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		}, 0L);
	}

	/**
	 * Same layout as setPlane_gl_points, but the pairs are image pixels converted with
	 * imageToNormalized.
	 */
	public void setPlane_image_points(float[] plane_image_points) {

		PointF topLeftImagePoint = new PointF(plane_image_points[0], plane_image_points[1]);
		PointF topRightImagePoint = new PointF(plane_image_points[2], plane_image_points[3]);
		PointF bottomRightImagePoint = new PointF(plane_image_points[4], plane_image_points[5]);
		PointF bottomLeftImagePoint = new PointF(plane_image_points[6], plane_image_points[7]);

		PointF topLeftGLPoint = imageToNormalized(topLeftImagePoint);
		PointF topRightGLPoint = imageToNormalized(topRightImagePoint);
		PointF bottomRightGLPoint = imageToNormalized(bottomRightImagePoint);
		PointF bottomLeftGLPoint = imageToNormalized(bottomLeftImagePoint);

		topLeftPoint = topLeftGLPoint;
		topRightPoint = topRightGLPoint;
		bottomRightPoint = bottomRightGLPoint;
		bottomLeftPoint = bottomLeftGLPoint;

		AllSmallTool.postOnMainThread(new Runnable() {

			@Override
			public void run() {
				invalidate();
			}
		}, 0L);
	}

	/**
	 * Returns the corners as image pixels in top-left, top-right, bottom-right, bottom-left x,y
	 * order; the defaults on a 1920x1080 image give (480,270), (1440,270), (1440,810), (480,810).
	 */
	public float[] getPlane_image_points() {

		float[] plane_image_points = new float[8];

		PointF topLeftImagePoint = normalizedToImage(topLeftPoint);
		PointF topRightImagePoint = normalizedToImage(topRightPoint);
		PointF bottomRightImagePoint = normalizedToImage(bottomRightPoint);
		PointF bottomLeftImagePoint = normalizedToImage(bottomLeftPoint);

		plane_image_points[0] = topLeftImagePoint.x;
		plane_image_points[1] = topLeftImagePoint.y;
		plane_image_points[2] = topRightImagePoint.x;
		plane_image_points[3] = topRightImagePoint.y;
		plane_image_points[4] = bottomRightImagePoint.x;
		plane_image_points[5] = bottomRightImagePoint.y;
		plane_image_points[6] = bottomLeftImagePoint.x;
		plane_image_points[7] = bottomLeftImagePoint.y;

		return plane_image_points;
	}

	/**
	 * Returns the outer quad, each corner plus its offset, in the same pixel layout; the default
	 * top-left gives normalized (-0.6,0.6), which is (384,216) on a 1920x1080 image.
	 */
	public float[] getPlane_image_points_out() {

		float[] plane_image_points_out = new float[8];

		PointF topLeftOffsetGLPoint = new PointF(topLeftPoint.x + topLeftOffset.x, topLeftPoint.y + topLeftOffset.y);
		PointF topRightOffsetGLPoint = new PointF(topRightPoint.x + topRightOffset.x, topRightPoint.y + topRightOffset.y);
		PointF bottomRightOffsetGLPoint = new PointF(bottomRightPoint.x + bottomRightOffset.x, bottomRightPoint.y + bottomRightOffset.y);
		PointF bottomLeftOffsetGLPoint = new PointF(bottomLeftPoint.x + bottomLeftOffset.x, bottomLeftPoint.y + bottomLeftOffset.y);

		PointF topLeftOffsetImagePoint = normalizedToImage(topLeftOffsetGLPoint);
		PointF topRightOffsetImagePoint = normalizedToImage(topRightOffsetGLPoint);
		PointF bottomRightOffsetImagePoint = normalizedToImage(bottomRightOffsetGLPoint);
		PointF bottomLeftOffsetImagePoint = normalizedToImage(bottomLeftOffsetGLPoint);

		plane_image_points_out[0] = topLeftOffsetImagePoint.x;
		plane_image_points_out[1] = topLeftOffsetImagePoint.y;
		plane_image_points_out[2] = topRightOffsetImagePoint.x;
		plane_image_points_out[3] = topRightOffsetImagePoint.y;
		plane_image_points_out[4] = bottomRightOffsetImagePoint.x;
		plane_image_points_out[5] = bottomRightOffsetImagePoint.y;
		plane_image_points_out[6] = bottomLeftOffsetImagePoint.x;
		plane_image_points_out[7] = bottomLeftOffsetImagePoint.y;

		return plane_image_points_out;
	}
}
