/*
 * Builds the prompt entry panel of the AI painting page in code. It has three parts: a title row
 * with a scene label, an input hint, and a help word plus icon; a tall positive prompt field; and
 * an optional negative prompt label, hint and field. Every child gets a generated id and is added
 * first; afterwards one `ConstraintSet` instance records calls that name those ids, and this view is passed to
 * it. Both help views forward taps to the owning activity, which the caller must assign to the
 * public `activity` field. The two EditText fields stay public so the page can read the typed
 * prompts.
 */
package com.torderix.demo.AIPaintingPage.PromptBanner;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

//页面视图：标签条
public class PromptBannerView extends ConstraintLayout {
//    页头：titles
    public TextView sceneDescLabel;
    public TextView inputHintLabel;
    public TextView helpLabel;
    public ImageView helpIcon;
//    输入
    public EditText positivePromptInput; //正向描述
    public TextView negativePromptLabel; //负向描述
    public TextView negativeHintLabel;
    public EditText negativePromptInput; //负向描述
    /**
     * Never set in this class; the owner must assign it before the user can tap help, because both
     * help listeners dereference it.
     */
    public AIPaintingActivity activity;


    public PromptBannerView(Context context){
        super(context);
        {
            sceneDescLabel = new TextView(context);
            // A generated id is required because every layout call further down refers to the
            // children only by their ids, not by reference.
            sceneDescLabel.setId(View.generateViewId());
            sceneDescLabel.setText("画面描述");
            sceneDescLabel.setTextColor(0xffcccccc);
            sceneDescLabel.setTextSize(14f);
            sceneDescLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            TextPaint paint = sceneDescLabel.getPaint();
            // Keeps the title at regular weight; the same call is repeated on the negative label
            // and on both input fields.
            paint.setFakeBoldText(false);
            addView(sceneDescLabel);
        }
        {
            inputHintLabel = new TextView(context);
            inputHintLabel.setId(View.generateViewId());
            inputHintLabel.setText("(支持中文与英文输入)");
            inputHintLabel.setTextColor(0xff666666);
            inputHintLabel.setTextSize(12f);
            inputHintLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            addView(inputHintLabel);
        }
        {
            helpLabel = new TextView(context);
            helpLabel.setId(View.generateViewId());
            helpLabel.setText("帮助");
            helpLabel.setTextColor(0xffcccccc);
            helpLabel.setTextSize(12f);
            helpLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            addView(helpLabel);
            helpLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Performs the same action as the icon's listener, so either the word or the
                    // icon opens help. It throws a null pointer exception if activity was never
                    // assigned.
                    activity.setShowHelpView(true);
                }
            });
        }
        {
            helpIcon = new ImageView(context);
            helpIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            helpIcon.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(),R.mipmap.help2,helpIcon);
            addView(helpIcon);
            helpIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setShowHelpView(true);
                }
            });
        }
//        用于正反向描述
        {
            positivePromptInput = new EditText(context);
            positivePromptInput.setId(View.generateViewId());
            positivePromptInput.setTextColor(0xffffffff);
            positivePromptInput.setTextSize(14f);
            // Top-left gravity makes typed text start in the top corner of the tall field instead
            // of centred vertically, which a multi-line prompt box needs.
            positivePromptInput.setGravity(Gravity.TOP|Gravity.LEFT);
            TextPaint paint = positivePromptInput.getPaint();
            paint.setFakeBoldText(false);
            // Replacing the background with this drawable removes the default EditText underline,
            // and it is done identically on the negative field.
            positivePromptInput.setBackgroundResource(R.drawable.edittext_border);
            String hint = "请输入你对画面的描述";
            positivePromptInput.setHint(hint); // 设置 hint 文本
            positivePromptInput.setHintTextColor(0xff666666); // 设置 hint 文本颜色
            addView(positivePromptInput);
        }
        {
            negativePromptLabel = new TextView(context);
            negativePromptLabel.setId(View.generateViewId());
            negativePromptLabel.setText("负面描述");
            negativePromptLabel.setTextColor(0xffcccccc);
            negativePromptLabel.setTextSize(14f);
            negativePromptLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            TextPaint paint2 = negativePromptLabel.getPaint();
            paint2.setFakeBoldText(false);
            addView(negativePromptLabel);
        }
        {
            negativeHintLabel = new TextView(context);
            negativeHintLabel.setId(View.generateViewId());
            negativeHintLabel.setText("(可选)");
            negativeHintLabel.setTextColor(0xff666666);
            negativeHintLabel.setTextSize(12f);
            negativeHintLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            addView(negativeHintLabel);
        }

        {
            negativePromptInput = new EditText(context);
            negativePromptInput.setId(View.generateViewId());
            negativePromptInput.setTextColor(0xffffffff);
            negativePromptInput.setTextSize(14f);
            negativePromptInput.setGravity(Gravity.TOP|Gravity.LEFT);
            TextPaint paint2 = negativePromptInput.getPaint();
            paint2.setFakeBoldText(false);
            negativePromptInput.setBackgroundResource(R.drawable.edittext_border);
            String hint = "请输入你不想要的画面描述(比如：雾霾、雾气、烟)";
            negativePromptInput.setHint(hint); // 设置 hint 文本
            negativePromptInput.setHintTextColor(0xff666666); // 设置 hint 文本颜色
            addView(negativePromptInput);
        }
//第一行
        ConstraintSet set = new ConstraintSet();
        TextPaint paint = sceneDescLabel.getPaint();
        // The width is the label's own text measured with its paint, plus a 10 dp allowance, so it
        // must be taken after setText. For example, text measuring 56 px plus an allowance
        // converting to 30 px gives 86 px.
        int textWidth = (int) paint.measureText(sceneDescLabel.getText().toString());
        textWidth += ConstraintTool.dpToPx(10,getContext());
        set.connect(sceneDescLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(0,getContext()));
        set.constrainWidth(sceneDescLabel.getId(),textWidth);
        set.connect(sceneDescLabel.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(sceneDescLabel.getId(),ConstraintTool.dpToPx(40,getContext()));


        // The hint's call names sceneDescLabel's id, so its placement depends on the label's
        // measured width computed just above.
        set.connect(inputHintLabel.getId(),ConstraintSet.LEFT,sceneDescLabel.getId(),ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,getContext()));
        set.connect(inputHintLabel.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,getContext()));
        set.connect(inputHintLabel.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,getContext()));
        set.constrainHeight(inputHintLabel.getId(),ConstraintTool.dpToPx(40,getContext()));


        {
            // The icon and helpLabel both name inputHintLabel's id, and helpLabel also names the
            // icon's id, so the help pair follows the hint row and follows the icon.
            set.connect(helpIcon.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,getContext()));
            set.constrainWidth(helpIcon.getId(),ConstraintTool.dpToPx(12,getContext()));
            set.centerVertically(helpIcon.getId(),inputHintLabel.getId());
            set.constrainHeight(helpIcon.getId(),ConstraintTool.dpToPx(12,getContext()));
        }

        {

            // paint and textWidth are reused from the first label and overwritten here. Both must
            // be recomputed before each use, or the previous label's width carries over.
            paint = helpLabel.getPaint();
            textWidth = (int) paint.measureText(helpLabel.getText().toString());
            textWidth += ConstraintTool.dpToPx(10,getContext());
            set.connect(helpLabel.getId(),ConstraintSet.RIGHT,helpIcon.getId(),ConstraintSet.LEFT,ConstraintTool.dpToPx(0,getContext()));
            set.constrainWidth(helpLabel.getId(),textWidth);
            set.centerVertically(helpLabel.getId(),inputHintLabel.getId());
            set.constrainHeight(helpLabel.getId(),ConstraintTool.dpToPx(40,getContext()));
        }



//第二行
        {
            set.connect(positivePromptInput.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(0,getContext()));
            set.connect(positivePromptInput.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,getContext()));
            // This row names sceneDescLabel's id, and each later row names the view above it: the
            // positive input, then the negative label. Removing or reordering one view means
            // changing the next row's call.
            set.connect(positivePromptInput.getId(),ConstraintSet.TOP,sceneDescLabel.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,getContext()));
            set.constrainHeight(positivePromptInput.getId(),ConstraintTool.dpToPx(80,getContext()));
        }

//第三行
        {
            // This is the same measure-plus-10-dp width as the first label, now for the text
            // "负面描述".
            paint = negativePromptLabel.getPaint();
            textWidth = (int) paint.measureText(negativePromptLabel.getText().toString());
            textWidth += ConstraintTool.dpToPx(10,getContext());
            set.connect(negativePromptLabel.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(0,getContext()));
            set.constrainWidth(negativePromptLabel.getId(),textWidth);
            set.connect(negativePromptLabel.getId(),ConstraintSet.TOP,positivePromptInput.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,getContext()));
            set.constrainHeight(negativePromptLabel.getId(),ConstraintTool.dpToPx(40,getContext()));
        }
        {
            set.connect(negativeHintLabel.getId(),ConstraintSet.LEFT,negativePromptLabel.getId(),ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,getContext()));
            set.connect(negativeHintLabel.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,getContext()));
            // The negative hint names negativePromptLabel's id in two calls, so it follows the
            // third row wherever the positive input above places that label.
            set.connect(negativeHintLabel.getId(),ConstraintSet.TOP,negativePromptLabel.getId(),ConstraintSet.TOP,ConstraintTool.dpToPx(0,getContext()));
            set.constrainHeight(negativeHintLabel.getId(),ConstraintTool.dpToPx(40,getContext()));
        }

        {
            set.connect(negativePromptInput.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(0,getContext()));
            set.connect(negativePromptInput.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,getContext()));
            set.connect(negativePromptInput.getId(),ConstraintSet.TOP,negativePromptLabel.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,getContext()));
            set.constrainHeight(negativePromptInput.getId(),ConstraintTool.dpToPx(80,getContext()));
        }
        // This runs only after every child has been added and every call above has been recorded
        // against their ids, with this view itself as the argument.
        set.applyTo(this);
        // Clearing the layout's ConstraintSet leaves the next layout pass to the children's own
        // layout parameters.
        setConstraintSet(null);
    }




}
