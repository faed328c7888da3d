/*
 * Hosts the color copy controls: a tab strip over a paging view with five slider pages (auto match
 * strength, hue, saturation, lightness, contrast), plus a divider row with a label and previous
 * and next buttons. Every slider change runs one of the static update methods. Each writes the
 * value into the WindowInfo singleton, refreshes the page's value text and pushes the whole color
 * transfer or palette state to editActivity's mTordeRixView. autoMatchColor fills WindowInfo's color
 * transfer state from the six values returned by ColorCopyJNI.meanStdDev, either once for the
 * layer bitmap or per decoded video frame on a worker thread. editActivity must be assigned before
 * any slider moves or button is pressed.
 */
package com.torderix.demo.EditImage.ColorCopy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Blending.BlendingBottomToolView;
import com.torderix.demo.EditImage.Blending.BlendingHintRunnable;
import com.torderix.demo.EditImage.DepthWarp.DepthInitHintView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.ColorTransferInfoItem;
import com.torderix.demo.EditImage.LayerModel.ColorTransferKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.ColorTransferKeyFrameInfo.TimestampComparator;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Palette.ContrastPage;
import com.torderix.demo.EditImage.Palette.HuePage;
import com.torderix.demo.EditImage.Palette.LightnessPage;
import com.torderix.demo.EditImage.Palette.SaturationPage;
import com.torderix.demo.EditImage.Tracker.RelapceSkyHintDialog;
import com.torderix.demo.EditImage.Wave.NoScrollViewPager;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.NativeYUVImage;
import com.torderix.demo.Foundation.PNGSequencePlayer;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.Foundation.VideoFrame;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.demo.HomePage.HomePageActivity;
import com.torderix.demo.R;
import com.torderix.sdk.ColorCopyJNI;
import com.torderix.sdk.ColorTransferInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ColorCopyBottomToolView extends ConstraintLayout {
    public TabTitleView tabTitleView;
    public ViewPager viewPager;
    /**
     * Index of the selected tab and page. Tab index i is also pager page i because titles and
     * pages are added in the same order. Both the tab listener and the pager callback write it.
     */
    public int currentTab;

    public AutoColorMatchPage autoColorMatchPage;  //自动调色
    public HuePage huePage;
    public SaturationPage saturationPage;
    public LightnessPage lightnessPage;
    public ContrastPage contrastPage;

    /**
     * Null until the owner assigns it; every update method, autoMatchColor, showAutoColorHint and
     * both button listeners dereference it.
     */
    public EditImageActivity editActivity = null;
    /**
     * One instance serves both the main thread path and the worker thread in autoMatchColor.
     */
    public ColorCopyJNI colorCopyJni = new ColorCopyJNI();

    public View divider;

    public TextView colorLabel;
    /**
     * TextViews used as buttons; their widths are computed in makeConstraint rather than set here.
     */
    public TextView prevButton;
    public TextView nextButton;

    public int callCount = 0;

    /**
     * Applies the strength slider to the current color transfer. The value is shown with two
     * decimals (0.5 becomes "0.50", 1 becomes "1.00") and stored in WindowInfo's
     * colorTransferInfo, which must be non-null here. It is then sent to the render view with the
     * stored means and deviations unchanged.
     */
    public static void updateColorTransfer(ColorCopyBottomToolView toolView) {
        ColorTransferInfo colorTransferInfo = WindowInfo.shareWindowInfo().backgroundColorTransferInfo;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String text = decimalFormat.format(toolView.autoColorMatchPage.strengthSlider.getCurrentValue());
        toolView.autoColorMatchPage.valueText.setText(text);
        colorTransferInfo.color_transfer_strength = toolView.autoColorMatchPage.strengthSlider.getCurrentValue();
        toolView.editActivity.mTordeRixView.setBackgroundColorTransferInfo(true, colorTransferInfo.color_transfer_strength, colorTransferInfo.source_mean, colorTransferInfo.source_std, colorTransferInfo.target_mean, colorTransferInfo.target_std);

        // For video, every key frame gets the same strength, so one slider scales all frames. Each
        // item's info is written back through setColorTransferInfo after the change.
        ColorTransferKeyFrameInfo keyFrameInfo = WindowInfo.shareWindowInfo().backgroundColorTransferKeyFrameInfo;
        if (keyFrameInfo != null && keyFrameInfo.hasItems()) {
            ColorTransferInfoItem colorTransferInfoItem;
            for (int i = 0; i < keyFrameInfo.items.size(); i++) {
                colorTransferInfoItem = keyFrameInfo.items.get(i);
                colorTransferInfo = colorTransferInfoItem.copyInfo();
                colorTransferInfo.color_transfer_strength = toolView.autoColorMatchPage.strengthSlider.getCurrentValue();
                colorTransferInfoItem.setInfo(colorTransferInfo);
            }
        }

    }

    /**
     * Hue and contrast show the slider value truncated to an int (12.7 shows "12"), while
     * saturation and lightness show it times 100 (0.456 shows "45"). Each of the four methods
     * resends all four palette values, so the three untouched ones keep their stored state.
     */
    public static void updateHue(ColorCopyBottomToolView toolView) {
        float value = toolView.huePage.slider.getCurrentValue();
        WindowInfo.shareWindowInfo().paletteInfo.dh = value;
        toolView.huePage.valueView.setText(Integer.toString((int)value));
        toolView.editActivity.mTordeRixView.setBackgroundPalette(WindowInfo.shareWindowInfo().paletteInfo.dh, WindowInfo.shareWindowInfo().paletteInfo.ds, WindowInfo.shareWindowInfo().paletteInfo.dv, WindowInfo.shareWindowInfo().paletteInfo.dc);
    }

    public static void updateSaturation(ColorCopyBottomToolView toolView) {
        float value = toolView.saturationPage.slider.getCurrentValue();
        WindowInfo.shareWindowInfo().paletteInfo.ds = value;
        toolView.saturationPage.valueView.setText(Integer.toString((int)(value * 100)));
        toolView.editActivity.mTordeRixView.setBackgroundPalette(WindowInfo.shareWindowInfo().paletteInfo.dh, WindowInfo.shareWindowInfo().paletteInfo.ds, WindowInfo.shareWindowInfo().paletteInfo.dv, WindowInfo.shareWindowInfo().paletteInfo.dc);
    }

    public static void updateLightness(ColorCopyBottomToolView toolView) {
        float value = toolView.lightnessPage.slider.getCurrentValue();
        WindowInfo.shareWindowInfo().paletteInfo.dv = value;
        toolView.lightnessPage.valueView.setText(Integer.toString((int)(value * 100)));
        toolView.editActivity.mTordeRixView.setBackgroundPalette(WindowInfo.shareWindowInfo().paletteInfo.dh, WindowInfo.shareWindowInfo().paletteInfo.ds, WindowInfo.shareWindowInfo().paletteInfo.dv, WindowInfo.shareWindowInfo().paletteInfo.dc);
    }

    public static void updateContrast(ColorCopyBottomToolView toolView) {
        float value = toolView.contrastPage.slider.getCurrentValue();
        WindowInfo.shareWindowInfo().paletteInfo.dc = value;
        toolView.contrastPage.valueView.setText(Integer.toString((int)value));
        toolView.editActivity.mTordeRixView.setBackgroundPalette(WindowInfo.shareWindowInfo().paletteInfo.dh, WindowInfo.shareWindowInfo().paletteInfo.ds, WindowInfo.shareWindowInfo().paletteInfo.dv, WindowInfo.shareWindowInfo().paletteInfo.dc);
    }

    /**
     * Computes the target statistics once, then branches. With a layer bitmap it builds one
     * ColorTransferInfo synchronously. Otherwise, with a video player, it shows a blocking
     * progress dialog and builds key frames on a worker thread. With neither, nothing changes.
     */
    public void autoMatchColor() {

        ++callCount;
        if (callCount == 1) {
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }

        // The computation runs only when WindowInfo has no color transfer or its use flag is
        // false. Both branches store an info with the flag set to true, so repeated calls leave
        // that result in place.
        ColorTransferInfo colorTransferInfo = WindowInfo.shareWindowInfo().backgroundColorTransferInfo;
        if (colorTransferInfo == null || colorTransferInfo.use_color_transfer == false) {
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        int[] targetPixels = null;
        int targetPixelsWidth = 0, targetPixelsHeight = 0;

        // Target pixels come from frame 0 of the PNG sequence, with width and height returned
        // through the two-element shape array. Without a player they stay null with zero size and
        // are still passed to meanStdDev.
        PNGSequencePlayer pngSequencePlayer = editActivity.mPNGSequencePlayer;
        if (pngSequencePlayer != null) {
            int[] shape = new int[2];
            targetPixels = pngSequencePlayer.getOriginalPixelsToIndex(0, shape);
            targetPixelsWidth = shape[0];
            targetPixelsHeight = shape[1];
        }

        // This one targetMeans array is reused for the bitmap result and for every video key
        // frame, so only the source statistics vary between frames.
        double[] targetMeans = colorCopyJni.meanStdDev(targetPixels, targetPixelsWidth, targetPixelsHeight);
        Bitmap bitmap = layerInfo.mBitmap;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = layerInfo.mBitmap.getHeight();

            // Reads the whole bitmap into an ARGB int array with a stride equal to its width; a
            // 1080x1920 bitmap needs 2,073,600 ints.
            int[] sourcePixels = new int[width * height];
            layerInfo.mBitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
            double[] sourceMeans = colorCopyJni.meanStdDev(sourcePixels, width, height);
            // Indices 0 to 2 of each meanStdDev result fill the mean array and 3 to 5 the standard
            // deviation array. A fresh object is built and replaces the singleton's reference
            // rather than editing the old one.
            ColorTransferInfo colorTransferInfo2 = new ColorTransferInfo();
            colorTransferInfo2.use_color_transfer = true;
            colorTransferInfo2.color_transfer_strength = autoColorMatchPage.strengthSlider.getCurrentValue();
            colorTransferInfo2.source_mean[0] = sourceMeans[0];
            colorTransferInfo2.source_mean[1] = sourceMeans[1];
            colorTransferInfo2.source_mean[2] = sourceMeans[2];
            colorTransferInfo2.source_std[0] = sourceMeans[3];
            colorTransferInfo2.source_std[1] = sourceMeans[4];
            colorTransferInfo2.source_std[2] = sourceMeans[5];

            colorTransferInfo2.target_mean[0] = targetMeans[0];
            colorTransferInfo2.target_mean[1] = targetMeans[1];
            colorTransferInfo2.target_mean[2] = targetMeans[2];
            colorTransferInfo2.target_std[0] = targetMeans[3];
            colorTransferInfo2.target_std[1] = targetMeans[4];
            colorTransferInfo2.target_std[2] = targetMeans[5];

            WindowInfo.shareWindowInfo().backgroundColorTransferInfo = colorTransferInfo2;
            editActivity.mTordeRixView.setBackgroundColorTransferInfo(true, colorTransferInfo2.color_transfer_strength, colorTransferInfo2.source_mean, colorTransferInfo2.source_std, colorTransferInfo2.target_mean, colorTransferInfo2.target_std);

            // Shown only after the new state is stored and rendered.
            showAutoColorHint();
        } else {
            // Without a bitmap, only a video player leads to any work; if it is null the method
            // ends without changing state.
            if (editActivity.mVideoPlayer!= null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(editActivity
                        , R.style.Translucent_NoTitle);
                DepthInitHintView depthInitHintView = new DepthInitHintView(editActivity);
                int depthHintViewWidth = ConstraintTool.dpToPx(145, editActivity);
                int depthHintViewHeight = ConstraintTool.dpToPx(44, editActivity);
                depthInitHintView.setBackgroundWidth(depthHintViewWidth);
                depthInitHintView.setBackgroundHeight(depthHintViewHeight);
                depthInitHintView.setAlpha(0.8f);
                depthInitHintView.hintTextView.setMsg("自动调色中...", true);
                builder.setView(depthInitHintView);
                // Not cancelable, so the progress dialog stays until the worker posts its
                // dismissal. It is final so the worker's runnable can capture it.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setDimAmount(0.0f);
                dialog.show();
                dialog.getWindow().setLayout(depthHintViewWidth, depthHintViewHeight);

                // Builds one color transfer key frame per decoded video frame in the background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayer videoPlayer = editActivity.mVideoPlayer;
                        String videoDiretory = videoPlayer.mVideoPixelsDir;
                        VideoFrame videoFrame;
                        long startFrameNo;
                        long endFrameNo;
                        String fileName;
                        int[] targetPixels;
                        int targetPixelsWidth, targetPixelsHeight;
                        double[] sourceMeans;

                        final float fps = videoPlayer.getVideoDecoder().getFPS();
                        // Converts the trim range to frame numbers by dividing PTS by 10^6,
                        // multiplying by fps and truncating. At 30 fps, 2,000,000 gives frame 60
                        // and 5,000,000 gives 150, so frames 60 to 149 are visited because the end
                        // is exclusive.
                        startFrameNo = (long) (editActivity.mVideoPlayer.getStartPTS() / Math.pow(10.0f, 6) * fps);
                        endFrameNo = (long) (editActivity.mVideoPlayer.getEndPTS() / Math.pow(10.0f, 6) * fps);
                        ColorTransferKeyFrameInfo keyFrameInfo = new ColorTransferKeyFrameInfo();

                        for (long frameID = startFrameNo; frameID < endFrameNo; ++frameID) {
                            // Each frame is read from a file in mVideoPixelsDir named by its
                            // number with a .db suffix, or with an "s-" prefix when haveThumbnail
                            // is true, e.g. 60.db or s-60.db.
                            fileName = videoDiretory + frameID + ".db";
                            if (editActivity.mVideoPlayer.getVideoDecoder().haveThumbnail()) {
                                fileName = videoDiretory + "s-" + frameID + ".db";
                            }
                            NativeYUVImage nativeYUVImage = new NativeYUVImage(fileName);
                            // A zero width or height skips that frame number, so it produces no
                            // key frame.
                            if (nativeYUVImage.getWidth() == 0 || nativeYUVImage.getHeight() == 0) {
                                continue;
                            }
                            videoFrame = new VideoFrame();
                            videoFrame.setNativeYUVImage(nativeYUVImage);
                            videoFrame.mRotationDegrees = editActivity.mVideoPlayer.getVideoDecoder().getRotationDegrees();

                            targetPixels = videoFrame.getPixels();
                            if (targetPixels != null) {
                                targetPixelsWidth = videoFrame.getWidth();
                                targetPixelsHeight = videoFrame.getHeight();
                                // Here the video frame's statistics become the source side, paired
                                // with the fixed PNG sequence target. The frame is released right
                                // after, as only the statistics are kept.
                                sourceMeans = colorCopyJni.meanStdDev(targetPixels, targetPixelsWidth, targetPixelsHeight);
                                videoFrame.release();

                                ColorTransferInfoItem item = new ColorTransferInfoItem();
                                // The key frame time reverses the earlier scaling: frame 60 at 30
                                // fps gives 60 / 30 * 10^6 = 2,000,000.
                                item.timestamp = (long) (frameID / fps * Math.pow(10.0f, 6));
                                ColorTransferInfo colorTransferInfo2 = new ColorTransferInfo();
                                colorTransferInfo2.use_color_transfer = true;
                                colorTransferInfo2.color_transfer_strength = autoColorMatchPage.strengthSlider.getCurrentValue();
                                colorTransferInfo2.source_mean[0] = sourceMeans[0];
                                colorTransferInfo2.source_mean[1] = sourceMeans[1];
                                colorTransferInfo2.source_mean[2] = sourceMeans[2];
                                colorTransferInfo2.source_std[0] = sourceMeans[3];
                                colorTransferInfo2.source_std[1] = sourceMeans[4];
                                colorTransferInfo2.source_std[2] = sourceMeans[5];

                                colorTransferInfo2.target_mean[0] = targetMeans[0];
                                colorTransferInfo2.target_mean[1] = targetMeans[1];
                                colorTransferInfo2.target_mean[2] = targetMeans[2];
                                colorTransferInfo2.target_std[0] = targetMeans[3];
                                colorTransferInfo2.target_std[1] = targetMeans[4];
                                colorTransferInfo2.target_std[2] = targetMeans[5];

                                item.setInfo(colorTransferInfo2);
                                keyFrameInfo.items.add(item);
                                // The list is re-sorted with the ColorTransferKeyFrameInfo.TimestampComparator
                                // comparator after every insertion, so it is always in that
                                // comparator's order when read.
                                keyFrameInfo.items.sort(new TimestampComparator(keyFrameInfo));
                            } else {
                                videoFrame.release();
                            }
                        }
                        // The new key frame set replaces the old one wholesale. The item matching
                        // the first video thumbnail view's current PTS then becomes the active
                        // colorTransferInfo and is sent to the render view, so the preview
                        // reflects the current position at once.
                        WindowInfo.shareWindowInfo().backgroundColorTransferKeyFrameInfo = keyFrameInfo;
                        ColorTransferInfoItem item = keyFrameInfo.interpolate(editActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS());
                        ColorTransferInfo currentColorTransferInfo = item.copyInfo();
                        WindowInfo.shareWindowInfo().backgroundColorTransferInfo = currentColorTransferInfo;
                        editActivity.mTordeRixView.setBackgroundColorTransferInfo(true, currentColorTransferInfo.color_transfer_strength, currentColorTransferInfo.source_mean, currentColorTransferInfo.source_std, currentColorTransferInfo.target_mean, currentColorTransferInfo.target_std);

                        // Dismissing the progress dialog and showing the hint are posted to the
                        // main thread, since Android views must only be touched there.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                    dialog.dismiss();
                                showAutoColorHint();
                            }
                        }, 0);
                    }
                }).start();
            }
        }
        }
    }

    /**
     * Shows a 250 dp wide message dialog whose height comes from getHeightForFixWidth for that
     * width; its confirm button only closes it.
     */
    public void showAutoColorHint() {
        RelapceSkyHintDialog dialog = new RelapceSkyHintDialog(editActivity);
        dialog.setTitle("已为你自动调色");
        dialog.setMsg("为了确保新的天空和原来的视频色彩保持一致、已为你自动调色、你可以调节下方滑块调整调色的强度。");

        int dialogWidth = ConstraintTool.dpToPx(250, editActivity);
        int dialogHeight = dialog.getHeightForFixWidth(dialogWidth);
        final Dialog customDialog = CustomDialog.showDialog(editActivity, dialog, dialogWidth, dialogHeight);

        dialog.confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
    }

    /**
     * Builds a fresh constraint set from the current views on every call, so it can be rerun
     * whenever the size changes. It reads every child's id, so all children must be created and
     * given ids first.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(tabTitleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(tabTitleView.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(viewPager.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(viewPager.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(viewPager.getId(), ConstraintSet.TOP, tabTitleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(viewPager.getId(), ConstraintTool.dpToPx(30, getContext()));

        constraintSet.connect(divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        constraintSet.constrainHeight(divider.getId(), ConstraintTool.dpToPx(1, getContext()));

        constraintSet.connect(colorLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(colorLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(colorLabel.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainHeight(colorLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

        // Button widths are recomputed on each run from c.b.a.a.a.F of the button and its paint,
        // plus 2 dp, truncated to an int.
        TextPaint prevTextPaint = prevButton.getPaint();
        int prevWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(prevButton, prevTextPaint);
        prevWidth += ConstraintTool.dpToPx(2, getContext());
        constraintSet.connect(prevButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(prevButton.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(prevButton.getId(), prevWidth);
        constraintSet.constrainHeight(prevButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        TextPaint nextTextPaint = nextButton.getPaint();
        int nextWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(nextButton, nextTextPaint);
        nextWidth += ConstraintTool.dpToPx(2, getContext());
        constraintSet.connect(nextButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(nextButton.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(nextButton.getId(), nextWidth);
        constraintSet.constrainHeight(nextButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);

        setConstraintSet(null);
    }

    /**
     * Last size seen by the pre-draw listener. Both start at 0, so the first frame with a real
     * size always triggers a rebuild.
     */
    public int lastWidth = 0, lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public ColorCopyBottomToolView(Context context) {
        super(context);

        tabTitleView = new TabTitleView(context);
        tabTitleView.setId(View.generateViewId());
        // Tab taps are always allowed. Choosing a tab records it and moves the pager only if it is
        // not already on that page, so no extra page change is requested.
        tabTitleView.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public boolean canSelectIndex(int index) {
                return true;
            }

            @Override
            public void onTabIndexChanged(int index) {
                currentTab = index;
                if (viewPager.getCurrentItem() != currentTab) {
                    viewPager.setCurrentItem(currentTab, true);
                }
            }
        };

        // Titles follow the same order as the pages added below, so tab index 0 is the auto match
        // page and 4 is contrast.
        String[] titles = new String[]{"自动调色", "色调", "饱和度", "亮度", "对比度"};
        tabTitleView.setTitles(titles);
        addView(tabTitleView);

        viewPager = new NoScrollViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setPageMargin(ConstraintTool.dpToPx(10, context));
        addView(viewPager);

        ArrayList<View> pages = new ArrayList<View>();
        autoColorMatchPage = new AutoColorMatchPage(context);
        // Every slider reports both during the drag and at its end, and both call the same update.
        // The preview tracks the drag, and the final value is applied once more on release.
        autoColorMatchPage.strengthSlider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateColorTransfer(ColorCopyBottomToolView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                updateColorTransfer(ColorCopyBottomToolView.this);
            }
        });
        pages.add(autoColorMatchPage);

        huePage = new HuePage(context);
        huePage.slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateHue(ColorCopyBottomToolView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                updateHue(ColorCopyBottomToolView.this);
            }
        });
        pages.add(huePage);

        saturationPage = new SaturationPage(context);
        saturationPage.slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateSaturation(ColorCopyBottomToolView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                updateSaturation(ColorCopyBottomToolView.this);
            }
        });
        pages.add(saturationPage);

        lightnessPage = new LightnessPage(context);
        lightnessPage.slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateLightness(ColorCopyBottomToolView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                updateLightness(ColorCopyBottomToolView.this);
            }
        });
        pages.add(lightnessPage);

        contrastPage = new ContrastPage(context);
        contrastPage.slider.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void valueChanged(float value) {
                updateContrast(ColorCopyBottomToolView.this);
            }

            @Override
            public void valueChangedEnd(float value) {
                updateContrast(ColorCopyBottomToolView.this);
            }
        });
        pages.add(contrastPage);

        // The five pages share HomePageActivity's pager adapter, which receives them as a list in
        // tab order.
        HomePageActivity.PickingImagePagerAdapter adapter = new HomePageActivity.PickingImagePagerAdapter(pages);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            // Records the page position as the current tab and asks the pager to move only when
            // its current item differs; the tab strip is not touched here.
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                if (viewPager.getCurrentItem() != currentTab) {
                    viewPager.setCurrentItem(currentTab, false);
                }
            }
        });

        divider = new View(context);
        divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
        divider.setId(View.generateViewId());

        colorLabel = new TextView(context);
        colorLabel.setId(View.generateViewId());
        colorLabel.setText("调色");
        colorLabel.setTextColor(0xFFFFFFFF); //white
        colorLabel.setTextSize(14);
        colorLabel.setGravity(Gravity.CENTER);
        addView(colorLabel);

        // The divider is added after colorLabel, so it is drawn above it where they overlap.
        addView(divider);

        prevButton = new TextView(context);
        prevButton.setId(View.generateViewId());
        prevButton.setText("上一步");
        prevButton.setTextColor(0xFF00FF00); //green
        prevButton.setTextSize(14);
        prevButton.setGravity(Gravity.CENTER);
        addView(prevButton);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editActivity.mBackgroundViewsManager.mBottomToolView.invalidate();
                editActivity.setPageType(21, EditImageActivity.PageShowType.pop, true, null);
            }
        });

        nextButton = new TextView(context);
        nextButton.setId(View.generateViewId());
        nextButton.setText("下一步");
        nextButton.setTextColor(0xFF00FF00); //green
        nextButton.setTextSize(14);
        nextButton.setGravity(Gravity.CENTER);
        addView(nextButton);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blending view's reserved counter gates its BlendingHintRunnable:
                // only the increment that brings it to 1 posts it with a 500 ms delay. This code
                // never lowers the counter, so later taps only raise it.
                BlendingBottomToolView blendingBottomToolView = editActivity.blendingViewsManager.bottomToolView;
                blendingBottomToolView.reserved++;
                if (blendingBottomToolView.reserved == 1) {
                    AllSmallTool.postOnMainThread(new BlendingHintRunnable(blendingBottomToolView), 500);
                }
                editActivity.setPageType(23, EditImageActivity.PageShowType.push, true, null);
            }
        });

        // Runs once with the views just created, before any size is known; the pre-draw listener
        // below reruns it when the size changes.
        makeConstraint();

        // Compares the size on every pre-draw and rebuilds constraints only on change; for
        // example, going from 0x0 to 1080x400 triggers one rebuild. Returning true lets the frame
        // draw, and the listener is kept in preDrawListener.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int newWidth = getWidth(), newHeight = getHeight();
                if (lastWidth != newWidth || lastHeight != newHeight) {
                    makeConstraint();
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                }

                return true;
            }
        });
    }
}
