/*
 * Draws and edits a grid of warp control points over the image, in GL units from -1 to 1 that are
 * mapped to pixels inside fixed side and top/bottom margins. While mDoneSetRowColumn is false,
 * touches reshape the initial grid: the orthogonal style slides interior x or y lines, and the
 * free style moves single base points. Once it is true, each point keeps its base position plus a
 * list of translate, scale and rotate operations; drags, pinches and taps append to those lists or
 * toggle point selection, with snapping to the viewport edges, to unit scale and to zero rotation.
 * Each change then goes through drag_warpPointChanged, which stores the state in the current layer
 * or its key frame and pushes the transformed points as a flat x, y, z array to the activity's
 * rendering view. The point, operation and selection lists are index-parallel, row-major with
 * index = row * columns + column, and must stay the same length.
 */
package com.torderix.demo.EditImage.Warp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PointOperation;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.TimelinePanelView;

import java.util.ArrayList;

/**
 * Reads tool state (init style buttons, pan and pin locks, grid index tool) from the activity's
 * bottom tool view on each touch and draw, so those objects must exist before the first touch or
 * frame.
 */
public class WarpView extends View {

	/**
	 * Radius in pixels of the round control-point handles (6 dp); the square handles of the layout
	 * phase use three quarters of it.
	 */
	public float mDragR = 0;

	private EditImageActivity mEditImageActivity = null;
	
	/**
	 * Grid line positions in GL units for the orthogonal style; line drags clamp each interior
	 * value between its neighbours, so the lists stay ascending and the first and last values are
	 * never moved by touch.
	 */
	private ArrayList<Float> mX_values = new ArrayList<Float>();
	private ArrayList<Float> mY_values = new ArrayList<Float>();
	/**
	 * False while the initial grid layout is edited, true once the warp itself is edited; it
	 * selects both the touch branch in onTouchEvent and the drawing branch in onDraw.
	 */
	private boolean mDoneSetRowColumn = false;
	
	/**
	 * Base (unwarped) control points in row-major order; during warping, touches leave them in
	 * place and record movement in mPointOperationList_List at the same index.
	 */
	private ArrayList<CCPoint3D> mDrag_warpPointArrayList = new ArrayList<CCPoint3D>();
	/**
	 * One operation list per point; the displayed position is the base point run through its list
	 * by WarpInfo.pointMultiplyOperationList with the window aspect.
	 */
	private ArrayList<ArrayList<PointOperation>> mPointOperationList_List = new ArrayList<ArrayList<PointOperation>>();
	/**
	 * Selection flag per point; when any flag is set, pans, scales and rotations apply only to the
	 * selected points, otherwise to every point.
	 */
	private ArrayList<Boolean> mDrag_warpPointArraySelectedList = new ArrayList<Boolean>();
	/**
	 * Index of the point grabbed at touch start, or -1 when the touch began farther than the pick
	 * radius from every point.
	 */
	private int mCurrentPointDragIndex = -1;
	
	/**
	 * Row and column counts of the free-style grid; an index splits into row index / mColumn and
	 * column index % mColumn.
	 */
	public int mRow, mColumn;
	
	/**
	 * Interior x and y line indices picked at touch start in orthogonal style; -1, 0 or the last
	 * index mean no line is dragged, because the move step only accepts indices strictly between
	 * the ends.
	 */
	private int mCurrentXLineDragIndex = -1;
	private int mCurrentYLineDragIndex = -1;
	
	/**
	 * First touch point of the gesture, kept until resetData so a tap can be told from a drag by
	 * its total movement.
	 */
	private PointF mStartPoint0_noreset_onmove = null;
	/**
	 * Previous sample points; each move converts the difference from these to GL units and then
	 * advances them, so every move applies only its own increment.
	 */
	private PointF mStartPoint0 = null;
	private PointF mStartPoint1 = null;
	/**
	 * Finger distance in pixels at the previous sample; with mD2 (the current one) it gives the
	 * pinch scale step as mD2 / mD1.
	 */
	private float mD1 = -1;
	private PointF mEndPoint0 = null;
	private PointF mEndPoint1 = null;
	private float mD2 = -1;
	/**
	 * Finger-line angles in degrees at the previous and current sample; their difference is the
	 * rotation step of a two-finger gesture.
	 */
	private float mStarTRotation = 0;
	private float mEndTRotation = 0;
	
	/**
	 * Running sum of rotation steps and products of scale steps applied through selfRotation and
	 * selfPin; the snap tests compare them with 0 and 1, and resumePoint resets them.
	 */
	private float mTotalRotation = 0;
	private float mTotalSX = 1;
	private float mTotalSY = 1;
	
	private boolean mShowGreenBorder = false;
	
	/**
	 * When set, single-finger drags move the rotation axis instead of points, selfRotation takes
	 * effect, and selfPin appends real scale operations instead of equivalent translations.
	 */
	private boolean mShowRotaAxis = false;//是否显示旋转轴
	/**
	 * Rotation centre in GL units; axis drags keep each coordinate within [-1, 1].
	 */
	private PointF mAxisCenterPoint = new PointF(0,0);
	
	/**
	 * Time of the last ACTION_DOWN and of the last tap test, used for the 100 ms tap/drag limit
	 * and the 200 ms double-tap clear.
	 */
	private long mStartTouchTime = 0;
	private long mLastTouchEndTime = 0;
	
	/**
	 * Motion held back while snapped: each snapped move adds its step here, and the next move
	 * applies the sum before testing the snap again, so the grid leaves a snap only once the
	 * summed drag passes the threshold.
	 */
	protected float mPendingTx = 0;
	protected float mPendingTy = 0;
	protected float mPendingRotation = 0;
	protected float mPendingS = 1;
	/**
	 * Which green edge guides onDraw shows while the grid is snapped to that viewport edge.
	 */
	protected boolean mShowAlignLeftLine = false;
	protected boolean mShowAlignTopLine = false;
	protected boolean mShowAlignRightLine = false;
	protected boolean mShowAlignBottomLine = false;
			
	public WarpView(EditImageActivity editImageActivity) {
		super(editImageActivity);
		
		mEditImageActivity = editImageActivity;
		
		// The margins are static, so every instance shares the values set by the last constructor;
		// glPoint2Point and all touch-to-GL conversions depend on them.
		mLeftRightMargins = ConstraintTool.dpToPx(30,mEditImageActivity);
		mBottomTopMargins = ConstraintTool.dpToPx(10,mEditImageActivity);
		mDragR = ConstraintTool.dpToPx(6,mEditImageActivity);
		
	}
	
	public void setShowRotaAxis(boolean showRotaAxis) {
		mShowRotaAxis = showRotaAxis;
		invalidate();
	}
	
	/**
	 * Stores the given object itself, so later axis drags change the caller's PointF in place.
	 */
	public void setAxisCenterPoint(PointF axixCenterPoint) {
		mAxisCenterPoint = axixCenterPoint;
		invalidate();
	}
	
	public void setDoneSetRowColumn(boolean doneSetRow_Column) {
		mDoneSetRowColumn = doneSetRow_Column;
		invalidate();
	}
	
	/**
	 * Copies both lists, rebuilds the base points as every (x, y) pair, and puts the view back
	 * into the grid-layout phase.
	 */
	public void setXYValues(ArrayList<Float> x_values, ArrayList<Float> y_values) {
		mX_values.clear();
		for(int i=0;i<x_values.size();i++) {
			float x = x_values.get(i);
			mX_values.add(x);
		}
		
		mY_values.clear();
		for(int i=0;i<y_values.size();i++) {
			float y = y_values.get(i);
			mY_values.add(y);
		}
		
		mDrag_warpPointArrayList.clear();
		
		mDoneSetRowColumn = false;
		
		calculation_drag_warpPointArray();
		invalidate();
	}
	
	public float mMinX, mMaxX, mMinY, mMaxY;
	/**
	 * Keeps the free-style bounds and grid size, stores the given point list itself, and gives
	 * every point an empty operation list and an unselected flag so the three lists have equal
	 * length; a null list leaves both new lists empty.
	 */
	void set_init_warpPoints(float minX, float maxX, float minY, float maxY, int row, int column, ArrayList<CCPoint3D> drag_warpPointArray) {
		mMinX = minX;
		mMaxX = maxX;
		mMinY = minY;
		mMaxY = maxY;
		
		mRow = row;
		mColumn = column;
		
		mDrag_warpPointArrayList = drag_warpPointArray;
		{
			mPointOperationList_List = new ArrayList<ArrayList<PointOperation>>();
			mDrag_warpPointArraySelectedList = new ArrayList<Boolean>();
			
			if(mDrag_warpPointArrayList!=null) {
				for(int i=0;i<mDrag_warpPointArrayList.size();i++) {
					ArrayList<PointOperation> pointOperationList = new ArrayList<PointOperation>();
					mPointOperationList_List.add(pointOperationList);
					
					boolean drag_warpPointSelected = false;
					mDrag_warpPointArraySelectedList.add(drag_warpPointSelected);
				}
			}
		}
		
		invalidate();
	}
	
	
	//////////////////////////////////////////////////
	
	public ArrayList<Float> getX_values() {
		// Returns a new list, so callers cannot change the grid lines through it.
		ArrayList<Float> x_values = new ArrayList<Float>();
		
		for(int i=0;i<mX_values.size();i++) {
			x_values.add(mX_values.get(i));
		}
		
		return x_values;
	}
	
	public ArrayList<Float> getY_values() {
		ArrayList<Float> y_values = new ArrayList<Float>();
		
		for(int i=0;i<mY_values.size();i++) {
			y_values.add(mY_values.get(i));
		}
		
		return y_values;
	}
	
	
    /**
     * Builds points row by row with the y loop outside: x values [-1, 0, 1] and y values [-1, 1]
     * give (-1,-1), (0,-1), (1,-1), (-1,1), (0,1), (1,1), so index 4 is (0, 1); z starts at 0 for
     * each point.
     */
    private void calculation_drag_warpPointArray() {
    	
		mDrag_warpPointArrayList.clear();

    	for(int i=0;i<mY_values.size();i++) {
    		
    		float y = mY_values.get(i);
    		
    		for(int j=0;j<mX_values.size();j++) {
    			
        		float z = 0;
        		
        		{
        			float x = mX_values.get(j);
		    		
		    		CCPoint3D a = new CCPoint3D();
		    		a.x = x;
		    		a.y = y;
		    		a.z = z;
		    		
		    		mDrag_warpPointArrayList.add(a);
    			}
    		}
    	}
    }
    
	////////////////////////////////////////////////////////////
	
	private float getDegree(MotionEvent event) {  
        //getX() 动作发生时x的位置  
        double delta_x = event.getX(0) - event.getX(1);  
        // Result is in degrees from -180 to 180 for the vector from pointer 1 to pointer 0, so it
        // may only be called while at least two pointers are down.
        double delta_y = event.getY(0) - event.getY(1);  
        //反正切函数，获取弧度  
        double radians = Math.atan2(delta_y, delta_x);  
        //把弧度转换为角度  
        return (float) Math.toDegrees(radians);  
    }
	
    /**
     * Clears the per-gesture sample state so the next event re-captures its start points and,
     * where the branch does so, re-picks the drag target; selection, held snap motion and drag
     * indices are left as they are.
     */
    public void resetData() {
    	mStartPoint0 = null;
    	mStartPoint1 = null;
    	mD1 = -1;
    	
    	mStarTRotation = 0;
    	
    	mStartPoint0_noreset_onmove = null;
    	
    	mEndPoint0 = null;
    	mEndPoint1 = null;
    	mD2 = -1;
    	
    	mEndTRotation = 0;
    }
	
    /**
     * Runs when a finger lifts: a touch that moved under 10 px and lasted under 100 ms toggles the
     * point it started on, a lift within 200 ms of the previous one clears every selection, then
     * the grid index tool refreshes and, after any change, the axis centre is recomputed unless
     * exactly one point is selected.
     */
    private void testTouchSelected() {
    	
    	boolean selectStateChaged = false;//是否发生了选择状态的变化
    	
    	if(mStartPoint0_noreset_onmove==null)return;
		// Squared pixel distance, so the d < 100 test below means under 10 px of total movement; a
		// move of 6 px by 7 px gives 85 and still counts as a tap.
		float d = Math.abs((mEndPoint0.x - mStartPoint0_noreset_onmove.x) * (mEndPoint0.x - mStartPoint0_noreset_onmove.x) + (mEndPoint0.y - mStartPoint0_noreset_onmove.y) * (mEndPoint0.y - mStartPoint0_noreset_onmove.y)); 		    		
		// Measured from the last ACTION_DOWN, so it spans the whole touch.
		float t = System.currentTimeMillis() - mStartTouchTime; //ms
		Log.v("FP", "testTouchSelected d = " + d + ", t = " + t + ", mCurrentPointDragIndex = " + mCurrentPointDragIndex);
		
		// A touch that started away from every point leaves the index at -1 and never toggles
		// anything.
		if(d<100 && t<100 && mDrag_warpPointArraySelectedList!=null && mCurrentPointDragIndex>=0 && mCurrentPointDragIndex<mDrag_warpPointArraySelectedList.size()) {
			//选中
			boolean drag_warpPointSelected = mDrag_warpPointArraySelectedList.get(mCurrentPointDragIndex);
			drag_warpPointSelected = !drag_warpPointSelected;
			mDrag_warpPointArraySelectedList.set(mCurrentPointDragIndex, drag_warpPointSelected);
			
			selectStateChaged = true;
		}
		// 连续两次单击则清空一次选中点
		if( System.currentTimeMillis() - mLastTouchEndTime < 200 ) { 
    		// This runs after the toggle above, so a quick second tap first toggles its own point
    		// and then clears it along with all the others.
    		if(mDrag_warpPointArraySelectedList!=null) {
    			for(int i=0;i<mDrag_warpPointArraySelectedList.size();i++) {
    				mDrag_warpPointArraySelectedList.set(i, false);
    				
    				selectStateChaged = true;
    			}
    		}
		}
    	
    	// Refreshed on every lift, whether or not the selection changed.
    	mEditImageActivity.mWarpViewsManager.mBottomToolView.mGridIndexToolView.updateUI();
    	
    	if(selectStateChaged) {
    		// With no selection calculationRotateCenterPoint yields (0, 0), and with two or more
    		// it yields their centroid; a single selected point keeps the current axis.
    		if(numberOfSelectedPoint()!=1) {
    			mAxisCenterPoint = calculationRotateCenterPoint();
    		}
    	}
    	
		// Stored last so the next lift compares against this one for the double-tap clear.
		mLastTouchEndTime = System.currentTimeMillis();
    }
    
	/**
	 * Three modes are tested in order: rotation-axis editing, grid-layout editing while
	 * mDoneSetRowColumn is false, and warp editing. Actions are read with getAction(), so
	 * secondary-pointer down and up events carry a pointer index and reach the default cases,
	 * whose resetData makes the next move capture fresh start points. Every path returns true, so
	 * the view consumes every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(mShowRotaAxis) {
			{
				//记录手指的当前位置  
				mEndPoint0 = new PointF(event.getX(0), event.getY(0));
				
				// On the first event of a gesture, or after resetData, the touch origin is
				// captured and the point under it is picked; that pick is what a later tap
				// toggles.
				if(mStartPoint0==null) {//变量初始化作用
					mStartPoint0 = mEndPoint0;
					
					mCurrentPointDragIndex = getCurrentDragIndex(mStartPoint0);
				}
				
				if(mStartPoint0_noreset_onmove==null) {
					mStartPoint0_noreset_onmove = mEndPoint0;
				}
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mStartTouchTime = System.currentTimeMillis();
				}
				break;
				case MotionEvent.ACTION_MOVE: {
					
					// Moves within the first 100 ms after ACTION_DOWN are skipped so that a tap
					// does not nudge the axis.
					if(System.currentTimeMillis() - mStartTouchTime > 100) {
						float glTx = mEndPoint0.x - mStartPoint0.x;
						float glTy = mEndPoint0.y - mStartPoint0.y;
							
						//像素定为2
						float viewPortWidth = getWidth() - 2*mLeftRightMargins;
						float viewPortHeight = getHeight() - mBottomTopMargins*2;
							
						// Pixel deltas become GL deltas because the viewport spans 2 GL units: a
						// 90 px move in a 900 px wide viewport is 0.2; y is negated since screen y
						// grows downward while GL y grows upward.
						glTx = glTx / viewPortWidth  * 2;
						glTy = -glTy / viewPortHeight  * 2;
							
						mAxisCenterPoint.x = mAxisCenterPoint.x + glTx;
						mAxisCenterPoint.y = mAxisCenterPoint.y + glTy;
						
						// Keeps the axis inside the viewport.
						if(mAxisCenterPoint.x<-1)mAxisCenterPoint.x = -1;
						if(mAxisCenterPoint.x> 1)mAxisCenterPoint.x = 1;
						if(mAxisCenterPoint.y<-1)mAxisCenterPoint.y = -1;
						if(mAxisCenterPoint.y> 1)mAxisCenterPoint.y = 1;
					}
					
					invalidate();
					
					// The start point advances even when the move was skipped by the 100 ms test,
					// so motion from that early window is dropped rather than applied later.
					mStartPoint0 = mEndPoint0;
				}
				break;
				case MotionEvent.ACTION_UP: {
					// Only a single-pointer lift is tested as a tap.
					if(event.getPointerCount() == 1) {
						testTouchSelected();
					}
					
					resetData();
					
					invalidate();
				} 
				break;
				default: {
					//重置
					
					resetData();
				}
				break;
				}//switch
			}
			return true;
		}
		
		if (!mDoneSetRowColumn) {
			{
				//记录手指的当前位置  
				mEndPoint0 = new PointF(event.getX(0), event.getY(0));
				
				if(mStartPoint0==null) {//变量初始化作用
					mStartPoint0 = mEndPoint0;
					
					// The selected init style decides whether a touch grabs a whole interior line
					// (orthogonal) or a single base point (free).
					if(mEditImageActivity.mWarpViewsManager.mBottomToolView.mOrthogonalInitStyleButton.getSelected()) {
						calculationDragLineIndexWithTouchPoint(mStartPoint0);
					}
					else if(mEditImageActivity.mWarpViewsManager.mBottomToolView.mFreeInitStyleButton.getSelected()) {
						mCurrentPointDragIndex = getCurrentDragIndex(mStartPoint0);	
					}
				}
				
				if(mStartPoint0_noreset_onmove==null) {
					mStartPoint0_noreset_onmove = mEndPoint0;
				}
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE: {
					
					// Moves are applied only when an interior line or a point was grabbed; touches
					// that grabbed nothing change nothing.
					if (mCurrentXLineDragIndex > 0 && mCurrentXLineDragIndex < mX_values.size() - 1 || mCurrentYLineDragIndex > 0 && mCurrentYLineDragIndex < mY_values.size() - 1 || mCurrentPointDragIndex >= 0)
					{
						float glTx = mEndPoint0.x - mStartPoint0.x;
						float glTy = mEndPoint0.y - mStartPoint0.y;
							
						//像素定为2
						float viewPortWidth = getWidth() - 2*mLeftRightMargins;
						float viewPortHeight = getHeight() - mBottomTopMargins*2;
							
						glTx = glTx / viewPortWidth  * 2;
						glTy = -glTy / viewPortHeight  * 2;
						
						if(mEditImageActivity.mWarpViewsManager.mBottomToolView.mOrthogonalInitStyleButton.getSelected()) {
							// Only interior lines move, and each is clamped between its
							// neighbours: x values [-1, -0.2, 0.5, 1] with a drag of +0.9 on index
							// 1 give 0.7, clamped to 0.5, so lines may meet but never cross.
							if(mCurrentXLineDragIndex>0 && mCurrentXLineDragIndex<mX_values.size()-1) {
								float x = mX_values.get(mCurrentXLineDragIndex) + glTx;
								if(mCurrentXLineDragIndex-1>=0) {
									float xa = mX_values.get(mCurrentXLineDragIndex-1);
									if(x<xa)x = xa;
								}
								if(mCurrentXLineDragIndex+1<mX_values.size()) {
									float xa = mX_values.get(mCurrentXLineDragIndex+1);
									if(x>xa)x = xa;
								}
								mX_values.set(mCurrentXLineDragIndex, x);
							}
							
							if(mCurrentYLineDragIndex>0 && mCurrentYLineDragIndex<mY_values.size()-1) {
								float y = mY_values.get(mCurrentYLineDragIndex) + glTy;
								if(mCurrentYLineDragIndex-1>=0) {
									float ya = mY_values.get(mCurrentYLineDragIndex-1);
									if(y<ya)y = ya;
								}
								if(mCurrentYLineDragIndex+1<mY_values.size()) {
									float ya = mY_values.get(mCurrentYLineDragIndex+1);
									if(y>ya)y = ya;
								}
								
								mY_values.set(mCurrentYLineDragIndex, y);
							}
							
							// The new line positions go to the current layer's warp info and to
							// the rendering view, then the base points are rebuilt from them so
							// the points match the lines.
							WindowInfo windowInfo = WindowInfo.shareWindowInfo();
							LayerInfo layerInfo = windowInfo.getCurrentLayerInfo();
							layerInfo.mWarpInfo.setXYValues(mX_values, mY_values);
							mEditImageActivity.mTordeRixView.setXYValues(mX_values,mY_values);
							
							calculation_drag_warpPointArray();
						}
						else if(mEditImageActivity.mWarpViewsManager.mBottomToolView.mFreeInitStyleButton.getSelected()) {
							if(mCurrentPointDragIndex>=0) {
								CCPoint3D a = mDrag_warpPointArrayList.get(mCurrentPointDragIndex);
								
								// Index rules for a row-major grid of mColumn columns: the four
								// corners never move, points in the first or last column move only
								// vertically, and points in the first or last row move only
								// horizontally. With mColumn = 4 and 12 points the corners are 0,
								// 3, 8 and 11, index 4 moves only in y, and index 1 only in x.
								if(mCurrentPointDragIndex==0 || mCurrentPointDragIndex==mColumn-1 || mCurrentPointDragIndex==mDrag_warpPointArrayList.size()-mColumn || mCurrentPointDragIndex==mDrag_warpPointArrayList.size()-1) {
									glTx = 0;
									glTy = 0;
								}
								
								if(mCurrentPointDragIndex%mColumn==0 || mCurrentPointDragIndex%mColumn==mColumn-1) {
									glTx = 0;
								}
								
								if(mCurrentPointDragIndex>mColumn-1 && mCurrentPointDragIndex<mDrag_warpPointArrayList.size()-mColumn) {
									
								}
								else {
									glTy = 0;
								}
								
								a.x = a.x + glTx;
								a.y = a.y + glTy;
								
								// The moved base point is then clamped to the bounds given to
								// set_init_warpPoints.
								if(a.x<mMinX)a.x = mMinX;
								if(a.x>mMaxX)a.x = mMaxX;
								
								if(a.y<mMinY)a.y = mMinY;
								if(a.y>mMaxY)a.y = mMaxY;
								
								WindowInfo windowInfo = WindowInfo.shareWindowInfo();
								LayerInfo layerInfo = windowInfo.getCurrentLayerInfo();
								
								// The live points are stored as the layer's initial warp points,
								// then flattened into x, y, z triples for the rendering view.
								layerInfo.mWarpInfo.m_init_WarpPointArrayList = WarpInfo.copyWarpPointArrayList(mDrag_warpPointArrayList);
	
								float[] warpPointArray = new float[mDrag_warpPointArrayList.size()*3];
								for(int i=0,k=0;i<mDrag_warpPointArrayList.size();i++) {
									warpPointArray[k++] = mDrag_warpPointArrayList.get(i).x;
									warpPointArray[k++] = mDrag_warpPointArrayList.get(i).y;
									warpPointArray[k++] = mDrag_warpPointArrayList.get(i).z;
								}
								
								mEditImageActivity.mTordeRixView.set_init_warpPoints(mMinX, mMaxX, mMinY, mMaxY, mRow, mColumn, warpPointArray, mDrag_warpPointArrayList.size());
							}
							
							Log.v("FP", "mCurrentPointDragIndex = " + mCurrentPointDragIndex);	
						}
						
						invalidate();
						
						mStartPoint0 = mEndPoint0;
					}
				}
				break;
				case MotionEvent.ACTION_UP: {
					//重置
					
					mCurrentPointDragIndex = -1;
					mCurrentXLineDragIndex = -1;
					mCurrentYLineDragIndex = -1;
					
					resetData();
				}
				break;
				default: {
					//重置
					
					mCurrentPointDragIndex = -1;
					mCurrentXLineDragIndex = -1;
					mCurrentYLineDragIndex = -1;
					
					resetData();
				}
				break;
				}
			}
		} else {
			if(event.getPointerCount() == 1) {
				//记录手指的当前位置  
				mEndPoint0 = new PointF(event.getX(0), event.getY(0));
				
				if(mStartPoint0==null) {//变量初始化作用
					mStartPoint0 = mEndPoint0;
					
					// Picks the nearest displayed point within 20 dp; -1 makes the drag pan the
					// whole grid instead of one point.
					mCurrentPointDragIndex = getCurrentDragIndex(mStartPoint0);
				}
				
				if(mStartPoint0_noreset_onmove==null) {
					mStartPoint0_noreset_onmove = mEndPoint0;
				}
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mStartTouchTime = System.currentTimeMillis();
				}
				break;
				case MotionEvent.ACTION_MOVE: {
					
					// As in the axis branch, movement during the first 100 ms is dropped so a tap
					// does not shift points.
					if(System.currentTimeMillis() - mStartTouchTime > 100) {
						float glTx = mEndPoint0.x - mStartPoint0.x;
						float glTy = mEndPoint0.y - mStartPoint0.y;
							
						//像素定为2
						float viewPortWidth = getWidth() - 2*mLeftRightMargins;
						float viewPortHeight = getHeight() - mBottomTopMargins*2;
							
						glTx = glTx / viewPortWidth  * 2;
						glTy = -glTy / viewPortHeight  * 2;
						
						Log.v("FP", "mCurrentPointDragIndex = " + mCurrentPointDragIndex + ", glTx = " + glTx + ", glTy = " + glTy);
						if(mCurrentPointDragIndex>=0) {
							pointPan(glTx,glTy, mCurrentPointDragIndex);
						}
						else {
							// The pan applied is this step plus any motion held while snapped.
							// Example: left edge snapped at -1 and moves of +0.02, +0.03, +0.04;
							// the first two pan by 0.02 and 0.05, stay within 0.08, are held and
							// snapped back; the third pans by 0.09, passes 0.08, so the held
							// motion drops to 0 and the grid stays 0.09 right of the edge.
							selfPan(mPendingTx + glTx,mPendingTy + glTy);
							//////////////////////////////////////////////////////////////
							//left, right
							if(isAutoAlignLeft()||isAutoAlignRight()) {//等价左或右对齐
								mPendingTx = mPendingTx + glTx;//变量钳住
							
								if(isAutoAlignLeft()) {
									mShowAlignLeftLine = true;
									autoAlignLeft();//平移左边
								}
								
								if(isAutoAlignRight()) {
									mShowAlignRightLine = true;
									autoAlignRight();//平移右边
								}
							}
							else {
								// Outside the snap range the held motion is released and the
								// guides hidden, so later moves pan normally.
								mPendingTx = 0;//释放
							
								if(!isAutoAlignLeft()){
									mShowAlignLeftLine = false;
								}
								if(!isAutoAlignRight()){
									mShowAlignRightLine = false;
								}
							}
							//top, bottom
							if(isAutoAlignTop()||isAutoAlignBottom()) {
								mPendingTy = mPendingTy + glTy;//变量钳住
							
								if(isAutoAlignTop()) {
									mShowAlignTopLine = true;
									autoAlignTop();
								}
								
								if(isAutoAlignBottom()) {
									mShowAlignBottomLine = true;
									autoAlignBottom();
								}
							}
							else {
								mPendingTy = 0;//释放
							
								if(!isAutoAlignTop()){
									mShowAlignTopLine = false;
								}
								if(!isAutoAlignBottom()){
									mShowAlignBottomLine = false;
								}
							}
						}
						
						invalidate();
						
						mStartPoint0 = mEndPoint0;
					}
				}
				break;
				case MotionEvent.ACTION_UP: {
					//重置
					{
						// A lift ends the gesture: the tap is tested, setShowBorder(true, -1) is
						// sent to the rendering view, and all held snap motion and edge guides are
						// cleared.
						testTouchSelected();
						
						mEditImageActivity.mTordeRixView.setShowBorder(true, -1);
						
						mPendingTx = 0;
						mPendingTy = 0;
						mPendingRotation = 0;
						mPendingS = 1;
						mShowAlignLeftLine = false;
						mShowAlignTopLine = false;
						mShowAlignRightLine = false;
						mShowAlignBottomLine = false;
						invalidate();
					}
					
					resetData();
				} 
				break;
				default: {
					//重置
					
					resetData();
				}
				break;
				}//switch
			}
			else if(event.getPointerCount() > 1) {
				
				{
					mCurrentPointDragIndex = 0;//任意赋一个值
					
					//记录两根手指的当前位置  
					mEndPoint0 = new PointF(event.getX(0), event.getY(0));
					mEndPoint1 = new PointF(event.getX(1), event.getY(1));
					
					//假定两根手指同时放在屏幕上，不存在先放一根，而另一从根一定时间的后才放下。该情形产生无效的mStartPoint1。
					//重置如下：mStartPoint0 -> null, 或者 mStartPoint1 -> null
					if(mStartPoint0==null || mStartPoint1==null) {//变量初始化作用
						mStartPoint0 = mEndPoint0;
						mStartPoint1 = mEndPoint1;
						//计算两触点的距离
						float x = mStartPoint0.x - mStartPoint1.x;
						float y = mStartPoint0.y - mStartPoint1.y;
						mD1 = (float)Math.sqrt(x * x + y * y);
						
						mStarTRotation = getDegree(event);
					}
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE: {
						
						//计算两触点的距离
						float x = mEndPoint0.x - mEndPoint1.x;
						float y = mEndPoint0.y - mEndPoint1.y;
						mD2 = (float)Math.sqrt(x * x + y * y);
						
						// The pan of a two-finger gesture is the motion of the finger midpoint:
						// midpoints (500, 800) then (530, 770) give a pixel pan of (30, -30)
						// before the GL conversion below.
						PointF midPoint0 = new PointF((mStartPoint0.x + mStartPoint1.x)/2.0f,(mStartPoint0.y + mStartPoint1.y)/2.0f);
						PointF midPoint1 = new PointF((mEndPoint0.x + mEndPoint1.x)/2.0f,(mEndPoint0.y + mEndPoint1.y)/2.0f);
						
						float glTx = midPoint1.x - midPoint0.x;
						float glTy = midPoint1.y - midPoint0.y;
							
						//像素定为2
						float viewPortWidth = getWidth() - 2*mLeftRightMargins;
						float viewPortHeight = getHeight() - mBottomTopMargins*2;
							
						glTx = glTx / viewPortWidth  * 2;
						glTy = -glTy / viewPortHeight  * 2;
							
						mEndTRotation = getDegree(event);
						float delta_rotation = mEndTRotation - mStarTRotation;
						
						////////////////////////////////////////////////////////////
						//缩放
						selfPin(mPendingS * (mD2/mD1));
						// Scale snap: while both totals are equal, within 0.1 of 1 and nothing is
						// selected, the step is held and autoAlignS undoes the total, so a pinch
						// takes effect only once the held ratio pushes the total more than 10
						// percent away from 1.
						if(isAutoAlignS()) {
							mPendingS = mPendingS * (mD2/mD1);//变量钳住
							autoAlignS();
						}
						else {
							mPendingS = 1;
						}
						////////////////////////////////////////////////////////////
						//旋转
						selfRotation(mPendingRotation + delta_rotation, PointOperation.OperationType_R);
						if(isAutoAlignRotation()) {
							mPendingRotation = mPendingRotation + delta_rotation;//变量钳住
							autoAlignRotation();
						}
						else {
							mPendingRotation = 0;
						}
						////////////////////////////////////////////////////////////
						//left, right
						selfPan(mPendingTx + glTx,mPendingTy + glTy);
						if(isAutoAlignLeft()||isAutoAlignRight()) {//等价左或右对齐
							mPendingTx = mPendingTx + glTx;//变量钳住
						
							if(isAutoAlignLeft()) {
								mShowAlignLeftLine = true;
								autoAlignLeft();//平移左边
							}
							
							if(isAutoAlignRight()) {
								mShowAlignRightLine = true;
								autoAlignRight();//平移右边
							}
						}
						else {
							mPendingTx = 0;//释放
						
							if(!isAutoAlignLeft()){
								mShowAlignLeftLine = false;
							}
							if(!isAutoAlignRight()){
								mShowAlignRightLine = false;
							}
						}
						//top, bottom
						if(isAutoAlignTop()||isAutoAlignBottom()) {
							mPendingTy = mPendingTy + glTy;//变量钳住
						
							if(isAutoAlignTop()) {
								mShowAlignTopLine = true;
								autoAlignTop();
							}
							
							if(isAutoAlignBottom()) {
								mShowAlignBottomLine = true;
								autoAlignBottom();
							}
						}
						else {
							mPendingTy = 0;//释放
						
							if(!isAutoAlignTop()){
								mShowAlignTopLine = false;
							}
							if(!isAutoAlignBottom()){
								mShowAlignBottomLine = false;
							}
						}
						////////////////////////////////////////////////////////////
						
						invalidate();
						
						//将本次结束点当起点，循环后一次采用本次的结束点(之前相当于增量的概念)
						mStartPoint0 = mEndPoint0;
						mStartPoint1 = mEndPoint1;
						mD1 = mD2;//一般地，本循环的mD2坐为下一循环开始时的mD1。
						mStarTRotation = mEndTRotation;//一般地，本循环的mEndTRotation坐为下一循环开始时的mStarTRotation。
					}
					break;
					case MotionEvent.ACTION_UP: {
						//重置
						
						mEditImageActivity.mTordeRixView.setShowBorder(true, -1);
						
						mPendingTx = 0;
						mPendingTy = 0;
						mPendingRotation = 0;
						mPendingS = 1;
						mShowAlignLeftLine = false;
						mShowAlignTopLine = false;
						mShowAlignRightLine = false;
						mShowAlignBottomLine = false;
						invalidate();
						
						resetData();
					}
					break;
					default: {
						//重置
						
						resetData();
					}
					break;
					}//switch
				}
			}//else if
		}
		
		return true;
	}//onTouchEvent

	/**
	 * True when the running scale is uniform (equal x and y totals), within 0.1 of 1 (1.08
	 * qualifies, 1.12 does not), and no point is selected.
	 */
	protected boolean isAutoAlignS() {
		return mTotalSX==mTotalSY && !(Math.abs(mTotalSX-1) >0.1) && !existSelectedPoint();
	}

	/**
	 * Pins by the inverse of the running x scale, so a total of 1.08 is undone by a factor of
	 * about 0.926 and both totals return to 1 when neither pin axis is locked.
	 */
	protected void autoAlignS() {
		if(existSelectedPoint()) {
			return;
		}
		selfPin(1/mTotalSX);
	}

	/**
	 * Snap window for rotation: a running total under 5 degrees in magnitude and no selection.
	 */
	protected boolean isAutoAlignRotation() {
		if (!(Math.abs(mTotalRotation) >= 5)&&!existSelectedPoint()) {
			
			return true;
		}
		return false;
	}
	
	/**
	 * Rotates by the negated total so the running total returns to 0.
	 */
	protected void autoAlignRotation() {
		if(existSelectedPoint()) {
			return;
		}
		selfRotation(-mTotalRotation, PointOperation.OperationType_R);
	}
	
	/**
	 * Runs every point through its operation list and finds the smallest displayed x; returns how
	 * far that lies right of the left viewport edge -1, negative when past it. Needs a non-empty
	 * point list and an operation list for each point.
	 */
	protected float leftOffset() {
		WindowInfo windowInfo = WindowInfo.shareWindowInfo();

		float windowAspect = windowInfo.getWindowAspect();
		CCPoint3D newLeftPoint3D = mDrag_warpPointArrayList.get(0).copy();//注意深zhi拷贝，否则只是浅拷贝，出错
		newLeftPoint3D = WarpInfo.pointMultiplyOperationList(newLeftPoint3D, mPointOperationList_List.get(0), windowAspect);
		for (int i = 0; i < mDrag_warpPointArrayList.size(); i++) {
			CCPoint3D p = mDrag_warpPointArrayList.get(i).copy();//注意深zhi拷贝，否则只是浅拷贝，出错

			p = WarpInfo.pointMultiplyOperationList(p, mPointOperationList_List.get(i), windowAspect);
			
			if(p.x<newLeftPoint3D.x) {
				newLeftPoint3D = p;
			}
		}
		
		Log.v("FP", "newLeftPoint3D.x = " + newLeftPoint3D.x);
		
		float d = newLeftPoint3D.x - (-1);
		return d;
	}

	/**
	 * Snapped when the leftmost displayed point is within 0.08 GL units of -1 on either side,
	 * which is 4 percent of the viewport width, and nothing is selected.
	 */
	protected boolean isAutoAlignLeft() {
		if(mDrag_warpPointArrayList==null || mDrag_warpPointArrayList.size()==0)return false;
		if(existSelectedPoint()) {
			return false;
		}
		
		float d = leftOffset();
		if (!(Math.abs(d) > 0.08f)) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Pans by the negated offset so the leftmost point lands exactly on -1.
	 */
	protected void autoAlignLeft() {
		if(mDrag_warpPointArrayList==null || mDrag_warpPointArrayList.size()==0)return;
		if(existSelectedPoint()) {
			return;
		}
		
		float d = leftOffset();
		selfPan(-d, 0);
	}

	/**
	 * Same scan as leftOffset but for the largest displayed y; returns that y minus the top edge
	 * 1, positive when above it.
	 */
	protected float topOffset() {
		WindowInfo windowInfo = WindowInfo.shareWindowInfo();

		float windowAspect = windowInfo.getWindowAspect();
		CCPoint3D newLeftPoint3D = mDrag_warpPointArrayList.get(0).copy();//注意深zhi拷贝，否则只是浅拷贝，出错
		newLeftPoint3D = WarpInfo.pointMultiplyOperationList(newLeftPoint3D, mPointOperationList_List.get(0), windowAspect);
		for (int i = 0; i < mDrag_warpPointArrayList.size(); i++) {
			CCPoint3D p = mDrag_warpPointArrayList.get(i).copy();//注意深zhi拷贝，否则只是浅拷贝，出错

			p = WarpInfo.pointMultiplyOperationList(p, mPointOperationList_List.get(i), windowAspect);
			
			if(p.y>newLeftPoint3D.y) {
				newLeftPoint3D = p;
			}
		}
		
		float d = newLeftPoint3D.y - 1;
		return d;
	}
	
	protected boolean isAutoAlignTop() {
		if(mDrag_warpPointArrayList==null || mDrag_warpPointArrayList.size()==0)return false;
		if(existSelectedPoint()) {
			return false;
		}
		
		float d = topOffset();
		if (!(Math.abs(d) > 0.08f)) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Pans vertically by -d so the topmost point lands on 1.
	 */
	protected void autoAlignTop() {
		if(mDrag_warpPointArrayList==null || mDrag_warpPointArrayList.size()==0)return;
		if(existSelectedPoint()) {
			return;
		}
		
		float d = topOffset();
		selfPan(0, -d);
	}
	
	/**
	 * Largest displayed x minus the right edge 1.
	 */
	protected float rightOffset() {
		WindowInfo windowInfo = WindowInfo.shareWindowInfo();

		float windowAspect = windowInfo.getWindowAspect();
		CCPoint3D newLeftPoint3D = mDrag_warpPointArrayList.get(0).copy();//注意深zhi拷贝，否则只是浅拷贝，出错
		newLeftPoint3D = WarpInfo.pointMultiplyOperationList(newLeftPoint3D, mPointOperationList_List.get(0), windowAspect);
		for (int i = 0; i < mDrag_warpPointArrayList.size(); i++) {
			CCPoint3D p = mDrag_warpPointArrayList.get(i).copy();//注意深zhi拷贝，否则只是浅拷贝，出错

			p = WarpInfo.pointMultiplyOperationList(p, mPointOperationList_List.get(i), windowAspect);
			
			if(p.x>newLeftPoint3D.x) {
				newLeftPoint3D = p;
			}
		}
		
		float d = newLeftPoint3D.x - 1;
		return d;
	}
	
	protected boolean isAutoAlignRight() {
		if(mDrag_warpPointArrayList==null || mDrag_warpPointArrayList.size()==0)return false;
		if(existSelectedPoint()) {
			return false;
		}
		
		float d = rightOffset();
		if (!(Math.abs(d) > 0.08f)) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Pans by -d so the rightmost point lands on 1; when left and right are both snapped, this pan
	 * runs after autoAlignLeft, so the right edge decides the final position.
	 */
	protected void autoAlignRight() {
		if(mDrag_warpPointArrayList==null || mDrag_warpPointArrayList.size()==0)return;
		if(existSelectedPoint()) {
			return;
		}
		
		float d = rightOffset();
		selfPan(-d, 0);
	}
	
	/**
	 * Smallest displayed y minus the bottom edge -1.
	 */
	protected float bottomOffset() {
		WindowInfo windowInfo = WindowInfo.shareWindowInfo();

		float windowAspect = windowInfo.getWindowAspect();
		CCPoint3D newLeftPoint3D = mDrag_warpPointArrayList.get(0).copy();//注意深zhi拷贝，否则只是浅拷贝，出错
		newLeftPoint3D = WarpInfo.pointMultiplyOperationList(newLeftPoint3D, mPointOperationList_List.get(0), windowAspect);
		for (int i = 0; i < mDrag_warpPointArrayList.size(); i++) {
			CCPoint3D p = mDrag_warpPointArrayList.get(i).copy();//注意深zhi拷贝，否则只是浅拷贝，出错

			p = WarpInfo.pointMultiplyOperationList(p, mPointOperationList_List.get(i), windowAspect);
			
			if(p.y<newLeftPoint3D.y) {
				newLeftPoint3D = p;
			}
		}
		
		float d = newLeftPoint3D.y - (-1);
		return d;
	}
	
	protected boolean isAutoAlignBottom() {
		if(mDrag_warpPointArrayList==null || mDrag_warpPointArrayList.size()==0)return false;
		if(existSelectedPoint()) {
			return false;
		}
		
		float d = bottomOffset();
		if (!(Math.abs(d) > 0.08f)) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Pans vertically by -d so the bottommost point lands on -1.
	 */
	protected void autoAlignBottom() {
		if(mDrag_warpPointArrayList==null || mDrag_warpPointArrayList.size()==0)return;
		if(existSelectedPoint()) {
			return;
		}
		
		if(existSelectedPoint()) {
			return;
		}
		
		float d = bottomOffset();
		selfPan(0, -d);
	}

	/**
	 * Records the current warp state and pushes it to the renderer; pointPan, selfPan, selfPin,
	 * selfRotation, resetZ and resumePoint call it after changing state. Nothing happens when
	 * there is no current layer or no timeline panel.
	 */
	private void drag_warpPointChanged() {
    	WindowInfo windowInfo = WindowInfo.shareWindowInfo();
    	LayerInfo layerInfo = windowInfo.getCurrentLayerInfo();
		
    	TimelinePanelView timelinePanelView = mEditImageActivity.mTimelinePanelView;
    	if (layerInfo != null && timelinePanelView != null) {
			// The key frame item is stamped with the current timeline position and holds the
			// results of WarpInfo's copy methods for the points and operation lists.
			WarpKeyFrameItem warpKeyFrameItem = new WarpKeyFrameItem();
			warpKeyFrameItem.mPTS = timelinePanelView.firstVideoThumbnailView().getCurrentPTS();
			WarpInfo warpInfo = layerInfo.mWarpInfo.copy();
			
			warpInfo.mWarpPointArrayList = WarpInfo.copyWarpPointArrayList(mDrag_warpPointArrayList);
			
			warpInfo.mPointOperationList_List = WarpInfo.copyPointOperationList_List(mPointOperationList_List);
			warpKeyFrameItem.setWarpInfo(warpInfo);
			// With key frames present, the key frame at the playhead is updated if there is one,
			// otherwise a new one is added and the timeline's key frame markers are refreshed;
			// without key frames the layer's warp info is replaced directly.
			if (layerInfo.mWarpKeyFrameInfo.existKeyFrame()) {
				int keyFrameIndex = timelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
				if (keyFrameIndex>=0) {
					layerInfo.mWarpKeyFrameInfo.updateKeyFrame(warpKeyFrameItem, keyFrameIndex);
				} else {
					layerInfo.mWarpKeyFrameInfo.addKeyFrame(warpKeyFrameItem);
					
					ArrayList<Long> keyFramePTSs = layerInfo.mWarpKeyFrameInfo.getKeyFramePTSs();
					timelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyFramePTSs);
				}
			} else {
				layerInfo.mWarpInfo = warpInfo.copy();
			}
			
			WindowInfo windowInfo00 = WindowInfo.shareWindowInfo();
			float windowAspect = windowInfo00.getWindowAspect();
			
			ArrayList<CCPoint3D> drag_warpPointArrayList_temp = null;
			// Transformed positions are flattened as x, y, z triples, so n points give an array of
			// 3n floats.
			drag_warpPointArrayList_temp = WarpInfo.point3DListMultiplyOperationList_List(mDrag_warpPointArrayList,mPointOperationList_List, windowAspect);
			
			float[] warpPointArray = new float[drag_warpPointArrayList_temp.size()*3];
			for(int i=0,k=0;i<drag_warpPointArrayList_temp.size();i++) {
				warpPointArray[k++] = drag_warpPointArrayList_temp.get(i).x;
				warpPointArray[k++] = drag_warpPointArrayList_temp.get(i).y;
				warpPointArray[k++] = drag_warpPointArrayList_temp.get(i).z;
			}
			
			// Curve or straight rendering follows layer 0's flag, not the current layer's.
			boolean isCurveMode = windowInfo.getLayerInfo(0).mWarpCurveStyle;
			if (isCurveMode) {
				mEditImageActivity.mTordeRixView.setWarpPoints_curve(warpPointArray, drag_warpPointArrayList_temp.size());
			}
			else {
				mEditImageActivity.mTordeRixView.setWarpPoints(warpPointArray, drag_warpPointArrayList_temp.size());
			}
		}
    }

	void pointPan(float glTx,float glTy, int currentPointDragIndex) {
		// Moves points by a GL step: every selected point when any is selected, otherwise the
		// dragged point, otherwise the whole grid through selfPan. Locked pan axes zero their
		// component, and a step under 1e-6 on both axes is dropped before anything is recorded.
		if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPanX) {
			glTx = 0;
		}
		if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPanY) {
			glTy = 0;
		}
		
		//容错
		if(Math.abs(glTx)<0.000001 && Math.abs(glTy)<0.000001)return;
    	////////////////////////////////////////////////////////////
		if(existSelectedPoint()) {	
			for(int i=0;i<mDrag_warpPointArrayList.size();i++) {
				boolean drag_warpPointSelected = mDrag_warpPointArraySelectedList.get(i);

				if(drag_warpPointSelected) {
					ArrayList<PointOperation> pointOperationList = mPointOperationList_List.get(i);
					
					{
						PointOperation pointOperation = new PointOperation();
						pointOperation.mOperationType = PointOperation.OperationType_T;
						pointOperation.mGLTx = glTx;
						pointOperation.mGLTy = glTy;
						WarpInfo.appendPointOperation(pointOperationList, pointOperation);
						
						mPointOperationList_List.set(i, pointOperationList);
					}
				}
			}			
		}
		else {
			if (currentPointDragIndex >= 0 && currentPointDragIndex < mDrag_warpPointArrayList.size()) {
				ArrayList<PointOperation> pointOperationList = mPointOperationList_List.get(currentPointDragIndex);
				{
					PointOperation pointOperation = new PointOperation();
					pointOperation.mOperationType = PointOperation.OperationType_T;
					pointOperation.mGLTx = glTx;
					pointOperation.mGLTy = glTy;
					WarpInfo.appendPointOperation(pointOperationList, pointOperation);

					mPointOperationList_List.set(currentPointDragIndex, pointOperationList);
				}
			}
			else {
				selfPan(glTx, glTy);
			}
		}
		

		drag_warpPointChanged();
	}

	///////////////////////////////////////////////////////////////////////
    private void selfPan(float glTx,float glTy) {
    	// Appends a translation to each selected point, or to every point when none is selected;
    	// the locks and the tiny-step check work as in pointPan.
    	if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPanX) {
			glTx = 0;
		}
		if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPanY) {
			glTy = 0;
		}
    	//容错
		if(Math.abs(glTx)<0.000001 && Math.abs(glTy)<0.000001)return;
    	////////////////////////////////////////////////////////////
    	for(int i=0;i<mPointOperationList_List.size();i++) {
    		if(mDrag_warpPointArraySelectedList.get(i) || (!existSelectedPoint())) {
				ArrayList<PointOperation> pointOperationList = mPointOperationList_List.get(i);
				
				{
					PointOperation pointOperation = new PointOperation();
					pointOperation.mOperationType = PointOperation.OperationType_T;
					pointOperation.mGLTx = glTx;
					pointOperation.mGLTy = glTy;
					WarpInfo.appendPointOperation(pointOperationList, pointOperation);
					
					mPointOperationList_List.set(i, pointOperationList);
				}
    		}
    	}
    	
		////////////////////////////////////////////////////////////
		
		drag_warpPointChanged();
	}
    
    private void selfPin(float s) {
    	// Scales the affected points by s around the centroid of the selected points, or (0, 0)
    	// when none is selected. With both pin axes locked nothing changes; with one locked the
    	// step becomes an SX or SY operation on the free axis, and only that axis's total is
    	// multiplied.
    	if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPinX && mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPinY) {
			return;
		}
    	
    	//容错
		if(Math.abs(s-1)<0.000001)return;
		
		if (!mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPinX) {
			mTotalSX *= s;
		}
		if (!mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPinY) {
			mTotalSY *= s;
		}
    	////////////////////////////////////////////////////////////
		PointF centerPoint = calculationRotateCenterPoint();
    	
    	for(int i=0;i<mPointOperationList_List.size();i++) {
    		if(mDrag_warpPointArraySelectedList.get(i) || !existSelectedPoint()) {
    			ArrayList<PointOperation> pointOperationList = mPointOperationList_List.get(i);
    			ArrayList<PointOperation> pointOperationList_versus = new ArrayList<PointOperation>();
    			
    			{
    				if (!mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPinX && !mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPinY) {
						PointOperation pointOperation = new PointOperation();
						pointOperation.mOperationType = PointOperation.OperationType_S;
						pointOperation.mS = s;
						pointOperation.mCenterPoint = centerPoint;
						pointOperationList_versus.add(pointOperation);
					} else {
						if (!mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPinX) {
							PointOperation pointOperation = new PointOperation();
							pointOperation.mOperationType = PointOperation.OperationType_SX;
							pointOperation.mS = s;
							pointOperation.mCenterPoint = centerPoint;
							pointOperationList_versus.add(pointOperation);
						} else if (!mEditImageActivity.mWarpViewsManager.mBottomToolView.mLockPinY) {
							PointOperation pointOperation = new PointOperation();
							pointOperation.mOperationType = PointOperation.OperationType_SY;
							pointOperation.mS = s;
							pointOperation.mCenterPoint = centerPoint;
							pointOperationList_versus.add(pointOperation);
						}
					}
    			}
    			
    			// With the axis shown the scale operation itself is appended. Otherwise the
    			// point's position is computed without and with the scale, the scale is removed
    			// again, and only the offset is stored as a translation: if the scale moves a
    			// point from (0.5, 0) to (0.6, 0), a translation of (0.1, 0) is appended.
    			if (mShowRotaAxis) {
    				for (int k = 0; k < pointOperationList_versus.size(); k++) {
    					WarpInfo.appendPointOperation(pointOperationList, pointOperationList_versus.get(k));
					}
				} else {
					WindowInfo windowInfo = WindowInfo.shareWindowInfo();

					float windowAspect = windowInfo.getWindowAspect();
					CCPoint3D original_p = mDrag_warpPointArrayList.get(i);
					
					CCPoint3D old_p = WarpInfo.pointMultiplyOperationList(original_p, pointOperationList, windowAspect);
					
					
					pointOperationList.addAll(pointOperationList_versus);
					
					CCPoint3D new_p = WarpInfo.pointMultiplyOperationList(original_p, pointOperationList, windowAspect);
					
					pointOperationList.removeAll(pointOperationList_versus);

					float deltaX = new_p.x - old_p.x;
					float deltaY = new_p.y - old_p.y;
					
					{
						PointOperation pointOperation = new PointOperation();
						pointOperation.mOperationType = PointOperation.OperationType_T;
						pointOperation.mGLTx = deltaX;
						pointOperation.mGLTy = deltaY;
						WarpInfo.appendPointOperation(pointOperationList, pointOperation);
					}
				}
    			
    			mPointOperationList_List.set(i, pointOperationList);
    		}
    	}
    	
    	////////////////////////////////////////////////////////////
    	drag_warpPointChanged();
    }
    
    /**
     * Rotates a GL point about the origin by the given degrees around -z, which is clockwise in
     * y-up GL space. The matrix applies right to left: y is divided by the viewport aspect (width
     * / height) so both axes share the same pixel scale, the point is rotated, then y is
     * multiplied back, giving a rigid turn on screen.
     */
    private PointF pointMultiplyRotation(PointF p,float rotation) {
		float viewPortWidth = getWidth() - 2*mLeftRightMargins;
		float viewPortHeight = getHeight() - mBottomTopMargins*2;
		float viewPortAspectRatio = viewPortWidth/viewPortHeight;
		////////////////////////////////////////////////////////////
		float modelMatrix[] = new float[16];
    	Matrix.setIdentityM(modelMatrix, 0);
    	Matrix.scaleM(modelMatrix, 0, 1, viewPortAspectRatio, 1);
    	Matrix.rotateM(modelMatrix, 0, rotation, 0, 0, -1);
    	Matrix.scaleM(modelMatrix, 0, 1, 1/viewPortAspectRatio, 1);
    	
    	float[] vector4 = new float[4];
    	vector4[0] = p.x;
    	vector4[1] = p.y;
    	vector4[2] = 0;
    	vector4[3] = 1;
    	
    	float[] vector4_versus = new float[4];
    	vector4_versus[0] = 1;
    	vector4_versus[1] = 1;
    	vector4_versus[2] = 1;
    	vector4_versus[3] = 1;
    	
    	Matrix.multiplyMV(vector4_versus, 0, modelMatrix, 0, vector4, 0);    	
    	
    	PointF temppoint = new PointF(vector4_versus[0],vector4_versus[1]);

    	return temppoint;
	}
	
	/**
	 * Average of the displayed positions of the selected points: selected points at (0, 0) and
	 * (0.4, 0.2) give (0.2, 0.1); with nothing selected the division is skipped and (0, 0) is
	 * returned.
	 */
	private PointF calculationRotateCenterPoint() {
		PointF temppoint = new PointF(0,0);

		if(existSelectedPoint()) {
				
    		WindowInfo windowInfo = WindowInfo.shareWindowInfo();

			float windowAspect = windowInfo.getWindowAspect();
    		
        	int count = 0;
    		for(int i=0;i<mDrag_warpPointArrayList.size();i++) {
    			boolean drag_warpPointSelected = mDrag_warpPointArraySelectedList.get(i);

    			if(drag_warpPointSelected) {
    				ArrayList<PointOperation> pointOperationList = mPointOperationList_List.get(i);					
					CCPoint3D original_p = mDrag_warpPointArrayList.get(i);
					CCPoint3D temp_p = WarpInfo.pointMultiplyOperationList(original_p, pointOperationList, windowAspect);
					
					temppoint.x += temp_p.x;
					temppoint.y += temp_p.y;
					
    				count++;    				
    			}
    		}
    		
    		temppoint.x  /= count;
    		temppoint.y  /= count;
		}
		
		return temppoint;
    }
	
    /**
     * Appends a rotation of the given type and degrees, around a copy of the axis centre, to each
     * selected point or to all when none is selected, and adds the degrees to the running total.
     * It does nothing unless the rotation axis is shown, and steps under 1e-6 degrees are dropped.
     */
    public void selfRotation(float rotation, int type) {
    	if (!mShowRotaAxis) {
			return;
		}
    	//容错
		if(Math.abs(rotation)<0.000001)return;
    	////////////////////////////////////////////////////////////
		
		mTotalRotation += rotation;
		
		PointF centerPoint = null;
		//////
		if(mShowRotaAxis) {
			centerPoint = new PointF(mAxisCenterPoint.x, mAxisCenterPoint.y);
		}
		else {
		centerPoint = calculationRotateCenterPoint();
		}
		//////
		
    	for(int i=0;i<mPointOperationList_List.size();i++) {
    		if(mDrag_warpPointArraySelectedList.get(i) || !existSelectedPoint()) {
    			ArrayList<PointOperation> pointOperationList = mPointOperationList_List.get(i);
    			
    			{
    				PointOperation pointOperation = new PointOperation();
    				pointOperation.mOperationType = type;
    				pointOperation.mRotation = rotation;
    				pointOperation.mCenterPoint = centerPoint;
    				WarpInfo.appendPointOperation(pointOperationList, pointOperation);
    				 
    				mPointOperationList_List.set(i, pointOperationList);
    			}
    		}
    	}
    	////////////////////////////////////////////////////////////
    	drag_warpPointChanged();
    }
    
    ////////////////////////////////////////////////////////////
    
	public ArrayList<CCPoint3D> getDrag_warpPointArrayList() {
    	// Returns the live list; changes made through it bypass drag_warpPointChanged.
    	return mDrag_warpPointArrayList;
	}
	
	public ArrayList<ArrayList<PointOperation>> getPointOperationList_List() {
    	return mPointOperationList_List;
	}

	/**
	 * In orthogonal style the grid size comes from the line lists, otherwise from mRow and
	 * mColumn, the same rule getCurrentDragIndex and onDraw use to index points.
	 */
	public int getNumberOfWarpRows() {
		int numberOfWarpRows = 0;
		
		if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mOrthogonalInitStyleButton.getSelected()) {
			numberOfWarpRows = mY_values.size();
		} else {
			numberOfWarpRows = mRow;
		}
		
		return numberOfWarpRows;
	}
	
	public int getNumberOfWarpColumns() {
		int numberOfWarpColumns = 0;
		
		if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mOrthogonalInitStyleButton.getSelected()) {
			numberOfWarpColumns = mX_values.size();
		} else {
			numberOfWarpColumns = mColumn;
		}
		
		return numberOfWarpColumns;
	}
    
    private boolean existSelectedPoint() {
    	int count = numberOfSelectedPoint();
    	
		return count > 0 ? true : false;
    }
    
    /**
     * Reads the selection flag at each point index, so the selection list must be at least as long
     * as the point list.
     */
    private int numberOfSelectedPoint() {
    	int count = 0;
		for(int i=0;i<mDrag_warpPointArrayList.size();i++) {
			boolean drag_warpPointSelected = mDrag_warpPointArraySelectedList.get(i);

			if(drag_warpPointSelected) {
				count++;    				
			}
		}
		
		return count;
    }
    
	/**
	 * Adopts the given lists themselves. Selection survives only while the point count stays the
	 * same; a size change or a missing selection list resets every flag to false. The point list
	 * argument must not be null, since its size is read first.
	 */
	public void setDataForUI(ArrayList<CCPoint3D> drag_warpPointArrayList, ArrayList<ArrayList<PointOperation>> pointOperationList_List) {
		boolean dataSizeChanged = false;
		if (drag_warpPointArrayList.size() != mDrag_warpPointArrayList.size() || mDrag_warpPointArraySelectedList==null || drag_warpPointArrayList.size() != mDrag_warpPointArraySelectedList.size()) {
			dataSizeChanged = true;
		}
		
		mDrag_warpPointArrayList = drag_warpPointArrayList;
		
		if (dataSizeChanged) {
			mDrag_warpPointArraySelectedList = new ArrayList<Boolean>();
			if(mDrag_warpPointArrayList!=null) {
				for(int i=0;i<mDrag_warpPointArrayList.size();i++) {
					boolean drag_warpPointSelected = false;
					mDrag_warpPointArraySelectedList.add(drag_warpPointSelected);
				}
			}
		}
		
		mPointOperationList_List = pointOperationList_List;
		////////////////////////////////////////////////////////////
		invalidate();
	}
	
	/**
	 * Undoes all warping: clears every operation list, sends the base points to the rendering
	 * view, records the cleared state through drag_warpPointChanged, and resets the running
	 * rotation and scale totals.
	 */
	public void resumePoint() {

			for(int i=0;i<mPointOperationList_List.size();i++) {
				ArrayList<PointOperation> pointOperationList = mPointOperationList_List.get(i);
				// Lists are cleared in place, so any holder of these list objects, such as a
				// caller of getPointOperationList_List, sees them emptied too.
				pointOperationList.clear();
				mPointOperationList_List.set(i, pointOperationList);
			}
			
			float[] warpPointArray = new float[mDrag_warpPointArrayList.size()*3];
			for(int i=0,k=0;i<mDrag_warpPointArrayList.size();i++) {
				warpPointArray[k++] = mDrag_warpPointArrayList.get(i).x;
				warpPointArray[k++] = mDrag_warpPointArrayList.get(i).y;
				warpPointArray[k++] = mDrag_warpPointArrayList.get(i).z;
			}
			
			// Here the straight or curve choice follows the style button, while
			// drag_warpPointChanged below chooses by layer 0's flag and sends the same base points
			// again.
			if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mStraightLineStyleButton.getSelected()) {
				mEditImageActivity.mTordeRixView.setWarpPoints(warpPointArray, mDrag_warpPointArrayList.size());
			}
			else {
				mEditImageActivity.mTordeRixView.setWarpPoints_curve(warpPointArray, mDrag_warpPointArrayList.size());
			}
			
			drag_warpPointChanged();
		
		
		mTotalRotation = 0;
		mTotalSX = 1;
		mTotalSY = 1;
		invalidate();
	}
	
	/**
	 * True when no point has any operation, including when there are no points at all.
	 */
	public boolean isIdentityM() {
		for(int i=0;i<mPointOperationList_List.size();i++) {
			ArrayList<PointOperation> pointOperationList = mPointOperationList_List.get(i);

			if(pointOperationList.size()>0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Finds the displayed point nearest the touch in pixels, scanning row-major with the first
	 * point as the starting minimum. Within the pick radius it both stores and returns the index;
	 * otherwise it returns -1 and leaves mCurrentPointDragIndex unchanged. A null or empty point
	 * list gives -1.
	 */
	private int getCurrentDragIndex(PointF touchPoint) {
		
		if(mDrag_warpPointArrayList==null || mDrag_warpPointArrayList.size()==0)return -1;
		
		WindowInfo windowInfo = WindowInfo.shareWindowInfo();

		float windowAspect = windowInfo.getWindowAspect();
		
		double min_d = 0;
		int current_min_d_index = 0;
		
		int numberOfWarpRows = 0;
		int numberOfWarpColumns = 0;

		if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mOrthogonalInitStyleButton.getSelected()) {
			numberOfWarpRows = mY_values.size();
			numberOfWarpColumns = mX_values.size();
		} else {
			numberOfWarpRows = mRow;
			numberOfWarpColumns = mColumn;
		}

		for (int i=0;i<numberOfWarpRows;i++) {
			for (int j=0;j<numberOfWarpColumns;j++) {
				int index = i * numberOfWarpColumns + j;
				
				
				CCPoint3D point3D = mDrag_warpPointArrayList.get(index);
				
				point3D = WarpInfo.pointMultiplyOperationList(point3D, mPointOperationList_List.get(index), windowAspect);
				PointF point2D = new PointF(point3D.x,point3D.y);
				
				PointF dragPoint = glPoint2Point(point2D);
				
				float dx = touchPoint.x - dragPoint.x;
				float dy = touchPoint.y - dragPoint.y;
				
				//计算两个点之间的距离
				double d = Math.sqrt(dx * dx + dy * dy);
				
				if (i == 0 && j == 0) {
					min_d = d;
					current_min_d_index = index;
				} else {
					if (d < min_d) {
						min_d = d;
						current_min_d_index = index;
					}
				}
			}
		}
		
		// The pick radius is 20 dp, which is 60 px at a density of 3.
		float threshold = ConstraintTool.dpToPx(20,getContext());
		if (min_d < threshold) {
			mCurrentPointDragIndex = current_min_d_index;
			return current_min_d_index;
		}
		
		return -1;
	}
	
	/**
	 * Turns a selection of exactly four points forming a rectangle into the indices of the grid
	 * cells inside it. Selected indices come out ascending, so the first two must share a row, the
	 * last two must share a row, and the first and third, and the second and fourth, must share
	 * columns; otherwise null. Any other count gives an empty list.
	 */
	public ArrayList<Integer> currentGridIndexList() {
		ArrayList<Integer> currentIndexList = new ArrayList<Integer>();
		
		ArrayList<Integer> selectedIndexList = new ArrayList<Integer>();
    	for(int i=0;i<mDrag_warpPointArraySelectedList.size();i++) {
    		if(mDrag_warpPointArraySelectedList.get(i)) {
				selectedIndexList.add(i);
    		}
    	}
    	
    	if(selectedIndexList.size()==4) {
			int numberOfWarpColumns = 0;

    		if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mOrthogonalInitStyleButton.getSelected()) {
    			numberOfWarpColumns = mX_values.size();
    		} else {
    			numberOfWarpColumns = mColumn;
    		}

    		{
    			if (selectedIndexList.get(0) / numberOfWarpColumns != selectedIndexList.get(1) / numberOfWarpColumns) {
					return null;
				}
    			if (selectedIndexList.get(2) / numberOfWarpColumns != selectedIndexList.get(3) / numberOfWarpColumns) {
    				return null;
    			}
    			if (selectedIndexList.get(0) % numberOfWarpColumns != selectedIndexList.get(2) % numberOfWarpColumns) {
    				return null;
    			}
    			if (selectedIndexList.get(1) % numberOfWarpColumns != selectedIndexList.get(3) % numberOfWarpColumns) {
    				return null;
    			}
    			
    			int row0 = selectedIndexList.get(0) / numberOfWarpColumns;
    			int row1 = selectedIndexList.get(2) / numberOfWarpColumns;
    			
    			int column_0 = selectedIndexList.get(0) % numberOfWarpColumns;
    			int column_1 = selectedIndexList.get(1) % numberOfWarpColumns;
    			
    			{
    				for (int i = row0; i < row1; i++) {
    					for (int j = column_0; j < column_1; j++) {
    						// Cells are counted with columns - 1 per row: with 4 columns and
    						// selection 5, 6, 9, 10, rows run 1 to 2 and columns 1 to 2, giving
    						// the single cell 1 * 3 + 1 = 4.
    						int index = i * (numberOfWarpColumns - 1) + j;

    						currentIndexList.add(index);
						}
					}
    			}
    		}
    	}
		
		return currentIndexList;
	}
	
	/**
	 * Sets the base z of every point to 0, then records and pushes the result.
	 */
	public void resetZ() {
		for(int i=0;i<mDrag_warpPointArrayList.size();i++) {
			mDrag_warpPointArrayList.get(i).z =0;
		}
		
		drag_warpPointChanged();
	}

	/**
	 * Clears every flag without changing the point or operation lists, and refreshes the grid
	 * index tool.
	 */
	public void resetSelected() {
    	for(int i=0;i<mDrag_warpPointArraySelectedList.size();i++) {
			mDrag_warpPointArraySelectedList.set(i,false);
    	}
    	
    	mEditImageActivity.mWarpViewsManager.mBottomToolView.mGridIndexToolView.updateUI();
    	
    	invalidate();
	}
	
	/**
	 * Picks the interior line whose end handle is nearest the touch: each interior vertical line
	 * is measured at its bottom and top ends, each interior horizontal line at its left and right
	 * ends, in pixels. The nearer family wins if under 40 px; on an exact tie both indices are set
	 * when under 40 px. With only two values in a list its loop is skipped and its distance stays
	 * 1e7, so it never wins. Both lists must be non-empty.
	 */
	private void calculationDragLineIndexWithTouchPoint(PointF touchPoint) {
		
		float minx = mX_values.get(0);
		float maxx = mX_values.get(mX_values.size()-1);
		
		float miny = mY_values.get(0);
		float maxy = mY_values.get(mY_values.size()-1);
		
		int threshold = 40;
		{
			float min_d = (float) Math.pow(10,6) * 10;
			int max_x_index = -1;
			for(int i=1;i<mX_values.size()-1;i++) {
				float x = mX_values.get(i);
				PointF point0 = new PointF(x,miny);
				PointF dragPoint0 = glPoint2Point(point0);
				
				float d0 = (float) Math.sqrt((touchPoint.x - dragPoint0.x) * (touchPoint.x - dragPoint0.x) + (touchPoint.y - dragPoint0.y) * (touchPoint.y - dragPoint0.y));
				
				if (i == 1) {
					min_d = d0;
					max_x_index = i;
				} else {
					if (d0 < min_d) {
						min_d = d0;
						
						max_x_index = i;
					}
				}
				
				PointF point1 = new PointF(x,maxy);
				PointF dragPoint1 = glPoint2Point(point1);
				
				float d1 = (float) Math.sqrt((touchPoint.x - dragPoint1.x) * (touchPoint.x - dragPoint1.x) + (touchPoint.y - dragPoint1.y) * (touchPoint.y - dragPoint1.y));
				if (d1 < min_d) {
					min_d = d1;
					
					max_x_index = i;
				}
			}
			
			float min_d_y = (float) Math.pow(10,6) * 10;
			int max_y_index = -1;
			for(int i=1;i<mY_values.size()-1;i++) {
				float y = mY_values.get(i);
				PointF point0 = new PointF(minx,y);
				PointF dragPoint0 = glPoint2Point(point0);
				
				float d0 = (float) Math.sqrt((touchPoint.x - dragPoint0.x) * (touchPoint.x - dragPoint0.x) + (touchPoint.y - dragPoint0.y) * (touchPoint.y - dragPoint0.y));
				
				if (i == 1) {
					min_d_y = d0;
					max_y_index = i;
				} else {
					if (d0 < min_d_y) {
						min_d_y = d0;
						
						max_y_index = i;
					}
				}
				
				PointF point1 = new PointF(maxx,y);
				PointF dragPoint1 = glPoint2Point(point1);
				
				float d1 = (float) Math.sqrt((touchPoint.x - dragPoint1.x) * (touchPoint.x - dragPoint1.x) + (touchPoint.y - dragPoint1.y) * (touchPoint.y - dragPoint1.y));
				if (d1 < min_d_y) {
					min_d_y = d1;
					
					max_y_index = i;
				}
			}
			if(min_d<min_d_y) {
				if(min_d<threshold) {
					mCurrentXLineDragIndex = max_x_index;
					mCurrentYLineDragIndex =-1;
				}
				else {
					mCurrentXLineDragIndex =-1;
					mCurrentYLineDragIndex =-1;
				}
			}
			else if(min_d>min_d_y) {
				if(min_d_y<threshold) {
					mCurrentXLineDragIndex =-1;
					mCurrentYLineDragIndex = max_y_index;
				}
				else {
					mCurrentXLineDragIndex =-1;
					mCurrentYLineDragIndex =-1;
				}
			}
			else {
				if(min_d<threshold) {
					mCurrentXLineDragIndex = max_x_index;
					mCurrentYLineDragIndex = max_y_index;
				}
				else {
					mCurrentXLineDragIndex =-1;
					mCurrentYLineDragIndex =-1;
				}
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	
    public static float mLeftRightMargins = 0;
    public static float mBottomTopMargins = 0;
    
    // GL坐标(-1..1)转换为视图像素坐标
    PointF glPoint2Point(PointF glPoint) {
    	// Maps GL -1..1 to pixels inside the margins, flipping y: a width of 1080 with 90 px side
    	// margins gives 450 px per unit, so x = 0 maps to 540; a height of 1000 with 30 px margins
    	// gives 470 px per unit, so y = 1 maps to 30 and y = -1 to 970.
    	float pixPerUnit_X = (getWidth()  - 2*mLeftRightMargins)/(1.0f - -1.0f);
    	float pixPerUnit_Y = (getHeight() - 2*mBottomTopMargins)/(1.0f - -1.0f);
    	
    	PointF pixPoint = new PointF(
    	mLeftRightMargins + (glPoint.x - -1.0f)*pixPerUnit_X,
    	mBottomTopMargins - (glPoint.y - 1.0f)*pixPerUnit_Y);
    	
    	return pixPoint;
    }
	
    /**
     * Draws one of two modes. Warping: rows then columns of displayed points as polylines, green
     * guides for active edge snaps, a round handle per point with a green centre when selected,
     * and the yellow axis handle when shown. Layout: orthogonal style draws full-length lines with
     * gray corner squares and green squares at both ends of each interior line; free style draws
     * polylines through the base points with gray corners and green others.
     */
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	Paint mPaint = null;
    	mPaint = new Paint();
    	//抗锯齿
		mPaint.setAntiAlias(true);
        
        float strokeWidth = ConstraintTool.dpToPx(1,getContext());
    	
    	mPaint.setStyle(Paint.Style.STROKE);    		   		
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setColor(Color.WHITE);

		// Any exception while drawing, such as an index beyond a list, ends the frame silently
		// with whatever was already drawn.
		try {
			WindowInfo windowInfo = WindowInfo.shareWindowInfo();
			float windowAspect = windowInfo.getWindowAspect();
			
			// The grid size depends on the style button; with neither style selected both counts
			// stay 0 and no grid is drawn.
			if(mDoneSetRowColumn) {
				int numberOfWarpRows = 0;
				int numberOfWarpColumns = 0;

				if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mOrthogonalInitStyleButton.getSelected()) {
					numberOfWarpRows = mY_values.size();
					numberOfWarpColumns = mX_values.size();
				} else if (mEditImageActivity.mWarpViewsManager.mBottomToolView.mFreeInitStyleButton.getSelected()) {
					numberOfWarpRows = mRow;
					numberOfWarpColumns = mColumn;
				}
				
		       	// Each row is one path through its points in column order, and the next loop does
		       	// the same per column, so the warped grid appears as connected polylines.
		       	for(int i=0;i<numberOfWarpRows;i++) {
		    		Path path = new Path();
					for (int j = 0; j < numberOfWarpColumns; j++) {
			    		
						int index = i * numberOfWarpColumns + j;
						
						CCPoint3D point3D = mDrag_warpPointArrayList.get(index);
						
						point3D = WarpInfo.pointMultiplyOperationList(point3D, mPointOperationList_List.get(index), windowAspect);
						PointF point2D = new PointF(point3D.x,point3D.y);
						
						PointF point = glPoint2Point(point2D);
						
						if (j == 0) {
							path.moveTo(point.x,point.y);
						} else {
							path.lineTo(point.x,point.y);
						}
					}
					
					canvas.drawPath(path, mPaint);
				}
		       	
				for (int j = 0; j < numberOfWarpColumns; j++) {
		    		Path path = new Path();
			       	for(int i=0;i<numberOfWarpRows;i++) {
						int index = i * numberOfWarpColumns + j;
						
						CCPoint3D point3D = mDrag_warpPointArrayList.get(index);
						
						point3D = WarpInfo.pointMultiplyOperationList(point3D, mPointOperationList_List.get(index), windowAspect);
						PointF point2D = new PointF(point3D.x,point3D.y);
						
						PointF point = glPoint2Point(point2D);
						
						if (i == 0) {
							path.moveTo(point.x,point.y);
						} else {
							path.lineTo(point.x,point.y);
						}
					}
					
					canvas.drawPath(path, mPaint);
				}
			       	
			       	// Guides run along the viewport edges in GL units; the left one goes from (-1,
			       	// -1) to (-1, 1).
			       	if (mShowAlignLeftLine) {
			    		Path pLeft = new Path();
			    		PointF point = glPoint2Point(new PointF(-1,-1));
			    		pLeft.moveTo(point.x,point.y);
			    		point = glPoint2Point(new PointF(-1,1));
			    		pLeft.lineTo(point.x,point.y);
			    		mPaint.setStrokeWidth(strokeWidth);
			    		mPaint.setColor(ColorMagager.LKGREEN);
					    canvas.drawPath(pLeft, mPaint);
					}
			       	if (mShowAlignTopLine) {
			    		Path pTop = new Path();
			    		PointF point = glPoint2Point(new PointF(-1,1));
			    		pTop.moveTo(point.x,point.y);
			    		point = glPoint2Point(new PointF(1,1));
			    		pTop.lineTo(point.x,point.y);
			    		mPaint.setStrokeWidth(strokeWidth);
			    		mPaint.setColor(ColorMagager.LKGREEN);
					    canvas.drawPath(pTop, mPaint);
					}
			       	if (mShowAlignRightLine) {
			    		Path pRight = new Path();
			    		PointF point = glPoint2Point(new PointF(1,1));
			    		pRight.moveTo(point.x,point.y);
			    		point = glPoint2Point(new PointF(1,-1));
			    		pRight.lineTo(point.x,point.y);
			    		mPaint.setStrokeWidth(strokeWidth);
			    		mPaint.setColor(ColorMagager.LKGREEN);
					    canvas.drawPath(pRight, mPaint);
					}
					if (mShowAlignBottomLine) {
						Path pBottom = new Path();
						PointF point = glPoint2Point(new PointF(-1,-1));
						pBottom.moveTo(point.x,point.y);
						point = glPoint2Point(new PointF(1,-1));
						pBottom.lineTo(point.x,point.y);
			    		mPaint.setStrokeWidth(strokeWidth);
			    		mPaint.setColor(ColorMagager.LKGREEN);
					    canvas.drawPath(pBottom, mPaint);
					}
					
			    	//draw control point 
			    	mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			    	mPaint.setStrokeWidth(strokeWidth);
			    	
			    	
			    	for (int i=0;i<numberOfWarpRows;i++) {
						for (int j=0;j<numberOfWarpColumns;j++) {
							int index = i * numberOfWarpColumns + j;
							
							CCPoint3D point3D = mDrag_warpPointArrayList.get(index);
							
							point3D = WarpInfo.pointMultiplyOperationList(point3D, mPointOperationList_List.get(index), windowAspect);
							PointF point2D = new PointF(point3D.x,point3D.y);
							
							PointF point = glPoint2Point(point2D);
							
							boolean drag_warpPointSelected = mDrag_warpPointArraySelectedList.get(index);
							// Each handle is a white disc with a smaller disc inside whose radius
							// is reduced by the stroke width, leaving a white ring.
							if(drag_warpPointSelected) {
						        mPaint.setColor(Color.WHITE);
						        canvas.drawCircle(point.x,point.y,mDragR,mPaint);

						        mPaint.setColor(ColorMagager.LKGREEN);
						        canvas.drawCircle(point.x,point.y,mDragR - mPaint.getStrokeWidth(),mPaint);
							}
							else {
						        mPaint.setColor(Color.WHITE);
						        canvas.drawCircle(point.x,point.y,mDragR,mPaint);
						        
						        mPaint.setColor(Color.DKGRAY);
						        canvas.drawCircle(point.x,point.y,mDragR - mPaint.getStrokeWidth(),mPaint);
							}
						}
					}
			    	
			    	if (mShowRotaAxis) {
				    	// The axis handle is drawn at mAxisCenterPoint mapped to pixels, in the
				    	// same ring style with a yellow centre.
				    	PointF averageCenterPointOnScreen = glPoint2Point(mAxisCenterPoint);

						float r = mDragR;
				    	mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				    	mPaint.setStrokeWidth(strokeWidth);
						
				    	mPaint.setColor(Color.WHITE);
				        canvas.drawCircle(averageCenterPointOnScreen.x, averageCenterPointOnScreen.y,r ,mPaint);
				        
				        mPaint.setColor(ColorMagager.Yellow);
				        canvas.drawCircle(averageCenterPointOnScreen.x, averageCenterPointOnScreen.y,r - mPaint.getStrokeWidth() ,mPaint);					        
					}
			}
			else {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(strokeWidth);
		        mPaint.setColor(Color.WHITE);
				
		        // In the layout phase the orthogonal grid is drawn from the line lists, not from
		        // the base points.
		        if(mEditImageActivity.mWarpViewsManager.mBottomToolView.mOrthogonalInitStyleButton.getSelected()) {

			        float minx = mX_values.get(0);
			        float maxx = mX_values.get(mX_values.size()-1);
			        
			        float miny = mY_values.get(0);
			        float maxy = mY_values.get(mY_values.size()-1);
				       
			        
			        {
			        	for (int i=0;i<mY_values.size();i++) {
				    		float y = mY_values.get(i);
			        		Path path = new Path();
			        		
			        		PointF point0 = new PointF(minx,y);
							PointF glPoint0 = glPoint2Point(point0);
							
							PointF point1 = new PointF(maxx,y);
							PointF glPoint1 = glPoint2Point(point1);
							
							path.moveTo(glPoint0.x,glPoint0.y);
							path.lineTo(glPoint1.x,glPoint1.y);
							
							canvas.drawPath(path, mPaint);
			        	}
			        	

			        	for (int i=0;i<mX_values.size();i++) {
				    		float x = mX_values.get(i);
			        		Path path = new Path();
			        		
			        		PointF point0 = new PointF(x,miny);
							PointF glPoint0 = glPoint2Point(point0);
							
							PointF point1 = new PointF(x,maxy);
							PointF glPoint1 = glPoint2Point(point1);
							
							path.moveTo(glPoint0.x,glPoint0.y);
							path.lineTo(glPoint1.x,glPoint1.y);
							
							canvas.drawPath(path, mPaint);
				    	}
			        }
			        
			        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			        {
						PointF pointleftbottom = new PointF(minx,miny);
						PointF glPointleftbottom = glPoint2Point(pointleftbottom);
						
						PointF pointlefttop = new PointF(minx,maxy);
						PointF glPointlefttop = glPoint2Point(pointlefttop);
						
						PointF pointrightbottom = new PointF(maxx,miny);
						PointF glPointrightbottom = glPoint2Point(pointrightbottom);
						
						PointF pointrighttop = new PointF(maxx,maxy);
						PointF glPointrighttop = glPoint2Point(pointrighttop);
						
						// Square handles have a half-width of 3/4 of mDragR, and the inner gray or
						// green square is inset by the stroke width.
						float r = mDragR *3/4;
						mPaint.setColor(Color.WHITE);
				        canvas.drawRect(glPointleftbottom.x - r,glPointleftbottom.y - r,glPointleftbottom.x + r,glPointleftbottom.y + r,mPaint);
				        mPaint.setColor(Color.DKGRAY);
				        canvas.drawRect(glPointleftbottom.x - (r - mPaint.getStrokeWidth()),glPointleftbottom.y - (r - mPaint.getStrokeWidth()),glPointleftbottom.x + (r - mPaint.getStrokeWidth()),glPointleftbottom.y + (r - mPaint.getStrokeWidth()),mPaint);
				        
				        mPaint.setColor(Color.WHITE);
				        canvas.drawRect(glPointlefttop.x - r,glPointlefttop.y - r,glPointlefttop.x + r,glPointlefttop.y + r,mPaint);
				        mPaint.setColor(Color.DKGRAY);
				        canvas.drawRect(glPointlefttop.x - (r - mPaint.getStrokeWidth()),glPointlefttop.y - (r - mPaint.getStrokeWidth()),glPointlefttop.x + (r - mPaint.getStrokeWidth()),glPointlefttop.y + (r - mPaint.getStrokeWidth()),mPaint);
				        
				        mPaint.setColor(Color.WHITE);
				        canvas.drawRect(glPointrightbottom.x - r,glPointrightbottom.y - r,glPointrightbottom.x + r,glPointrightbottom.y + r,mPaint);
				        mPaint.setColor(Color.DKGRAY);
				        canvas.drawRect(glPointrightbottom.x - (r - mPaint.getStrokeWidth()),glPointrightbottom.y - (r - mPaint.getStrokeWidth()),glPointrightbottom.x + (r - mPaint.getStrokeWidth()),glPointrightbottom.y + (r - mPaint.getStrokeWidth()),mPaint);
				        
				        mPaint.setColor(Color.WHITE);
				        canvas.drawRect(glPointrighttop.x - r,glPointrighttop.y - r,glPointrighttop.x + r,glPointrighttop.y + r,mPaint);
				        mPaint.setColor(Color.DKGRAY);
				        canvas.drawRect(glPointrighttop.x - (r - mPaint.getStrokeWidth()),glPointrighttop.y - (r - mPaint.getStrokeWidth()),glPointrighttop.x + (r - mPaint.getStrokeWidth()),glPointrighttop.y + (r - mPaint.getStrokeWidth()),mPaint);

						// Interior line handles sit at both ends of each line, where
						// calculationDragLineIndexWithTouchPoint measures touches.
						for(int i=1;i<mX_values.size()-1;i++) {
							float x = mX_values.get(i);
							PointF point0 = new PointF(x,miny);
							PointF glPoint0 = glPoint2Point(point0);
							
					        mPaint.setColor(Color.WHITE);
					        canvas.drawRect(glPoint0.x - r,glPoint0.y - r,glPoint0.x + r,glPoint0.y + r,mPaint);
					        
					        mPaint.setColor(ColorMagager.LKGREEN);
					        canvas.drawRect(glPoint0.x - (r - mPaint.getStrokeWidth()),glPoint0.y - (r - mPaint.getStrokeWidth()),glPoint0.x + (r - mPaint.getStrokeWidth()),glPoint0.y + (r - mPaint.getStrokeWidth()),mPaint);
					        
							PointF point1 = new PointF(x,maxy);
							PointF glPoint1 = glPoint2Point(point1);
							
					        mPaint.setColor(Color.WHITE);
					        canvas.drawRect(glPoint1.x - r,glPoint1.y - r,glPoint1.x + r,glPoint1.y + r,mPaint);
					        
					        mPaint.setColor(ColorMagager.LKGREEN);
					        canvas.drawRect(glPoint1.x - (r - mPaint.getStrokeWidth()),glPoint1.y - (r - mPaint.getStrokeWidth()),glPoint1.x + (r - mPaint.getStrokeWidth()),glPoint1.y + (r - mPaint.getStrokeWidth()),mPaint);
						}
						
						for(int i=1;i<mY_values.size()-1;i++) {
							float y = mY_values.get(i);
							PointF point0 = new PointF(minx,y);
							PointF glPoint0 = glPoint2Point(point0);
							
					        mPaint.setColor(Color.WHITE);
					        canvas.drawRect(glPoint0.x - r,glPoint0.y - r,glPoint0.x + r,glPoint0.y + r,mPaint);
					        
					        mPaint.setColor(ColorMagager.LKGREEN);
					        canvas.drawRect(glPoint0.x - (r - mPaint.getStrokeWidth()),glPoint0.y - (r - mPaint.getStrokeWidth()),glPoint0.x + (r - mPaint.getStrokeWidth()),glPoint0.y + (r - mPaint.getStrokeWidth()),mPaint);
					        
							PointF point1 = new PointF(maxx,y);
							PointF glPoint1 = glPoint2Point(point1);
							
					        mPaint.setColor(Color.WHITE);
					        canvas.drawRect(glPoint1.x - r,glPoint1.y - r,glPoint1.x + r,glPoint1.y + r,mPaint);
					        
					        mPaint.setColor(ColorMagager.LKGREEN);
					        canvas.drawRect(glPoint1.x - (r - mPaint.getStrokeWidth()),glPoint1.y - (r - mPaint.getStrokeWidth()),glPoint1.x + (r - mPaint.getStrokeWidth()),glPoint1.y + (r - mPaint.getStrokeWidth()),mPaint);
						}
			        }
		        }
		        else if(mEditImageActivity.mWarpViewsManager.mBottomToolView.mFreeInitStyleButton.getSelected()) {
		        	mPaint.setStyle(Paint.Style.STROKE);
		        	mPaint.setStrokeWidth(strokeWidth);
					
			        mPaint.setColor(Color.WHITE);
			        {
		        		// The free-style layout draws the base points without their operations.
		        		for(int i=0;i<mRow;i++) {
		        		Path path = new Path();
				    		for(int j=0;j<mColumn;j++) {
								int index = i * mColumn + j;
								CCPoint3D point3D = mDrag_warpPointArrayList.get(index);
								PointF point2D = new PointF(point3D.x,point3D.y);
								
								PointF point = glPoint2Point(point2D);
								
								if (j == 0) {
									path.moveTo(point.x,point.y);
								} else {
									path.lineTo(point.x,point.y);
								}
							}
							
							canvas.drawPath(path, mPaint);
						}
			        
				       	
						for (int j = 0; j < mColumn; j++) {
				    		Path path = new Path();
					       	for(int i=0;i<mRow;i++) {
								int index = i * mColumn + j;
								
								CCPoint3D point3D = mDrag_warpPointArrayList.get(index);
								PointF point2D = new PointF(point3D.x,point3D.y);
								
								PointF point = glPoint2Point(point2D);
								
								if (i == 0) {
									path.moveTo(point.x,point.y);
								} else {
									path.lineTo(point.x,point.y);
								}
							}
							
							canvas.drawPath(path, mPaint);
						}
			        }
			        
			        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			        float r = mDragR *3/4;
			        {
				        for(int i=0;i<mRow;i++) {
							for(int j=0;j<mColumn;j++) {
								int index = i * mColumn + j;
								CCPoint3D point3D = mDrag_warpPointArrayList.get(index);
								Log.v("FP", "");
								PointF point2D = new PointF(point3D.x,point3D.y);
								
								PointF point = glPoint2Point(point2D);
								
					        	// Corner points, which free-style layout drags never move, get
					        	// gray squares; all others get green ones.
					        	if(i==0 && (j==0 || j==mColumn-1) || i==mRow-1 && (j==0 || j==mColumn-1)) {		
							        mPaint.setColor(Color.WHITE);
							        canvas.drawRect(point.x - r,point.y - r,point.x + r,point.y + r,mPaint);
							        
							        mPaint.setColor(Color.DKGRAY);
							        canvas.drawRect(point.x - (r - mPaint.getStrokeWidth()),point.y - (r - mPaint.getStrokeWidth()),point.x + (r - mPaint.getStrokeWidth()),point.y + (r - mPaint.getStrokeWidth()),mPaint);
								}
					        	else {
							        mPaint.setColor(Color.WHITE);
							        canvas.drawRect(point.x - r,point.y - r,point.x + r,point.y + r,mPaint);
							        
							        mPaint.setColor(ColorMagager.LKGREEN);
							        canvas.drawRect(point.x - (r - mPaint.getStrokeWidth()),point.y - (r - mPaint.getStrokeWidth()),point.x + (r - mPaint.getStrokeWidth()),point.y + (r - mPaint.getStrokeWidth()),mPaint);
					        	}
							}
						}
			        }
		        }
			}
		}catch(Exception e) {
		   
		}
    }
}
