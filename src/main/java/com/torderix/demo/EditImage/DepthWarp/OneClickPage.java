/*
 * Builds a panel listing nineteen preset camera movements, each row with its own sliders, and
 * turns a tapped preset into depth-warp key frames on layer 0 of the WindowInfo singleton. A tap
 * expands that row through makeConstraint and calls applyMovement. applyMovement reads the row's
 * actual slider values and either builds frames inline or calls orbitAround, panNear, panNearFar
 * or panFar; all of these build a start and an end frame with createKeyFrame and pass them to
 * applyKeyFrames, which replaces the layer's key-frame list and refreshes the timeline.
 * refreshSliders sets each slider's actual range from the layer's scale limits and the depth-warp
 * menu's 60 flag. setEditImageActivity must run before any tap or refresh, because the constructor
 * leaves the editActivity field null.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.AnchorPoint.KeyFrameICONView;
import com.torderix.demo.EditImage.LayerModel.DepthWarpInfo;
import com.torderix.demo.EditImage.LayerModel.DepthWarpKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.DepthWarpKeyFrameInfo.TimestampComparator;
import com.torderix.demo.EditImage.LayerModel.DepthWarpKeyFrameInfo_List;
import com.torderix.demo.EditImage.LayerModel.DepthWarpKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.PeriodSelecterView;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import java.util.ArrayList;

public class OneClickPage extends ConstraintLayout {

    /**
     * The constructor never assigns this field, because its parameter of the same name shadows it,
     * so the field stays null until setEditImageActivity runs. Every click handler, applyMovement
     * and refreshSliders dereference it.
     */
    public EditImageActivity editActivity = null;
    public TextView titleText;
    /**
     * makeConstraint is the only reader of these three mode flags. Any one of them makes
     * finishText's constraint refer to nextText and shows nextText. Only skyMirrorMode also shows
     * prevText, and its setter changes the title.
     */
    public boolean skyMirrorMode = false;
    public boolean swayFlowMode = false;
    public boolean smartCameraMode = false;
    /**
     * makeConstraint gives it the same computed width as finishText and keys it to finishText's
     * id, so it follows that button whenever the button's position changes.
     */
    public WXPayEntryActivity.BackgroundView background;
    public TextView finishText;
    public TextView prevText;
    public TextView nextText;
    public View topDivider;
    public RatioView ratioView;
    public View bottomDivider;
    /**
     * setEditImageActivity gives it the activity, and the constructor sets its pageViews to
     * itemViews.
     */
    public OneClikPageScrollView scrollView;
    /**
     * Sole child of the scroll view. It holds the preset rows and bottomSpace, which
     * makeConstraint lays out with its own constraint set.
     */
    public ConstraintLayout contentLayout;
    public Space bottomSpace;

    /**
     * Sign switch for the movement helpers. CCW negates the offsets taken from the sliders, so the
     * same magnitude runs in the opposite direction.
     */
    public static enum CameraMovementDirection {
        CW,
        CCW,
    }

    /**
     * One constant per preset. The constructor pairs each with a label, the slider setup picks the
     * slider count by type, and applyMovement and refreshSliders branch on it.
     */
    public static enum CameraMovementType {
        CW_Around,
        CCW_Around,
        CW_Near_Pan,
        CCW_Near_Pan,
        CW_NearFar_Pan,
        CCW_NearFar_Pan,
        CW_Far_Pan,
        CCW_Far_Pan,
        PushIn,
        PullOut,
        CW_PullIn,
        CCW_PullIn,
        CW_PullOut,
        CCW_PullOut,
        Up,
        Down,
        Near_Up_Far_Down,
        Near_Down_Far_Up,
        Human_Walking,
    }
    /**
     * Pairs a movement type with the label shown in its row. The row shows it with a 1-based
     * number in front, except for the 500 ms flash after a tap.
     */
    public static class CameraMovementTypeItem {
        public CameraMovementType movementType;
        public String label;

        public CameraMovementTypeItem(CameraMovementType movementType, String label) {
            this.movementType = movementType;
            this.label = label;
        }
    }

    /**
     * Matches itemViews by index: entry i of one belongs to row i of the other. The tap handler,
     * refreshSliders and makeConstraint all rely on this pairing.
     */
    public ArrayList<CameraMovementTypeItem> movementItems;
    public ArrayList<CameraMovementTypeItemView> itemViews;
    /**
     * Row whose sliders are shown, or -1 for none. The row tap handler sets it, and makeConstraint
     * reads it to size and color the rows.
     */
    public int selectedIndex = -1;

    /**
     * Size the pre-draw listener saw last. Because both start at 0, the first real measured size
     * always triggers a relayout.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    /**
     * Most recent preset and row passed to applyMovement, written at the start of every call.
     */
    public CameraMovementTypeItem currentItem = null;
    public CameraMovementTypeItemView currentItemView = null;

    /**
     * Builds every child view and the nineteen preset rows, then attaches the row tap handler and
     * the pre-draw relayout listener. Inside this body editActivity names the parameter, which
     * serves only as the Context.
     */
    public OneClickPage(final EditImageActivity editActivity) {
        super(editActivity);

        // Local aliases for enum constants used in the preset list and in the slider-count
        // branches below.
        CameraMovementType Human_Walking = CameraMovementType.Human_Walking;
        CameraMovementType Near_Down_Far_Up = CameraMovementType.Near_Down_Far_Up;
        CameraMovementType Near_Up_Far_Down = CameraMovementType.Near_Up_Far_Down;

        CameraMovementType CCW_PullOut = CameraMovementType.CCW_PullOut;
        CameraMovementType CW_PullOut = CameraMovementType.CW_PullOut;
        CameraMovementType CCW_PullIn = CameraMovementType.CCW_PullIn;
        CameraMovementType CW_PullIn = CameraMovementType.CW_PullIn;
        CameraMovementType CCW_Around = CameraMovementType.CCW_Around;
        CameraMovementType CW_Around = CameraMovementType.CW_Around;
        setBackgroundColor(ColorMagager.BackgroundColor);
        {
            titleText = new TextView(editActivity);
            titleText.setId(View.generateViewId());
            titleText.setText("一键智能运镜");
            titleText.setTextColor(0xffffffff);
            titleText.setTextSize(14.0f);
            titleText.setGravity(Gravity.CENTER);
            addView(titleText);
        }
        {
            background = new WXPayEntryActivity.BackgroundView(editActivity);
            background.setBackgroundColor(0xfffc2b56);
            background.setR(ConstraintTool.dpToPx(2, getContext()));
            background.setId(View.generateViewId());
            addView(background);
        }

        {
            finishText = new TextView(editActivity);
            finishText.setId(View.generateViewId());
            finishText.setText("完成");
            finishText.setTextColor(0xffffffff);
            finishText.setTextSize(13.0f);
            finishText.setGravity(Gravity.CENTER);
            finishText.getPaint().setFakeBoldText(false);
            addView(finishText);
            // Reads the editActivity field, not the constructor parameter, so it works only after
            // setEditImageActivity has run. It asks the depth-warp menu to hide this page.
            finishText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OneClickPage.this.editActivity.depthWarpViewsManager.bottomToolView.setShowOneClickPage(false);
                }
            });
        }
        {
            prevText = new TextView(editActivity);
            prevText.setId(View.generateViewId());
            prevText.setText("上一步");
            prevText.setTextColor(0xff00ff00);
            prevText.setTextSize(14.0f);
            prevText.setGravity(Gravity.CENTER);
            addView(prevText);
            // Steps the depth-warp menu back. makeConstraint shows this button only in sky-mirror
            // mode.
            prevText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OneClickPage.this.editActivity.depthWarpViewsManager.bottomToolView.onPreviousStep();
                }
            });
        }
        {
            nextText = new TextView(editActivity);
            nextText.setId(View.generateViewId());
            nextText.setText("下一步");
            nextText.setTextColor(0xff00ff00);
            nextText.setTextSize(14.0f);
            nextText.setGravity(Gravity.CENTER);
            addView(nextText);
            // Advances the depth-warp menu. makeConstraint shows this button in any of the three
            // modes.
            nextText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OneClickPage.this.editActivity.depthWarpViewsManager.bottomToolView.onNextStep();
                }
            });
        }

        {
            // Created here but added only near the end of the constructor, after the scroll view.
            // By default a ViewGroup draws children in the order they were added, so this divider
            // draws over views added before it.
            topDivider = new View(editActivity);
            topDivider.setBackgroundColor(ColorMagager.TabBackgroundColor);
            topDivider.setId(View.generateViewId());
        }
        {

            ratioView = new RatioView(editActivity);
            ratioView.setId(View.generateViewId());
            addView(ratioView);
        }
        {
            // Also added late, next to topDivider, for the same drawing-order reason.
            bottomDivider = new View(editActivity);
            bottomDivider.setBackgroundColor(ColorMagager.TabBackgroundColor);
            bottomDivider.setId(View.generateViewId());
        }
        {
            scrollView = new OneClikPageScrollView(editActivity);
            scrollView.setId(View.generateViewId());
            scrollView.setVerticalScrollBarEnabled(false);
            addView(scrollView);
        }
        {
            // The rows and bottomSpace go into this layout, not into the page itself, so they
            // scroll together.
            contentLayout = new ConstraintLayout(editActivity);
            scrollView.addView(contentLayout);
        }

        {
            // The order here fixes the 1-based numbers shown in the rows and the indices that the
            // tap handler, refreshSliders and makeConstraint use.
            movementItems = new ArrayList<>();
            movementItems.add(new CameraMovementTypeItem(CW_Around, "环绕刷锅运镜(顺时针)"));
            movementItems.add(new CameraMovementTypeItem(CCW_Around, "环绕刷锅运镜(逆时针)"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.CW_Near_Pan, "横移运镜(向左且固定远景)"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.CCW_Near_Pan, "横移运镜(向右且固定远景)"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.CW_NearFar_Pan, "横移运镜(向左)"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.CCW_NearFar_Pan, "横移运镜(向右)"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.CW_Far_Pan, "定点旋转运镜(顺时针)"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.CCW_Far_Pan, "定点旋转运镜(逆时针)"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.PushIn, "直线前推运镜"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.PullOut, "直线后拉运镜"));
            movementItems.add(new CameraMovementTypeItem(CW_PullIn, "曲线前推运镜(顺时针)"));
            movementItems.add(new CameraMovementTypeItem(CCW_PullIn, "曲线前推运镜(逆时针)"));
            movementItems.add(new CameraMovementTypeItem(CW_PullOut, "曲线后拉运镜(顺时针)"));
            movementItems.add(new CameraMovementTypeItem(CCW_PullOut, "曲线后拉运镜(逆时针)"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.Up, "垂直上升运镜"));
            movementItems.add(new CameraMovementTypeItem(CameraMovementType.Down, "垂直下降运镜"));
            movementItems.add(new CameraMovementTypeItem(Near_Up_Far_Down, "上升下俯运镜"));
            movementItems.add(new CameraMovementTypeItem(Near_Down_Far_Up, "下降上仰运镜"));
            movementItems.add(new CameraMovementTypeItem(Human_Walking, "模拟人走路运镜"));
        }

        this.itemViews = new ArrayList<>();
        // For each preset, builds its row and stores the index in the title's tag, so one shared
        // listener pattern can recover which row was tapped.
        for (int i = 0; i < movementItems.size(); i++) {
            final CameraMovementTypeItem item = movementItems.get(i);
            final CameraMovementTypeItemView view = new CameraMovementTypeItemView(editActivity);
            view.setId(View.generateViewId());
            // For example, i = 8 gives "9、" followed by the PushIn label.
            view.topTextView.setMsg("" + (i+1) + "、" + item.label, false);
            view.topTextView.setTag(i);

            // The type decides the slider count. Orbit, curved push and pull, and the two near/far
            // vertical presets get two sliders, walking gets three, and every other preset gets
            // one. The 0 to 100 range at 50 goes to the inner slider; refreshSliders later sets
            // the actual-value range that applyMovement reads through getCurrentActualValue.
            String[] labels = null;
            float[] minValues = null;
            float[] maxValues = null;
            float[] currentValues = null;
            if (item.movementType == CW_Around || item.movementType == CCW_Around) {
                labels = new String[] {"近景速度", "远景速度"};
                minValues = new float[] {0f, 0f};
                maxValues = new float[] {100f, 100f};
                currentValues = new float[] {50f, 50f};
            } else if (item.movementType == CW_PullIn || item.movementType == CCW_PullIn) {
                labels = new String[] {"环绕速度", "前进速度"};
                minValues = new float[] {0f, 0f};
                maxValues = new float[] {100f, 100f};
                currentValues = new float[] {50f, 50f};
            } else if (item.movementType == CW_PullOut || item.movementType == CCW_PullOut) {
                labels = new String[] {"环绕速度", "后退速度"};
                minValues = new float[] {0f, 0f};
                maxValues = new float[] {100f, 100f};
                currentValues = new float[] {50f, 50f};
            } else if (item.movementType == Near_Up_Far_Down || item.movementType == Near_Down_Far_Up) {
                // Both vertical presets use two sliders with the same range. Only the wording of
                // the hint labels differs.
                if (item.movementType == Near_Up_Far_Down) {
                    labels = new String[] {"上升速度", "下俯速度"};
                } else {
                    labels = new String[] {"下降速度", "上仰速度"};
                }
                minValues = new float[] {0f, 0f};
                maxValues = new float[] {100f, 100f};
                currentValues = new float[] {50f, 50f};
            } else if (item.movementType == Human_Walking) {
                labels = new String[] {"前进速度", "上下晃动幅度", "左右晃动幅度"};
                minValues = new float[] {0f, 0f, 0f };
                maxValues = new float[] {100f, 100f, 100f };
                currentValues = new float[] {50f, 50f, 50f };
            } else {
                labels = new String[] {"速度"};
                minValues = new float[] {0f};
                maxValues = new float[] {100f};
                currentValues = new float[] {50f };
            }

            // Each slider is tagged with its position j. applyMovement addresses sliders by this
            // same position through sliderItems, so changing the order here changes which value
            // drives which motion.
            for (int j = 0; j < labels.length; j++) {
                SliderItemView sliderItem = new SliderItemView(view.getContext());
                sliderItem.setBackgroundColor(ColorMagager.BackgroundColor);
                sliderItem.setId(ConstraintLayout.generateViewId());
                sliderItem.setTag(j);
                sliderItem.setHintText(labels[j]);
                sliderItem.slider.setMinValue(minValues[j]);
                sliderItem.slider.setMaxValue(maxValues[j]);
                sliderItem.slider.setCurrentValue(currentValues[j]);
                view.addView(sliderItem);
                view.sliderItems.add(sliderItem);
            }
            // Runs once after all sliders are added, so the row can lay out the complete slider
            // list.
            view.makeConstraint();

            // Tap sequence: remember the row, pause playback, rewind the timeline to 0, re-layout
            // so this row expands, flash the title white with the plain label, and build the key
            // frames. 500 ms later the grey numbered label returns and playback starts.
            view.topTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag stored when the row was built is this row's index in movementItems
                    // and itemViews.
                    final int index = (int)(v.getTag());
                    final CameraMovementTypeItem item1 = movementItems.get(index);
                    // The listener is only attached to topTextView, an AnimationTextView, so this
                    // cast holds.
                    final AnimationTextView textView = (AnimationTextView)v;
                    selectedIndex = index;
                    if (OneClickPage.this.editActivity.getPlaying()) {
                        OneClickPage.this.editActivity.setPlaying(false);
                    }
                    // Playback, which the delayed runnable restarts, therefore begins from
                    // progress 0.
                    OneClickPage.this.editActivity.mTimelinePanelView.setProgress(0);
                    // Must come after selectedIndex is updated, because makeConstraint reads it to
                    // give the tapped row its expanded height and background.
                    makeConstraint();
                    textView.setTextColor(0xffffffff);
                    textView.setMsg(item1.label, true);
                    // Same object as the row captured when the listener was built, since itemViews
                    // is filled in the same order as movementItems.
                    CameraMovementTypeItemView view = itemViews.get(index);
                    applyMovement(item1, view);

                    // Each tap schedules its own restore. Two taps within 500 ms leave two pending
                    // runnables, and each one restores its own row's label and starts playback.
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setTextColor(0xffcccccc);
                            textView.setMsg((index + 1) + "、" + item1.label, false);
                            OneClickPage.this.editActivity.setPlaying(true);
                        }
                    }, 500);
                }
            });

            // Added in step with movementItems, so itemViews index i always matches movementItems
            // index i.
            itemViews.add(view);
            contentLayout.addView(view);
        }
        // Assigns the same list object, so the scroll view sees exactly these rows.
        scrollView.pageViews = itemViews;
        {

            // Trailing spacer in contentLayout. makeConstraint keys it to the last row's id and
            // gives it a 25dp value.
            bottomSpace = new Space(editActivity);
            bottomSpace.setId(View.generateViewId());
            contentLayout.addView(bottomSpace);
        }
        // Added last among the page's children, after the ratio view and the scroll view.
        addView(topDivider);
        addView(bottomDivider);
        // First layout pass, before the page has a size. The pre-draw listener repeats it once the
        // size is known.
        makeConstraint();

        // Re-runs makeConstraint whenever the width or height differs from the last values seen,
        // then stores them. Both branches return true, so no frame is ever cancelled.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if (OneClickPage.this.lastWidth == width &&
                        OneClickPage.this.lastHeight == height) {
                    return true;
                } else {
                    OneClickPage.this.makeConstraint();
                    OneClickPage.this.lastWidth = width;
                    OneClickPage.this.lastHeight = height;
                    return true;
                }

            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Records the chosen preset, switches the activity to edit mode, clears the first thumbnail's
     * key-frame marks and re-lays out, then builds that preset's frames from the row's current
     * actual slider values. Every branch targets layer 0 of WindowInfo. Each uses the first period
     * selector's start and end, multiplied by one million, as the two timestamps: for example, 1.5
     * and 4.0 become 1500000 and 4000000.
     */
    public final void applyMovement(final CameraMovementTypeItem item1, final CameraMovementTypeItemView view) {

        CameraMovementDirection CW = CameraMovementDirection.CW;
        CameraMovementDirection CCW = CameraMovementDirection.CCW;

        currentItem = item1;
        currentItemView = view;

        editActivity.setPlaying(false);
        editActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
        editActivity.makeConstraint();

        // Each branch assigns it when it needs the layer's scale limits. Those limits set a
        // compensation factor: value / limit when the slider value exceeds the limit, otherwise 1.
        LayerInfo layerInfo;
        // Orbit and pan presets go to helpers with a direction. The other presets build their two
        // frames here.
        if (item1.movementType == CameraMovementType.CW_Around) {
            orbitAround(CW, view);
        } else if (item1.movementType == CameraMovementType.CCW_Around) {
            orbitAround(CCW, view);
        } else if (item1.movementType == CameraMovementType.CW_Near_Pan) {
            panNear(CW, view);
        } else if (item1.movementType == CameraMovementType.CCW_Near_Pan) {
            panNear(CCW, view);
        } else if (item1.movementType == CameraMovementType.CW_NearFar_Pan) {
            panNearFar(CW, view);
        } else if (item1.movementType == CameraMovementType.CCW_NearFar_Pan) {
            panNearFar(CCW, view);
        } else if (item1.movementType == CameraMovementType.CW_Far_Pan) {
            panFar(CW, view);
        } else if (item1.movementType == CameraMovementType.CCW_Far_Pan) {
            panFar(CCW, view);
        } else if (item1.movementType == CameraMovementType.PushIn) {
            // Near scale grows from 1 to the slider value, and far scale grows to the same value
            // capped at 1.05 (the ternary is the smaller of the two). With the default 1.8, near
            // goes 1 to 1.8 and far 1 to 1.05, and all offsets stay 0.
            float currentScale = view.sliderItems.get(0).getCurrentActualValue();
            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();

            long startTime2 = (long)(periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long)(periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, currentScale, currentScale, 0, 0, 0, (1.05f < currentScale ? 1.05f :currentScale), (1.05f < currentScale ? 1.05f :currentScale), 0, 0, 0);
            applyKeyFrames(item1_open, item1_close);
        } else if (item1.movementType == CameraMovementType.PullOut) {
            float currentScale = view.sliderItems.get(0).getCurrentActualValue();
            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();

            long startTime2 = (long)(periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long)(periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, currentScale, currentScale, 0, 0, 0, (1.05f < currentScale ? 1.05f :currentScale), (1.05f < currentScale ? 1.05f :currentScale), 0, 0, 0);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0);
            applyKeyFrames(item1_open, item1_close);
        } else if (item1.movementType == CameraMovementType.CW_PullIn) {
            layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            float currentScale = view.sliderItems.get(0).getCurrentActualValue();
            // multi scales every scale value in both frames. With scaleLimitX 1.2 and slider 0 at
            // 1.3, it is about 1.083, so a near end scale of 1.8 becomes about 1.95.
            float multi = (layerInfo.scaleLimitX < currentScale ? currentScale / layerInfo.scaleLimitX : 1.0f);
            currentScale = currentScale - 1;
            float v1 = view.sliderItems.get(1).getCurrentActualValue();
            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            long startTime2 = (long)(periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long)(periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, multi, multi, 0, -currentScale, 0, multi, multi, 0, currentScale, 0);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, v1*multi, v1*multi, 0, currentScale, 0, (1.05f < v1 ? 1.05f : v1)*multi, (1.05f < v1 ? 1.05f : v1)*multi, 0, -currentScale, 0);
            applyKeyFrames(item1_open, item1_close);

        } else if (item1.movementType == CameraMovementType.CCW_PullIn) {
            layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            float currentScale = view.sliderItems.get(0).getCurrentActualValue();
            float multi = (layerInfo.scaleLimitX < currentScale ? currentScale / layerInfo.scaleLimitX : 1.0f);
            currentScale = -(currentScale - 1);
            float v1 = view.sliderItems.get(1).getCurrentActualValue();
            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            long startTime2 = (long)(periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long)(periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, multi, multi, 0, -currentScale, 0, multi, multi, 0, currentScale, 0);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, v1*multi, v1*multi, 0, currentScale, 0, (1.05f < v1 ? 1.05f : v1)*multi, (1.05f < v1 ? 1.05f : v1)*multi, 0, -currentScale, 0);
            applyKeyFrames(item1_open, item1_close);

        } else if (item1.movementType == CameraMovementType.CW_PullOut) {
            layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            float currentScale = view.sliderItems.get(0).getCurrentActualValue();
            float multi = (layerInfo.scaleLimitX < currentScale ? currentScale / layerInfo.scaleLimitX : 1.0f);
            currentScale = currentScale - 1;
            float v1 = view.sliderItems.get(1).getCurrentActualValue();
            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            long startTime2 = (long) (periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long) (periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, v1 * multi, v1 * multi, 0, -currentScale, 0, (1.05f < v1 ? 1.05f : v1) * multi, (1.05f < v1 ? 1.05f : v1) * multi, 0, currentScale, 0);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, multi, multi, 0, currentScale, 0, multi, multi, 0, -currentScale, 0);
            applyKeyFrames(item1_open, item1_close);
        } else if (item1.movementType == CameraMovementType.CCW_PullOut) {
            layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            float currentScale = view.sliderItems.get(0).getCurrentActualValue();
            float multi = layerInfo.scaleLimitX < currentScale ? currentScale / layerInfo.scaleLimitX : 1.0f;
            currentScale = -(currentScale - 1);
            float v1 = view.sliderItems.get(1).getCurrentActualValue();
            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            long startTime2 = (long) (periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long) (periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, multi * v1, multi * v1, 0, -currentScale, 0, (1.05f < v1 ? 1.05f : v1) * multi, multi * (1.05f < v1 ? 1.05f : v1), 0, currentScale, 0);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, multi, multi, 0, currentScale, 0, multi, multi, 0, -currentScale, 0);
            applyKeyFrames(item1_open, item1_close);
        } else if (item1.movementType == CameraMovementType.Up) {
            layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            float currentV = view.sliderItems.get(0).getCurrentActualValue();
            float multi = (layerInfo.scaleLimitY < currentV ? currentV / layerInfo.scaleLimitY : 1.0f);
            currentV = currentV - 1;
            boolean isRunning60 = editActivity.depthWarpViewsManager.bottomToolView.isRunning60;

            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            long startTime2 = (long)(periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long)(periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, multi, multi, 0, 0, currentV, 1, 1, 0, 0, 0);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, multi, multi, 0, 0, isRunning60 ? -currentV/3 : -currentV, 1, 1, 0, 0, 0);
            applyKeyFrames(item1_open, item1_close);
        } else if (item1.movementType == CameraMovementType.Down) {
            layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            float currentV = view.sliderItems.get(0).getCurrentActualValue();
            float multi = (layerInfo.scaleLimitY < currentV ? currentV / layerInfo.scaleLimitY : 1.0f);
            currentV = -(currentV - 1);
            boolean isRunning60 = editActivity.depthWarpViewsManager.bottomToolView.isRunning60;

            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            long startTime2 = (long)(periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long)(periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, multi, multi, 0, 0, isRunning60 ? currentV/3 : currentV, 1, 1, 0, 0, 0);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, multi, multi, 0, 0, -currentV, 1, 1, 0, 0, 0);
            applyKeyFrames(item1_open, item1_close);
        } else if (item1.movementType == CameraMovementType.Near_Up_Far_Down) {
            layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            boolean isRunning60 = editActivity.depthWarpViewsManager.bottomToolView.isRunning60;
            float currentScale = view.sliderItems.get(0).getCurrentActualValue();
            float multi1 = (layerInfo.scaleLimitY < currentScale ? currentScale / layerInfo.scaleLimitY : 1.0f);
            currentScale = currentScale - 1;
            float currentScale2 = view.sliderItems.get(1).getCurrentActualValue();
            float multi2 = (layerInfo.scaleLimitY < currentScale2 ? currentScale2 / layerInfo.scaleLimitY : 1.0f);
            currentScale2 = currentScale2 - 1;
            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            long startTime2 = (long)(periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long)(periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, multi1, multi1, 0, 0, currentScale, multi2, multi2, 0, 0, -currentScale2/2);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, multi1, multi1, 0, 0, isRunning60 ? -currentScale/3 : -currentScale, multi2, multi2, 0, 0, currentScale2/2);
            applyKeyFrames(item1_open, item1_close);
        } else if (item1.movementType == CameraMovementType.Near_Down_Far_Up) {
            layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
            boolean isRunning60 = editActivity.depthWarpViewsManager.bottomToolView.isRunning60;
            float currentScale = view.sliderItems.get(0).getCurrentActualValue();
            float multi1 = (layerInfo.scaleLimitY < currentScale ? currentScale / layerInfo.scaleLimitY : 1.0f);
            currentScale = -(currentScale - 1);
            float currentScale2 = view.sliderItems.get(1).getCurrentActualValue();
            float multi2 = (layerInfo.scaleLimitY < currentScale2 ? currentScale2 / layerInfo.scaleLimitY : 1.0f);
            currentScale2 = -(currentScale2 - 1);
            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            long startTime2 = (long)(periodSelecterView.getStartTime() * Math.pow(10, 6));

            long endTime2 = (long)(periodSelecterView.getEndTime() * Math.pow(10, 6));

            DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, multi1, multi1, 0, 0, isRunning60 ? currentScale/3 : currentScale, multi2, multi2, 0, 0, -currentScale2/2);
            DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, multi1, multi1, 0, 0, -currentScale, multi2, multi2, 0, 0, currentScale2/2);
            applyKeyFrames(item1_open, item1_close);
        } else if (item1.movementType == CameraMovementType.Human_Walking) {
            LayerInfo layerInfo2 = WindowInfo.shareWindowInfo().getLayerInfo(0);
            layerInfo2.depthWarpKeyFrameInfoList.infoList.clear();
            editActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);

            // 空间位移
            {
                final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
                long startTime2 = (long) (periodSelecterView.getStartTime() * Math.pow(10, 6));

                long endTime2 = (long) (periodSelecterView.getEndTime() * Math.pow(10, 6));
                float currentV = view.sliderItems.get(0).getCurrentActualValue();
                // The forward zoom follows the PushIn pattern. With slider 0 at 1.8, near scale
                // goes 1 to 1.8 and far scale 1 to 1.05.
                DepthWarpKeyFrameItem item1_open = createKeyFrame(startTime2, 1, 1, 0, 0, 0, 1, 1, 0, 0, 0);
                DepthWarpKeyFrameItem item1_close = createKeyFrame(endTime2, currentV, currentV, 0, 0, 0, (1.05f < currentV ? 1.05f : currentV), (1.05f < currentV ? 1.05f : currentV), 0, 0, 0);

                DepthWarpKeyFrameInfo final_keyFrames = new DepthWarpKeyFrameInfo();
                final_keyFrames.items.add(item1_open);
                // A sort follows each add and keeps items in timestamp order. With a start earlier
                // than the end, the final order is start, end.
                final_keyFrames.items.sort(new TimestampComparator(final_keyFrames));
                final_keyFrames.items.add(item1_close);
                final_keyFrames.items.sort(new TimestampComparator(final_keyFrames));

                layerInfo2.depthWarpKeyFrameInfoList.infoList.add(final_keyFrames);

                // 加上上下晃动
                if (true) {

                    final boolean isRunning60 = editActivity.depthWarpViewsManager.bottomToolView.isRunning60;
                    float currentValue = view.sliderItems.get(1).getCurrentActualValue();
                    // The compensation is skipped in 60 mode. Otherwise a bob value above
                    // scaleLimitY scales the near layer by value / limit in every bob frame.
                    float multi = (layerInfo2.scaleLimitY < currentValue && !isRunning60 ? currentValue / layerInfo2.scaleLimitY : 1.0f);


                    // With the default 1.05 this becomes -0.05, the near offset Y used on
                    // even-indexed frames.
                    currentValue = -(currentValue-1);

                    // Frames every 0.5 across the period's length, with both ends included. A 3.2
                    // period gives count = ceil(6.4) = 7 and eight frames at 0, 0.5 … 3.5. These
                    // times are offsets added to the period start.
                    double endTime3 = periodSelecterView.getEndTime() - periodSelecterView.getStartTime();
                    double interval = 0.5f;
                    int count = (int)Math.ceil(endTime3 / interval);
                    DepthWarpKeyFrameInfo keyframeInfo = new DepthWarpKeyFrameInfo();
                    for (int i = 0; i <= count; i++) {
                        double time1 = periodSelecterView.getStartTime() + i * interval;
                        long time2 = (long)(time1 * Math.pow(10,6));
                        // True for i = 0, 2, 4 and so on. Even frames carry the offset and odd
                        // frames return to 0, so one full bob spans two intervals.
                        boolean isOddIndex = ((i % 2) == 0);

                        DepthWarpKeyFrameItem keyframe = null;
                        if (true) {
                            // Only near offset Y alternates. Far scale is 1 and far offsets are 0
                            // in every bob frame.
                            keyframe = createKeyFrame(time2, multi, multi, 0, 0, isOddIndex ? currentValue : 0, 1, 1, 0, 0, 0);
                            keyframe.setCurveStyle(4, 25);
                            keyframeInfo.items.add(keyframe);
                            keyframeInfo.items.sort(new TimestampComparator(keyframeInfo));
                        }
                    }
                    layerInfo2.depthWarpKeyFrameInfoList.infoList.add(keyframeInfo);
                }

                // 加上左右摇晃
                if (true) {
                    double endTime3 = periodSelecterView.getEndTime() - periodSelecterView.getStartTime();
                    // Sway frames every 1.75. A 3.2 period gives count = ceil(1.83) = 2 and frames
                    // at 0, 1.75 and 3.5 after the period start.
                    double interval = 0.875f * 2.0f;
                    int count = (int)Math.ceil(endTime3 / interval);
                    DepthWarpKeyFrameInfo keyframeInfo = new DepthWarpKeyFrameInfo();

                    float _Pi = view.sliderItems.get(2).getCurrentActualValue();
                    // The zoom grows with the sway value. With the default 0.02, Math.tan gives
                    // about 0.0200027, so both layers scale by about 1.02.
                    float zoomScale = ((float)Math.tan(_Pi) + 1.0f)/1.0f;

                    for (int i = 0; i <= count; i++) {
                        double time1 = periodSelecterView.getStartTime() + i * interval;
                        long time2 = (long)(time1 * Math.pow(10,6));
                        boolean isOddIndex = ((i % 2) == 0);

                        DepthWarpKeyFrameItem keyframe = null;
                        if (true) {
                            // Near and far rotation alternate together between -value and +value,
                            // starting negative at index 0. Both layers use the same zoomScale.
                            keyframe = createKeyFrame(time2, zoomScale, zoomScale, isOddIndex ? -_Pi : _Pi, 0, 0, zoomScale, zoomScale, (isOddIndex ? -_Pi : _Pi), 0, 0);
                            keyframe.setCurveStyle(4, 25);
                            keyframeInfo.items.add(keyframe);
                            keyframeInfo.items.sort(new TimestampComparator(keyframeInfo));

                        }
                    }
                    layerInfo2.depthWarpKeyFrameInfoList.infoList.add(keyframeInfo);
                }
            }
        }
    }

    /**
     * Replaces everything in layer 0's key-frame list with one info holding the two given frames.
     * It then updates the activity's key-frame icon and the timeline so they reflect the new
     * frames.
     */
    public void applyKeyFrames(DepthWarpKeyFrameItem keyframe0, DepthWarpKeyFrameItem keyframe1) {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        DepthWarpKeyFrameInfo_List keyframe_List = layerInfo.depthWarpKeyFrameInfoList;
        // After this clear the size check below always passes, so a fresh info is always created
        // and becomes the list's only entry.
        keyframe_List.infoList.clear();

        DepthWarpKeyFrameInfo keyframe = null;
        if (keyframe_List.infoList.size() == 0) {
            keyframe = new DepthWarpKeyFrameInfo();
            keyframe_List.infoList.add(keyframe);
        }

        keyframe.items.clear();

        if (true) {
            keyframe.items.add(keyframe0);
            // A timestamp sort follows each add. Callers pass the start frame first, so with start
            // before end the list ends up start, end.
            keyframe.items.sort(new TimestampComparator(keyframe));
        }

        if (true) {
            keyframe.items.add(keyframe1);
            keyframe.items.sort(new TimestampComparator(keyframe));
        }

        // A negative current key-frame index from the first thumbnail view selects the Add style;
        // any other index selects Sub.
        int index = editActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
        editActivity.mKeyFrameICONView.setKeyFrameStyle((index < 0 ? KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add : KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub));
        // Passes the new frames' timestamps to the first thumbnail view, then re-lays out the
        // timeline and lets it adjust its scroll position.
        editActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(keyframe.getTimestamps());
        editActivity.mTimelinePanelView.makeConstraint();
        editActivity.mTimelinePanelView.resetScrollXIfNeed();
    }

    /**
     * Rebuilds the layout from scratch with two constraint sets: one for this page's own children
     * and one for the rows in contentLayout. It also sets the header buttons' visibility from the
     * mode flags and the rows' heights and backgrounds from selectedIndex. Any change to those
     * values needs a call here to take effect.
     */
    public void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(titleText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(titleText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(titleText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(titleText.getId(), ConstraintTool.dpToPx(40, getContext()));

        int a = ConstraintTool.dpToPx(10, getContext());
        int b = ConstraintTool.dpToPx(10, getContext());
        TextPaint paint = finishText.getPaint();
        float textWidth = paint.measureText(finishText.getText().toString());
        // finishTextWidth is the measured text plus 10dp on each side. At 3x density a label
        // measuring 26px gives 30 + 26 + 30 = 86px. The background receives the same width.
        int finishTextWidth = (int)(a + textWidth + b);

        constraintSet.centerHorizontally(background.getId(), finishText.getId());
        constraintSet.constrainWidth(background.getId(), finishTextWidth);
        constraintSet.centerVertically(background.getId(), finishText.getId());
        constraintSet.constrainHeight(background.getId(), ConstraintTool.dpToPx(25, getContext()));

        TextPaint prevTextPaint = prevText.getPaint();
        // Width is the measured text plus 2dp, truncated to int. nextText below uses the same
        // rule.
        int prevTextWidth = (int)prevTextPaint.measureText(prevText.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        constraintSet.connect(prevText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(prevText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainWidth(prevText.getId(), prevTextWidth);
        constraintSet.constrainHeight(prevText.getId(), ConstraintTool.dpToPx(40, getContext()));

        TextPaint nextTextPaint = nextText.getPaint();
        int nextTextWidth = (int)nextTextPaint.measureText(nextText.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        constraintSet.connect(nextText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(nextText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainWidth(nextText.getId(), nextTextWidth);
        constraintSet.constrainHeight(nextText.getId(), ConstraintTool.dpToPx(40, getContext()));

        // In any mode, finishText's constraint refers to nextText's id; otherwise it refers to the
        // parent. Both cases pass a 10dp value and the same width and 40dp value.
        if (skyMirrorMode || swayFlowMode || smartCameraMode) {
            constraintSet.connect(finishText.getId(), ConstraintSet.RIGHT, nextText.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.constrainWidth(finishText.getId(), finishTextWidth);
            constraintSet.connect(finishText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainHeight(finishText.getId(), ConstraintTool.dpToPx(40, getContext()));
        } else {
            constraintSet.connect(finishText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.constrainWidth(finishText.getId(), finishTextWidth);
            constraintSet.connect(finishText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainHeight(finishText.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        constraintSet.connect(topDivider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(topDivider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(topDivider.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(topDivider.getId(), ConstraintTool.dpToPx(1, getContext()));

        constraintSet.connect(ratioView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(ratioView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(ratioView.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(ratioView.getId(), ConstraintTool.dpToPx(45, getContext()));

        constraintSet.connect(bottomDivider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(bottomDivider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(bottomDivider.getId(), ConstraintSet.TOP, ratioView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(bottomDivider.getId(), ConstraintTool.dpToPx(1, getContext()));

        constraintSet.connect(scrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(scrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(scrollView.getId(), ConstraintSet.TOP, ratioView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(scrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
        setConstraintSet(null);
        // With no mode, prev and next are both hidden. In sky-mirror mode both are shown. With
        // only sway flow or smart camera, only next is shown.
        if (!skyMirrorMode && !swayFlowMode && !smartCameraMode) {
            prevText.setVisibility(GONE);
            nextText.setVisibility(GONE);
        } else {
            if (skyMirrorMode) {
                prevText.setVisibility(VISIBLE);
            } else {
                prevText.setVisibility(GONE);
            }
            nextText.setVisibility(VISIBLE);
        }

        // Second set for the rows. The first row refers to the parent and each later row to the
        // previous row's id, so the order of itemViews is the order the rows are chained in.
        ConstraintSet constraintSet2 = new ConstraintSet();
        for (int i = 0; i < itemViews.size(); i++) {
            final CameraMovementTypeItemView view = itemViews.get(i);
            constraintSet2.connect(view.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
            constraintSet2.connect(view.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            if (i == 0) {
                constraintSet2.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            } else {
                constraintSet2.connect(view.getId(), ConstraintSet.TOP, itemViews.get(i - 1).getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            }

            // the selected item expands to show its sliders
            int viewHeight = ConstraintTool.dpToPx(40, getContext());
            // Every row is reset to transparent first, so a previously selected row loses its
            // background when another is chosen.
            view.setBackgroundColor(Color.TRANSPARENT);
            if (selectedIndex == i) {
                // Expanded height is one 40dp slot plus one per slider. Human_Walking, with three
                // sliders, gets 4 × 40 = 160dp; a one-slider row gets 80dp.
                viewHeight = (view.sliderItems.size()+1)* ConstraintTool.dpToPx(40, getContext());
                view.setBackgroundColor(ColorMagager.BackgroundColor);
            }
            constraintSet2.constrainHeight(view.getId(), viewHeight);
        }
        constraintSet2.connect(bottomSpace.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet2.connect(bottomSpace.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        // Reads the last row, so at least one row must exist. The constructor always builds
        // nineteen.
        constraintSet2.connect(bottomSpace.getId(), ConstraintSet.TOP, itemViews.get(itemViews.size() - 1).getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));

        constraintSet2.constrainHeight(bottomSpace.getId(), ConstraintTool.dpToPx(25, getContext()));
        constraintSet2.applyTo(contentLayout);
    }

    /**
     * Resets every row's actual slider range and current value from layer 0's limits and the 60
     * flag, overwriting any user adjustments. Returns without changes if layer 0 is null.
     * applyMovement reads these values through getCurrentActualValue. Every range starts at 1.0
     * except the walking sway, which starts at 0.
     */
    public void refreshSliders() {
        final LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        if (layerInfo == null) {
            return;
        }
        for (int i = 0; i < movementItems.size(); i++) {

            CameraMovementTypeItem item = movementItems.get(i);
            if (item.movementType == CameraMovementType.CW_Around || item.movementType == CameraMovementType.CCW_Around) {
                CameraMovementTypeItemView view = itemViews.get(i);

                float offset;
                offset = layerInfo.scaleLimitX;
                // Upper bound is scaleLimitX, but never below 1.7: a limit of 1.4 gives 1.7 and a
                // limit of 2.0 gives 2.0. The default of 1.3 therefore always lies inside the
                // range.
                if (offset < 1.7f) {
                    offset = 1.7f;
                }
                SliderItemView sliderItem0 = view.sliderItems.get(0);
                sliderItem0.minActualValue = 1.0f;
                sliderItem0.maxActualValue = offset;
                sliderItem0.setCurrentActualValue( 1.3f);

                SliderItemView sliderItem1 = view.sliderItems.get(1);
                sliderItem1.minActualValue = 1.0f;
                sliderItem1.maxActualValue = offset;
                sliderItem1.setCurrentActualValue(1.3f);
            } else if (item.movementType == CameraMovementType.CW_PullIn || item.movementType == CameraMovementType.CCW_PullIn) {
                CameraMovementTypeItemView view = itemViews.get(i);

                float offset;
                offset = layerInfo.scaleLimitX;
                if (offset < 1.7f) {
                    offset = 1.7f;
                }
                SliderItemView sliderItem0 = view.sliderItems.get(0);
                sliderItem0.minActualValue = 1.0f;
                sliderItem0.maxActualValue = offset;
                sliderItem0.setCurrentActualValue(1.3f);

                SliderItemView sliderItem1 = view.sliderItems.get(1);
                sliderItem1.minActualValue = 1.0f;
                // The forward slider has a fixed range of 1 to 3 at 1.8, independent of the scale
                // limit.
                sliderItem1.maxActualValue = 3.0f;
                sliderItem1.setCurrentActualValue(1.8f);
            } else if (item.movementType == CameraMovementType.CW_PullOut || item.movementType == CameraMovementType.CCW_PullOut) {
                CameraMovementTypeItemView view = itemViews.get(i);

                float offset;
                offset = layerInfo.scaleLimitX;
                if (offset < 1.7f) {
                    offset = 1.7f;
                }
                SliderItemView sliderItem0 = view.sliderItems.get(0);
                sliderItem0.minActualValue = 1.0f;
                sliderItem0.maxActualValue = offset;
                sliderItem0.setCurrentActualValue(1.3f);

                SliderItemView sliderItem1 = view.sliderItems.get(1);
                sliderItem1.minActualValue = 1.0f;
                // Same fixed 1 to 3 range at 1.8 as the pull-in forward slider.
                sliderItem1.maxActualValue = 3.0f;
                sliderItem1.setCurrentActualValue(1.8f);
            } else if (item.movementType == CameraMovementType.CW_Near_Pan || item.movementType == CameraMovementType.CCW_Near_Pan) {
                CameraMovementTypeItemView view = itemViews.get(i);

                float offset;
                offset = layerInfo.scaleLimitX;
                if (offset < 1.7f) {
                    offset = 1.7f;
                }
                SliderItemView sliderItem = view.sliderItems.get(0);
                sliderItem.minActualValue = 1.0f;
                sliderItem.maxActualValue = offset;
                sliderItem.setCurrentActualValue(1.3f);
            } else if (item.movementType == CameraMovementType.CW_NearFar_Pan || item.movementType == CameraMovementType.CCW_NearFar_Pan) {
                CameraMovementTypeItemView view = itemViews.get(i);

                float offset;
                offset = layerInfo.scaleLimitX;
                if (offset < 1.7f) {
                    offset = 1.7f;
                }
                SliderItemView sliderItem = view.sliderItems.get(0);
                sliderItem.minActualValue = 1.0f;
                sliderItem.maxActualValue = offset;
                sliderItem.setCurrentActualValue(1.3f);
            } else if (item.movementType == CameraMovementType.CW_Far_Pan || item.movementType == CameraMovementType.CCW_Far_Pan) {
                CameraMovementTypeItemView view = itemViews.get(i);

                float offset;
                offset = layerInfo.scaleLimitX;
                if (offset < 1.7f) {
                    offset = 1.7f;
                }
                SliderItemView sliderItem = view.sliderItems.get(0);
                sliderItem.minActualValue = 1.0f;
                sliderItem.maxActualValue = offset;
                sliderItem.setCurrentActualValue( 1.3f);
            } else if (item.movementType == CameraMovementType.PushIn || item.movementType == CameraMovementType.PullOut) {
                CameraMovementTypeItemView view = itemViews.get(i);

                SliderItemView sliderItem = view.sliderItems.get(0);
                sliderItem.minActualValue = 1.0f;
                sliderItem.maxActualValue = 3.0f;
                // Push and pull share one fixed range of 1 to 3 at 1.8, which applyMovement uses
                // directly as the near end scale.
                sliderItem.setCurrentActualValue( 1.8f);
            } else if (item.movementType == CameraMovementType.Up || item.movementType == CameraMovementType.Down) {
                CameraMovementTypeItemView view = itemViews.get(i);

                // Range and default depend on the menu's 60 flag: 1 to 1.625 at 1.375 when it is
                // set, 1 to 1.5 at 1.25 when it is not.
                float maxValue = 1.625f;
                float currentValue = 1.375f;
                if (!editActivity.depthWarpViewsManager.bottomToolView.isRunning60) {
                    maxValue = 1.5f;
                    currentValue = 1.25f;
                }
                SliderItemView sliderItem = view.sliderItems.get(0);
                sliderItem.minActualValue = 1.0f;
                sliderItem.maxActualValue = maxValue;
                sliderItem.setCurrentActualValue(currentValue);
            } else if (item.movementType == CameraMovementType.Near_Up_Far_Down || item.movementType == CameraMovementType.Near_Down_Far_Up) {
                CameraMovementTypeItemView view = itemViews.get(i);

                boolean isRunning60 = editActivity.depthWarpViewsManager.bottomToolView.isRunning60;
                float v1 = isRunning60 ? 1.625f : 1.5f;
                float v0 = isRunning60 ? 1.375f : 1.25f;
                // The far slider starts at half of the near slider's amount above 1: v0 1.25 gives
                // v2 1.125, and v0 1.375 gives 1.1875.
                float v2 = (v0 - 1) / 2 + 1;
                SliderItemView sliderItem1 = view.sliderItems.get(0);
                sliderItem1.minActualValue = 1.0f;
                sliderItem1.maxActualValue = v1;
                sliderItem1.setCurrentActualValue( v0);

                SliderItemView sliderItem2 = view.sliderItems.get(1);
                sliderItem2.minActualValue = 1.0f;
                sliderItem2.maxActualValue = v1;
                sliderItem2.setCurrentActualValue(v2);

            } else if (item.movementType == CameraMovementType.Human_Walking) {
                CameraMovementTypeItemView view = itemViews.get(i);

                // Forward zoom ranges 1 to 2.5 at 1.8, vertical bob 1 to 1.1 at 1.05, and sway 0
                // to 0.06 at 0.02. applyMovement passes the sway value to Math.tan.
                SliderItemView sliderItem0 = view.sliderItems.get(0);
                sliderItem0.minActualValue = 1.0f;
                sliderItem0.maxActualValue = 2.5f;
                sliderItem0.setCurrentActualValue(1.8f);

                SliderItemView sliderItem1 = view.sliderItems.get(1);
                sliderItem1.minActualValue = 1.0f;
                sliderItem1.maxActualValue = 1.1f;
                sliderItem1.setCurrentActualValue(1.05f);

                SliderItemView sliderItem2 = view.sliderItems.get(2);
                sliderItem2.minActualValue = 0.0f;
                sliderItem2.maxActualValue = 0.06f;
                sliderItem2.setCurrentActualValue(0.02f);
            }
        }
    }

    /**
     * Slider 0 drives the near layer and slider 1 the far layer. Each gives a compensation factor
     * from scaleLimitX and an offset of value minus 1, negated for CCW. Near offset X runs -v1 to
     * v1 while far offset X runs v2 to -v2, so the layers move in opposite directions. Example, CW
     * with limit 1.5 and both sliders at 1.3: near -0.3 to 0.3, far 0.3 to -0.3, scales 1.
     */
    public final void orbitAround(CameraMovementDirection direction, CameraMovementTypeItemView view) {
        CameraMovementDirection CCW = CameraMovementDirection.CCW;

        float yform = 0.0f;
        float xform = 0.0f;
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);

        if (true) {
            float v1 = view.sliderItems.get(0).getCurrentActualValue();
            float multi = (layerInfo.scaleLimitX < v1 ? v1 / layerInfo.scaleLimitX : 1.0f);
            v1 = v1 - 1;
            if (direction == CCW) {
                v1 = -v1;
            }

            float v2 = view.sliderItems.get(1).getCurrentActualValue();
            float multi2 = (layerInfo.scaleLimitX < v2 ? v2 / layerInfo.scaleLimitX : 1.0f);
            v2 = v2 - 1;
            if (direction == CCW) {
                v2 = -v2;
            }

            // Near scale comes only from slider 0 and far scale only from slider 1. Both frames
            // share these scales, so only the offsets animate.
            float scale_open = multi;
            float scale_close = multi2;
            float rx_open = -v1;
            float rx_close = v1;

            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            double time1_0 = periodSelecterView.getStartTime();
            long time3 = (long)(time1_0 * Math.pow(10,6));

            double time2_0 = periodSelecterView.getEndTime();
            long time4 = (long)(time2_0 * Math.pow(10,6));

            DepthWarpKeyFrameItem item1 = createKeyFrame(time3, scale_open, scale_open, 0,rx_open,yform, scale_close, scale_close, 0, v2, xform);
            DepthWarpKeyFrameItem item2 = createKeyFrame(time4, scale_open, scale_open, 0,rx_close,yform, scale_close, scale_close, 0, -v2, xform);

            applyKeyFrames(item1, item2);
        }
    }

    /**
     * Copies its ten values, by position, into a new DepthWarpInfo in this order: near scale X,
     * near scale Y, near rotation, near offset X, near offset Y, far scale X, far scale Y, far
     * rotation, far offset X, far offset Y. Every caller in this class passes arguments in that
     * order. The info is then wrapped in a key-frame item with the given timestamp.
     */
    public DepthWarpKeyFrameItem createKeyFrame(long timestamp,
                                                float k_scaleX, float k_scaleY, float k_alphaX,
                                                float k_rotateX, float k_rotateY, float k_rotateZ,
                                                float k_translationX, float k_translationY, float k_translationZ, float k_alphaY) {
        DepthWarpInfo depthwarp_keyframe_open = new DepthWarpInfo();
        depthwarp_keyframe_open.scaleX = k_scaleX;
        depthwarp_keyframe_open.scaleY = k_scaleY;
        depthwarp_keyframe_open.rotation = k_alphaX;

        depthwarp_keyframe_open.offsetX = k_rotateX;
        depthwarp_keyframe_open.offsetY = k_rotateY;
        depthwarp_keyframe_open.zoomX = k_rotateZ;
        depthwarp_keyframe_open.zoomY = k_translationX;
        depthwarp_keyframe_open.depthOffset = k_translationY;
        depthwarp_keyframe_open.shiftX = k_translationZ;
        depthwarp_keyframe_open.shiftY = k_alphaY;
        DepthWarpKeyFrameItem keyframe_open = new DepthWarpKeyFrameItem();
        keyframe_open.timestamp = timestamp;
        keyframe_open.setInfo(depthwarp_keyframe_open);
        return keyframe_open;
    }

    /**
     * Moves only the near layer. Near offset X runs -v1 to v1, where v1 is slider 0 minus 1
     * (negated for CCW), at near scale multi. The far layer stays at scale 1 with zero offsets.
     * Slider 1.3 with limit 1.5 gives -0.3 to 0.3.
     */
    public void panNear(CameraMovementDirection direction, CameraMovementTypeItemView view) {
        CameraMovementDirection CCW = CameraMovementDirection.CCW;

        float yform = 0.0f;
        float xform = 0.0f;
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);

        if (true) {
            float v1 = view.sliderItems.get(0).getCurrentActualValue();
            float multi = (layerInfo.scaleLimitX < v1 ? v1 / layerInfo.scaleLimitX : 1.0f);
            v1 = v1 - 1;
            if (direction == CCW) {
                v1 = -v1;
            }

            float scale_open = multi;
            float rx_open = v1;

            final PeriodSelecterView periodSelecterView = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            double time1_0 = periodSelecterView.getStartTime();
            long time3 = (long)(time1_0 * Math.pow(10,6));

            double time2_0 = periodSelecterView.getEndTime();
            long time4 = (long)(time2_0 * Math.pow(10,6));

            DepthWarpKeyFrameItem item1 = createKeyFrame(time3, scale_open, scale_open, 0,-rx_open,yform, 1, 1, 0, 0, xform);
            DepthWarpKeyFrameItem item2 = createKeyFrame(time4, scale_open, scale_open, 0,rx_open,yform, 1, 1, 0, 0, xform);

            applyKeyFrames(item1, item2);
        }
    }

    /**
     * Like panNear, but the far layer also shifts by a small amount that comes from scaleLimitX
     * and is bounded by the near offset. Both layers shift in the same direction.
     */
    public void panNearFar(CameraMovementDirection direction, CameraMovementTypeItemView view) {
        CameraMovementDirection CCW = CameraMovementDirection.CCW;

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);

        if (true) {
            float yform = 0.0f;
            float v1 = view.sliderItems.get(0).getCurrentActualValue();
            float multi = (layerInfo.scaleLimitX < v1 ? v1 / layerInfo.scaleLimitX : 1.0f);
            v1 = v1 - 1;
            if (direction == CCW) {
                v1 = -v1;
            }

            // the far layer moves less: at most a quarter of the near offset
            float farMulti = (layerInfo.scaleLimitX < 1.1f ? 1.1f / layerInfo.scaleLimitX : 1.0f);
            float xform1 = layerInfo.scaleLimitX * farMulti - 1;
            // Example: limit 1.5 with slider 1.3 gives xform1 = 0.5, which is capped to 0.3 / 4 =
            // 0.075.
            if (xform1 > Math.abs(v1) / 4) {
                xform1 = Math.abs(v1) / 4;
            }
            float xform2 = xform1;
            if (direction == CCW) {
                xform2 = -xform2;
            }

            float scale_open = multi;
            float rx_open = v1;

            final PeriodSelecterView periodSelecterView0 = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            double time1_0 = periodSelecterView0.getStartTime();
            long time3 = (long)(time1_0 * Math.pow(10,6));

            double time2_0 = periodSelecterView0.getEndTime();
            long time4 = (long)(time2_0 * Math.pow(10,6));

            // Far offset X starts at -xform2 and ends at xform2 / 4, so 0.075 runs from -0.075 to
            // 0.01875. The far scale is farMulti in both frames.
            DepthWarpKeyFrameItem item1 = createKeyFrame(time3, scale_open, scale_open, 0,-rx_open,yform, farMulti, farMulti, 0, -xform2, 0);
            DepthWarpKeyFrameItem item2 = createKeyFrame(time4, scale_open, scale_open, 0,rx_open,yform, farMulti, farMulti, 0, xform2/4, 0);

            applyKeyFrames(item1, item2);
        }
    }

    /**
     * Inverse of panNear. The near layer stays at scale 1 with zero offsets, and the far layer, at
     * scale multi, has offset X running v1 to -v1. CW with slider 1.3 and limit 1.5 gives 0.3 to
     * -0.3.
     */
    public void panFar(CameraMovementDirection direction, CameraMovementTypeItemView view) {
        CameraMovementDirection CCW = CameraMovementDirection.CCW;

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);

        if (true) {
            float v1 = view.sliderItems.get(0).getCurrentActualValue();
            float multi = (layerInfo.scaleLimitX < v1 ? v1 / layerInfo.scaleLimitX : 1.0f);
            v1 = v1 - 1;
            if (direction == CCW) {
                v1 = -v1;
            }

            float scale_open = multi;
            float rx_open = v1;

            final PeriodSelecterView periodSelecterView0 = editActivity.mTimelinePanelView.firstPeriodSelecterView();
            double time1_0 = periodSelecterView0.getStartTime();
            long time3 = (long)(time1_0 * Math.pow(10,6));

            double time2_0 = periodSelecterView0.getEndTime();
            long time4 = (long)(time2_0 * Math.pow(10,6));

            DepthWarpKeyFrameItem item1 = createKeyFrame(time3, 1, 1, 0,0,0, scale_open, scale_open, 0, rx_open, 0);
            DepthWarpKeyFrameItem item2 = createKeyFrame(time4, 1, 1, 0, 0,0, scale_open, scale_open, 0, -rx_open, 0);

            applyKeyFrames(item1, item2);
        }
    }

    /**
     * Supplies the activity reference that the constructor does not store, giving it to this page,
     * the ratio view, the scroll view and every slider in every row. Must run before any tap,
     * refreshSliders or applyMovement, since those dereference editActivity.
     */
    public void setEditImageActivity(EditImageActivity editImageActivity) {
        this.editActivity = editImageActivity;
        ratioView.activity = editImageActivity;
        scrollView.activity = editImageActivity;
        for (int i = 0; i < itemViews.size(); i++) {
            CameraMovementTypeItemView view = itemViews.get(i);
            for (int j = 0; j < view.sliderItems.size(); j++) {
                view.sliderItems.get(j).activity = editImageActivity;
            }
        }
    }

    /**
     * Also switches the title between the sky-mirror and default titles, then re-lays out so
     * prevText's visibility and finishText's position follow the new flag.
     */
    public void setIsForSkyMirrorUI(boolean isForSkyMirrorUI) {
        this.skyMirrorMode = isForSkyMirrorUI;
        if (skyMirrorMode) {
            titleText.setText("天空之境运镜");
        } else {
            titleText.setText("一键智能运镜");
        }
        makeConstraint();
    }
    /**
     * Affects only layout: re-lays out so nextText's visibility and finishText's position follow
     * the flag.
     */
    public void setIsForSwayFlowUI(boolean isForSwayFlowUI) {
        this.swayFlowMode = isForSwayFlowUI;
        makeConstraint();
    }
    /**
     * Same effect on layout as the sway-flow flag; neither changes the title.
     */
    public void setIsForSmartCameraMovementUI(boolean isForSmartCameraMovementUI) {
        this.smartCameraMode = isForSmartCameraMovementUI;
        makeConstraint();
    }
    public boolean getIsForSmartCameraMovementUI() { return smartCameraMode; }
}
