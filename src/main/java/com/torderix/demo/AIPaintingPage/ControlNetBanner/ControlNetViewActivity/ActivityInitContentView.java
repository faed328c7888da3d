/*
 * Builds the starting panel of the control-net screen, which offers two ways in: picking an
 * existing photo or hand-drawing. The open icon and its label share one click path: PermissionPrompts.show is
 * called with a disclosure text and a PermissionPrompts.OnDoneListener, and
 * PickingImageOnlyActivity is launched for result code 200 only from that listener's onDone. The
 * hand-draw icon and its label instead set the activity's maskMode flag and call its
 * makeConstraint. All five children get generated ids first, because the layout block at the end
 * of the constructor refers to them only by id.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.PickingImageOnlyActivity;
import com.torderix.demo.HomePage.PermissionPrompts;
import com.torderix.demo.R;

public class ActivityInitContentView extends ConstraintLayout {
    /**
     * Kept so the listeners can start the picker from the activity and change its maskMode; it is
     * the same object passed to super as the Context.
     */
    public ControlNetViewActivity activity;
    public ImageView openImageView;
    public TextView selectExistingText;
    public Space spacer;
    public ImageView handDrawIcon;
    public TextView handDrawText;
    /**
     * Everything is created, wired and laid out in this one pass; nothing in this class lays the
     * children out again, so changing their sizes means editing the block at the end.
     */
    public ActivityInitContentView(ControlNetViewActivity activity){
        super(activity);
        this.activity = activity;

        openImageView = new ImageView(activity);
        // Each view needs an id before the layout block below, which addresses views only through
        // getId(); generateViewId gives a value that does not clash with resource ids.
        openImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.open, openImageView);
        addView(openImageView);
        openImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is not opened here directly; it starts only from the onDone callback
                // below, so whether and when it appears depends on what PermissionPrompts.show does with that
                // listener. The text covers the purpose, method, scope, time and storage place of
                // the photo upload.
                PermissionPrompts.show(activity, "AutomaticCameraMovement",
                        "当您使用控制图功能时，Flow Photo应用会读取您相册中的照片，并让您选择照片，Flow Photo应用读取您选择的照片，上传到AI绘画服务器以控制AI绘画过程，直到AI绘画结束后从服务器删除照片\n\n" +
                                "若您不同意Flow Photo应用读取您照片的权限，将无法使用控制图功能，您可通过进入手机设置开启该权限\n\n" +
                                "目的:用您的照片控制AI绘画\n\n" +
                                "方式:在您授权后通过系统API读取\n\n" +
                                "范围:仅限于您选择的那张照片\n\n" +
                                "时间:在您AI绘画时间段\n\n" +
                                "地点:照片临时保存在服务器中", new PermissionPrompts.OnDoneListener() {
                            @Override
                            public void onDone() {
                                // Request code 200 is what the activity's onActivityResult must
                                // match to receive the chosen image, and the label's listener
                                // below uses the same code, so both must change together.
                                activity.startActivityForResult(new Intent(activity, PickingImageOnlyActivity.class), 200);
                                // overridePendingTransition has to follow the start call directly
                                // so the new screen uses these enter and exit animations instead
                                // of the defaults.
                                activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                            }
                        });
            }
        });

        selectExistingText = new TextView(activity);
        selectExistingText.setId(View.generateViewId());
        selectExistingText.setText("选择现有图片");
        selectExistingText.setTextColor(Color.WHITE);
        selectExistingText.setTextSize(13);
        selectExistingText.setGravity(Gravity.CENTER);
        selectExistingText.getPaint().setFakeBoldText(true);
        addView(selectExistingText);
        // Same flow as the icon's listener, so tapping the label behaves the same; the two copies
        // must be kept in step.
        selectExistingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionPrompts.show(activity, "AutomaticCameraMovement",
                        "当您使用控制图功能时，Flow Photo应用会读取您相册中的照片，并让您选择照片，Flow Photo应用读取您选择的照片，上传到AI绘画服务器以控制AI绘画过程，直到AI绘画结束后从服务器删除照片\n\n" +
                                "若您不同意Flow Photo应用读取您照片的权限，将无法使用控制图功能，您可通过进入手机设置开启该权限\n\n" +
                                "目的:用您的照片控制AI绘画\n\n" +
                                "方式:在您授权后通过系统API读取\n\n" +
                                "范围:仅限于您选择的那张照片\n\n" +
                                "时间:在您AI绘画时间段\n\n" +
                                "地点:照片临时保存在服务器中", new PermissionPrompts.OnDoneListener() {
                            @Override
                            public void onDone() {
                                activity.startActivityForResult(new Intent(activity, PickingImageOnlyActivity.class), 200);
                                activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                            }
                        });
            }
        });

        // The spacer has no content; it is the last link in the chain of ids that the hand-draw
        // label is tied to in the layout block.
        spacer = new Space(activity);
        spacer.setId(View.generateViewId());
        addView(spacer);

        handDrawIcon = new ImageView(activity);
        handDrawIcon.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.cc_new, handDrawIcon);
        addView(handDrawIcon);
        handDrawIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // maskMode is set before makeConstraint, so anything that call derives from the
                // flag already sees true; nothing in this class ever sets it back to false.
                activity.maskMode = true;
                activity.makeConstraint();
            }
        });

        handDrawText = new TextView(activity);
        handDrawText.setId(View.generateViewId());
        handDrawText.setText("手绘控制图");
        handDrawText.setTextColor(Color.WHITE);
        handDrawText.setTextSize(13);
        handDrawText.setGravity(Gravity.CENTER);
        handDrawText.getPaint().setFakeBoldText(true);
        addView(handDrawText);
        // Same as the icon's listener, so either tap enters hand-draw mode.
        handDrawText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.maskMode = true;
                activity.makeConstraint();
            }
        });

        {
            // Views are tied to one another by id in the order open icon, select-existing label,
            // hand-draw icon, hand-draw label, spacer; 40 dp, passed between the select-existing
            // label and the hand-draw icon, is the only non-zero value given to connect in that chain.
            ConstraintSet set = new ConstraintSet();
            Context context = getContext();

            // The spacer takes 5 and 40 dp through constrainWidth and constrainHeight, each icon 30 and 30, and each label
            // 300 and 30.
            set.centerHorizontally(spacer.getId(), ConstraintSet.PARENT_ID);
            set.centerVertically(spacer.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(spacer.getId(), ConstraintTool.dpToPx(5, context));
            set.constrainHeight(spacer.getId(), ConstraintTool.dpToPx(40, context));

            set.centerHorizontally(openImageView.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(openImageView.getId(), ConstraintTool.dpToPx(30, context));
            set.connect(openImageView.getId(), ConstraintSet.BOTTOM, selectExistingText.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, context));
            set.constrainHeight(openImageView.getId(), ConstraintTool.dpToPx(30, context));

            set.centerHorizontally(selectExistingText.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(selectExistingText.getId(), ConstraintTool.dpToPx(300, context));
            set.connect(selectExistingText.getId(), ConstraintSet.BOTTOM, handDrawIcon.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(40, context));
            set.constrainHeight(selectExistingText.getId(), ConstraintTool.dpToPx(30, context));

            set.centerHorizontally(handDrawIcon.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(handDrawIcon.getId(), ConstraintTool.dpToPx(30, context));
            set.connect(handDrawIcon.getId(), ConstraintSet.BOTTOM, handDrawText.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, context));
            set.constrainHeight(handDrawIcon.getId(), ConstraintTool.dpToPx(30, context));

            set.centerHorizontally(handDrawText.getId(), ConstraintSet.PARENT_ID);
            set.constrainWidth(handDrawText.getId(), ConstraintTool.dpToPx(300, context));
            set.connect(handDrawText.getId(), ConstraintSet.BOTTOM, spacer.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, context));
            set.constrainHeight(handDrawText.getId(), ConstraintTool.dpToPx(30, context));

            // applyTo is called with this only after every entry above has been recorded;
            // setConstraintSet(null) afterwards leaves the layout holding no stored set.
            set.applyTo(this);
            setConstraintSet(null);
        }
    }
}
