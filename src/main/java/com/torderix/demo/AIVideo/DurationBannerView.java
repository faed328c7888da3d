/*
 * Builds a one-row duration picker with a title followed by two visible bordered options: default
 * and 15s normally, or 5s and 10s in M2A mode. Both pairs share selectedDurationIndex, where 0
 * means the first option and any other value means the second. m2aMode decides which pair is shown
 * and how getSelectedDuration turns the index into a string. Clicks go through
 * setSelectedDuration, which updates the index, repaints through updateOptionVisibility and then
 * notifies durationChangeListener. setM2AMode swaps the pair, resets the index to 0 and rebuilds
 * the constraints through makeConstraint.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundBackgroundTextView;

/**
 * All four options always exist as children and only their visibility changes between modes, so
 * references to any of them stay valid regardless of m2aMode.
 */
public class DurationBannerView extends ConstraintLayout {
    
    /**
     * 时长变化监听器接口
     */
    public interface DurationChangeListener {
        /**
         * 时长选择变化时的回调
         * @param selectedDuration 选中的时长索引（0=默认, 1=15s 或 0=5秒, 1=10秒）
         */
        void onDurationSelected(int selectedDuration);
    }

    public TextView titleTextView;
    public RoundBackgroundTextView defaultOption;
    public RoundBackgroundTextView option15s;
    /**
     * Both M2A options start GONE and become visible only when updateOptionVisibility runs with
     * m2aMode true.
     */
    public RoundBackgroundTextView option5s;  // M2A 模式时显示
    public RoundBackgroundTextView option10s;  // M2A 模式时显示
    
    public DurationChangeListener durationChangeListener;
    public AIVideoActivity hostActivity;

    // 当前选中的时长索引：0=默认/5秒, 1=15秒/10秒
    public int selectedDurationIndex = 0;
    
    // M2A 模式标记
    public boolean m2aMode = false;

    public DurationBannerView(Context context){
        super(context);

        // 标题文字视图
        titleTextView = new TextView(context);
        titleTextView.setId(View.generateViewId());
        titleTextView.setText("视频时长");
        titleTextView.setTextColor(Color.LTGRAY);
        titleTextView.setTextSize(14);
        titleTextView.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
        titleTextView.getPaint().setFakeBoldText(false);
        addView(titleTextView);

        // 默认选项
        defaultOption = new RoundBackgroundTextView(context);
        defaultOption.setId(View.generateViewId());
        defaultOption.mMsgTextView.setText("默认");
        defaultOption.mMsgTextView.setTextColor(Color.WHITE);
        defaultOption.mMsgTextView.setTextSize(12);
        defaultOption.mMsgTextView.setGravity(android.view.Gravity.CENTER);
        defaultOption.mMsgTextView.getPaint().setFakeBoldText(false);
        // Highlighted up front because selectedDurationIndex starts at 0; updateOptionVisibility,
        // reached through makeConstraint at the end of the constructor, repaints it from the index
        // anyway.
        defaultOption.setBorderColor(0xFF4CAF50);  // 默认选中
        defaultOption.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        defaultOption.setRoundR(ConstraintTool.dpToPx(5,context));
        addView(defaultOption);
        defaultOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedDuration(0);
            }
        });

        // 15秒选项（默认模式）
        option15s = new RoundBackgroundTextView(context);
        option15s.setId(View.generateViewId());
        option15s.mMsgTextView.setText("15秒");
        option15s.mMsgTextView.setTextColor(Color.WHITE);
        option15s.mMsgTextView.setTextSize(12);
        option15s.mMsgTextView.setGravity(android.view.Gravity.CENTER);
        option15s.mMsgTextView.getPaint().setFakeBoldText(false);
        option15s.setBorderColor(Color.GRAY);  // 默认未选中
        option15s.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        option15s.setRoundR(ConstraintTool.dpToPx(5,context));
        addView(option15s);
        option15s.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedDuration(1);
            }
        });

        // 5秒选项（M2A模式）
        option5s = new RoundBackgroundTextView(context);
        option5s.setId(View.generateViewId());
        option5s.mMsgTextView.setText("5秒");
        option5s.mMsgTextView.setTextColor(Color.WHITE);
        option5s.mMsgTextView.setTextSize(12);
        option5s.mMsgTextView.setGravity(android.view.Gravity.CENTER);
        option5s.mMsgTextView.getPaint().setFakeBoldText(false);
        option5s.setBorderColor(Color.GRAY);  // 默认未选中
        option5s.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        option5s.setRoundR(ConstraintTool.dpToPx(5,context));
        option5s.setVisibility(GONE);  // 默认隐藏
        addView(option5s);
        option5s.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // defaultOption and option5s both select index 0, and option15s and option10s both
                // select index 1, so the same index means a different duration depending on
                // m2aMode.
                setSelectedDuration(0);
            }
        });

        // 10秒选项（M2A模式）
        option10s = new RoundBackgroundTextView(context);
        option10s.setId(View.generateViewId());
        option10s.mMsgTextView.setText("10秒");
        option10s.mMsgTextView.setTextColor(Color.WHITE);
        option10s.mMsgTextView.setTextSize(12);
        option10s.mMsgTextView.setGravity(android.view.Gravity.CENTER);
        option10s.mMsgTextView.getPaint().setFakeBoldText(false);
        option10s.setBorderColor(Color.GRAY);  // 默认未选中
        option10s.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        option10s.setRoundR(ConstraintTool.dpToPx(5,context));
        option10s.setVisibility(GONE);  // 默认隐藏
        addView(option10s);
        option10s.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedDuration(1);
            }
        });

        // Must run after all four options have been added and given ids, because the constraints
        // refer to them by id.
        makeConstraint();
    }

    /**
     * 设置约束布局
     */
    public void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        
        // 标题文字位于左侧，宽度为文字宽度加 10dp
        TextPaint tp = titleTextView.getPaint();
        // The title width is the measured pixel width of its text plus the 10 dp value; for
        // example, text measuring 56 px with dpToPx(10) returning 30 gives an 86 px wide title.
        int titleWidth = (int)tp.measureText(titleTextView.getText().toString());
        titleWidth += ConstraintTool.dpToPx(10,getContext());
        
        int optionWidth = ConstraintTool.dpToPx(60, getContext());
        int optionHeight = ConstraintTool.dpToPx(25, getContext());
        int optionSpacing = ConstraintTool.dpToPx(10, getContext());
        // titleSpacing (15 dp) separates the title from the first visible option in either mode;
        // optionSpacing (10 dp) separates the two options within a pair.
        int titleSpacing = ConstraintTool.dpToPx(15, getContext());
        
        // 标题文字约束
        constraintSet.connect(titleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(titleTextView.getId(), titleWidth);
        constraintSet.connect(titleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(titleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        
        // 默认选项约束（垂直居中，位于标题右边）
        constraintSet.connect(defaultOption.getId(), ConstraintSet.LEFT, titleTextView.getId(), ConstraintSet.RIGHT, titleSpacing);
        constraintSet.connect(defaultOption.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(defaultOption.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(defaultOption.getId(), optionWidth);
        constraintSet.constrainHeight(defaultOption.getId(), optionHeight);

        // 15秒选项约束（垂直居中，紧跟在默认选项后，用于默认模式）
        constraintSet.connect(option15s.getId(), ConstraintSet.LEFT, defaultOption.getId(), ConstraintSet.RIGHT, optionSpacing);
        constraintSet.connect(option15s.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(option15s.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(option15s.getId(), optionWidth);
        constraintSet.constrainHeight(option15s.getId(), optionHeight);

        // 5秒选项约束（垂直居中，紧跟在标题后，用于 M2A 模式）
        constraintSet.connect(option5s.getId(), ConstraintSet.LEFT, titleTextView.getId(), ConstraintSet.RIGHT, titleSpacing);
        constraintSet.connect(option5s.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(option5s.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(option5s.getId(), optionWidth);
        constraintSet.constrainHeight(option5s.getId(), optionHeight);

        // 10秒选项约束（垂直居中，紧跟在5秒后，用于 M2A 模式）
        constraintSet.connect(option10s.getId(), ConstraintSet.LEFT, option5s.getId(), ConstraintSet.RIGHT, optionSpacing);
        constraintSet.connect(option10s.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(option10s.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(option10s.getId(), optionWidth);
        constraintSet.constrainHeight(option10s.getId(), optionHeight);

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
        
        // 更新选中状态
        updateOptionVisibility();
    }

    /**
     * 更新选项显示状态和边框颜色
     */
    public final void updateOptionVisibility() {
        // Both branches set all four visibilities and both borders of the shown pair, so the
        // result depends only on m2aMode and selectedDurationIndex; hidden options keep whatever
        // border they last had.
        if (m2aMode) {
            // M2A 模式：显示 5秒 和 10秒，隐藏 默认 和 15秒
            defaultOption.setVisibility(GONE);
            option15s.setVisibility(GONE);
            option5s.setVisibility(VISIBLE);
            option10s.setVisibility(VISIBLE);
            
            // 更新选中状态
            if (selectedDurationIndex == 0) {
                // 选中 5秒
                option5s.setBorderColor(0xFF4CAF50);
                option5s.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                // Any index other than 0 takes the else branch, so an index of 2 would highlight
                // 10s here and 15s in the default-mode branch.
                option10s.setBorderColor(Color.GRAY);
                option10s.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            } else {
                // 选中 10秒
                option10s.setBorderColor(0xFF4CAF50);
                option10s.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                option5s.setBorderColor(Color.GRAY);
                option5s.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        } else {
            // 默认模式：显示 默认 和 15秒，隐藏 5秒 和 10秒
            defaultOption.setVisibility(VISIBLE);
            option15s.setVisibility(VISIBLE);
            option5s.setVisibility(GONE);
            option10s.setVisibility(GONE);
            
            // 更新选中状态
            if (selectedDurationIndex == 0) {
                // 选中 默认
                defaultOption.setBorderColor(0xFF4CAF50);
                defaultOption.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                option15s.setBorderColor(Color.GRAY);
                option15s.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            } else {
                // 选中 15秒
                option15s.setBorderColor(0xFF4CAF50);
                option15s.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                defaultOption.setBorderColor(Color.GRAY);
                defaultOption.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        }
    }

    /**
     * 获取当前选中的视频时长
     * @return 默认模式："default" 或 "15"，M2A 模式："5" 或 "10"
     */
    public String getSelectedDuration() {
        if (m2aMode) {
            // Returns strings rather than numbers: m2aMode true with index 1 gives "10", and
            // m2aMode false with index 0 gives "default"; any nonzero index counts as the second
            // option.
            return selectedDurationIndex == 0 ? "5" : "10";
        } else {
            return selectedDurationIndex == 0 ? "default" : "15";
        }
    }

    /**
     * 获取当前选中的时长索引
     * @return 0=默认/5秒, 1=15秒/10秒
     */
    public int getSelectedDurationIndex() { return selectedDurationIndex; }
    
    /**
     * 设置时长变化监听器
     */
    public void setDurationChangeListener(DurationChangeListener listener) {
        // Replaces any earlier listener; passing null turns notifications off.
        this.durationChangeListener = listener;
    }
    
    /**
     * 设置 M2A 模式标记
     * @param isM2A true 启用 M2A 模式（显示 5秒/10秒），false 为默认模式（显示 默认/15秒）
     */
    public void setM2AMode(boolean isM2A) {
        // Only an actual change of mode resets anything; calling with the current mode leaves the
        // index and the layout untouched.
        if (m2aMode != isM2A) {
            m2aMode = isM2A;
            // 切换模式时，重置为第一个选项
            selectedDurationIndex = 0;
            // The reset index is not reported to durationChangeListener; for example, with 15s
            // selected (index 1), switching to M2A makes getSelectedDuration return "5" without a
            // callback.
            updateOptionVisibility();
            // Rebuilds the constraint set from scratch; makeConstraint ends by calling
            // updateOptionVisibility again, so visibility is reapplied after the new constraints.
            makeConstraint();
        }
    }
    
    /**
     * 设置选中的时长
     */
    public void setSelectedDuration(int index) {
        // A tap on the already selected option returns before any repaint or callback; the index
        // is not range checked.
        if (selectedDurationIndex == index) return;
        selectedDurationIndex = index;
        updateOptionVisibility();
        // 通知监听器
        if (durationChangeListener != null) {
            // Called after the repaint with the raw index, so the listener must consult m2aMode or
            // getSelectedDuration to know which duration the index means.
            durationChangeListener.onDurationSelected(index);
        }
    }
}
