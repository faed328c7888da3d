/*
 * Builds a full-screen help panel for AIPaintingActivity: a background view, a toolbar row holding
 * a back button and a fixed title, and a scrollable message body. The message text is fetched on a
 * worker thread from XXX.getPromptHelpInfo and parsed as JSON. The result is then handed back to
 * the main thread, where it is set and the layout is rebuilt. All placement comes from
 * makeConstraint, which runs once at construction and again after the text arrives.
 */
package com.torderix.demo.AIPaintingPage;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.R;

import org.json.JSONObject;

public class HelpView extends ConstraintLayout {

    public View backgroundView;
    public Toolbar toolbar;
    public ImageView backButton;
    public TextView titleView;
    public TextView messageView;
    /**
     * This field is never assigned in this class, so the owner must set it before the back button
     * is tapped, because the click handler dereferences it.
     */
    public AIPaintingActivity activity;

    public HelpView(Context context){
        super(context);

        backgroundView = new View(context);
        backgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        backgroundView.setId(View.generateViewId());
        this.addView(backgroundView);

        toolbar = new Toolbar(context);
        toolbar.setId(View.generateViewId());
        this.addView(toolbar);

        backButton = new ImageView(context);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.back,backButton);
        this.addView(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the activity's setShowHelpView(false); this view never
                // changes its own visibility.
                activity.setShowHelpView(false);
            }
        });

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("帮助信息");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(15);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        this.addView(titleView);

        messageView = new TextView(context);
        messageView.setId(View.generateViewId());
        messageView.setTextColor(Color.LTGRAY);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.LEFT | Gravity.TOP);
        messageView.getPaint().setFakeBoldText(false);
        // 设置可滚动
        messageView.setVerticalScrollBarEnabled(true);
        // ScrollingMovementMethod makes the text scroll inside the TextView itself, so no wrapping
        // ScrollView is needed for long help text.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.addView(messageView);

        // The fetch and JSON parsing run on a plain new Thread. Only the UI update is posted back,
        // because views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String value1 = XXX.getPromptHelpInfo();
                    JSONObject jsonObject = new JSONObject(value1);
                    int errorNo = jsonObject.getInt("errorNo");
                    // Only errorNo 0 produces text. Any other value leaves messageView empty, as
                    // do a missing key, malformed JSON or any thrown exception, which the catch
                    // below only prints.
                    if (errorNo == 0) {
                        String message = jsonObject.getString("msg");
                        // The captured message is effectively final, so the closure can use it.
                        // The call passes a delay argument of 100. After setting the text, the
                        // closure re-runs makeConstraint on the main thread.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                messageView.setText(message);
                                makeConstraint();
                            }
                        },100);
                    }
                }catch (Exception ex){
                    // 错误处理
                    ex.printStackTrace();
                }
            }
        }).start();

        // This runs at once so the toolbar and body are placed before any message arrives. Their
        // layout does not depend on the message, so the later call repeats the same set.
        makeConstraint();
    }

    /**
     * Builds a new set from scratch on every call, pairing each child's id with id 0 or with the
     * toolbar's id, with pixel values converted by ConstraintTool.dpToPx. One toolbar entry uses
     * the status bar height instead of a dp value.
     */
    public final void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        Context context = this.getContext();

        constraintSet.connect(backgroundView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,context));
        constraintSet.connect(backgroundView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP, ConstraintTool.dpToPx(0,context));
        constraintSet.connect(backgroundView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,context));
        constraintSet.connect(backgroundView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,context));

        constraintSet.connect(toolbar.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,context));
        constraintSet.connect(toolbar.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(context));
        constraintSet.connect(toolbar.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainHeight(toolbar.getId(), ConstraintTool.dpToPx(45,context));

        constraintSet.connect(backButton.getId(),ConstraintSet.LEFT,toolbar.getId(),ConstraintSet.LEFT, ConstraintTool.dpToPx(10,context));
        constraintSet.constrainWidth(backButton.getId(), ConstraintTool.dpToPx(40,context));
        constraintSet.connect(backButton.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainHeight(backButton.getId(), ConstraintTool.dpToPx(40,context));

        constraintSet.connect(titleView.getId(),ConstraintSet.LEFT,toolbar.getId(),ConstraintSet.LEFT, 0);
        constraintSet.connect(titleView.getId(),ConstraintSet.RIGHT,toolbar.getId(),ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40,context));
        constraintSet.connect(titleView.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM, 0);

        constraintSet.connect(messageView.getId(),ConstraintSet.LEFT,toolbar.getId(),ConstraintSet.LEFT, ConstraintTool.dpToPx(20,context));
        constraintSet.connect(messageView.getId(),ConstraintSet.RIGHT,toolbar.getId(),ConstraintSet.RIGHT, ConstraintTool.dpToPx(20,context));
        constraintSet.connect(messageView.getId(),ConstraintSet.TOP,toolbar.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,context));
        constraintSet.connect(messageView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25,context));

        constraintSet.applyTo(this);
        // Clears any ConstraintSet stored on the layout through ConstraintLayout.setConstraintSet,
        // leaving only what was applied just above.
        this.setConstraintSet(null);
    }
}
