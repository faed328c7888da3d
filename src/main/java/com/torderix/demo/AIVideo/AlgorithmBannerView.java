/*
 * Builds a two-row selector for the video algorithm. The top row holds a title and a tappable
 * description link, and the row below holds four fixed-size bordered options. Each option's click
 * calls setSelectedAlgorithm with its own index, which stores the index in selectedAlgorithmIndex,
 * repaints the borders through refreshOptionStyles and then notifies algorithmChangeListener. The
 * query methods (isM2Variant, isS2OrM2A, isV31OrS2, getMaxImageCount, getSelectedAlgorithm) all
 * read that single index. hostActivity and algorithmChangeListener are public fields the owner
 * assigns after construction, and height() returns the sum of the same dp sizes the constructor
 * lays out.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.HomePage.AIModelDesActivity;

/**
 * 算法选择 Banner 视图
 * 显示 "算法参数" 和 "AI模型算法说明"，以及 V3.1/S2/M2A/M2 四个选项
 * 默认选择 V3.1
 */
public class AlgorithmBannerView extends ConstraintLayout {
    
    /**
     * 算法变化监听器接口
     */
    public interface AlgorithmChangeListener {
        /**
         * 算法选择变化时的回调
         * @param selectedAlgorithm 选中的算法索引（0=V3.1, 1=S2, 2=M2A, 3=M2）
         */
        void onAlgorithmSelected(int selectedAlgorithm);
    }

    public TextView titleTextView;
    public TextView descriptionTextView;
    /**
     * The four options are created once in the constructor and never replaced; refreshOptionStyles
     * touches all four without null checks, so they must exist before any style refresh runs.
     */
    public RoundBackgroundTextView v31Option;
    public RoundBackgroundTextView s2Option;
    public RoundBackgroundTextView m2aOption;
    public RoundBackgroundTextView m2Option;
    
    /**
     * Assigned through setAlgorithmChangeListener or directly; while it is null, a selection
     * change only updates the index and the borders.
     */
    public AlgorithmChangeListener algorithmChangeListener;
    public AIVideoActivity hostActivity;  // 用于跳转到 AIModelDesActivity
    
    // 当前选中的算法索引：0=V3.1, 1=S2, 2=M2A, 3=M2
    public int selectedAlgorithmIndex = 0;

    public AlgorithmBannerView(Context context){
        super(context);

        // 标题文字视图
        titleTextView = new TextView(context);
        // Every child gets a generated id before it is added, because the constraint calls further
        // down address views only by id.
        titleTextView.setId(View.generateViewId());
        titleTextView.setText("算法参数");
        titleTextView.setTextColor(Color.LTGRAY);
        titleTextView.setTextSize(14);
        titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleTextView.getPaint().setFakeBoldText(false);
        addView(titleTextView);

        // AI模型算法说明链接（靠右对齐，可点击跳转）
        descriptionTextView = new TextView(context);
        descriptionTextView.setId(View.generateViewId());
        descriptionTextView.setText("AI模型算法说明");
        descriptionTextView.setTextColor(Color.GRAY);
        descriptionTextView.setTextSize(12);
        descriptionTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        descriptionTextView.getPaint().setFakeBoldText(false);
        descriptionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because hostActivity is assigned from outside after construction; while
                // it is null, a tap on the link is ignored rather than starting
                // AIModelDesActivity.
                if(hostActivity != null){
                    Intent intent = new Intent(hostActivity, AIModelDesActivity.class);
                    hostActivity.startActivity(intent);
                }
            }
        });
        addView(descriptionTextView);

        // V3.1(荐) 选项
        v31Option = new RoundBackgroundTextView(context);
        v31Option.setId(View.generateViewId());
        // Text and font go on the option's inner mMsgTextView, while border, background and corner
        // radius are set on the RoundBackgroundTextView itself.
        v31Option.mMsgTextView.setText("V3.1(荐)");
        v31Option.mMsgTextView.setTextColor(Color.WHITE);
        v31Option.mMsgTextView.setTextSize(12);
        v31Option.mMsgTextView.setGravity(Gravity.CENTER);
        v31Option.mMsgTextView.getPaint().setFakeBoldText(false);
        // This green border is repainted by refreshOptionStyles at the end of the constructor,
        // which derives the highlight from selectedAlgorithmIndex (0 at start), so V3.1 ends up
        // highlighted either way.
        v31Option.setBorderColor(0xFF4CAF50);
        v31Option.setBackgroundColor(Color.TRANSPARENT);
        v31Option.setRoundR(ConstraintTool.dpToPx(5,context));
        addView(v31Option);
        v31Option.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option passes a fixed index from 0 to 3; this order must match the switch
                // in refreshOptionStyles and getSelectedAlgorithm, or the wrong option would be
                // highlighted or reported.
                setSelectedAlgorithm(0);
            }
        });

        // S2(荐) 选项
        s2Option = new RoundBackgroundTextView(context);
        s2Option.setId(View.generateViewId());
        s2Option.mMsgTextView.setText("S2(荐)");
        s2Option.mMsgTextView.setTextColor(Color.WHITE);
        s2Option.mMsgTextView.setTextSize(12);
        s2Option.mMsgTextView.setGravity(Gravity.CENTER);
        s2Option.mMsgTextView.getPaint().setFakeBoldText(false);
        // Non-selected options start with the same grey border that refreshOptionStyles uses for
        // the unselected state.
        s2Option.setBorderColor(Color.GRAY);
        s2Option.setBackgroundColor(Color.TRANSPARENT);
        s2Option.setRoundR(ConstraintTool.dpToPx(5,context));
        addView(s2Option);
        s2Option.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedAlgorithm(1);
            }
        });

        // M2A 选项
        m2aOption = new RoundBackgroundTextView(context);
        m2aOption.setId(View.generateViewId());
        m2aOption.mMsgTextView.setText("M2A");
        m2aOption.mMsgTextView.setTextColor(Color.WHITE);
        m2aOption.mMsgTextView.setTextSize(12);
        m2aOption.mMsgTextView.setGravity(Gravity.CENTER);
        m2aOption.mMsgTextView.getPaint().setFakeBoldText(false);
        m2aOption.setBorderColor(Color.GRAY);
        m2aOption.setBackgroundColor(Color.TRANSPARENT);
        m2aOption.setRoundR(ConstraintTool.dpToPx(5,context));
        addView(m2aOption);
        m2aOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedAlgorithm(2);
            }
        });

        // M2 选项
        m2Option = new RoundBackgroundTextView(context);
        m2Option.setId(View.generateViewId());
        m2Option.mMsgTextView.setText("M2");
        m2Option.mMsgTextView.setTextColor(Color.WHITE);
        m2Option.mMsgTextView.setTextSize(12);
        m2Option.mMsgTextView.setGravity(Gravity.CENTER);
        m2Option.mMsgTextView.getPaint().setFakeBoldText(false);
        m2Option.setBorderColor(Color.GRAY);
        m2Option.setBackgroundColor(Color.TRANSPARENT);
        m2Option.setRoundR(ConstraintTool.dpToPx(5,context));
        addView(m2Option);
        m2Option.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedAlgorithm(3);
            }
        });

        ConstraintSet constraintSet = new ConstraintSet();

        // 使用固定的选项尺寸
    int optionWidth = ConstraintTool.dpToPx(60, getContext());
    int optionHeight = ConstraintTool.dpToPx(25, getContext());
        int optionSpacing = ConstraintTool.dpToPx(10, getContext());
        
        // 顶部行：标题和说明（同一行）
        int titleHeight = ConstraintTool.dpToPx(20, getContext());
        int topSpacing = ConstraintTool.dpToPx(10, getContext());
        
        // 标题和模型说明（顶部同一行）
        constraintSet.connect(titleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(titleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(titleTextView.getId(), titleHeight);
        constraintSet.constrainWidth(titleTextView.getId(), ConstraintSet.WRAP_CONTENT);
        
        constraintSet.connect(descriptionTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(descriptionTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(descriptionTextView.getId(), ConstraintSet.BOTTOM, titleTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));  // 底部与标题对齐
        constraintSet.constrainHeight(descriptionTextView.getId(), titleHeight);
        constraintSet.constrainWidth(descriptionTextView.getId(), ConstraintSet.WRAP_CONTENT);
        
        // 算法选项（左对齐，固定宽度）
        // 选项行：V3.1(荐) S2(荐) M2A M2 依次横向排列在标题下方
        constraintSet.connect(v31Option.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        // V3.1 anchors the option row: its top hangs off the title's bottom with topSpacing and
        // its bottom is tied to the parent's bottom, so the row sits under the title line.
        constraintSet.connect(v31Option.getId(), ConstraintSet.TOP, titleTextView.getId(), ConstraintSet.BOTTOM, topSpacing);
        constraintSet.connect(v31Option.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(v31Option.getId(), optionWidth);  // 固定宽度
        constraintSet.constrainHeight(v31Option.getId(), optionHeight);

        // Each following option starts at the previous option's right edge plus optionSpacing and
        // copies that option's top and bottom, so all four share one vertical position and moving
        // V3.1 moves the whole row.
        constraintSet.connect(s2Option.getId(), ConstraintSet.LEFT, v31Option.getId(), ConstraintSet.RIGHT, optionSpacing);
        constraintSet.connect(s2Option.getId(), ConstraintSet.TOP, v31Option.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(s2Option.getId(), ConstraintSet.BOTTOM, v31Option.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(s2Option.getId(), optionWidth);
        constraintSet.constrainHeight(s2Option.getId(), optionHeight);

        // M2A 位于 S2 右侧
        constraintSet.connect(m2aOption.getId(), ConstraintSet.LEFT, s2Option.getId(), ConstraintSet.RIGHT, optionSpacing);
        constraintSet.connect(m2aOption.getId(), ConstraintSet.TOP, s2Option.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(m2aOption.getId(), ConstraintSet.BOTTOM, s2Option.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(m2aOption.getId(), optionWidth);
        constraintSet.constrainHeight(m2aOption.getId(), optionHeight);

        // M2 位于 M2A 右侧
        constraintSet.connect(m2Option.getId(), ConstraintSet.LEFT, m2aOption.getId(), ConstraintSet.RIGHT, optionSpacing);
        constraintSet.connect(m2Option.getId(), ConstraintSet.TOP, m2aOption.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(m2Option.getId(), ConstraintSet.BOTTOM, m2aOption.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(m2Option.getId(), optionWidth);
        constraintSet.constrainHeight(m2Option.getId(), optionHeight);

        constraintSet.applyTo(this);
        setConstraintSet(null);
        
        // 设置默认选择 - 只需要刷新样式，不需要触发回调
        refreshOptionStyles();

        // 再次刷新样式
        refreshOptionStyles();
    }

    /**
     * 当前是否为 M2/M2A
     */
    public boolean isM2Variant(){
        // True only for indices 2 (M2A) and 3 (M2); for every int value it is exactly the negation
        // of isV31OrS2.
        return selectedAlgorithmIndex == 2 || selectedAlgorithmIndex == 3;
    }

    /**
     * 是否当前选中 S2 或 M2A
     */
    public boolean isS2OrM2A(){
        // Index 2 (M2A) makes both this method and isM2Variant return true.
        return selectedAlgorithmIndex == 1 || selectedAlgorithmIndex == 2;
    }

    /**
     * 当前是否既不是 M2A 也不是 M2
     */
    public boolean isV31OrS2(){
        // Because this is the negation of isM2Variant, an index outside 0 to 3 (for example 7)
        // also returns true, even though no option is highlighted for it.
        return selectedAlgorithmIndex != 2 && selectedAlgorithmIndex != 3;
    }

    /**
     * 刷新所有选项的样式（只高亮当前选中的算法）
     */
    public final void refreshOptionStyles(){
        // 重置所有选项为未选中状态
        v31Option.setBorderColor(Color.GRAY);
        // The background is set transparent in every state, so only the border colour
        // distinguishes the selected option from the others.
        v31Option.setBackgroundColor(Color.TRANSPARENT);
        s2Option.setBorderColor(Color.GRAY);
        s2Option.setBackgroundColor(Color.TRANSPARENT);
        m2aOption.setBorderColor(Color.GRAY);
        m2aOption.setBackgroundColor(Color.TRANSPARENT);
        m2Option.setBorderColor(Color.GRAY);
        m2Option.setBackgroundColor(Color.TRANSPARENT);

        // 只设置当前选中的为高亮状态
        RoundBackgroundTextView selectedOption = null;
        // Resetting all four first and highlighting afterwards leaves exactly one green border; an
        // index outside 0 to 3 matches no case, leaves selectedOption null and keeps every option
        // grey.
        switch(selectedAlgorithmIndex){
            case 0:
                selectedOption = v31Option;
                break;
            case 1:
                selectedOption = s2Option;
                break;
            case 2:
                selectedOption = m2aOption;
                break;
            case 3:
                selectedOption = m2Option;
                break;
        }

        if(selectedOption != null){
            // 0xFF4CAF50 is the same selected border colour the constructor gives V3.1 and that
            // DurationBannerView uses for its selected options.
            selectedOption.setBorderColor(0xFF4CAF50);
        }
    }

    /**
     * 获取当前最大可选图片数
     * V3.1 最多 2 张图片，其他算法 1 张
     */
    public int getMaxImageCount() {
        // Only index 0 (V3.1) allows 2 images; every other value, including out-of-range ones,
        // yields 1.
        return selectedAlgorithmIndex == 0 ? 2 : 1;
    }

    /**
     * 获取当前选中的算法
     * @return 算法名称："V3.1", "S2", "M2A", "M2"
     */
    public String getSelectedAlgorithm() {
        // The index-to-name order must stay in step with the click handlers; the default branch
        // reports "V3.1" for any unexpected index, although refreshOptionStyles highlights nothing
        // in that case.
        switch(selectedAlgorithmIndex) {
            case 0:
                return "V3.1";
            case 1:
                return "S2";
            case 2:
                return "M2A";
            case 3:
                return "M2";
            default:
                return "V3.1";
        }
    }

    /**
     * 获取当前选中的算法索引
     * @return 0=V3.1, 1=S2, 2=M2A, 3=M2
     */
    public int getSelectedAlgorithmIndex() { 
        return selectedAlgorithmIndex; 
    }

    /**
     * 获取当前选中的模型（算法）
     * @return 模型名称："V3.1", "S2", "M2A", "M2"
     */
    public String getSelectedModel() {
        // Returns exactly what getSelectedAlgorithm returns, because the model and the algorithm
        // are the same state.
        return getSelectedAlgorithm();
    }

    /**
     * 获取视图高度（用于 constraint 布局）
     * 标题行 + 间距 + 选项行
     */
    public int height(){
        // Worked example: 20 + 10 + 25 dp gives 55 dp, which matches the title row, the gap and
        // the option row placed by the constructor's constraints.
        int titleHeight = ConstraintTool.dpToPx(20, getContext()); // 标题行20dp
        int spacing = ConstraintTool.dpToPx(10, getContext());     // 标题与选项间距
        int rowHeight = ConstraintTool.dpToPx(25, getContext());   // 选项行25dp

        int height = titleHeight + spacing + rowHeight;
        
        return height;
    }

    /**
     * 设置算法变化监听器
     */
    public void setAlgorithmChangeListener(AlgorithmChangeListener listener) {
        // Replaces any earlier listener and is not called back for the current selection when
        // attached; passing null stops notifications.
        this.algorithmChangeListener = listener;
    }

    /**
     * 设置选中的算法
     * @param index 0=V3.1, 1=S2, 2=M2A, 3=M2
     */
    public void setSelectedAlgorithm(int index) {
        // Re-selecting the current option returns before the listener fires, so a repeated tap
        // produces no callback; because the index starts at 0, setSelectedAlgorithm(0) on a fresh
        // view also does nothing.
        if(selectedAlgorithmIndex == index) return;
        // There is no range check, so an index such as 5 is stored and forwarded to the listener
        // unchanged, with no option highlighted.
        selectedAlgorithmIndex = index;
        // 刷新样式
        refreshOptionStyles();
        // 通知监听器
        if(algorithmChangeListener != null){
            // Fires after the index and the styles are updated, so the listener already sees the
            // new value through getSelectedAlgorithm().
            algorithmChangeListener.onAlgorithmSelected(index);
        }
    }
}
