/*
 * Shows a model description inside a DashedBackgroundView that fills the whole view, with a small
 * grey versionLabel inset over it. Of the many description strings held as fields, the constructor
 * uses only descriptionText14, as the dashed view's top hint text. height() estimates how tall the
 * view must be for versionLabel's text wrapped at the current width. ModelTypeBannerView feeds
 * that figure into its own layout.
 */
package com.torderix.demo.AIPaintingPage.ModelTypeBanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.DashedBackgroundView;

public class ModelDescribesView extends ConstraintLayout {

    public String descriptionText4 = "人物风景模型-不再推荐使用";
    public String descriptionText5 = "人物模型为早期老模型，不再推荐使用，请使用通用v3.0(CN版本)模型绘制人物";
    public String descriptionText5_2 = "醉美风景模型-不再推荐使用";
    public String descriptionText5_3 = "该模型为早期老模型，不再推荐使用";
    public String descriptionText5_4 = "如梦风景模型-不再推荐使用";
    public String descriptionText5_5 = "该模型为早期老模型，不再推荐使用";
    public String descriptionText6 = "通用v1.0模型-不再推荐使用";
    public String descriptionText7 = "该模型为早期老模型，不再推荐使用";
    public String descriptionText8 = "通用v2.0模型-不再推荐使用";
    public String descriptionText9 = "该模型为早期老模型，不再推荐使用";
    public String descriptionText10 = "通用v3.0模型-可以尝试";
    public String descriptionText11 = "该模型可以使用控制图，同时有很多子风格选择";
    public String descriptionText12 = "通用v3.0(CN版本)-推荐使用";
    public String descriptionText13 = "适合画人物，和中国特有的元素，比如龙，中国农村老房子等等，还可以绘制中文和英文，比如描述词写：漂亮的中国女学生，穿着校服，校服上印着文字\"小海豚\"。还可以画近景微观景物，比如近景拍摄的一朵荷花。最后补充一点:中文文字绘制是一大难点，文字越复杂越难绘制，大家首先确保描述词没有语法错误，标点符号正确，其次绘制失败时可以多画几次";
    public String descriptionText14 = "通用v4.0模型-推荐使用";
    public String descriptionText15 = "该模型适合画大风景，同时能绘制英文文字，比如描述词写：户外有个广告牌，广告牌上写着文字\"Flow Photo\"";
    public DashedBackgroundView dashedBackground;
    public TextView versionLabel;

    public ModelDescribesView(Context context) {
        super(context);
        dashedBackground = new DashedBackgroundView(context);
        dashedBackground.setId(generateViewId());
        addView(dashedBackground);
        dashedBackground.mTopHintTextView.setText(descriptionText14);

        versionLabel = new TextView(context);
        versionLabel.setId(generateViewId());
        versionLabel.setTextColor(Color.argb(255, 140, 140, 140));
        versionLabel.setTextSize(10);
        versionLabel.setText("v4ModelDes");
        versionLabel.setGravity(Gravity.CENTER);
        addView(versionLabel);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(dashedBackground.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(dashedBackground.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(dashedBackground.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(dashedBackground.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // versionLabel is inset 5dp left and right, 20dp at the top and 10dp at the bottom.
        // height() relies on the same figures: 2 × 5dp for width and 20 + 10 = 30dp for height.
        constraintSet.connect(versionLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(versionLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.connect(versionLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(20, getContext()));
        constraintSet.connect(versionLabel.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Adds 30dp of vertical margin to the label's estimated wrapped height. Line height is the
     * top-to-bottom font extent of a paint at text size 10, converted by dpToPx and scaled by 1.2.
     * Line count is the converted text width divided by the width left after 10dp of side margins,
     * plus one. For example, a converted width of 500 over an available 400 gives 1 + 1 = 2 lines.
     * The result only makes sense once getWidth() exceeds those 10dp; at width 0 the divisor is
     * negative.
     */
    public int height() {
        Paint paint = new Paint();
        paint.setTextSize(10);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        double lineHeight = ConstraintTool.dpToPx(Math.abs(fontMetricsInt.top - fontMetricsInt.bottom), getContext()) * 1.2;
        float measureTextWidth = (float)ConstraintTool.dpToPx(paint.measureText(versionLabel.getText().toString()), getContext());
        int lineCount = (int)(measureTextWidth / (getWidth() - ConstraintTool.dpToPx(5, getContext()) * 2)) + 1;
        int versionLabelHeight = (int)(lineHeight * lineCount);
        return ConstraintTool.dpToPx(30, getContext()) + versionLabelHeight;
    }
}
