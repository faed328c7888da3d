/*
 * Keeps a linear undo and redo history of editing steps. mCurrentStepIndex points at the last
 * applied step and is -1 when none is applied. addStep, backStep and redoStep move it and tell the
 * optional listener whether undo and redo are possible.
 */
package com.torderix.demo.EditImage;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.torderix.sdk.FPDirection;

import java.util.ArrayList;

public class OperationStepStack {

    public enum OperationStepType {
        OperationStepType_MaskBitmap,
        OperationStepType_Palette,
        OperationStepType_Directions,
        OperationStepType_AnchorPointLines
    }

    /**
     * Inner, non-static class, so instances must be created through a stack, as stack.new
     * OperationStep().
     */
    public class OperationStep {
        public OperationStepType mStepType;
        public Bitmap mMaskBitmap;
        public int[] mPalette;
        double mVelocity;
        public ArrayList<FPDirection> mDirections;
        public ArrayList<ArrayList<PointF>> mAnchorPointLines;
    }

    private ArrayList<OperationStep> mStack;
    private int mCurrentStepIndex;

    public OperationStepStack() {
        mStack = new ArrayList<OperationStep>();
        mCurrentStepIndex = -1;
    }

    public interface OperationChangedListener {
        void canBack(boolean canBack);
        void canRedo(boolean canRedo);
    }
    OperationChangedListener mListener;
    public void setmListener(OperationChangedListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Example: with steps 0 to 3 and the index at 1 after two undos, steps 3 and 2 are removed,
     * the new step becomes step 2 and the index becomes 2.
     */
    public void addStep(OperationStep step) {
        /*
         * 如果当前步骤不是最后一步，就删除后面的步骤
         */
        if (mCurrentStepIndex < mStack.size() - 1) {
            for (int i = mStack.size() - 1; i > mCurrentStepIndex; --i) {
                mStack.remove(i);
            }
        }
        mStack.add(step);
        mCurrentStepIndex += 1;

        if (mListener != null) {
            // Adding clears the redo branch, so redo is no longer possible.
            mListener.canBack(true);
            mListener.canRedo(false);
        }
    }

    /**
     * Returns the step being undone, not the one left current, and then moves the index back. At
     * index -1 it returns null but still notifies the listener.
     */
    public OperationStep backStep() {
        OperationStep step = null;

        if (mCurrentStepIndex >= 0 && mCurrentStepIndex < mStack.size()) {
            step = mStack.get(mCurrentStepIndex);
            mCurrentStepIndex -= 1;
        }

        if (mListener != null) {
            mListener.canBack(mCurrentStepIndex >= 0);
            mListener.canRedo(mCurrentStepIndex >= mStack.size() - 1 ? false : true);
        }

        return step;
    }

    /**
     * Moves forward first and returns the step to reapply; from index 1 in a three-step stack it
     * returns step 2. At the newest step it returns null.
     */
    public OperationStep redoStep() {
        OperationStep step = null;

        if (mCurrentStepIndex < mStack.size() - 1) {
            mCurrentStepIndex += 1;
            step = mStack.get(mCurrentStepIndex);
        }

        if (mListener != null) {
            mListener.canBack(mCurrentStepIndex >= 0);
            mListener.canRedo(mCurrentStepIndex >= mStack.size() - 1 ? false : true);
        }

        return step;
    }

}
