/*
 * Drives the color-clone tool. colorCopyJni.meanStdDev gives per-channel color means and standard
 * deviations, and statistics from picked media are paired with those of the current foreground or
 * background. The resulting ColorTransferInfo is stored in the WindowInfo singleton and pushed to
 * activity.tordeRixView. handleIntent sends a picked URI either to extractSourceColor or, after
 * extractBackgroundColor fills the background fields, to the background branch; a picked video
 * yields one timestamped key frame per decoded frame instead of a single info. The strength
 * sliders later rewrite stored strengths in place, reset replaces every stored info, and
 * makeConstraint rebuilds the layout so only the rows whose info is in use are shown.
 */
package com.torderix.demo.EditImage.MainColorCopy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.DepthWarp.DepthInitHintView;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.ColorTransferInfoItem;
import com.torderix.demo.EditImage.LayerModel.ColorTransferKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.HardVideoDecoder;
import com.torderix.demo.Foundation.NativeYUVImage;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.Foundation.VideoDecoderInterface;
import com.torderix.demo.Foundation.VideoFrame;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.demo.R;
import com.torderix.sdk.ColorCopyJNI;
import com.torderix.sdk.ColorTransferInfo;

import java.text.DecimalFormat;
import java.util.Comparator;

/**
 * Bottom panel built entirely in code, with every child referred to by a generated id. The
 * activity field is never assigned here. The caller must set it before the pick button, the slider
 * callbacks or handleIntent run, because all of them dereference it.
 */
public class MainColorCopyBottomToolView extends ConstraintLayout {

  /**
   * Static form that takes the panel as an argument; both reset controls call it with the
   * enclosing instance. It installs fresh ColorTransferInfo and key-frame objects for layer 0 and
   * for the background, and sends their initial values to tordeRixView so the render matches what
   * is stored. It then puts both sliders back to 1.0 and re-runs layout so labels and row
   * visibility follow the fresh infos.
   */
  public static void reset(MainColorCopyBottomToolView self) {

    LayerInfo foregroundLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
    foregroundLayerInfo.colorTransferInfo = new ColorTransferInfo();
    foregroundLayerInfo.colorTransferKeyFrameInfo = new ColorTransferKeyFrameInfo();
    self.activity
        .mTordeRixView
        .setColorTransferInfo(
            foregroundLayerInfo.colorTransferInfo.use_color_transfer,
            foregroundLayerInfo.colorTransferInfo.color_transfer_strength,
            foregroundLayerInfo.colorTransferInfo.source_mean,
            foregroundLayerInfo.colorTransferInfo.source_std,
            foregroundLayerInfo.colorTransferInfo.target_mean,
            foregroundLayerInfo.colorTransferInfo.target_std,
            0);

    // The background info lives directly on WindowInfo rather than on a layer, so it is replaced
    // separately from layer 0.
    WindowInfo.shareWindowInfo().backgroundColorTransferInfo = new ColorTransferInfo();
    WindowInfo.shareWindowInfo().backgroundColorTransferKeyFrameInfo = new ColorTransferKeyFrameInfo();

    self.activity
        .mTordeRixView
        .setBackgroundColorTransferInfo(
            WindowInfo.shareWindowInfo().backgroundColorTransferInfo.use_color_transfer,
            WindowInfo.shareWindowInfo().backgroundColorTransferInfo.color_transfer_strength,
            WindowInfo.shareWindowInfo().backgroundColorTransferInfo.source_mean,
            WindowInfo.shareWindowInfo().backgroundColorTransferInfo.source_std,
            WindowInfo.shareWindowInfo().backgroundColorTransferInfo.target_mean,
            WindowInfo.shareWindowInfo().backgroundColorTransferInfo.target_std);

    // setCurrentValue_only is used and the value labels are then written by hand; "1.00" matches
    // what the "0.00" pattern in the strength handlers produces for 1.
    self.foregroundSlider.setCurrentValue_only(1.0f);
    self.foregroundValue.setText("1.00");
    self.backgroundSlider.setCurrentValue_only(1.0f);
    self.backgroundValue.setText("1.00");
    // Both this panel and the activity are laid out again, because the visible rows depend on the
    // fresh infos' use_color_transfer flags.
    self.makeConstraint();
    self.activity.makeConstraint();
  }

  public DoneView doneView;
  public TextView titleText;

  /**
   * Owning editor; nothing in this class assigns it.
   */
  public EditImageActivity activity;

  /**
   * Divider line whose height comes from dpToPx(1); the title and done view are given its id in
   * makeConstraint.
   */
  public View divider;

  /**
   * Opens the picker; its width is recomputed from its text on every layout, and its id is the
   * starting lastView for the strength rows.
   */
  public RoundBackgroundTextView pickButton;
  public ImageView resetIcon;
  public TextView resetText;

  /**
   * Label for the layer 0 strength row; makeConstraint switches its text between a specific and a
   * generic wording.
   */
  public TextView foregroundLabel;

  /**
   * Strength for the layer 0 info and its key frames, range 0 to 1.
   */
  public SliderView foregroundSlider;
  /**
   * Shows the foreground slider value in "0.00" form.
   */
  public TextView foregroundValue;

  public TextView backgroundLabel;

  /**
   * Strength for the WindowInfo background info and its key frames, range 0 to 1.
   */
  public SliderView backgroundSlider;
  public TextView backgroundValue;

  /**
   * Every caller reads the array returned by meanStdDev as three channel means at indices 0 to 2
   * and three standard deviations at indices 3 to 5.
   */
  public ColorCopyJNI colorCopyJni = new ColorCopyJNI();
  /**
   * Statistics of the current foreground content, filled by extractSourceColor. They are copied
   * into target_mean and target_std of every foreground info built afterwards, while the picked
   * media supplies source_mean and source_std.
   */
  public double targetMean[] = new double[3];
  public double targetStd[] = new double[3];

  /**
   * Statistics of the current background, filled by extractBackgroundColor and copied into the
   * target fields of every background info.
   */
  public double backgroundTargetMean[] = new double[3];
  public double backgroundTargetStd[] = new double[3];

  /**
   * Reads the "uri" string and the "isVideo" flag from the extras; a null or empty uri ends the
   * call with nothing changed. When any background source exists, a two-button dialog decides the
   * destination. Otherwise the pick always goes to the foreground.
   */
  public void handleIntent(Intent data) {
    Bundle bundle = data.getExtras();
    final String uriString = bundle.getString("uri");

    Log.v("FP", "uriString = " + uriString);
    if (uriString == null) {
      return;
    }
    if (uriString.length() == 0) {
      return;
    }

    Uri uri = Uri.parse(uriString);
    // Bundle.getBoolean returns false for an absent key, so a result without "isVideo" is handled
    // as a still image.
    boolean is_video = bundle.getBoolean("isVideo");

    // Any one of the background video player, the background PNG sequence player or the background
    // bitmap is enough to offer the background choice.
    boolean have_video_or_frame_sequence =
        activity.mBackgroundVideoPlayer != null
            || activity.mBackgroundPNGSequencePlayer != null
            || WindowInfo.shareWindowInfo().mBackgroundBitmap != null;
    if (have_video_or_frame_sequence) {
      // The cancel button is relabelled as foreground and the confirm button as background, so
      // cancel leads to the foreground path, not to doing nothing.
      CommonDialog commonDialog = new CommonDialog(activity);
      commonDialog.titleView.setText("前景/背景?");
      commonDialog.msgView.setText("克隆到前景还是背景?");
      commonDialog.cancelButton.setText("前景");
      commonDialog.confirmButton.setText("背景");

      // The height is asked of the dialog content for the fixed 250dp width, so both sizes are
      // known before CustomDialog.showDialog runs.
      int dialog_width = ConstraintTool.dpToPx(250, activity);
      int dialog_height = commonDialog.getHeightForFixWidth(dialog_width);

      Dialog dialog = CustomDialog.showDialog(activity, commonDialog, dialog_width, dialog_height);

      commonDialog.cancelButton.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              // The choice dialog is dismissed before the statistics work starts, which runs on
              // this click's thread.
              dialog.dismiss();
              extractSourceColor(uri, is_video);
            }
          });

      commonDialog.confirmButton.setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
              // Background statistics are computed first because every background info built below
              // copies backgroundTargetMean and backgroundTargetStd.
              extractBackgroundColor();

              if (is_video) {

                // A picked video shows a non-cancelable progress dialog while all frames are
                // decoded. Unlike the foreground path, its text is never updated with a
                // percentage.
                AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);

                DepthInitHintView progressView = new DepthInitHintView(activity);
                int width = ConstraintTool.dpToPx(145, activity);
                int height = ConstraintTool.dpToPx(44, activity);
                progressView.setBackgroundWidth(width);
                progressView.setBackgroundHeight(height);
                progressView.setAlpha(0.8f);

                progressView.hintTextView.setMsg("自动调色中...", true);

                builder.setView(progressView);
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();

                // Dim amount 0 leaves the editor behind undimmed; setLayout is called after show
                // with the same 145×44dp size given to the progress view background.
                dialog.getWindow().setDimAmount(0f);
                dialog.show();
                dialog.getWindow().setLayout(width, height);

                // The decoder is opened on the picked URI, not on the background player; its FPS
                // converts frame indices into timestamps.
                HardVideoDecoder decoder = new HardVideoDecoder();
                decoder.initDecoder(activity, uri, 0);

                int FPS = decoder.getFPS();
                final ColorTransferKeyFrameInfo keyFrameInfo = new ColorTransferKeyFrameInfo();
                // The callback receives one bitmap per decoded frame plus overall progress. The
                // key-frame list is local until percent reaches 1, and only then is it published
                // to WindowInfo.
                decoder.decode_simple(
                    new VideoDecoderInterface.DecodeProgressListener_simple() {
                      @Override
                      public void updateProgress(Bitmap bitmap, int index, float percent, String msg) {
                        if (bitmap != null) {
                          // Index 0 clears the list, so a decode that starts again from the first
                          // frame does not keep items from an earlier pass.
                          if (index == 0) {
                            keyFrameInfo.items.clear();
                          }
                          int width = bitmap.getWidth();
                          int height = bitmap.getHeight();
                          int[] pixels_xrgb = new int[width * height];
                          bitmap.getPixels(pixels_xrgb, 0, width, 0, 0, width, height);
                          // Statistics of this picked frame; they become the source side of its
                          // key frame.
                          double[] targetMS =
                              colorCopyJni.meanStdDev(pixels_xrgb, width, height);

                          ColorTransferInfoItem item = new ColorTransferInfoItem();
                          // Timestamp is index / FPS seconds times 10^6, truncated: index 45 at 30
                          // FPS gives 1.5 and then 1500000. The division is float, so FPS 0 gives
                          // Infinity (NaN at index 0), which the long cast turns into
                          // Long.MAX_VALUE (or 0).
                          double ts = 1f * index / FPS;
                          ts = Math.pow(10, 6) * ts;
                          item.timestamp = (long) ts;
                          ColorTransferInfo info = new ColorTransferInfo();
                          info.use_color_transfer = true;
                          // Strength is read from the background slider when each frame arrives;
                          // later slider moves rewrite it in every item through
                          // onBackgroundStrengthChanged.
                          info.color_transfer_strength = backgroundSlider.getCurrentValue();
                          info.source_mean[0] = targetMS[0];
                          info.source_mean[1] = targetMS[1];
                          info.source_mean[2] = targetMS[2];

                          info.source_std[0] = targetMS[3];
                          info.source_std[1] = targetMS[4];
                          info.source_std[2] = targetMS[5];

                          // The target side is the same background statistics for every frame;
                          // only the source side varies over time.
                          info.target_mean[0] = backgroundTargetMean[0];
                          info.target_mean[1] = backgroundTargetMean[1];
                          info.target_mean[2] = backgroundTargetMean[2];

                          info.target_std[0] = backgroundTargetStd[0];
                          info.target_std[1] = backgroundTargetStd[1];
                          info.target_std[2] = backgroundTargetStd[2];

                          item.setInfo(info);
                          keyFrameInfo.items.add(item);

                          // keep the key frames ordered by timestamp
                          keyFrameInfo.items.sort(
                              new Comparator<ColorTransferInfoItem>() {
                                @Override
                                public int compare(ColorTransferInfoItem o1, ColorTransferInfoItem o2) {
                                  return Long.compare(o1.timestamp, o2.timestamp);
                                }
                              });
                        }

                        // Completion runs on the main thread because it dismisses the dialog and
                        // touches views. The non-cancelable dialog is dismissed only here, when
                        // some callback reports percent of at least 1.
                        if (percent >= 1f) {

                          AllSmallTool.postOnMainThread(
                              new Runnable() {
                                @Override
                                public void run() {
                                  dialog.dismiss();

                                  WindowInfo windowInfo = WindowInfo.shareWindowInfo();

                                  // The finished list replaces the background key frames. The info
                                  // sent to the renderer is the list interpolated at the first
                                  // video thumbnail view's current PTS.
                                  windowInfo.backgroundColorTransferKeyFrameInfo = keyFrameInfo;
                                  long timestamp =
                                      activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

                                  ColorTransferInfo info =
                                      keyFrameInfo.interpolate(timestamp).copyInfo();
                                  // The copied info becomes the current background info that
                                  // onBackgroundStrengthChanged later edits in place.
                                  WindowInfo.shareWindowInfo().backgroundColorTransferInfo = info;
                                  activity
                                      .mTordeRixView
                                      .setBackgroundColorTransferInfo(
                                          true,
                                          info.color_transfer_strength,
                                          info.source_mean,
                                          info.source_std,
                                          info.target_mean,
                                          info.target_std);

                                  // Relayout so the background row appears now that its info has
                                  // use_color_transfer set.
                                  makeConstraint();
                                  activity.makeConstraint();
                                }
                              },
                              0);
                        }
                      }
                    });
              }

              else {
                // A still image is read as a thumbnail requested at 400×400, and its statistics
                // become one background info.
                AllSmallTool.asyncGetThumbnailFromUri(
                    activity,
                    false,
                    -1,
                    uri,
                    new Size(400, 400),
                    new AllSmallTool.AsyncGetBitmapListener() {
                      @Override
                      public void completeBitmap(Bitmap bitmap) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int[] pixels_xrgb = new int[width * height];
                        bitmap.getPixels(pixels_xrgb, 0, width, 0, 0, width, height);
                        double[] targetMS = colorCopyJni.meanStdDev(pixels_xrgb, width, height);

                        // Background statistics are computed again right before they are copied,
                        // using whichever background source exists when the thumbnail arrives.
                        extractBackgroundColor();

                        ColorTransferInfo info = new ColorTransferInfo();
                        info.use_color_transfer = true;
                        info.color_transfer_strength = backgroundSlider.getCurrentValue();
                        info.source_mean[0] = targetMS[0];
                        info.source_mean[1] = targetMS[1];
                        info.source_mean[2] = targetMS[2];

                        info.source_std[0] = targetMS[3];
                        info.source_std[1] = targetMS[4];
                        info.source_std[2] = targetMS[5];

                        info.target_mean[0] = backgroundTargetMean[0];
                        info.target_mean[1] = backgroundTargetMean[1];
                        info.target_mean[2] = backgroundTargetMean[2];

                        info.target_std[0] = backgroundTargetStd[0];
                        info.target_std[1] = backgroundTargetStd[1];
                        info.target_std[2] = backgroundTargetStd[2];

                        // The key-frame list is replaced by an empty one so no video key frames
                        // from an earlier pick stay alongside the still-image info.
                        WindowInfo.shareWindowInfo().backgroundColorTransferInfo = info;
                        WindowInfo.shareWindowInfo().backgroundColorTransferKeyFrameInfo =
                            new ColorTransferKeyFrameInfo();

                        activity
                            .mTordeRixView
                            .setBackgroundColorTransferInfo(
                                info.use_color_transfer,
                                info.color_transfer_strength,
                                info.source_mean,
                                info.source_std,
                                info.target_mean,
                                info.target_std);

                        makeConstraint();
                        activity.makeConstraint();
                      }
                    });
              }
            }
          });

    } else {
      extractSourceColor(uri, is_video);
    }
  }

  /**
   * Fills backgroundTargetMean and backgroundTargetStd from the first frame of the background. It
   * tries the background video player first, then the PNG sequence, then the background bitmap.
   * With none of them, meanStdDev receives null pixels and a 0×0 size. out_wh carries width and
   * height; in the sequence branch it is handed to getOriginalPixelsToIndex, the only source of
   * the size there.
   */
  public final void extractBackgroundColor() {

    int[] out_wh = new int[2];

    int[] pixels_xrgb = null;

    {
      if (activity.mBackgroundVideoPlayer != null) {
        {

          String video_pixels_dir = activity.mBackgroundVideoPlayer.mVideoPixelsDir;
          // The first frame's file is "1.db" under the player's pixel directory, or "s-1.db" when
          // the decoder reports a thumbnail; the directory string is prepended with no separator
          // added.
          String first_video_full_image = video_pixels_dir + "1" + ".db";
          String first_video_thumbnail_image = first_video_full_image;
          if (activity.mBackgroundVideoPlayer.getVideoDecoder().haveThumbnail()) {
            first_video_thumbnail_image = video_pixels_dir + "s-1" + ".db";
          }
          NativeYUVImage nativeYUVImage = new NativeYUVImage(first_video_thumbnail_image);

          VideoFrame videoFrame = new VideoFrame();
          videoFrame.setNativeYUVImage(nativeYUVImage);
          // Rotation is assigned before getPixels and the width and height reads, so those calls
          // see the decoder's rotation.
          videoFrame.mRotationDegrees =
              activity.mBackgroundVideoPlayer.getVideoDecoder().getRotationDegrees();

          pixels_xrgb = videoFrame.getPixels();
          out_wh[0] = videoFrame.getWidth();
          out_wh[1] = videoFrame.getHeight();
        }
      }

      else if (activity.mBackgroundPNGSequencePlayer != null) {

        // Index 0 is the first frame of the sequence, matching the first-frame choice of the video
        // branch.
        pixels_xrgb = activity.mBackgroundPNGSequencePlayer.getOriginalPixelsToIndex(0, out_wh);
      }

      else {
        if (WindowInfo.shareWindowInfo().mBackgroundBitmap != null) {
          Bitmap bitmap = WindowInfo.shareWindowInfo().mBackgroundBitmap;

          int width = bitmap.getWidth();
          int height = bitmap.getHeight();
          // Bitmap.getPixels copies the pixels as packed ARGB ints, row-major with stride equal to
          // width; a 400×300 bitmap fills 120000 entries.
          pixels_xrgb = new int[width * height];
          bitmap.getPixels(pixels_xrgb, 0, width, 0, 0, width, height);
          out_wh[0] = width;
          out_wh[1] = height;
        }
      }
    }

    // Results land in the background fields only; the foreground targetMean and targetStd are
    // untouched.
    double[] targetMS = colorCopyJni.meanStdDev(pixels_xrgb, out_wh[0], out_wh[1]);
    backgroundTargetMean[0] = targetMS[0];
    backgroundTargetMean[1] = targetMS[1];
    backgroundTargetMean[2] = targetMS[2];

    backgroundTargetStd[0] = targetMS[3];
    backgroundTargetStd[1] = targetMS[4];
    backgroundTargetStd[2] = targetMS[5];
  }

  /**
   * Foreground counterpart of the background flow. It first fills targetMean and targetStd from
   * the first frame of the current foreground (video player, then PNG sequence, then layer 0
   * bitmap), then builds infos whose source statistics come from the picked URI. A video pick
   * yields per-frame key frames; a still pick yields one info for layer 0 with an empty key-frame
   * list. The uri is used only by the decoder or thumbnail loader, never by the statistics step.
   */
  public void extractSourceColor(Uri uri, boolean is_video) {

    int[] pixels_xrgb = null;
    int[] out_wh = new int[2];

    {

      if (activity.mVideoPlayer != null) {

        String video_pixels_dir = activity.mVideoPlayer.mVideoPixelsDir;
        String first_video_full_image = video_pixels_dir + "1" + ".db";
        String first_video_thumbnail_image = first_video_full_image;
        if (activity.mVideoPlayer.getVideoDecoder().haveThumbnail()) {
          first_video_thumbnail_image = video_pixels_dir + "s-1" + ".db";
        }
        NativeYUVImage nativeYUVImage = new NativeYUVImage(first_video_thumbnail_image);

        VideoFrame videoFrame = new VideoFrame();
        videoFrame.setNativeYUVImage(nativeYUVImage);
        videoFrame.mRotationDegrees = activity.mVideoPlayer.getVideoDecoder().getRotationDegrees();

        pixels_xrgb = videoFrame.getPixels();
        out_wh[0] = videoFrame.getWidth();
        out_wh[1] = videoFrame.getHeight();
      }

      else if (activity.mPNGSequencePlayer != null) {
        pixels_xrgb = activity.mPNGSequencePlayer.getOriginalPixelsToIndex(0, out_wh);
      }

      else {
        // Layer 0's bitmap is used whether or not layer 0 is the current layer.
        if (WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap != null) {
          Bitmap bitmap = WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap;
          int width = bitmap.getWidth();
          int height = bitmap.getHeight();
          pixels_xrgb = new int[width * height];
          bitmap.getPixels(pixels_xrgb, 0, width, 0, 0, width, height);
          out_wh[0] = width;
          out_wh[1] = height;
        }
      }
    }

    // As in extractBackgroundColor, when no foreground source exists meanStdDev receives null
    // pixels and a 0×0 size.
    double[] targetMS = colorCopyJni.meanStdDev(pixels_xrgb, out_wh[0], out_wh[1]);
    targetMean[0] = targetMS[0];
    targetMean[1] = targetMS[1];
    targetMean[2] = targetMS[2];

    targetStd[0] = targetMS[3];
    targetStd[1] = targetMS[4];
    targetStd[2] = targetMS[5];

    if (is_video) {

      AlertDialog.Builder builder =
          new AlertDialog.Builder(activity, R.style.Translucent_NoTitle);

      DepthInitHintView progressView = new DepthInitHintView(activity);
      int width = ConstraintTool.dpToPx(145, activity);
      int height = ConstraintTool.dpToPx(44, activity);
      progressView.setBackgroundWidth(width);
      progressView.setBackgroundHeight(height);
      progressView.setAlpha(0.8f);

      progressView.hintTextView.setMsg("自动调色中...", true);

      builder.setView(progressView);
      builder.setCancelable(false);
      final AlertDialog dialog = builder.create();

      dialog.getWindow().setDimAmount(0f);
      dialog.show();
      dialog.getWindow().setLayout(width, height);

      HardVideoDecoder decoder = new HardVideoDecoder();
      decoder.initDecoder(activity, uri, 0);

      // The same microsecond conversion as the background path follows: index 90 at 30 FPS gives
      // 3000000.
      int FPS = decoder.getFPS();
      final ColorTransferKeyFrameInfo keyFrameInfo = new ColorTransferKeyFrameInfo();
      decoder.decode_simple(
          new VideoDecoderInterface.DecodeProgressListener_simple() {
            @Override
            public void updateProgress(final Bitmap bitmap, int index, float percent, String msg) {
              if (bitmap != null) {
                if (index == 0) {
                  keyFrameInfo.items.clear();
                }

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels_xrgb = new int[width * height];
                bitmap.getPixels(pixels_xrgb, 0, width, 0, 0, width, height);
                double[] targetMS = colorCopyJni.meanStdDev(pixels_xrgb, width, height);

                ColorTransferInfoItem item = new ColorTransferInfoItem();
                double ts = 1f * index / FPS;
                ts = Math.pow(10, 6) * ts;
                item.timestamp = (long) ts;
                ColorTransferInfo info = new ColorTransferInfo();
                info.use_color_transfer = true;
                // Strength comes from the foreground slider at decode time;
                // onForegroundStrengthChanged later rewrites it in every item of layer 0's list.
                info.color_transfer_strength = foregroundSlider.getCurrentValue();
                info.source_mean[0] = targetMS[0];
                info.source_mean[1] = targetMS[1];
                info.source_mean[2] = targetMS[2];

                info.source_std[0] = targetMS[3];
                info.source_std[1] = targetMS[4];
                info.source_std[2] = targetMS[5];

                info.target_mean[0] = targetMean[0];
                info.target_mean[1] = targetMean[1];
                info.target_mean[2] = targetMean[2];

                info.target_std[0] = targetStd[0];
                info.target_std[1] = targetStd[1];
                info.target_std[2] = targetStd[2];

                item.setInfo(info);
                keyFrameInfo.items.add(item);

                // keep the key frames ordered by timestamp
                keyFrameInfo.items.sort(
                    new Comparator<ColorTransferInfoItem>() {
                      @Override
                      public int compare(ColorTransferInfoItem o1, ColorTransferInfoItem o2) {
                        return Long.compare(o1.timestamp, o2.timestamp);
                      }
                    });
              }

              // now use progressView
              AllSmallTool.postOnMainThread(
                  new Runnable() {
                    @Override
                    public void run() {

                      progressView.hintTextView.setMsg(
                          "自动调色中(" + (int) (percent * 100) + "%)...", true);
                    }
                  },
                  0);

              if (percent >= 1f) {

                AllSmallTool.postOnMainThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        dialog.dismiss();

                        // The key frames and the current info are stored on layer 0, the same layer
                        // the still path, reset and the slider handlers use.
                        WindowInfo.shareWindowInfo().getLayerInfo(0).colorTransferKeyFrameInfo =
                            keyFrameInfo;
                        long timestamp =
                            activity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

                        // Interpolated at the first video thumbnail view's current PTS, so the
                        // first render uses the key frame data for that moment.
                        ColorTransferInfo info =
                            keyFrameInfo.interpolate(timestamp).copyInfo();
                        WindowInfo.shareWindowInfo().getLayerInfo(0).colorTransferInfo = info;

                        activity
                            .mTordeRixView
                            .setColorTransferInfo(
                                true,
                                info.color_transfer_strength,
                                info.source_mean,
                                info.source_std,
                                info.target_mean,
                                info.target_std,
                                0);

                        makeConstraint();
                        activity.makeConstraint();
                      }
                    },
                    0);
              }
            }
          });

    } else {

      AllSmallTool.asyncGetThumbnailFromUri(
          activity,
          false,
          -1,
          uri,
          new Size(400, 400),
          new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
              int width = bitmap.getWidth();
              int height = bitmap.getHeight();
              int[] pixels_xrgb = new int[width * height];
              bitmap.getPixels(pixels_xrgb, 0, width, 0, 0, width, height);
              double[] targetMS = colorCopyJni.meanStdDev(pixels_xrgb, width, height);

              ColorTransferInfo info = new ColorTransferInfo();
              info.use_color_transfer = true;
              info.color_transfer_strength = foregroundSlider.getCurrentValue();
              info.source_mean[0] = targetMS[0];
              info.source_mean[1] = targetMS[1];
              info.source_mean[2] = targetMS[2];

              info.source_std[0] = targetMS[3];
              info.source_std[1] = targetMS[4];
              info.source_std[2] = targetMS[5];

              info.target_mean[0] = targetMean[0];
              info.target_mean[1] = targetMean[1];
              info.target_mean[2] = targetMean[2];

              info.target_std[0] = targetStd[0];
              info.target_std[1] = targetStd[1];
              info.target_std[2] = targetStd[2];

              // Layer 0 receives the info, and its key-frame list is replaced by an empty one,
              // which drops key frames from an earlier video pick.
              WindowInfo.shareWindowInfo().getLayerInfo(0).colorTransferInfo = info;
              WindowInfo.shareWindowInfo().getLayerInfo(0).colorTransferKeyFrameInfo =
                  new ColorTransferKeyFrameInfo();

              activity
                  .mTordeRixView
                  .setColorTransferInfo(
                      info.use_color_transfer,
                      info.color_transfer_strength,
                      info.source_mean,
                      info.source_std,
                      info.target_mean,
                      info.target_std,
                      0);

              makeConstraint();
              activity.makeConstraint();
            }
          });
    }
  }

  /**
   * Builds every child in code and gives each a generated id, which is how makeConstraint refers
   * to them. All children are added before the single makeConstraint call at the end, and a
   * pre-draw listener repeats layout whenever the size changes.
   */
  public MainColorCopyBottomToolView(Context context) {
    super(context);

    pickButton = new RoundBackgroundTextView(context);
    pickButton.setId(View.generateViewId());
    pickButton.mMsgTextView.setTextColor(Color.WHITE);
    pickButton.mMsgTextView.setTextSize(12f);
    pickButton.mMsgTextView.setGravity(Gravity.CENTER);
    pickButton.mMsgTextView.setText("自选图片");
    pickButton.setBorderColor(Color.WHITE);
    this.addView(pickButton);

    // Request code 1000 is what the activity's onActivityResult receives for this pick, so its
    // handling of the picker result must test the same number.
    pickButton.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(activity, PickingImageActivity.class);
            int requestCode = 1000;
            activity.startActivityForResult(intent, requestCode);
            // bottom_in is the enter animation for the picker and bottom_silent the exit animation
            // for the editor.
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
          }
        });

    resetIcon = new ImageView(context);
    resetIcon.setId(View.generateViewId());
    {
      AllSmallTool.asyncSetImageBitmap(
          this.getResources(), R.mipmap.reset2, resetIcon);
    }

    this.addView(resetIcon);

    // Icon and text share one behaviour: each calls the static reset with the enclosing instance.
    resetIcon.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            reset(MainColorCopyBottomToolView.this);
          }
        });

    resetText = new TextView(context);
    resetText.setId(View.generateViewId());
    resetText.setText("重置");
    resetText.setTextColor(Color.WHITE);
    resetText.setTextSize(12f);
    resetText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    this.addView(resetText);

    resetText.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            reset(MainColorCopyBottomToolView.this);
          }
        });

    foregroundLabel = new TextView(context);
    foregroundLabel.setId(View.generateViewId());
    foregroundLabel.setText("前景强度");
    foregroundLabel.setTextColor(Color.WHITE);
    foregroundLabel.setTextSize(12f);
    foregroundLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    this.addView(foregroundLabel);

    // Range 0 to 1 starting at 1, the same value reset restores. The listener is attached after
    // setCurrentValue, so this initial value fires no callback.
    foregroundSlider = new SliderView(context);
    foregroundSlider.setId(View.generateViewId());
    foregroundSlider.setMinValue(0);
    foregroundSlider.setMaxValue(1);
    foregroundSlider.setCurrentValue(1);
    this.addView(foregroundSlider);

    // Both continuous changes and the end of a drag call the same handler, so the label, stored
    // strength and render follow the thumb while it moves.
    foregroundSlider.setOnValueChangedListener(
        new SliderView.OnValueChangedListener() {
          @Override
          public void valueChanged(float currentValue) {

            onForegroundStrengthChanged();
          }

          @Override
          public void valueChangedEnd(float currentValue) {
            onForegroundStrengthChanged();
          }
        });

    foregroundValue = new TextView(context);
    foregroundValue.setId(View.generateViewId());
    foregroundValue.setTextColor(Color.WHITE);
    foregroundValue.setTextSize(12f);
    foregroundValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    // Starts as "1"; the two-decimal form appears only after the first slider change or a reset.
    foregroundValue.setText("1");
    this.addView(foregroundValue);

    backgroundLabel = new TextView(context);
    backgroundLabel.setId(View.generateViewId());
    backgroundLabel.setText("背景强度");
    backgroundLabel.setTextColor(Color.WHITE);
    backgroundLabel.setTextSize(12f);
    backgroundLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    this.addView(backgroundLabel);

    backgroundSlider = new SliderView(context);
    backgroundSlider.setId(View.generateViewId());
    backgroundSlider.setMinValue(0);
    backgroundSlider.setMaxValue(1);
    backgroundSlider.setCurrentValue(1);
    this.addView(backgroundSlider);

    backgroundSlider.setOnValueChangedListener(
        new SliderView.OnValueChangedListener() {
          @Override
          public void valueChanged(float currentValue) {
            onBackgroundStrengthChanged();
          }

          @Override
          public void valueChangedEnd(float currentValue) {
            onBackgroundStrengthChanged();
          }
        });

    backgroundValue = new TextView(context);
    backgroundValue.setId(View.generateViewId());
    backgroundValue.setTextColor(Color.WHITE);
    backgroundValue.setTextSize(12f);
    backgroundValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    // Same initial "1" as the foreground value label.
    backgroundValue.setText("1");
    this.addView(backgroundValue);

    divider = new View(context);

    divider.setBackgroundColor(ColorMagager.TabBackgroundColor);
    divider.setId(View.generateViewId());

    titleText = new TextView(context);
    titleText.setId(View.generateViewId());
    titleText.setText("颜色克隆");
    titleText.setTextColor(Color.WHITE);
    titleText.setTextSize(14f);
    titleText.setGravity(Gravity.CENTER);

    this.addView(titleText);

    // doneView and then divider are added last; ViewGroup draws children in order, so the divider
    // is drawn above any child it overlaps.
    doneView = new DoneView(context);
    doneView.setId(View.generateViewId());
    this.addView(doneView);
    this.addView(divider);

    // The first layout pass returns early, leaving the layout untouched, while WindowInfo has no
    // layer 0.
    makeConstraint();

    // lastWidth and lastHeight start at 0, so the first pre-draw with a real size re-runs
    // makeConstraint; after that it runs only when the size changes. Returning true lets the frame
    // draw.
    this.getViewTreeObserver()
        .addOnPreDrawListener(
            preDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
                  @Override
                  public boolean onPreDraw() {

                    int wdith = MainColorCopyBottomToolView.this.getWidth();
                    int height = MainColorCopyBottomToolView.this.getHeight();

                    if (lastWidth != wdith || lastHeight != height) {
                      // call make constraint
                      MainColorCopyBottomToolView.this.makeConstraint();

                      lastWidth = wdith;
                      lastHeight = height;
                    }

                    return true;
                  }
                });
  }

  /**
   * The label is updated before the null check, so it tracks the slider even when no background
   * info exists. The shared background info is edited in place and re-sent, then each key frame's
   * info is replaced through copyInfo and setInfo with the new strength. Any later interpolation
   * at any timestamp therefore carries the slider value.
   */
  public void onBackgroundStrengthChanged() {
    // The "0.00" pattern always gives two decimals: 0.5 becomes "0.50" and 1 becomes "1.00".
    DecimalFormat df = new DecimalFormat("0.00");

    String info = df.format(backgroundSlider.getCurrentValue());
    backgroundValue.setText(info);

    if (WindowInfo.shareWindowInfo().backgroundColorTransferInfo == null) {
      return;
    }

    ColorTransferInfo backgroundInfo = WindowInfo.shareWindowInfo().backgroundColorTransferInfo;
    backgroundInfo.color_transfer_strength = backgroundSlider.getCurrentValue();
    activity
        .mTordeRixView
        .setBackgroundColorTransferInfo(
            backgroundInfo.use_color_transfer,
            backgroundInfo.color_transfer_strength,
            backgroundInfo.source_mean,
            backgroundInfo.source_std,
            backgroundInfo.target_mean,
            backgroundInfo.target_std);

    ColorTransferKeyFrameInfo keyFrameInfo =
        WindowInfo.shareWindowInfo().backgroundColorTransferKeyFrameInfo;

    // With a null or empty key-frame list only the current info changes.
    if (keyFrameInfo != null) {

      if (keyFrameInfo.hasItems()) {
        for (int i = 0; i < keyFrameInfo.items.size(); i++) {
          ColorTransferInfoItem item = keyFrameInfo.items.get(i);
          ColorTransferInfo info1 = item.copyInfo();
          info1.color_transfer_strength = backgroundSlider.getCurrentValue();
          item.setInfo(info1);
        }
      }
    }
  }

  /**
   * Same flow as onBackgroundStrengthChanged, applied to layer 0's info and key frames.
   */
  public void onForegroundStrengthChanged() {
    DecimalFormat df = new DecimalFormat("0.00");

    String info = df.format(foregroundSlider.getCurrentValue());
    foregroundValue.setText(info);

    if (WindowInfo.shareWindowInfo().getLayerInfo(0).colorTransferInfo == null) {
      return;
    }

    // Strength is written before the info is read back, so the value sent to tordeRixView equals
    // the slider value.
    WindowInfo.shareWindowInfo().getLayerInfo(0).colorTransferInfo.color_transfer_strength =
        foregroundSlider.getCurrentValue();

    ColorTransferInfo foregroundInfo = WindowInfo.shareWindowInfo().getLayerInfo(0).colorTransferInfo;

    activity
        .mTordeRixView
        .setColorTransferInfo(
            foregroundInfo.use_color_transfer,
            foregroundInfo.color_transfer_strength,
            foregroundInfo.source_mean,
            foregroundInfo.source_std,
            foregroundInfo.target_mean,
            foregroundInfo.target_std,
            0);

    // Only layer 0's list is rewritten; both pick paths store their key frames there.
    ColorTransferKeyFrameInfo keyFrameInfo =
        WindowInfo.shareWindowInfo().getLayerInfo(0).colorTransferKeyFrameInfo;

    if (keyFrameInfo != null) {
      if (keyFrameInfo.hasItems()) {
        for (int i = 0; i < keyFrameInfo.items.size(); i++) {
          ColorTransferInfoItem item = keyFrameInfo.items.get(i);
          ColorTransferInfo info1 = item.copyInfo();
          info1.color_transfer_strength = foregroundSlider.getCurrentValue();
          item.setInfo(info1);
        }
      }
    }
  }

  /**
   * Holds the listener registered in the constructor; nothing in this class removes it.
   */
  public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

  /**
   * Last size seen by the pre-draw check; 0 until the first draw.
   */
  public int lastWidth = 0;
  public int lastHeight = 0;

  /**
   * Rebuilds all constraints from scratch on each call. It reads layer 0's and the background's
   * use_color_transfer flags to choose label texts and which rows show, measures text to size the
   * button, reset text and labels, and finally sets visibility and reset alpha. Label texts are
   * chosen before any measuring so the measured widths match the text shown.
   */
  public final void makeConstraint() {

    // Returning here, before any view is touched, keeps labels, visibility and alpha in their
    // previous state when layer 0 is missing.
    if (WindowInfo.shareWindowInfo().getLayerInfo(0) == null) {
      return;
    }

    ColorTransferInfo foregroundInfo = null;
    if (WindowInfo.shareWindowInfo() != null && WindowInfo.shareWindowInfo().getLayerInfo(0) != null) {
      foregroundInfo = WindowInfo.shareWindowInfo().getLayerInfo(0).colorTransferInfo;
    }

    ColorTransferInfo backgroundInfo = null;
    if (WindowInfo.shareWindowInfo() != null) {
      backgroundInfo = WindowInfo.shareWindowInfo().backgroundColorTransferInfo;
    }

    // A null info counts the same as one with use_color_transfer off.
    boolean use_foreground_toolbar = foregroundInfo != null && foregroundInfo.use_color_transfer;
    boolean use_backgournd_toolbar = backgroundInfo != null && backgroundInfo.use_color_transfer;

    // With both rows in use the labels name foreground and background; otherwise at most one row
    // is in use and both get the shorter generic text.
    if (use_foreground_toolbar && use_backgournd_toolbar) {
      foregroundLabel.setText("前景强度");
      backgroundLabel.setText("背景强度");
    } else {
      foregroundLabel.setText("强度");
      backgroundLabel.setText("强度");
    }

    ConstraintSet set = new ConstraintSet();

    {

      TextPaint textPaint = pickButton.mMsgTextView.getPaint();
      int textWidth =
          (int) textPaint.measureText(pickButton.mMsgTextView.getText().toString());

      // Button width is dpToPx(2 × 20) plus the measured text width: if dpToPx(40) yields 120 and
      // the text measures 48, the width is 168.
      final int padding = 20;
      int width = ConstraintTool.dpToPx(padding * 2, this.getContext()) + textWidth;
      set.centerHorizontally(pickButton.getId(), ConstraintSet.PARENT_ID);
      set.constrainWidth(pickButton.getId(), width);
      set.connect(pickButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
      int height = ConstraintTool.dpToPx(30, this.getContext());

      set.constrainHeight(pickButton.getId(), height);
    }

    {
      TextPaint textPaint = resetText.getPaint();
      int textWidth = (int) textPaint.measureText(resetText.getText().toString());

      // Reset text width is its measured text plus dpToPx(2).
      int width = ConstraintTool.dpToPx(2, this.getContext()) + textWidth;

      set.connect(resetText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
      set.constrainWidth(resetText.getId(), width);
      int height = ConstraintTool.dpToPx(30, this.getContext());
      set.centerVertically(resetText.getId(), pickButton.getId());
      set.constrainHeight(resetText.getId(), height);
    }

    {

      set.connect(resetIcon.getId(), ConstraintSet.RIGHT, resetText.getId(), ConstraintSet.LEFT, 0);
      set.centerVertically(resetIcon.getId(), pickButton.getId());

      // The icon has equal width and height from dpToPx(15).
      set.constrainWidth(resetIcon.getId(), ConstraintTool.dpToPx(15, this.getContext()));
      set.constrainHeight(resetIcon.getId(), ConstraintTool.dpToPx(15, this.getContext()));
    }

    // Anchor for the strength rows; it starts at the pick button and may advance to the foreground
    // slider.
    View lastView = pickButton;

    {

      {
        TextPaint textPaint = foregroundLabel.getPaint();
        int textWidth = (int) textPaint.measureText(foregroundLabel.getText().toString());
        textWidth = textWidth + ConstraintTool.dpToPx(2, this.getContext());
        // Value width is measured from the fixed "1.00". Every value the "0.00" format gives in
        // the 0 to 1 range has the same four-character shape, so the width does not depend on the
        // current digits.
        String valueText = "1.00";
        float txt_wh = foregroundValue.getPaint().measureText(valueText);
        int value_label_width = (int) txt_wh;
        value_label_width = value_label_width + ConstraintTool.dpToPx(2, this.getContext());

        set.connect(foregroundLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
        set.constrainWidth(foregroundLabel.getId(), textWidth);

        set.connect(foregroundLabel.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));

        set.constrainHeight(foregroundLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        set.connect(foregroundSlider.getId(), ConstraintSet.LEFT, foregroundLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
        set.connect(foregroundSlider.getId(), ConstraintSet.RIGHT, foregroundValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));

        set.connect(foregroundSlider.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));

        set.constrainHeight(foregroundSlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));

        set.connect(foregroundValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
        set.constrainWidth(foregroundValue.getId(), value_label_width);

        set.connect(foregroundValue.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));

        set.constrainHeight(foregroundValue.getId(), ConstraintTool.dpToPx(30, this.getContext()));
      }

      // lastView moves to the foreground slider only when the foreground row is in use; otherwise
      // the background row gets pickButton's id, the same anchor the foreground row has.
      if (use_foreground_toolbar) {
        lastView = foregroundSlider;
      }
    }

    {

      // The background label width is measured from foregroundLabel's text and paint, and the
      // value width from foregroundValue's paint; in each branch above both labels get texts of
      // equal character count.
      TextPaint textPaint = foregroundLabel.getPaint();
      int textWidth = (int) textPaint.measureText(foregroundLabel.getText().toString());
      textWidth = textWidth + ConstraintTool.dpToPx(2, this.getContext());

      String valueText = "1.00";
      float txt_wh = foregroundValue.getPaint().measureText(valueText);
      int value_label_width = (int) txt_wh;
      value_label_width = value_label_width + ConstraintTool.dpToPx(2, this.getContext());

      set.connect(backgroundLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
      set.constrainWidth(backgroundLabel.getId(), textWidth);

      set.connect(backgroundLabel.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
      set.constrainHeight(backgroundLabel.getId(), ConstraintTool.dpToPx(30, this.getContext()));

      set.connect(backgroundSlider.getId(), ConstraintSet.LEFT, backgroundLabel.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this.getContext()));
      set.connect(backgroundSlider.getId(), ConstraintSet.RIGHT, backgroundValue.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this.getContext()));
      set.connect(backgroundSlider.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));

      set.constrainHeight(backgroundSlider.getId(), ConstraintTool.dpToPx(30, this.getContext()));

      set.connect(backgroundValue.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
      set.constrainWidth(backgroundValue.getId(), value_label_width);
      set.connect(backgroundValue.getId(), ConstraintSet.TOP, lastView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this.getContext()));
      set.constrainHeight(backgroundValue.getId(), ConstraintTool.dpToPx(30, this.getContext()));
    }

    {

      set.connect(divider.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
      set.connect(divider.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
      set.connect(divider.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, this.getContext()));

      int height = ConstraintTool.dpToPx(1, this.getContext());
      set.constrainHeight(divider.getId(), height);
    }

    {
      set.connect(titleText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this.getContext()));
      set.connect(titleText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));

      set.connect(titleText.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);

      int title_text_height = ConstraintTool.dpToPx(40, this.getContext());

      set.constrainHeight(titleText.getId(), title_text_height);
    }

    {

      set.connect(doneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this.getContext()));
      set.connect(doneView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM, 0);
      int width = ConstraintTool.dpToPx(40, this.getContext());
      int height = ConstraintTool.dpToPx(40, this.getContext());
      set.constrainWidth(doneView.getId(), width);
      set.constrainHeight(doneView.getId(), height);
    }

    set.applyTo(this);
    this.setConstraintSet(null);

    // Whichever flags are set, at least one strength row stays visible. When neither info is in
    // use the foreground row is shown and the background row hidden.
    if (use_backgournd_toolbar && use_foreground_toolbar) {
      foregroundLabel.setVisibility(View.VISIBLE);
      foregroundSlider.setVisibility(View.VISIBLE);
      foregroundValue.setVisibility(View.VISIBLE);

      backgroundLabel.setVisibility(View.VISIBLE);
      backgroundSlider.setVisibility(View.VISIBLE);
      backgroundValue.setVisibility(View.VISIBLE);
    } else if (use_foreground_toolbar && !use_backgournd_toolbar) {
      foregroundLabel.setVisibility(View.VISIBLE);
      foregroundSlider.setVisibility(View.VISIBLE);
      foregroundValue.setVisibility(View.VISIBLE);

      backgroundLabel.setVisibility(View.GONE);
      backgroundSlider.setVisibility(View.GONE);
      backgroundValue.setVisibility(View.GONE);
    } else if (!use_foreground_toolbar && use_backgournd_toolbar) {
      foregroundLabel.setVisibility(View.GONE);
      foregroundSlider.setVisibility(View.GONE);
      foregroundValue.setVisibility(View.GONE);

      backgroundLabel.setVisibility(View.VISIBLE);
      backgroundSlider.setVisibility(View.VISIBLE);
      backgroundValue.setVisibility(View.VISIBLE);
    } else if (!use_foreground_toolbar && !use_backgournd_toolbar) {
      foregroundLabel.setVisibility(View.VISIBLE);
      foregroundSlider.setVisibility(View.VISIBLE);
      foregroundValue.setVisibility(View.VISIBLE);

      backgroundLabel.setVisibility(View.GONE);
      backgroundSlider.setVisibility(View.GONE);
      backgroundValue.setVisibility(View.GONE);
    }

    // The reset controls are dimmed to 0.4 alpha when neither info is in use, but their listeners
    // check no flag and still run reset when tapped.
    if (use_foreground_toolbar || use_backgournd_toolbar) {
      resetIcon.setAlpha(1f);
      resetText.setAlpha(1f);
    } else {
      resetIcon.setAlpha(0.4f);
      resetText.setAlpha(0.4f);
    }
  }
}
