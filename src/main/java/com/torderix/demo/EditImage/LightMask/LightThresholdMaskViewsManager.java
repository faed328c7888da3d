/*
 * Lets a two-finger pinch zoom and pan the image while the light-threshold mask is being edited,
 * and keeps the finished mask in sync between the gesture view, the current layer and the
 * renderer. When a stroke ends, the mask bitmap is stored on WindowInfo's current layer and its
 * pixels are pushed to activity.mTordeRixView. The pinch handler stores the finger positions in
 * the fields below, folds each frame's zoom and pan into bottomToolView's offset fields, and then
 * calls activity.makeConstraint(). The done button leaves the page and schedules a delayed refresh
 * of the mask tool bar.
 */
package com.torderix.demo.EditImage.LightMask;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ViewTool;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.EditMaskGestureView;

public class LightThresholdMaskViewsManager
{
	public EditImageActivity activity = null;
	public LightThresholdMaskBottomToolView bottomToolView = null;
	public EditMaskGestureView gestureView;
	
	/**
	 * The pinch state is shared across motion events. The prev* fields hold the pair recorded at
	 * the previous pinch event, and -1 marks a distance with no recorded pinch.
	 */
	public PointF prevFirstPoint = null;
	public PointF prevSecondPoint = null;
	public float prevDistance = -1;
	public PointF firstPoint = null;
	public PointF secondPoint = null;
	public float distance = -1;
	
	public LightThresholdMaskViewsManager(EditImageActivity activity)
	{
		this.activity = activity;
		
		this.bottomToolView = new LightThresholdMaskBottomToolView(this.activity);
		this.bottomToolView.setId(View.generateViewId());
		
		this.gestureView = new EditMaskGestureView(activity);
		this.gestureView.setId(View.generateViewId());
		this.gestureView.mTouchListener = new EditMaskGestureView.FPTouchListener() {
			@Override
			public void touchBegan(EditMaskGestureView view,PointF scenePoint) {
			}

			@Override
			public void touchMoved(EditMaskGestureView view,PointF scenePoint) {
			}

			@Override
			public void touchEnded(EditMaskGestureView view,PointF scenePoint) {
				// The bitmap taken from the gesture view is set back on it and stored on the
				// current layer, so the view, the layer and the renderer all hold the same mask.
				Bitmap bitmap = gestureView.getMaskImageBitmap();
				gestureView.setMaskImageBitmap(bitmap);
				WindowInfo.shareWindowInfo().getCurrentLayerInfo().lightThresholdMaskBitmap = bitmap;
				
				if(bitmap != null) {
					int bitmap_width = bitmap.getWidth();
					int bitmap_height = bitmap.getHeight();
					// The buffer is passed to getPixels with stride bitmap_width starting at
					// offset 0, so only the first width*height entries receive ARGB values.
					int[] pixels = new int[bitmap_width * bitmap_height * 4];
					bitmap.getPixels(pixels, 0, bitmap_width, 0, 0, bitmap_width, bitmap_height);
					activity.mTordeRixView.setLightThresholdMaskImagePixels(pixels,bitmap_width,bitmap_height,0);
				}
				else {
					// With no mask, the renderer gets a null buffer and zero size, so an erased
					// mask also clears what is rendered.
					activity.mTordeRixView.setLightThresholdMaskImagePixels(null,0,0,0);
				}
			}
		};
		this.gestureView.setMotionEventListener(new EditMaskGestureView.MotionEventListener() {
			@Override
			public boolean EditMaskGestureView_onTouchEvent(MotionEvent event) {
				// Single-pointer events are consumed here and change no pinch state, so painting
				// strokes never disturb a pinch in progress.
				if(event.getPointerCount() < 2) {
					return true;
				}
				
				firstPoint = new PointF(event.getX(0),event.getY(0));
				secondPoint = new PointF(event.getX(1),event.getY(1));
				
				// prevFirstPoint and prevSecondPoint are assigned here only while null. The midpoint
				// pan below is measured from the pair of the previous move and updates them,
				// just as prevDistance is updated on every move.
				if(prevFirstPoint == null || prevSecondPoint == null) {
					prevFirstPoint = firstPoint;
					prevSecondPoint = secondPoint;
					float dx = firstPoint.x - secondPoint.x;
					prevDistance = (float) Math.sqrt(ViewTool.squaredDistance(firstPoint.y, secondPoint.y, dx * dx));
				}
				
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					// Two-finger pinch: scale by the change in finger distance, then pan by the midpoint shift
					float dx = firstPoint.x - secondPoint.x;
					distance = (float) Math.sqrt(ViewTool.squaredDistance(firstPoint.y, secondPoint.y, dx * dx));
					// The scale is a ratio of successive distances. For example, fingers moving
					// from 200 px to 220 px apart give a scale of 1.1.
					float scale = distance / prevDistance;
					prevDistance = distance;
					
					// The zoom is clamped by the render view's width against the window width.
					// With a 1080 px window, zoom-in stops once the view is 3240 px wide or more,
					// and zoom-out stops at 108 px or less.
					if(scale > 1 && activity.mTordeRixView.getWidth() >= 3 * ConstraintTool.getWindowWidth(activity)){
						scale = 1;
					}
					if(scale < 1 && activity.mTordeRixView.getWidth() <= 0.1 * ConstraintTool.getWindowWidth(activity)){
						scale = 1;
					}
					// The offset is half the size change, so the zoom stays centred on the view. A
					// 1000 px wide view at scale 1.1 gives offsetx = 1000 * (1 - 1.1) / 2 = -50.
					float offsetx = (float) (activity.mTordeRixView.getWidth() * (1 - scale) / 2.0);
					float offsety = (float) (activity.mTordeRixView.getHeight() * (1 - scale) / 2.0);
					
					bottomToolView.offsetLeft += (int) offsetx;
					bottomToolView.offsetTop += (int) offsetx;
					bottomToolView.offsetRight += (int) offsety;
					bottomToolView.offsetBottom += (int) offsety;
					
					PointF prevMiddle = new PointF((prevFirstPoint.x + prevSecondPoint.x) / 2,(prevFirstPoint.y + prevSecondPoint.y) / 2);
					PointF middle = new PointF((firstPoint.x + secondPoint.x) / 2,(firstPoint.y + secondPoint.y) / 2);
					
					float middleOffsetX = middle.x - prevMiddle.x;
					float middleOffsetY = middle.y - prevMiddle.y;
					prevFirstPoint = firstPoint;
					prevSecondPoint = secondPoint;
					
					bottomToolView.offsetLeft += (int) middleOffsetX;
					bottomToolView.offsetTop -= (int) middleOffsetX;
					bottomToolView.offsetRight += (int) middleOffsetY;
					bottomToolView.offsetBottom -= (int) middleOffsetY;
					
					activity.makeConstraint();
				}
				else {
					// Any multi-pointer event other than ACTION_MOVE clears all pinch state, so
					// the next two-finger event starts a fresh pinch.
					prevFirstPoint = null;
					prevSecondPoint = null;
					prevDistance = -1;
					firstPoint = null;
					secondPoint = null;
					distance = -1;
				}
				
				return true;
			}
		});
		
		this.bottomToolView.doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh of activity.lightViewsManager's tool bar is posted with a delay of
				// 400, so it runs after the setPageType call below has started the page change.
				AllSmallTool.postOnMainThread(new Runnable() {
					@Override
					public void run() {
						activity.lightViewsManager.bottomToolView.refreshFromLayer();
					}
				},400);
				activity.setPageType(16, EditImageActivity.PageShowType.pop,true,null);
			}
		});
	}
}
