/*
 * Builds dark, rounded dialog content views and shows any such view in a borderless Dialog.
 * HintDialog has a title, a message and one or two bottom labels, and ThreeOptionsDialog has
 * three. Both add their children, give each a generated id and run makeConstraint to place them. A
 * pre-draw listener reruns makeConstraint whenever the size changes. The caller sizes the content
 * with getHeightForFixWidth, passes it to showDialog, and gets back the shown Dialog to dismiss
 * later.
 */
package com.torderix.demo.Foundation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class CustomDialog {
    /**
     * Rounded dark-gray panel drawn behind each dialog's content; the corner radius is 5 dp.
     */
    public static class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path path = new Path();
            float corner = ConstraintTool.dpToPx(5, getContext());
            path.addRoundRect(0, 0, getWidth(), getHeight(), corner, corner, Path.Direction.CCW);
            // The clip is set before super.onDraw, so everything drawn after it stays inside the
            // rounded shape.
            canvas.clipPath(path);

            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // FILL_AND_STROKE fills the shape and also strokes its edge at 1.5 dp. The stroke is
            // centred on the path, so its outer half falls outside the clip and only the inner
            // half shows.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));
            canvas.drawPath(path, paint);
        }
    }

    public static class HintDialog extends ConstraintLayout {
        public BackgroundView mBackgroundView;
        public TextView mCancleTextView;
        public TextView mOkTextView;
        public View mSplitLineView;
        public View mVerticalSplitLineView;
        public TextView mTitleTextView;
        public TextView mMsgTextView;

        /**
         * When true, the cancel label and the vertical separator are hidden and the OK label is
         * laid out alone. Change it only through setOnlyShowOk, which also rebuilds the layout.
         */
        public boolean mOnlyShowOk = false;
        /**
         * Last size seen by the pre-draw listener. It starts at 0, so the first real layout always
         * differs and triggers a rebuild.
         */
        public int mPreWidth = 0;
        public int mPreHeight = 0;
        public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;

        /**
         * Predicts the dialog height for a given width before it is shown, so showDialog can get
         * an exact window height.
         */
        public int getHeightForFixWidth(int width) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width - ConstraintTool.dpToPx(20, getContext()), View.MeasureSpec.EXACTLY);
            // The message is measured at the width less its 10 dp side insets; UNSPECIFIED lets it
            // take as many lines as that width needs, with nothing clipped.
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mMsgTextView.measure(widthMeasureSpec, heightMeasureSpec);;

            // Sum of 40 + message height + 20 + 40 dp. At density 3 with a 117 px message: 120 +
            // 117 + 60 + 120 = 417 px. These dp values match the ones used in makeConstraint, so
            // change both together.
            return ConstraintTool.dpToPx(40, getContext()) + mMsgTextView.getMeasuredHeight() + ConstraintTool.dpToPx(20, getContext()) + ConstraintTool.dpToPx(40, getContext());
        }
        /**
         * Can be called at any time after construction, because makeConstraint rebuilds everything
         * from scratch.
         */
        public void setOnlyShowOk(boolean onlyShowOk) {
            mOnlyShowOk = onlyShowOk;

            makeConstraint();
        }

        public void setTitle(String title) {
            this.mTitleTextView.setText(title);
        }

        public void setMsg(String msg) {
            this.mMsgTextView.setText(msg);
        }

        private void makeConstraint() {
            // A new ConstraintSet is made on every call, so nothing from an earlier layout pass builds up.
            // Every call uses view ids, which the constructor must assign before this first runs.
            final ConstraintSet constraintSet = new ConstraintSet();

            //BackgroundView
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            //TitleTextView
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            //HintTextView
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.TOP, mTitleTextView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(20, getContext()));
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.BOTTOM, mOkTextView.getId(), ConstraintSet.TOP, 0);

            //CancleTextView
            constraintSet.connect(mCancleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mCancleTextView.getId(), ConstraintSet.RIGHT, mOkTextView.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(mCancleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mCancleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.setHorizontalWeight(mCancleTextView.getId(), 1.f);

            //OkTextView
            if(mOnlyShowOk) {
                constraintSet.connect(mOkTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                constraintSet.connect(mOkTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                constraintSet.connect(mOkTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                constraintSet.constrainHeight(mOkTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
            } else {
                constraintSet.connect(mOkTextView.getId(), ConstraintSet.LEFT, mCancleTextView.getId(), ConstraintSet.RIGHT, 0);
                constraintSet.connect(mOkTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                constraintSet.connect(mOkTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                constraintSet.constrainHeight(mOkTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
                constraintSet.setHorizontalWeight(mOkTextView.getId(), 1.f);
            }

            //SplitLineView
            constraintSet.connect(mSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mSplitLineView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(40, getContext()));
            constraintSet.constrainHeight(mSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

            constraintSet.connect(mVerticalSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mVerticalSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mVerticalSplitLineView.getId(), ConstraintSet.TOP, mSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mVerticalSplitLineView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(mVerticalSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

            constraintSet.applyTo(this);
            this.setConstraintSet(null);

            //ShowOrHiddenCancleAndSplitLineView
            if(mOnlyShowOk) {
                mCancleTextView.setVisibility(View.GONE);
                mVerticalSplitLineView.setVisibility(View.GONE);
            } else {
                mCancleTextView.setVisibility(View.VISIBLE);
                mVerticalSplitLineView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Every child is added and given a generated id before makeConstraint runs, because the
         * constraints reference each other by getId().
         */
        public HintDialog(Context context) {
            super(context);

            mBackgroundView = new BackgroundView(context);
            mBackgroundView.setId(View.generateViewId());
            this.addView(mBackgroundView);

            mTitleTextView = new TextView(context);
            mTitleTextView.setId(View.generateViewId());
            mTitleTextView.setTextColor(Color.WHITE);
            mTitleTextView.setTextSize(14.0f);
            mTitleTextView.setGravity(Gravity.CENTER);
            this.addView(mTitleTextView);

            mMsgTextView = new TextView(context);
            // Multi-line text with no ellipsis shows the full message, which matches the unbounded
            // measurement in getHeightForFixWidth.
            mMsgTextView.setSingleLine(false);
            mMsgTextView.setEllipsize(null);
            mMsgTextView.setId(View.generateViewId());
            mMsgTextView.setTextColor(Color.WHITE);
            mMsgTextView.setTextSize(13.0f);
            mMsgTextView.setGravity(Gravity.CENTER);
            this.addView(mMsgTextView);

            mCancleTextView = new TextView(context);
            mCancleTextView.setId(View.generateViewId());
            mCancleTextView.setTextColor(Color.WHITE);
            mCancleTextView.setTextSize(14.0f);
            mCancleTextView.setGravity(Gravity.CENTER);
            mCancleTextView.setText("取消");
            this.addView(mCancleTextView);

            mOkTextView = new TextView(context);
            mOkTextView.setId(View.generateViewId());
            mOkTextView.setTextColor(Color.WHITE);
            mOkTextView.setTextSize(14.0f);
            mOkTextView.setGravity(Gravity.CENTER);
            mOkTextView.setText("确定");
            this.addView(mOkTextView);

            mSplitLineView = new View(context);
            // Opaque gray, alpha 0xff, used for both separator lines so they stand out against the
            // dark-gray background.
            mSplitLineView.setBackgroundColor(0xff555555);
            mSplitLineView.setId(View.generateViewId());
            this.addView(mSplitLineView);

            mVerticalSplitLineView = new View(context);
            mVerticalSplitLineView.setBackgroundColor(0xff555555);
            mVerticalSplitLineView.setId(View.generateViewId());
            this.addView(mVerticalSplitLineView);

            // Run once here, before any real size is known. The pre-draw listener redoes it once
            // the view has been measured.
            makeConstraint();

            mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int newWidth = getWidth();
                    int newHeight = getHeight();
                    // Only a width or height change triggers a rebuild, so ordinary redraws don't
                    // redo the layout on every frame.
                    if(mPreWidth != newWidth || mPreHeight != newHeight) {
                        makeConstraint();

                        mPreWidth = newWidth;
                        mPreHeight = newHeight;
                    }

                    // Returning true lets the pending frame draw. The listener stays registered
                    // for the view's whole life.
                    return true;
                }
            };
            this.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        }
    }

    /**
     * Same dialog with three bottom labels side by side and two vertical separators between them.
     * It has no single-label mode, so every child stays visible.
     */
    public static class ThreeOptionsDialog extends ConstraintLayout {
        public BackgroundView mBackgroundView;
        public TextView mCancleTextView;
        public TextView mOkTextView;
        public TextView mThreeOptionTextView;
        public View mSplitLineView;
        public View mVerticalSplitLineView1;
        public View mVerticalSplitLineView2;
        public TextView mTitleTextView;
        public TextView mMsgTextView;

        public int mPreWidth = 0;
        public int mPreHeight = 0;
        public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;

        /**
         * Same height formula as HintDialog; the bottom row of three labels uses the same 40 dp as
         * one or two.
         */
        public int getHeightForFixWidth(int width) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width - ConstraintTool.dpToPx(20, getContext()), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mMsgTextView.measure(widthMeasureSpec, heightMeasureSpec);;

            return ConstraintTool.dpToPx(40, getContext()) + mMsgTextView.getMeasuredHeight() + ConstraintTool.dpToPx(20, getContext()) + ConstraintTool.dpToPx(40, getContext());
        }

        public void setTitle(String title) {
            this.mTitleTextView.setText(title);
        }

        public void setMsg(String msg) {
            this.mMsgTextView.setText(msg);
        }

        private void makeConstraint() {
            // Rebuilt from scratch on each size change, like HintDialog's version.
            final ConstraintSet constraintSet = new ConstraintSet();

            //BackgroundView
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            //TitleTextView
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            //HintTextView
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.TOP, mTitleTextView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(20, getContext()));
            constraintSet.connect(mMsgTextView.getId(), ConstraintSet.BOTTOM, mOkTextView.getId(), ConstraintSet.TOP, 0);

            //CancleTextView
            constraintSet.connect(mCancleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mCancleTextView.getId(), ConstraintSet.RIGHT, mOkTextView.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(mCancleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mCancleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.setHorizontalWeight(mCancleTextView.getId(), 1.f);

            //OkTextView
            constraintSet.connect(mOkTextView.getId(), ConstraintSet.LEFT, mCancleTextView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(mOkTextView.getId(), ConstraintSet.RIGHT, mThreeOptionTextView.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(mOkTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mOkTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.setHorizontalWeight(mOkTextView.getId(), 1.f);

            //ThreeOptionTextView
            constraintSet.connect(mThreeOptionTextView.getId(), ConstraintSet.LEFT, mOkTextView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(mThreeOptionTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mThreeOptionTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mThreeOptionTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.setHorizontalWeight(mThreeOptionTextView.getId(), 1.f);

            //SplitLineView
            constraintSet.connect(mSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mSplitLineView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(40, getContext()));
            constraintSet.constrainHeight(mSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));

            // Each vertical separator references the label to its left and the horizontal
            // separator above, so it sits between two labels under the line.
            constraintSet.connect(mVerticalSplitLineView1.getId(), ConstraintSet.LEFT, mCancleTextView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(mVerticalSplitLineView1.getId(), ConstraintSet.TOP, mSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mVerticalSplitLineView1.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(mVerticalSplitLineView1.getId(), ConstraintTool.dpToPx(1, getContext()));

            constraintSet.connect(mVerticalSplitLineView2.getId(), ConstraintSet.LEFT, mOkTextView.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(mVerticalSplitLineView2.getId(), ConstraintSet.TOP, mSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mVerticalSplitLineView2.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(mVerticalSplitLineView2.getId(), ConstraintTool.dpToPx(1, getContext()));

            constraintSet.applyTo(this);
            this.setConstraintSet(null);
        }

        public ThreeOptionsDialog(Context context) {
            super(context);

            mBackgroundView = new BackgroundView(context);
            mBackgroundView.setId(View.generateViewId());
            this.addView(mBackgroundView);

            mTitleTextView = new TextView(context);
            mTitleTextView.setId(View.generateViewId());
            mTitleTextView.setTextColor(Color.WHITE);
            mTitleTextView.setTextSize(14.0f);
            mTitleTextView.setGravity(Gravity.CENTER);
            this.addView(mTitleTextView);

            mMsgTextView = new TextView(context);
            mMsgTextView.setSingleLine(false);
            mMsgTextView.setEllipsize(null);
            mMsgTextView.setId(View.generateViewId());
            mMsgTextView.setTextColor(Color.WHITE);
            mMsgTextView.setTextSize(13.0f);
            mMsgTextView.setGravity(Gravity.CENTER);
            this.addView(mMsgTextView);

            mCancleTextView = new TextView(context);
            mCancleTextView.setId(View.generateViewId());
            mCancleTextView.setTextColor(Color.WHITE);
            mCancleTextView.setTextSize(14.0f);
            mCancleTextView.setGravity(Gravity.CENTER);
            mCancleTextView.setText("取消");
            this.addView(mCancleTextView);

            mOkTextView = new TextView(context);
            mOkTextView.setId(View.generateViewId());
            mOkTextView.setTextColor(Color.WHITE);
            mOkTextView.setTextSize(14.0f);
            mOkTextView.setGravity(Gravity.CENTER);
            mOkTextView.setText("确定");
            this.addView(mOkTextView);

            mThreeOptionTextView = new TextView(context);
            mThreeOptionTextView.setId(View.generateViewId());
            mThreeOptionTextView.setTextColor(Color.WHITE);
            mThreeOptionTextView.setTextSize(14.0f);
            mThreeOptionTextView.setGravity(Gravity.CENTER);
            mThreeOptionTextView.setText("第三");
            this.addView(mThreeOptionTextView);

            mSplitLineView = new View(context);
            mSplitLineView.setBackgroundColor(0xff555555);
            mSplitLineView.setId(View.generateViewId());
            this.addView(mSplitLineView);

            mVerticalSplitLineView1 = new View(context);
            mVerticalSplitLineView1.setBackgroundColor(0xff555555);
            mVerticalSplitLineView1.setId(View.generateViewId());
            this.addView(mVerticalSplitLineView1);

            mVerticalSplitLineView2 = new View(context);
            mVerticalSplitLineView2.setBackgroundColor(0xff555555);
            mVerticalSplitLineView2.setId(View.generateViewId());
            this.addView(mVerticalSplitLineView2);

            // Runs once before any real size is known; the listener below reruns it whenever the
            // size changes.
            makeConstraint();

            mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int newWidth = getWidth();
                    int newHeight = getHeight();
                    if(mPreWidth != newWidth || mPreHeight != newHeight) {
                        makeConstraint();

                        mPreWidth = newWidth;
                        mPreHeight = newHeight;
                    }

                    return true;
                }
            };
            this.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
        }
    }

    /**
     * dialogWidth and dialogHeight are pixels for the window, usually the width chosen by the
     * caller and the result of getHeightForFixWidth for it. The content view must not already have
     * a parent.
     */
    public static Dialog showDialog(final Context context, final View hintView, int dialogWidth, int dialogHeight) {
        Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the dialog don't dismiss it. The back key can still cancel it, since
        // cancelable keeps the Dialog default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(hintView);

        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null) {
            // A transparent window background lets the rounded corners of the content's
            // BackgroundView show instead of a rectangular frame.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = dialogWidth;
            params.height = dialogHeight;
            // TOP gravity makes params.y an offset from the top of the screen, not from the
            // centre.
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // The top edge sits a quarter of the screen height down; on a 2400 px tall display, y
            // = 600.
            params.y = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.25);

            dialogWindow.setAttributes(params);
        }

        // The dialog is shown before returning, so the caller gets a live dialog to dismiss or
        // attach listeners to.
        dialog.show();

        return dialog;
    }
}
