/*
 * Builds the 45dp top bar of the control-image screen: a centred title and subtitle, a cancel
 * button on the left and a done button on the right. When showSave is true, it also shows a save
 * icon with an album label in front of the cancel button. makeConstraint lays these out from
 * showSave and the measured label text, and setShowSave reruns it. Cancel finishes the activity
 * with no result; the save icon and the album label both ask for write-storage permission and then
 * export the mask bitmap from the content view. Done packs that bitmap and the current settings of
 * the bottom tool view into a result intent and finishes.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.ExportAnmateDialog;
import com.torderix.demo.Foundation.AlbumNotifyHelper;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.MainApplication;
import com.torderix.demo.R;

import java.io.File;
import java.io.FileOutputStream;

public class NavigationBarView extends ConstraintLayout {

    /**
     * Controls both the placement of the cancel button and the visibility of saveImage and
     * albumText. Change it through setShowSave so the layout is rebuilt.
     */
    public boolean showSave = false;
    public Toolbar toolbar;
    public TextView cancelText;
    public ImageView saveImage;
    public TextView albumText;
    public TextView doneText;
    public TextView titleText;
    public TextView subtitleText;
    public ControlNetViewActivity activity;


    /**
     * Lays out the bar from scratch on every call, using the current albumText text and showSave.
     * The cancel button's position depends on showSave, and the save pieces are hidden only after
     * the constraints are applied.
     */
    public final void makeConstraint() {

        ConstraintSet constraintSet = new ConstraintSet();

        /// toolbar 整体布局，指定高度，宽带取决于父布局
        // 水平居中，高度指定
        constraintSet.connect(toolbar.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,this.getContext()));
        constraintSet.connect(toolbar.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        constraintSet.connect(toolbar.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,this.getContext()));
        constraintSet.constrainHeight(toolbar.getId(), ConstraintTool.dpToPx(45,this.getContext()));  // 高度45

        /** titleText 固定高度 */
        // 居中，高度指定
        constraintSet.connect(titleText.getId(),ConstraintSet.LEFT,toolbar.getId(),ConstraintSet.LEFT, 0);
        constraintSet.connect(titleText.getId(),ConstraintSet.RIGHT,toolbar.getId(),ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(titleText.getId(), ConstraintTool.dpToPx(30,this.getContext()));  // 高度30
        // Lifted by the subtitle's 15 dp height, passed through dpToPx like the sizes around it.
        constraintSet.connect(titleText.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15,this.getContext()));

        /** subtitleText 固定高度 */
        // 水平居中，高度指定
        constraintSet.connect(subtitleText.getId(),ConstraintSet.LEFT,toolbar.getId(),ConstraintSet.LEFT, 0);
        constraintSet.connect(subtitleText.getId(),ConstraintSet.RIGHT,toolbar.getId(),ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(subtitleText.getId(), ConstraintTool.dpToPx(15,this.getContext()));  // 高度15
        constraintSet.connect(subtitleText.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM, 0);  // 挨在底部

        /** saveImage 固定宽高 */
        constraintSet.connect(saveImage.getId(),ConstraintSet.LEFT, toolbar.getId(),ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this.getContext()));
        constraintSet.constrainWidth(saveImage.getId(), ConstraintTool.dpToPx(12,this.getContext()));
        constraintSet.centerVertically(saveImage.getId(), albumText.getId());
        constraintSet.constrainHeight(saveImage.getId(), ConstraintTool.dpToPx(12,this.getContext()));  // 高度12

        /// albumText 固定高度
        // 宽度按文字内容
        TextPaint paint = albumText.getPaint();
        // The album label's width is its measured text plus 4dp. At 2 px per dp with 52 px of
        // text, it is 52 + 8 = 60 px.
        int maxContentWidth = (int) paint.measureText(albumText.getText().toString());
        maxContentWidth += ConstraintTool.dpToPx(4, this.getContext());  // 给定间隔
        constraintSet.connect(albumText.getId(),ConstraintSet.LEFT,saveImage.getId(),ConstraintSet.RIGHT, ConstraintTool.dpToPx(3,this.getContext()));  // 挨在saveImage右侧 3dp
        constraintSet.constrainWidth(albumText.getId(), maxContentWidth);
        constraintSet.connect(albumText.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM, 0);  // 挨在底部
        constraintSet.constrainHeight(albumText.getId(), ConstraintTool.dpToPx(40,this.getContext()));  // 高度40

        /** cancelText 固定宽高
         * 显示保存时排在 albumText 右侧
         * */
        if (showSave) {
            // With save shown, cancel follows the album label 3dp to its right. Otherwise it takes
            // the 10dp left inset that the save icon uses when visible.
            constraintSet.connect(cancelText.getId(),ConstraintSet.LEFT,albumText.getId(),ConstraintSet.RIGHT, ConstraintTool.dpToPx(3,this.getContext()));  // 挨在albumText右边侧 3dp
        }
        else {
            constraintSet.connect(cancelText.getId(),ConstraintSet.LEFT,toolbar.getId(),ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this.getContext()));  // 挨在toolbar左边侧 10dp
        }
        constraintSet.constrainWidth(cancelText.getId(), ConstraintTool.dpToPx(40,this.getContext()));  // 固定宽度
        constraintSet.connect(cancelText.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this.getContext()));  // 挨在底部
        constraintSet.constrainHeight(cancelText.getId(), ConstraintTool.dpToPx(40,this.getContext()));  // 高度40

        /** doneText 固定宽高，靠右 */
        constraintSet.connect(doneText.getId(),ConstraintSet.RIGHT,toolbar.getId(),ConstraintSet.RIGHT, ConstraintTool.dpToPx(10,this.getContext()));  // 挨在toolbar右边侧 10dp
        constraintSet.constrainWidth(doneText.getId(), ConstraintTool.dpToPx(40,this.getContext()));  // 固定宽度
        constraintSet.connect(doneText.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,this.getContext()));  // 挨在底部
        constraintSet.constrainHeight(doneText.getId(), ConstraintTool.dpToPx(40,this.getContext()));  // 高度40

        constraintSet.applyTo(this);

        // Clears the layout's own stored ConstraintSet so only the constraints applied just above
        // are used.
        this.setConstraintSet(null);

        // The hidden save pieces use GONE rather than INVISIBLE, so ConstraintLayout treats them
        // as collapsed instead of keeping their space.
        if (showSave) {
            saveImage.setVisibility(View.VISIBLE);
            albumText.setVisibility(View.VISIBLE);
        } else {
            saveImage.setVisibility(View.GONE);
            albumText.setVisibility(View.GONE);
        }

    }

    /**
     * Creates each child with a generated id and adds it before makeConstraint runs at the end,
     * since every constraint refers to those ids. showSave is still false at that point, so the
     * bar starts without the save pieces.
     */
    public NavigationBarView(ControlNetViewActivity activity) {
        super(activity);

        this.activity = activity;

        /// toolbar 整体布局，指定高度，宽带取决于父布局
        toolbar = new Toolbar(activity);
        toolbar.setId(View.generateViewId());
        this.addView(toolbar);


        /** titleText */
        titleText = new TextView(activity);
        titleText.setId(View.generateViewId());
        titleText.setText("控制图");
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setTextSize(13);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleText.getPaint().setFakeBoldText(true);
        this.addView(titleText);

        /** subtitleText */
        subtitleText = new TextView(activity);
        subtitleText.setId(View.generateViewId());
        subtitleText.setText("ControlNet");
        subtitleText.setTextColor(0xFFCCCCCC);
        subtitleText.setTextSize(9);
        subtitleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        subtitleText.getPaint().setFakeBoldText(true);
        this.addView(subtitleText);

        /** cancelText */
        cancelText = new TextView(activity);
        cancelText.setId(View.generateViewId());
        cancelText.setText("取消");
        cancelText.setTextColor(0xFFFFFFFF);
        cancelText.setTextSize(14);
        cancelText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller receives the activity's
                // default result and none of the extras that the done button would build.
                activity.finish();
            }
        });
        this.addView(cancelText);

        /// 保存按钮
        saveImage = new ImageView(activity);
        saveImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        saveImage.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.save, saveImage);
        this.addView(saveImage);
        saveImage.setOnClickListener(new OnClickListener() {
            // The save runs only inside the permission callback, after the answer for
            // WRITE_EXTERNAL_STORAGE with request code 200 comes back; the click itself writes
            // nothing.
            @Override
            public void onClick(View v) {
                // 先申请权限，可用、保存
                activity.requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200, new AppPermissCompatActivity.OnRequestPermissionsResultListener() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        boolean hasPermiss = false;
                        // permissions and grantResults are read together by the same index. The
                        // first granted WRITE_EXTERNAL_STORAGE entry triggers the save and ends
                        // the loop.
                        for (int i = 0; i < permissions.length; i++) {
                            int result = grantResults[i];// 授权结果
                            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && result == PackageManager.PERMISSION_GRANTED) {
                                // hasPermiss is set before the bitmap check, so a null bitmap
                                // returns silently instead of showing the no-permission dialog.
                                hasPermiss = true;
                                        //在这里进行保存图片
                                        Bitmap bitmap = activity.contentView.maskView.getMaskImageBitmap();
                                        // A null mask bitmap ends the callback with no file
                                        // written and no dialog shown.
                                        if (null == bitmap)  return;

                                        String pathStr = activity.getFilesDir().getPath() + "/AI/";
                                        new File(pathStr).mkdir();
                                        // The name is fixed, so every save overwrites the same
                                        // color_torderix.jpg in the AI folder under the app's
                                        // files directory.
                                        String toFile = pathStr + "color_" + "torderix.jpg";

                                        try(FileOutputStream fileOutputStream = new FileOutputStream(toFile)){
                                            // Writes JPEG at quality 100 into the stream; a failed
                                            // write or any exception ends the save with nothing
                                            // given to the album and no dialog.
                                            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)){
                                                fileOutputStream.flush();
                                                fileOutputStream.close();
                                            } else {
                                                return;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            return;
                                        }

                                        AlbumNotifyHelper.photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(activity, "image/jpeg", new File(toFile));
                                        // The file is deleted as soon as the helper returns, so
                                        // the helper has to be done with it by then; the app
                                        // folder keeps no copy.
                                        new File(toFile).delete();  // 都保存到相册里面了，文件删除了


                                        final ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(activity);
                                        exportAnmateDialog.titleView.setText("已保存到相册");
                                        exportAnmateDialog.titleView.setGravity(Gravity.CENTER);  // 居中
                                        exportAnmateDialog.confirmButton.setText("我知道了");
                                        exportAnmateDialog.setIsHiddenCancel(true);
                                        // The confirmation dialog is 120 by 80 dp. Its only button
                                        // dismisses it, because the cancel button is hidden.
                                        final Dialog dialog = CustomDialog.showDialog(activity, exportAnmateDialog, ConstraintTool.dpToPx(120, activity), ConstraintTool.dpToPx(80, activity));
                                        exportAnmateDialog.confirmButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                break;
                            }
                        }
                        // Reached when no granted write permission was found, including when the
                        // result arrays are empty. It shows a 240 by 160 dp dialog with a single
                        // dismiss button.
                        if (!hasPermiss) {
                            final ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(activity);
                            exportAnmateDialog.titleView.setText("无相册访问权限、无法保存照片、请在系统设置里面设置Flow Photo的相应权限、或者重装Flow Photo软件");
                            exportAnmateDialog.titleView.setGravity(Gravity.CENTER);  // 居中
                            exportAnmateDialog.confirmButton.setText("我知道了");
                            exportAnmateDialog.setIsHiddenCancel(true);
                            final Dialog dialog = CustomDialog.showDialog(activity, exportAnmateDialog, ConstraintTool.dpToPx(240, activity), ConstraintTool.dpToPx(160, activity));
                            exportAnmateDialog.confirmButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        });

        /** albumText */
        albumText = new TextView(activity);
        albumText.setId(View.generateViewId());
        albumText.setText("相册");
        albumText.setTextColor(0xFFFFFFFF);
        albumText.setTextSize(13);
        albumText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        albumText.getPaint().setFakeBoldText(false);
        this.addView(albumText);

        albumText.setOnClickListener(new OnClickListener() {
            // Tapping the label runs the same request, save and dialog sequence as the save icon,
            // so the two handlers have to be changed together.
            @Override
            public void onClick(View v) {
                // 先申请权限，可用、保存
                activity.requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200, new AppPermissCompatActivity.OnRequestPermissionsResultListener() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        boolean hasPermiss = false;
                        for (int i = 0; i < permissions.length; i++) {
                            int result = grantResults[i];// 授权结果
                            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    && result == PackageManager.PERMISSION_GRANTED) {
                                hasPermiss = true;
                                //在这里进行保存图片
                                        Bitmap bitmap = activity.contentView.maskView.getMaskImageBitmap();
                                        // Returning here leaves the callback before the
                                        // !hasPermiss check below, exactly as in the save icon's
                                        // handler.
                                        if (null == bitmap)  return;

                                        String pathStr = activity.getFilesDir().getPath() + "/AI/";
                                        new File(pathStr).mkdir();
                                        // Both handlers use the same path and file name, so they
                                        // write and delete the same file.
                                        String toFile = pathStr + "color_" + "torderix.jpg";

                                        try(FileOutputStream fileOutputStream = new FileOutputStream(toFile)){
                                            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)){
                                                fileOutputStream.flush();
                                                fileOutputStream.close();
                                            } else {
                                                return;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            return;
                                        }

                                        AlbumNotifyHelper.photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(activity, "image/jpeg", new File(toFile));
                                        new File(toFile).delete();  // 都保存到相册里面了，文件删除了


                                        final ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(activity);
                                        exportAnmateDialog.titleView.setText("已保存到相册");
                                        exportAnmateDialog.titleView.setGravity(Gravity.CENTER);  // 居中
                                        exportAnmateDialog.confirmButton.setText("我知道了");
                                        exportAnmateDialog.setIsHiddenCancel(true);
                                        final Dialog dialog = CustomDialog.showDialog(activity, exportAnmateDialog, ConstraintTool.dpToPx(120, activity), ConstraintTool.dpToPx(80, activity));
                                        exportAnmateDialog.confirmButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                break;
                            }
                        }
                        // An empty or denied result ends here, with the same larger dialog as the
                        // save icon's handler.
                        if (!hasPermiss) {
                            final ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(activity);
                            exportAnmateDialog.titleView.setText("无相册访问权限、无法保存照片、请在系统设置里面设置Flow Photo的相应权限、或者重装Flow Photo软件");
                            exportAnmateDialog.titleView.setGravity(Gravity.CENTER);  // 居中
                            exportAnmateDialog.confirmButton.setText("我知道了");
                            exportAnmateDialog.setIsHiddenCancel(true);
                            final Dialog dialog = CustomDialog.showDialog(activity, exportAnmateDialog, ConstraintTool.dpToPx(240, activity), ConstraintTool.dpToPx(160, activity));
                            exportAnmateDialog.confirmButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        });

        /** doneText */
        doneText = new TextView(activity);
        doneText.setId(View.generateViewId());
        doneText.setText("完成");
        doneText.setTextColor(0xFFFFFFFF);
        doneText.setTextSize(14);
        doneText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        doneText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the choices back to the caller with result code 300 and then finishes the
                // activity. The bitmap travels through
                // MainApplication.mApplication.mCommunicationBitmap instead of the bundle, and the
                // isCommunicationBitmap flag tells the receiver to look there.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                //   - mCommunicationBitmap
                Bitmap bitmap = activity.contentView.maskView.getMaskImageBitmap();
                // The field is overwritten on every tap and may hold null if the mask view has no
                // bitmap; the flag is set to true either way.
                MainApplication.mApplication.mCommunicationBitmap = bitmap;
                bundle.putBoolean("isCommunicationBitmap", true);   // 互传标志

                //   - 预处理器
                // preprocessor_name_cn
                BottomToolView bottomToolView = activity.contentView.bottomToolView;
                // getCurrentName() supplies both halves of the selected entry: displayName goes
                // into the _cn key and code into the _en key, for both the preprocessor and the
                // model banners.
                bundle.putString("preprocessor_name_cn", bottomToolView.preprocessorBanner.listView.getCurrentName().displayName);
                bundle.putString("preprocessor_name_en", bottomToolView.preprocessorBanner.listView.getCurrentName().code);
                //   - 模型
                bundle.putString("model_name_cn", bottomToolView.modelBanner.listView.getCurrentName().displayName);
                bundle.putString("model_name_en", bottomToolView.modelBanner.listView.getCurrentName().code);
                //   - 权重
                bundle.putFloat("weight", bottomToolView.controlWeightView.slider.getCurrentValue());
                //   - ControlStep
                bundle.putFloat("startingControlStep", bottomToolView.startingStepView.slider.getCurrentValue());
                // weight, startingControlStep and endingControlStep are the current float values
                // of the three value views, passed on unchanged.
                bundle.putFloat("endingControlStep", bottomToolView.endingStepView.slider.getCurrentValue());
                //   - ControlMethod 可能为空，需判空
                if (null != bottomToolView.controlMethodBanner) {
                    // When controlMethodBanner is null, both control_method keys are left out of
                    // the bundle, so the receiver has to handle their absence.
                    bundle.putString("control_method_cn", bottomToolView.controlMethodBanner.getControlMethod_cn());
                    bundle.putString("control_method_en", bottomToolView.controlMethodBanner.getControlMethod_en());
                }

                //把结果传到intent中
                intent.putExtras(bundle);

                //设置返回数据
                activity.setResult(300, intent);

                //关闭Activity
                activity.finish();
            }
        });
        this.addView(doneText);





        makeConstraint();

    }

    /**
     * Stores the flag and lays the bar out again at once, which also switches the visibility of
     * the save icon and the album label.
     */
    public void setShowSave(boolean v) {
        showSave = v;
        makeConstraint();
    }

}
