/*
 * Loads the media that the edit screen opens with, builds the player for it and ties that player
 * to the timeline. initWindowInfo reads the extras first, keeps the data type in the static
 * mDataType and sets the activity's video flag; initUIState must run after it, because it branches
 * on both. Each loader puts layer 0 into the shared WindowInfo singleton, sends pixels and masks
 * to the TordeRixView, then builds a photo, video, PNG-sequence or background-video player.
 * Decoding runs on worker threads and posts its results to the main thread. The two update methods
 * re-apply key-frame values at the timeline's current PTS.
 */
package com.torderix.demo.EditImage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.AssetManagerTool;
import com.torderix.demo.EditImage.AnchorPoint.KeyFrameICONView;
import com.torderix.demo.EditImage.LayerModel.AnimateKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.FallingKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteInfo;
import com.torderix.demo.EditImage.LayerModel.PaletteKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WarpKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameItem;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo_FileIO;
import com.torderix.demo.EditImage.Palette.PaletteBottomToolView;
import com.torderix.demo.EditImage.Warp.CCPoint3D;
import com.torderix.demo.Foundation.HardVideoDecoder;
import com.torderix.demo.Foundation.PNGSequencePlayer;
import com.torderix.demo.Foundation.PeriodSelecterView;
import com.torderix.demo.Foundation.PhotoPlayer;
import com.torderix.demo.Foundation.PlayPauseView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.Foundation.VideoDecoderInterface;
import com.torderix.demo.Foundation.VideoPlayer;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PickingImage.FileTool;
import com.torderix.sdk.FPDirection;
import com.torderix.sdk.FPTordeRixView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers; all state lives in the activity passed in, in the WindowInfo singleton and
 * in mDataType.
 */
public class LoadTool {
    /**
     * Data type from the extras, written by initWindowInfo and read by initUIState. Being static,
     * it keeps the value of the previous call when a PNG-sequence launch skips the assignment.
     */
    static String mDataType;

    /**
     * Runs before initUIState. It sets mIsSystemPNGSequence for a PNG-sequence launch; otherwise
     * it stores the data type and sets mIsVideo. For a history item it also restores the saved
     * WindowInfo from disk, so later steps can read the saved layers.
     */
    public static void initWindowInfo(Bundle extras, EditImageActivity editImageActivity) {
        //记住本页面的数据类型
        boolean isSystemPNGSequence = false;
        // The containsKey check keeps the default of false when the extra is absent.
        if(extras.containsKey("isSystemPNGSequence")){isSystemPNGSequence = extras.getBoolean("isSystemPNGSequence");}
        if(isSystemPNGSequence){
            editImageActivity.mIsSystemPNGSequence = isSystemPNGSequence;
        }else{
            // Every comparison below ignores case, so "systemvideo" matches the same branch as
            // "SystemVideo".
            mDataType = extras.getString("dataType");
            if (mDataType.equalsIgnoreCase("SystemVideo")){
                editImageActivity.mIsVideo = true;
            }else if (mDataType.equalsIgnoreCase("HistoryItem")){
                editImageActivity.mIsVideo = false;

                // Reading the history directory fills the WindowInfo singleton; the layer checks
                // below depend on that having happened.
                String historyDir = extras.getString("historyDir");
                if(historyDir!=null){
                    WindowInfo_FileIO.readFromDir(editImageActivity,historyDir);
                }

                // Of the loaders in this class, only initSysVideo stores mUri on a layer, so a
                // saved layer 0 that has a Uri is reopened as a video.
                if(WindowInfo.shareWindowInfo().getLayerCount() > 0)
                {
                    if (WindowInfo.shareWindowInfo().getLayerInfo(0).mUri != null) {
                        editImageActivity.mIsVideo = true;
                    }
                }else{
                    // A history item with no saved layers cannot be shown, so the screen closes.
                    editImageActivity.finish();
                }
            }else if (mDataType.equalsIgnoreCase("ExamplePhoto")) {
                // A non-empty videoFileName marks the example as a video. initUIState then skips
                // initExamplePhoto, so this class loads nothing for that case.
                String videoFileName = extras.getString("videoFileName");
                if (videoFileName != null && videoFileName.length() > 0) {
                    editImageActivity.mIsVideo = true;
                }else{
                    editImageActivity.mIsVideo = false;
                }
            }else{
                // Any other type, for example "SystemPhoto", is treated as a still image.
                editImageActivity.mIsVideo = false;
            }
        }
    }

    /**
     * Passes -1, which means "no forced aspect": the window aspect then follows the loaded media.
     */
    public static void initUIState(Bundle extras, EditImageActivity editImageActivity) {
        initUIState(extras,editImageActivity,-1.0f);
    }

    /**
     * Dispatches on the values stored by initWindowInfo. Only the system photo and system video
     * loaders receive windowAspect. History saving is turned on for every type except
     * ExamplePhoto. An unknown type loads nothing and leaves mNeedSaveToHistory as it was.
     */
    public static void initUIState(Bundle extras, EditImageActivity editImageActivity, float windowAspect) {
        //根据数据类型加载
        boolean isSystemPNGSequence = false;
        if(extras.containsKey("isSystemPNGSequence")){isSystemPNGSequence = extras.getBoolean("isSystemPNGSequence");}
        if(isSystemPNGSequence){
            initSystemPNGSequence(extras,editImageActivity);
            WindowInfo.shareWindowInfo().mNeedSaveToHistory = true;
        }else{
            // mDataType must already be set by initWindowInfo. Unlike there, "SystemPhoto" gets
            // its own branch here.
            if (mDataType.equalsIgnoreCase("SystemPhoto")){
                initSysPhoto(extras,editImageActivity,windowAspect);
                WindowInfo.shareWindowInfo().mNeedSaveToHistory = true;
            }else if (mDataType.equalsIgnoreCase("SystemVideo")){
                initSysVideo(extras,editImageActivity,windowAspect);
                WindowInfo.shareWindowInfo().mNeedSaveToHistory = true;
            }else if (mDataType.equalsIgnoreCase("ExamplePhoto")){
                // An example with a video file name was flagged as video, and no loader runs for
                // it here.
                if(!editImageActivity.mIsVideo){
                    initExamplePhoto(extras,editImageActivity);
                }
                WindowInfo.shareWindowInfo().mNeedSaveToHistory = false;
            }else if (mDataType.equalsIgnoreCase("HistoryItem")){
                // The choice between video and photo comes from whether the saved layer 0 carries
                // a Uri (see initWindowInfo).
                if(editImageActivity.mIsVideo){
                    initHistoryVideo(extras,editImageActivity);
                }else{
                    initHistoryPhoto(extras,editImageActivity);
                }
                WindowInfo.shareWindowInfo().mNeedSaveToHistory = true;
            }
        }
    }

    /**
     * Builds a single layer from the application-wide list of frame Uris. It hides the save button
     * and adds a progress view, because the PNG-sequence player decodes the frames to the sandbox
     * before the screen can be used.
     */
    public  static void initSystemPNGSequence(Bundle extras, EditImageActivity editImageActivity) {
        //设置不需要显示保存按钮
        editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(true);

        //处理进度条
        editImageActivity.mVideoCopyProgressView = new VideoCopyProgressView(editImageActivity);
        // The generated id lets makeConstraint attach layout constraints to the new view.
        editImageActivity.mVideoCopyProgressView.setId(View.generateViewId());
        editImageActivity.mShowVideoCopyProgressView = true;
        editImageActivity.mConstraintLayout.addView(editImageActivity.mVideoCopyProgressView);
        // makeConstraint is called after addView so the progress view is laid out right away.
        editImageActivity.makeConstraint();

        //预览尺寸输出尺寸最大到3840*2160个像素
        editImageActivity.mTordeRixView.setPreviewMaxPixel(3840*2160);

        //获取缩略图，计算宽高比
        Bitmap bitmap = AllSmallTool.syncGetThumbnailFromUri(editImageActivity,false,-1,MainApplication.mApplication.mPNGSequenceUriArrayList.get(0),new Size(100,100));
        // Reads list entry 0, so an empty list throws at that call. If the first frame cannot be
        // read, the screen closes and nothing is built.
        if(bitmap == null){editImageActivity.finish();return;}
        // The aspect comes from the thumbnail's own size. A 100x56 thumbnail gives 100/56, about
        // 1.79.
        float aspect = bitmap.getWidth()/(float)bitmap.getHeight();

        //构造图片 数据结构
        LayerInfo layerInfo = new LayerInfo();
        // Layer type 1 is the same type the video loader uses; photo layers use 0, and the audio
        // checks in this class look for 2.
        layerInfo.mLayerType = 1;
        layerInfo.mSelfLayerAspect = aspect;
        layerInfo.mPNGSequenceUriArrayList = MainApplication.mApplication.mPNGSequenceUriArrayList;
        layerInfo.mSelfStartPTS = 0;
        // The frame count is divided as a double before the multiply, at 40 frames per second.
        // For example, 100 frames gives 100/40.0 = 2.5, which is 2,500,000 us.
        layerInfo.mSelfEndPTS = (long)((layerInfo.mPNGSequenceUriArrayList.size()/40.0)*Math.pow(10,6));
        layerInfo.mWindowStartPTS = 0;

        // The window takes the sequence's aspect. There is no forced-aspect option on this path.
        WindowInfo.shareWindowInfo().setWindowAspect(layerInfo.mSelfLayerAspect);
        WindowInfo.shareWindowInfo().addLayer(layerInfo);
        WindowInfo.shareWindowInfo().mCurrentLayerIndex = 0;
        editImageActivity.mTordeRixView.setIsSelfSingleLayerModel(false);
        // Turns the split-line mode on for layer slot 0 of the view.
        editImageActivity.mTordeRixView.setSplitLineModel(true,0);

        //创建系统PNGSequence 数据处理器
        initPNGSequencePlayer(editImageActivity);
    }

    /**
     * Passes -1 so the window aspect follows the photo.
     */
    public static void initSysPhoto(Bundle extras, EditImageActivity editImageActivity) {
        initSysPhoto(extras,editImageActivity,-1.0f);
    }

    /**
     * Loads in two stages. A 100x100 thumbnail is shown and used to build layer 0 and the photo
     * player at once; loadSysPhoto then decodes the full image and replaces the layer's bitmap,
     * aspect and pixels when it arrives.
     */
    public static void initSysPhoto(Bundle extras, EditImageActivity editImageActivity, float windowAspect) {
        //设置显示保存按钮
        if(editImageActivity.mPNGSequencePlayer==null&&editImageActivity.mBackgroundPNGSequencePlayer==null){
            // The save button shows only when neither the foreground nor the background
            // PNG-sequence player exists.
            editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(false);
        }else{
            editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(true);
        }

        //获取图片传递过来的Uri
        Uri uri = Uri.parse(extras.getString("uri"));

        //预览尺寸输出尺寸最大到3840*2160个像素
        editImageActivity.mTordeRixView.setPreviewMaxPixel(3840*2160);

        //先用缩略图显示
        Bitmap bitmap = AllSmallTool.syncGetThumbnailFromUri(editImageActivity,false,-1,uri, new Size(100,100));
        // A Uri that yields no thumbnail closes the screen before any layer is added.
        if(bitmap == null){editImageActivity.finish();return;}
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The int array holds ARGB pixels row by row with a stride of width, the layout
        // updateImagePixels takes.
        int[] pixels = new int[width*height];
        bitmap.getPixels(pixels,0,width,0,0,width,height);
        float aspect = bitmap.getWidth()/(float)bitmap.getHeight();

        //构造图片 数据结构
        LayerInfo layerInfo = new LayerInfo();
        layerInfo.mLayerType = 0;
        layerInfo.mSelfLayerAspect = aspect;
        layerInfo.mBitmap = bitmap;
        layerInfo.mSelfStartPTS = 0;
        // With a background PNG sequence, the photo lasts exactly as long as it so the two end
        // together.
        if(editImageActivity.mBackgroundPNGSequencePlayer!=null){
            layerInfo.mSelfEndPTS = editImageActivity.mBackgroundPNGSequencePlayer.getDurationUs();
        }else{
            // 4*1.75 = 7.0 seconds, stored as 7,000,000 microseconds.
            layerInfo.mSelfEndPTS = (long)(4*1.75*Math.pow(10,6));
        }
        layerInfo.mWindowStartPTS = 0;

        // The layer is added and made current before the aspect is chosen, so later
        // getCurrentLayerInfo calls return this layer.
        WindowInfo.shareWindowInfo().addLayer(layerInfo);
        WindowInfo.shareWindowInfo().mCurrentLayerIndex = 0;
        // A positive windowAspect fixes the window shape and is mirrored to the ratio tool so its
        // UI matches; zero or negative follows the photo.
        if(windowAspect<=0){
            WindowInfo.shareWindowInfo().setWindowAspect(layerInfo.mSelfLayerAspect);
        }else{
            WindowInfo.shareWindowInfo().setWindowAspect(windowAspect);
            editImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(windowAspect);
        }

        //更新ui
        editImageActivity.mTordeRixView.updateImagePixels(pixels,width,height,0);
        editImageActivity.mTordeRixView.setMaskViewBackgroundBitmap(bitmap, 0);
        editImageActivity.mTordeRixView.setPaletteMaskViewBackgroundBitmap(bitmap, 0);
        editImageActivity.mTordeRixView.setSplitLineModel(true,0);
        editImageActivity.mTordeRixView.setIsSelfSingleLayerModel(false);

        //修正图片匹配 尺寸
        editImageActivity.mTordeRixView.resumeMatrix4();

        //创建图片（照片） 数据处理器
        initPhotoPlayer(bitmap, editImageActivity);

        //异步加载原图
        loadSysPhoto(uri,editImageActivity,windowAspect);
    }

    public static void loadSysPhoto(Uri uri, EditImageActivity editImageActivity) {
        loadSysPhoto(uri,editImageActivity,-1.0f);
    }

    /**
     * Callback for the full-resolution decode. A null bitmap is ignored, so the thumbnail stays.
     * It writes into layer 0, which initSysPhoto must already have added.
     */
    public static void loadSysPhoto(Uri uri, EditImageActivity editImageActivity, float windowAspect) {
        AllSmallTool.asyncGetThumbnailFromUri(editImageActivity,false,-1,uri, null, 1,-1, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                if(bitmap != null){
                    //缩小过大的图片
                    int width = bitmap.getWidth();int height = bitmap.getHeight();
                    // Images larger than 6144*6144 = 37,748,736 pixels are scaled down. Both sides
                    // use the smaller ratio so the aspect stays the same. For example, 8000x6000
                    // gives ratios 0.768 and 1.024; 0.768 is used, giving 6144x4608.
                    if(width*height>6144*6144){
                        float scale_width = 6144/(float)width;
                        float scale_height = 6144/(float)height;
                        float scale = scale_width < scale_height ? scale_width : scale_height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale,scale);
                        // filter is false, so the downscale uses nearest-neighbour sampling.
                        bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                    //确定图片是png还是jpg
                    boolean is_png = false;
                    // The full pixel array is read once; it serves both the transparency test and
                    // the view update below.
                    int[] color = new int[width*height];
                    bitmap.getPixels(color, 0, width, 0, 0, width, height);
                    // Samples every width/10-th pixel across the flat array, about ten per row:
                    // 1000 px wide gives a step of 100. Widths under 10 give a step of 0, which is
                    // raised to 1 so the loop advances.
                    int gap = width/10;
                    if(gap <= 0){gap = 1;}
                    for(int i=0;i<width*height;i=i+gap){
                        int alpha = Color.alpha(color[i]);
                        // Any sampled pixel that is not fully opaque marks the layer as PNG;
                        // opaque images are treated as JPEG.
                        if(alpha!=255){
                            is_png = true;
                            break;
                        }
                    }
                    float aspect = bitmap.getWidth() / (float) bitmap.getHeight();
                    // The layer from initSysPhoto is updated in place, so the photo player and
                    // timeline built from the thumbnail stay valid.
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                    layerInfo.mIsPNG = is_png;
                    layerInfo.mBitmap = bitmap;
                    layerInfo.mSelfLayerAspect = aspect;
                    // The same aspect rule as initSysPhoto is applied again, because the real
                    // aspect can differ slightly from the thumbnail's.
                    if(windowAspect<=0){
                        WindowInfo.shareWindowInfo().setWindowAspect(layerInfo.mSelfLayerAspect);
                    }else{
                        WindowInfo.shareWindowInfo().setWindowAspect(windowAspect);
                        editImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(windowAspect);
                    }

                    //更新ui
                    editImageActivity.mTordeRixView.updateImagePixels(color,width,height,0);
                    editImageActivity.mTordeRixView.setMaskViewBackgroundBitmap(bitmap, 0);
                    editImageActivity.mTordeRixView.setPaletteMaskViewBackgroundBitmap(bitmap, 0);

                    //修正图片匹配尺寸
                    editImageActivity.mTordeRixView.resumeMatrix4();
                    // Layout and the navigation bars are refreshed, since the image size changed
                    // after the first layout.
                    editImageActivity.makeConstraint();
                    editImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);
                }
            }
        });
    }

    /**
     * Loads a bundled example from the assets: the image plus optional mask, directions,
     * anchor-point lines and a JSON file that holds the velocity. Each value is sent to the view
     * and also stored in the layer's animation info.
     */
    public static void initExamplePhoto(Bundle extras, EditImageActivity editImageActivity) {
        //预览尺寸输出尺寸最大到3840*2160个像素
        editImageActivity.mTordeRixView.setPreviewMaxPixel(3840*2160);

        //解析字符串
        String imageFileName = extras.getString("imageFileName");
        String maskImageFileName = extras.getString("maskImageFileName");
        String directionsFileName = extras.getString("directionsFileName");
        String anchorPointLinesFileName = extras.getString("anchorPointLinesFileName");
        String otherInfoFileName = extras.getString("otherInfoFileName");

        //读取示例图片
        Bitmap bitmap = AllSmallTool.syncGetBitmapFromAssetsFile(editImageActivity,imageFileName);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width*height];
        bitmap.getPixels(pixels,0,width,0,0,width,height);
        float aspect = bitmap.getWidth()/(float)bitmap.getHeight();

        //构造图片 数据结构
        LayerInfo layerInfo = new LayerInfo();
        layerInfo.mLayerType = 0;
        layerInfo.mSelfLayerAspect = aspect;
        layerInfo.mBitmap = bitmap;
        layerInfo.mSelfStartPTS = 0;
        // Examples get the same fixed 7,000,000 us (7 s) length as system photos without a
        // background sequence.
        layerInfo.mSelfEndPTS = (long)(4*1.75*Math.pow(10,6));
        layerInfo.mWindowStartPTS = 0;

        //处理遮罩
        if(maskImageFileName!=null){
            Bitmap maskImageBitmap = AllSmallTool.syncGetBitmapFromAssetsFile(editImageActivity,maskImageFileName);
            if(maskImageBitmap==null){
                editImageActivity.mTordeRixView.setMaskImagePixels(null,0,0,0);
            }else{
                int w = maskImageBitmap.getWidth();
                int h = maskImageBitmap.getHeight();
                int[] p = new int[w*h];
                maskImageBitmap.getPixels(p,0,w,0,0,w,h);
                editImageActivity.mTordeRixView.setMaskImagePixels(p,w,h,0);
            }
            layerInfo.mMaskBitmap = maskImageBitmap;
        }

        // Directions go both to the view, for display, and to the layer's animation info, where
        // the rest of the screen reads them.
        if(directionsFileName!=null){
            ArrayList<FPDirection> directions = AssetManagerTool.getDirectionsFromAssetsFile(editImageActivity,directionsFileName);
            editImageActivity.mTordeRixView.setDirections(directions, 0);
            layerInfo.mAnimateInfo.setDirections(directions);
        }
        if(anchorPointLinesFileName!=null){
            ArrayList<ArrayList<PointF>> anchorPointLines = AssetManagerTool.getAnchorPointLinesFromAssetsFile(editImageActivity,anchorPointLinesFileName);
            editImageActivity.mTordeRixView.setAnchorPointLines(anchorPointLines, 0);
            layerInfo.mAnimateInfo.setAnchorPointLines(anchorPointLines);
        }
        // The JSON must hold a numeric "velocity". A parse failure is only printed, and the layer
        // keeps its default velocity.
        if(otherInfoFileName!=null){
            String json = AssetManagerTool.getStringFromAssets(editImageActivity,otherInfoFileName);
            try {
                JSONObject jsonObject = new JSONObject(json);
                double velocity = jsonObject.getDouble("velocity");
                editImageActivity.mTordeRixView.setVelocity(velocity, 0);
                layerInfo.mAnimateInfo.mVelocity = velocity;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Examples are never saved to history; initUIState sets the same flag to false after this
        // returns.
        WindowInfo.shareWindowInfo().mNeedSaveToHistory = false;
        WindowInfo.shareWindowInfo().setWindowAspect(layerInfo.mSelfLayerAspect);
        WindowInfo.shareWindowInfo().addLayer(layerInfo);
        WindowInfo.shareWindowInfo().mCurrentLayerIndex = 0;

        //更新ui
        editImageActivity.mTordeRixView.updateImagePixels(pixels,width,height,0);
        editImageActivity.mTordeRixView.setMaskViewBackgroundBitmap(bitmap, 0);
        editImageActivity.mTordeRixView.setPaletteMaskViewBackgroundBitmap(bitmap, 0);
        editImageActivity.mTordeRixView.setSplitLineModel(true,0);
        editImageActivity.mTordeRixView.setIsSelfSingleLayerModel(false);
        //修正图片匹配 尺寸
        editImageActivity.mTordeRixView.resumeMatrix4();

        //修正图片
        WindowInfo.shareWindowInfo().getCurrentLayerInfo().mIsPNG = false;

        //创建图片（照片） 数据处理器
        initPhotoPlayer(bitmap, editImageActivity);
    }

    /**
     * Reopens a saved photo project that initWindowInfo has already read into WindowInfo. The
     * saved thumbnail is shown at once with its masks, animation and effects, then a worker thread
     * loads image.png or image.jpg and swaps it in on the main thread.
     */
    public static void initHistoryPhoto(Bundle extras, EditImageActivity editImageActivity) {
        //设置显示保存按钮
        editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(false);

        //没有图层数据，删除历史目录并退出
        if(WindowInfo.shareWindowInfo().getLayerCount() <= 0){
            // The project path is the history root joined with the relative directory stored in
            // WindowInfo.
            String historyDir = WindowInfo_FileIO.getHistoryRootDir(editImageActivity) + WindowInfo.shareWindowInfo().mHistoryDir;
            FileTool.deleteDirectory(new File(historyDir));
            editImageActivity.finish();
            return;
        }
        //预览尺寸输出尺寸最大到3840*2160个像素
        editImageActivity.mTordeRixView.setPreviewMaxPixel(3840*2160);

        //读取背景图片
        String historyDir = WindowInfo_FileIO.getHistoryRootDir(editImageActivity) + WindowInfo.shareWindowInfo().mHistoryDir;
        // background.jpg is optional; if it is missing, mBackgroundBitmap is left unchanged.
        Bitmap backgroundBitmap = AllSmallTool.syncGetBitmapFromFile(historyDir+"background.jpg");
        if(backgroundBitmap!=null){
            WindowInfo.shareWindowInfo().mBackgroundBitmap = backgroundBitmap;
        }

        //如果存在背景视频，加载背景视频
        if(WindowInfo.shareWindowInfo().mBackgroundVideoUri!=null){
            initBackgroundVideo(WindowInfo.shareWindowInfo().mBackgroundVideoUri,editImageActivity);
        }

        // All files for layer 0 live in this per-layer directory.
        String layerDir = WindowInfo_FileIO.getLayerRootDir(editImageActivity,WindowInfo.shareWindowInfo().mHistoryDir,0);
        Bitmap bitmap = AllSmallTool.syncGetBitmapFromFile(layerDir + "thumbnail.jpg");
        // Unlike the no-layer case above, a missing thumbnail closes the screen without deleting
        // the project.
        if (bitmap == null) {
            editImageActivity.finish();
            return;
        }

        //更新ui
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        editImageActivity.mTordeRixView.updateImagePixels(pixels, width, height, 0);
        editImageActivity.mTordeRixView.setMaskViewBackgroundBitmap(bitmap, 0);
        editImageActivity.mTordeRixView.setPaletteMaskViewBackgroundBitmap(bitmap, 0);
        // The mask and palette-mask PNGs are optional; each is sent to the view only if it was
        // found.
        Bitmap maskImageBitmap = AllSmallTool.syncGetBitmapFromFile(layerDir + "maskImage.png");
        if(maskImageBitmap!=null){
            int w = maskImageBitmap.getWidth();
            int h = maskImageBitmap.getHeight();
            int[] pixels_mk = new int[w * h];
            maskImageBitmap.getPixels(pixels_mk, 0, w, 0, 0, w, h);
            editImageActivity.mTordeRixView.setMaskImagePixels(pixels_mk, w, h, 0);
        }
        Bitmap paletteMaskImageBitmap = AllSmallTool.syncGetBitmapFromFile(layerDir + "paletteMaskImage.png");
        if(paletteMaskImageBitmap!=null){
            int w = paletteMaskImageBitmap.getWidth();
            int h = paletteMaskImageBitmap.getHeight();
            int[] pixels_pmk = new int[w * h];
            paletteMaskImageBitmap.getPixels(pixels_pmk, 0, w, 0, 0, w, h);
            editImageActivity.mTordeRixView.setPaletteMaskImagePixels(pixels_pmk, w, h, 0);
        }
        // Animation parameters come from the saved layer instead of assets.
        editImageActivity.mTordeRixView.setDirections(layerInfo.mAnimateInfo.getDirections(), 0);
        editImageActivity.mTordeRixView.setAnchorPointLines(layerInfo.mAnimateInfo.getAnchorPointLines(), 0);
        editImageActivity.mTordeRixView.setVelocity(layerInfo.mAnimateInfo.mVelocity, 0);
        // Window aspect type 0 shows the split line at its saved position; any other type hides
        // it.
        if (WindowInfo.shareWindowInfo().mWindowAspectType == 0) {
            editImageActivity.mTordeRixView.setSplitLineModel(true, 0);
            editImageActivity.mTordeRixView.setSplitLine(layerInfo.mLayerCoordKeyFrameInfo.mSplitLine, 0);
        }else{
            editImageActivity.mTordeRixView.setSplitLineModel(false, 0);
        }
        editImageActivity.mTordeRixView.setIsSelfSingleLayerModel(false);

        //修正图片匹配尺寸
        editImageActivity.mTordeRixView.resumeMatrix4();

        //恢复动画效果
        LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        // Only one effect is resumed, in this order: warp, then sway, then falling. Sway and
        // falling also need at least one key frame.
        if (currentLayerInfo.isWarp){
            editImageActivity.mTordeRixView.resumeWarp();
        }else if(currentLayerInfo.isSway&&currentLayerInfo.mSwayKeyFrameInfo.existKeyFrame()) {
            editImageActivity.mTordeRixView.resumeSway();
        }else if(currentLayerInfo.isFalling&&currentLayerInfo.mFallingKeyFrameInfo.existKeyFrame()) {
            editImageActivity.mTordeRixView.resumeFalling();
        }

        //创建图片（照片） 数据处理器
        initPhotoPlayer(bitmap, editImageActivity);

        //更新ui
        editImageActivity.makeConstraint();
        //更新 关键帧UI
        updateKeyFrameUIState(editImageActivity);
        updateAnimateKeyFrameState(editImageActivity);

        // The saved warp sort order is applied only if it has one entry per grid cell, that is (x
        // count - 1) * (y count - 1). For example, 5 x values and 4 y values need 4*3 = 12
        // entries. Otherwise resumeWarp runs without it.
        if(currentLayerInfo.isWarp){
            WarpInfo warpInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo;
            ArrayList<Integer> sortIndexArray = warpInfo.sortIndexArray;
            if(sortIndexArray!=null&&(warpInfo.getX_values().size()-1)>0&&(warpInfo.getY_values().size()-1)>0&&sortIndexArray.size()==(warpInfo.getX_values().size()-1)*(warpInfo.getY_values().size()-1)){
                int[] sortIndex = new int[sortIndexArray.size()];
                for(int i=0;i<sortIndexArray.size();i++){sortIndex[i] = sortIndexArray.get(i);}
                editImageActivity.mTordeRixView.setWarpGridSortIndexArray(sortIndex);
            }
            editImageActivity.mTordeRixView.resumeWarp();
        }else if(currentLayerInfo.isSway&&currentLayerInfo.mSwayKeyFrameInfo.existKeyFrame()){
            editImageActivity.mTordeRixView.resumeSway();
        }else if(currentLayerInfo.isFalling&&currentLayerInfo.mFallingKeyFrameInfo.existKeyFrame()) {
            editImageActivity.mTordeRixView.resumeFalling();
        }

        // The full image is read off the main thread. image.png is tried first, and finding it
        // marks the layer as PNG; image.jpg is the fallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //修正图片
                Bitmap bitmap = AllSmallTool.syncGetBitmapFromFile(layerDir + "image.png");
                if (bitmap != null) {
                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().mIsPNG = true;
                } else{
                    bitmap = AllSmallTool.syncGetBitmapFromFile(layerDir + "image.jpg");
                }
                // If neither full image exists, the project is deleted and the screen closes.
                if (bitmap == null) {
                    String historyDir = WindowInfo_FileIO.getHistoryRootDir(editImageActivity) + WindowInfo.shareWindowInfo().mHistoryDir;
                    FileTool.deleteDirectory(new File(historyDir));
                    editImageActivity.finish();
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                float aspect = bitmap.getWidth() / (float) bitmap.getHeight();

                Bitmap finalBitmap = bitmap;
                // View updates are posted to the main thread after 100 ms. Layer 0 is fetched
                // again there, and the update is dropped if the layer is gone.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                        if(layerInfo==null){return;}

                        layerInfo.mBitmap = finalBitmap;
                        layerInfo.mSelfLayerAspect = aspect;

                        //更新ui
                        editImageActivity.mTordeRixView.updateImagePixels(pixels,width,height,0);
                        editImageActivity.mTordeRixView.setMaskViewBackgroundBitmap(finalBitmap, 0);
                        editImageActivity.mTordeRixView.setPaletteMaskViewBackgroundBitmap(finalBitmap, 0);

                        //修正图片匹配 尺寸
                        editImageActivity.mTordeRixView.resumeMatrix4();

                        editImageActivity.makeConstraint();
                        editImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);
                    }
                },100);
            }
        }).start();
    }

    /**
     * Passes -1 so the window aspect follows the video.
     */
    public static void initSysVideo(Bundle extras, EditImageActivity editImageActivity) {
        initSysVideo(extras,editImageActivity,-1.0f);
    }

    /**
     * Shows a progress view, opens a hardware decoder on a worker thread, then on the main thread
     * builds layer 0 from the decoder's size and duration and hands the decoder to
     * initVideoPlayer. A failed open shows a message and closes the screen after 3 seconds.
     */
    public static void initSysVideo(Bundle extras, EditImageActivity editImageActivity, float windowAspect) {
        //设置显示保存按钮
        if(editImageActivity.mPNGSequencePlayer==null&&editImageActivity.mBackgroundPNGSequencePlayer==null){
            editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(false);
        }else{
            editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(true);
        }

        //预览尺寸输出尺寸最大到3840*2160个像素
        editImageActivity.mTordeRixView.setPreviewMaxPixel(3840*2160);

        //获取Uri，显示进度条
        Uri uri = Uri.parse(extras.getString("uri"));
        editImageActivity.mVideoCopyProgressView = new VideoCopyProgressView(editImageActivity);
        editImageActivity.mVideoCopyProgressView.setId(View.generateViewId());
        editImageActivity.mShowVideoCopyProgressView = true;
        editImageActivity.mConstraintLayout.addView(editImageActivity.mVideoCopyProgressView);
        editImageActivity.makeConstraint();

        HardVideoDecoder videoDecoder = new HardVideoDecoder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //解析视频
                int ret;
                // The decoder is opened with 2 when the audio panel has no player of its own,
                // otherwise with 0.
                if(editImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer==null){
                    ret = videoDecoder.initDecoder(editImageActivity,uri,2);
                }else{
                    ret = videoDecoder.initDecoder(editImageActivity,uri,0);
                }
                // The result is copied into a local that is never reassigned, so the posted
                // Runnable can capture it.
                int finalRet = ret;
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A negative return from initDecoder means the video could not be opened;
                        // no layer is added in that case.
                        if(finalRet <0){
                            videoDecoder.getErrMsg();
                            editImageActivity.mVideoCopyProgressView.setMsg("暂不支持该视频格式"+"\n");
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    editImageActivity.finish();
                                }
                            },3000);
                            return;
                        }
                        //构建数据结构
                        float aspect = videoDecoder.getWidth()/(float)videoDecoder.getHeight();
                        LayerInfo layerInfo = new LayerInfo();
                        layerInfo.mLayerType = 1;
                        layerInfo.mSelfLayerAspect = aspect;
                        layerInfo.mUri = uri.toString();
                        layerInfo.mSelfStartPTS = 0;
                        // The layer covers the whole video at first; the period selector can trim
                        // it later.
                        layerInfo.mSelfEndPTS = videoDecoder.getDurationUs();
                        layerInfo.mWindowStartPTS =0;

                        WindowInfo.shareWindowInfo().addLayer(layerInfo);
                        WindowInfo.shareWindowInfo().mCurrentLayerIndex = 0;
                        if(windowAspect<=0){
                            WindowInfo.shareWindowInfo().setWindowAspect(layerInfo.mSelfLayerAspect);
                        }else{
                            WindowInfo.shareWindowInfo().setWindowAspect(windowAspect);
                            editImageActivity.mRatioViewsManager.mBottomToolView.setWindowAspect(windowAspect);
                        }
                        editImageActivity.mTordeRixView.setIsSelfSingleLayerModel(false);
                        editImageActivity.mTordeRixView.setSplitLineModel(true,0);

                        //创建视频 数据处理器
                        initVideoPlayer(videoDecoder,editImageActivity);
                    }
                },1);
            }
        }).start();
    }

    /**
     * Reads the "uri" extra and passes it on as a string.
     */
    public static void initBackgroundVideo(Bundle extras, EditImageActivity editImageActivity){
        String uriString = extras.getString("uri");
        initBackgroundVideo(uriString,editImageActivity);
    }

    /**
     * Loads with no completion listener.
     */
    public static void initBackgroundVideo(String uriString, EditImageActivity editImageActivity) {
        initBackgroundVideo(uriString,editImageActivity,null);
    }

    /**
     * Loads a background video. The decoder opens on a worker thread; on success its aspect goes
     * to the background tool and the Uri is recorded in WindowInfo, and initBackgroundVideoPlayer
     * decodes its frames. The listener is passed through to run when decoding ends.
     */
    public static void initBackgroundVideo(String uriString, EditImageActivity editImageActivity, LoadCompleteListener loadCompleteListener){
        //获取Uri
        Uri uri = Uri.parse(uriString);

        editImageActivity.mVideoCopyProgressView = new VideoCopyProgressView(editImageActivity);
        // The progress view is replaced by a new one and stored in the same activity field the
        // foreground loaders use.
        editImageActivity.mVideoCopyProgressView.setMsg("背景视频加载中");
        editImageActivity.mVideoCopyProgressView.setId(View.generateViewId());
        editImageActivity.mShowVideoCopyProgressView = true;
        editImageActivity.mConstraintLayout.addView(editImageActivity.mVideoCopyProgressView);
        editImageActivity.makeConstraint();

        HardVideoDecoder videoDecoder = new HardVideoDecoder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = videoDecoder.initDecoder(editImageActivity,uri);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ret <0){
                            videoDecoder.getErrMsg();
                            editImageActivity.mVideoCopyProgressView.setMsg("暂不支持该视频格式"+"\n");
                            // On failure the background tool returns to its adding state, and the
                            // screen closes after 3 seconds.
                            editImageActivity.mBackgroundViewsManager.mBottomToolView.mVideoView.setAddingUIStyle(true);
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    editImageActivity.finish();
                                }
                            },3000);
                            return;
                        }
                        float aspect = videoDecoder.getWidth()/(float)videoDecoder.getHeight();
                        editImageActivity.mBackgroundViewsManager.mBottomToolView.setBackgroundVideoAspect(aspect);

                        // The Uri is stored only after the decoder has opened, so a video that
                        // fails to open is not saved with the project.
                        WindowInfo.shareWindowInfo().mBackgroundVideoUri = uriString;
                        initBackgroundVideoPlayer(videoDecoder,editImageActivity,loadCompleteListener);
                    }
                },1);
            }
        }).start();
    }

    /**
     * Reopens a saved video project. Its work is kept in a listener so that, when a background
     * video was saved, the foreground decode starts only after the background one has finished;
     * with no background it starts at once.
     */
    public static void initHistoryVideo(Bundle extras, EditImageActivity editImageActivity) {
        //设置显示保存按钮
        editImageActivity.mHomeViewsManager.mNavigationBar.setHiddenSave(false);

        //预览尺寸输出尺寸最大到3840*2160个像素
        editImageActivity.mTordeRixView.setPreviewMaxPixel(3840*2160);

        //加载 视频
        LoadTool.LoadCompleteListener loadCompleteListener = new LoadCompleteListener() {
            @Override
            public void complete() {
                // The foreground video is layer 0. Its stored Uri string is parsed back into a Uri
                // to reopen it.
                if(WindowInfo.shareWindowInfo().getLayerCount() > 0) {
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                    Uri uri = Uri.parse(layerInfo.mUri);
                    // The background player sets mVideoCopyProgressView to null when it finishes,
                    // so a new progress view is created here when needed.
                    if(editImageActivity.mVideoCopyProgressView==null){
                        editImageActivity.mVideoCopyProgressView = new VideoCopyProgressView(editImageActivity);
                        editImageActivity.mVideoCopyProgressView.setId(View.generateViewId());
                        editImageActivity.mConstraintLayout.addView(editImageActivity.mVideoCopyProgressView);
                    }
                    // The message tells the foreground load apart from the background load that
                    // ran before it.
                    if(WindowInfo.shareWindowInfo().mBackgroundVideoUri!=null){
                        editImageActivity.mVideoCopyProgressView.setMsg("前景视频加载中");
                    }
                    editImageActivity.mShowVideoCopyProgressView = true;

                    editImageActivity.makeConstraint();

                    HardVideoDecoder videoDecoder = new HardVideoDecoder();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int ret = videoDecoder.initDecoder(editImageActivity, uri);
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the saved video can no longer be opened, the decoder's
                                    // message is shown. After 3 seconds history saving is turned
                                    // off, the saved project is deleted and the screen closes.
                                    if (ret < 0) {
                                        String msg = videoDecoder.getErrMsg();
                                        // A null error message is replaced by an empty string so
                                        // the text stays readable.
                                        if(msg == null){msg = "";}
                                        editImageActivity.mVideoCopyProgressView.setMsg("视频已被你删除" + "\n"+msg);
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                WindowInfo.shareWindowInfo().mNeedSaveToHistory =  false;
                                                WindowInfo_FileIO.delete(editImageActivity);
                                                editImageActivity.finish();
                                            }
                                        }, 3000);
                                        return;
                                    }

                                    //更新 UI
                                    editImageActivity.mTordeRixView.setDirections(layerInfo.mAnimateInfo.getDirections(), 0);
                                    editImageActivity.mTordeRixView.setAnchorPointLines(layerInfo.mAnimateInfo.getAnchorPointLines(), 0);
                                    editImageActivity.mTordeRixView.setVelocity(layerInfo.mAnimateInfo.mVelocity, 0);
                                    if (WindowInfo.shareWindowInfo().mWindowAspectType == 0) {
                                        editImageActivity.mTordeRixView.setSplitLineModel(true, 0);
                                        editImageActivity.mTordeRixView.setSplitLine(layerInfo.mLayerCoordKeyFrameInfo.mSplitLine, 0);
                                    }else{
                                        editImageActivity.mTordeRixView.setSplitLineModel(false, 0);
                                    }
                                    editImageActivity.mTordeRixView.setIsSelfSingleLayerModel(false);

                                    // The player is built before the effects are resumed, the same
                                    // order initHistoryPhoto uses.
                                    initVideoPlayer(videoDecoder, editImageActivity);

                                    LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                                    if (currentLayerInfo.isWarp) {
                                        WarpInfo warpInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo;
                                        ArrayList<Integer> sortIndexArray = warpInfo.sortIndexArray;
                                        // The warp sort order needs one entry per grid cell, (x
                                        // count - 1) * (y count - 1); otherwise resumeWarp runs
                                        // without it.
                                        if (sortIndexArray != null && (warpInfo.getX_values().size() - 1) > 0 && (warpInfo.getY_values().size() - 1) > 0 && sortIndexArray.size() == (warpInfo.getX_values().size() - 1) * (warpInfo.getY_values().size() - 1)) {
                                            int[] sortIndex = new int[sortIndexArray.size()];
                                            for (int i = 0; i < sortIndexArray.size(); i++) {
                                                sortIndex[i] = sortIndexArray.get(i);
                                            }
                                            editImageActivity.mTordeRixView.setWarpGridSortIndexArray(sortIndex);
                                        }
                                        editImageActivity.mTordeRixView.resumeWarp();
                                    } else if (currentLayerInfo.isSway && currentLayerInfo.mSwayKeyFrameInfo.existKeyFrame()) {
                                        editImageActivity.mTordeRixView.resumeSway();
                                    } else if (currentLayerInfo.isFalling && currentLayerInfo.mFallingKeyFrameInfo.existKeyFrame()) {
                                        editImageActivity.mTordeRixView.resumeFalling();
                                    }
                                }
                            }, 1);
                        }
                    }).start();
                }else {
                    // A project with no layers shows an error, has its directory deleted, and
                    // closes after 3 seconds.
                    editImageActivity.mVideoCopyProgressView.setMsg("数据异常" + "\n");
                    String historyDir = WindowInfo_FileIO.getHistoryRootDir(editImageActivity) + WindowInfo.shareWindowInfo().mHistoryDir;
                    FileTool.deleteDirectory(new File(historyDir));
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            editImageActivity.finish();
                        }
                    }, 3000);
                }
            }
        };

        //如果存在背景视频，加载背景视频
        if(WindowInfo.shareWindowInfo().mBackgroundVideoUri!=null){
            LoadTool.initBackgroundVideo(WindowInfo.shareWindowInfo().mBackgroundVideoUri, editImageActivity, new LoadTool.LoadCompleteListener() {
                @Override
                public void complete() {
                    loadCompleteListener.complete();
                }
            });
        }else {
            loadCompleteListener.complete();
        }
    }

    //创建背景视频 数据处理器
    public static void initBackgroundVideoPlayer(VideoDecoderInterface videoDecoder, EditImageActivity editImageActivity, LoadCompleteListener loadCompleteListener){
        editImageActivity.mBackgroundVideoPlayer = new VideoPlayer();
        editImageActivity.mBackgroundVideoPlayer.mEditImageActivity = editImageActivity;
        try {
            editImageActivity.mBackgroundVideoPlayer.init(videoDecoder, false, new VideoPlayer.OnProgressChangedListener() {
                @Override
                public void onStop() {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },0);
                }

                @Override
                public void onCurrentPTSChanged(long currentPTS) {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },0);
                }

                @Override
                public void updatePixels(int[] pixels, int width, int height, long pts) {
                    editImageActivity.mTordeRixView.updateBackgroundImagePixels(pixels,width,height);
                }
            });
        }catch (NullPointerException err){
            editImageActivity.mBackgroundVideoPlayer = null;
            WindowInfo.shareWindowInfo().mBackgroundVideoUri = null;
            editImageActivity.mBackgroundViewsManager.mBottomToolView.mVideoView.setAddingUIStyle(true);
            editImageActivity.mVideoCopyProgressView.setMsg("暂不支持该视频格式 + "+err.toString()+"\n");
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        editImageActivity.mShowVideoCopyProgressView = false;
                        editImageActivity.mConstraintLayout.removeView(editImageActivity.mVideoCopyProgressView);
                        editImageActivity.makeConstraint();
                    }catch (Exception err1){}

                    if(loadCompleteListener!=null){
                        loadCompleteListener.complete();
                    }
                }
            },3000);
            return;
        }
        // The background video always plays its full length, from 0 to its duration.
        long durationUs = editImageActivity.mBackgroundVideoPlayer.getDurationUs();
        editImageActivity.mBackgroundVideoPlayer.setStartTime(0);
        editImageActivity.mBackgroundVideoPlayer.setEndTime(durationUs);
        // Frames are written under the app's files directory in BackgroundVideoPixels/. A
        // thumbnail count of 0 is passed.
        String sandboxDir =  editImageActivity.getFilesDir().getPath();
        sandboxDir += "/BackgroundVideoPixels/";
        editImageActivity.mBackgroundVideoPlayer.decodeToSandbox(sandboxDir,0, new VideoDecoderInterface.DecodeProgressListener() {
            @Override
            public void updateProgress(ArrayList<Bitmap> bitmapArrayList, float progress, String path) {
                if(editImageActivity.mVideoCopyProgressView!=null){
                    editImageActivity.mVideoCopyProgressView.setProgress(progress);
                }

                if((path != null) && editImageActivity.mVideoCopyProgressView!=null){
                    editImageActivity.mVideoCopyProgressView.mTitleTextView.setText(path);
                }

                Log.v("FP","progress = "+progress);
                // Completion is detected by progress equal to exactly 1.0; any other value only
                // updates the progress view.
                if(progress == 1.0){
                    editImageActivity.mBackgroundVideoPlayer.seek(0);

                    editImageActivity.mConstraintLayout.removeView(editImageActivity.mVideoCopyProgressView);
                    editImageActivity.mShowVideoCopyProgressView = false;
                    // The field is set to null so later loaders create their own progress view
                    // instead of reusing this removed one.
                    editImageActivity.mVideoCopyProgressView = null;
                    editImageActivity.makeConstraint();

                    if(loadCompleteListener!=null){
                        loadCompleteListener.complete();
                    }

                    editImageActivity.mBackgroundViewsManager.mBottomToolView.updateBackgroundInitializeSxSy();
                }
            }
        });
    }

    //创建视频 数据处理器
    public static void initVideoPlayer(VideoDecoderInterface videoDecoder, EditImageActivity editImageActivity) {
        editImageActivity.mHomeViewsManager.mBottomToolView.setHasMask(false);
        // When the video has its own audio and no separate audio is loaded, the audio tool's title
        // changes to its replace-audio text.
        if(videoDecoder.includeAudioTrack()){
            if(editImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer==null){
                //没有添加音频
                editImageActivity.mAudioViewsManager.mBottomToolView.mTitleText = "替换音频";
                editImageActivity.mAudioViewsManager.mBottomToolView.mTitleTextView.setMsg("替换音频",false);
            }
        }

        editImageActivity.mVideoPlayer = new VideoPlayer();
        editImageActivity.mVideoPlayer.mEditImageActivity = editImageActivity;
        try {
            editImageActivity.mVideoPlayer.init(videoDecoder, false, new VideoPlayer.OnProgressChangedListener() {
                @Override
                public void onStop() {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            editImageActivity.setPlaying(false);
                            editImageActivity.mPlayPauseView.setState(PlayPauseView.State.Play);
                        }
                    },0);
                }

                @Override
                public void onCurrentPTSChanged(long currentPTS) {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            //更新调色板
                            if (editImageActivity.mPageType == EditImageActivity.EditPageTypePalette&&editImageActivity.mPaletteViewsManager.mBottomToolView.getEditModel() != PaletteBottomToolView.EditModel_Palette) {
                                editImageActivity.mPaletteViewsManager.mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                            }

                            //更新视频，时间轴位置，时间轴进度条
                            long currentLayerPTS = currentPTS - WindowInfo.shareWindowInfo().getLayerInfo(0).mWindowStartPTS;
                            if(editImageActivity.mBackgroundVideoPlayer!=null){editImageActivity.mBackgroundVideoPlayer.seek(currentLayerPTS/Math.pow(10,6));}
                            if(editImageActivity.mBackgroundPNGSequencePlayer!=null){editImageActivity.mBackgroundPNGSequencePlayer.seek(currentLayerPTS/Math.pow(10,6));}
                            // The progress fraction is window time over the timeline's total:
                            // 2,500,000 of 10,000,000 us gives 0.25.
                            float progress = currentPTS / (float)editImageActivity.mTimelinePanelView.getDurationPTS();
                            editImageActivity.mTimelinePanelView.setProgress(progress);
                            editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(currentLayerPTS);
                            editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());

                            //更新 关键帧UI
                            updateKeyFrameUIState(editImageActivity);
                        }
                    },0);
                }

                @Override
                public void updatePixels(int[] pixels, int width, int height, long pts) {
                    // Frames go straight to the view. Hiding the snapshot view is posted to the
                    // main thread and happens only in the mask and animation edit modes.
                    editImageActivity.mTordeRixView.updateImagePixels(pixels,width,height,0);
                    if(editImageActivity.mTordeRixView.getFlowModel(0) == FPTordeRixView.TordeRixViewModel.EditMaskModel || editImageActivity.mTordeRixView.getFlowModel(0) == FPTordeRixView.TordeRixViewModel.EditAnimationModel){
                        //画面更新时隐藏快照视图
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                editImageActivity.mTordeRixView.showSnapshotView(false,false,null);
                            }
                        },0);
                    }
                    // Animation key frames are re-applied for every frame, so interpolated
                    // directions follow playback.
                    updateAnimateKeyFrameState(editImageActivity);
                }
            });
        }catch (NullPointerException err){
            editImageActivity.mVideoPlayer = null;
            editImageActivity.mVideoCopyProgressView.setMsg("暂不支持该视频格式 + "+err.toString()+"\n");
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    editImageActivity.finish();
                }
            },3000);
            return;
        }
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        // Layer PTS values are in microseconds and the player takes seconds: 2,500,000 / 10^6 =
        // 2.5.
        editImageActivity.mVideoPlayer.setStartTime(layerInfo.mSelfStartPTS/Math.pow(10,6));
        editImageActivity.mVideoPlayer.setEndTime(layerInfo.mSelfEndPTS/Math.pow(10,6));
        long durationUs =  editImageActivity.mVideoPlayer.getDurationUs();
        // The label starts at 00:00 and shows the whole duration in seconds, with the fraction
        // dropped by the long cast.
        editImageActivity.mTimeTextView.setText("00:00/"+ AllSmallTool.second2String((long)(durationUs/Math.pow(10,6))));
        // Adds the layer's bar at its window start, with the trim range and the trim end as the
        // maximum.
        editImageActivity.mTimelinePanelView.addVideoPeriodSelecterView(layerInfo.mWindowStartPTS,layerInfo.mSelfStartPTS,layerInfo.mSelfEndPTS,layerInfo.mSelfEndPTS);
        int numberOfThumbnail = editImageActivity.mTimelinePanelView.getNumberOfThumbnail();
        // A negative result means no key frame sits at this time, so the icon offers to add one;
        // otherwise it offers to remove one. The curve image shows only when both indices are
        // valid and the curve panel is hidden.
        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().mCurrentKeyFrameIndexChangedListener = new VideoThumbnailView.CurrentKeyFrameIndexChangedListener() {
            @Override
            public void currentKeyFrameIndexChanged(int result, int animationIndex, int scaleAndRotationIndex) {
                editImageActivity.mKeyFrameICONView.setKeyFrameStyle(result < 0 ? KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add :KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub);
                editImageActivity.mKeyFrameCurveBottomToolView.setKeyFrameIndex(animationIndex,scaleAndRotationIndex);
                if(editImageActivity.mShowKeyFrameCurveBottomToolView){
                    editImageActivity.mKeyFrameCurveImageView.setAlpha(0.0f);
                }else{
                    if(animationIndex >= 0 && scaleAndRotationIndex >= 0 ){
                        editImageActivity.mKeyFrameCurveImageView.setAlpha(1.0f);
                    }else{
                        editImageActivity.mKeyFrameCurveImageView.setAlpha(0.0f);
                    }
                }
            }
        };

        // Looks for an audio layer (type 2) in any position.
        boolean hasAudioLayer = false;
        for(int i = 0; i < WindowInfo.shareWindowInfo().getLayerCount(); i++){
            if(WindowInfo.shareWindowInfo().getLayerInfo(i).mLayerType == 2){
                hasAudioLayer = true;
                break;
            }
        }

        // The audio layer is assumed to be at index 1, right after the video at index 0.
        if(hasAudioLayer && editImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer==null){
            LayerInfo audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
            editImageActivity.mAudioViewsManager.mBottomToolView.setAudioUri(audioLayerInfo.mUri,audioLayerInfo.mSelfStartPTS,audioLayerInfo.mSelfEndPTS);
        }

        // Frames are decoded under the app's files directory in VideoPixels/. The thumbnail count
        // comes from the timeline.
        String sandboxDir =  editImageActivity.getFilesDir().getPath();
        sandboxDir += "/VideoPixels/";
        editImageActivity.mVideoPlayer.decodeToSandbox(sandboxDir, numberOfThumbnail, new VideoDecoderInterface.DecodeProgressListener() {
            @Override
            public void updateProgress(ArrayList<Bitmap> bitmapArrayList, float progress, String path) {
                if(editImageActivity.mVideoCopyProgressView!=null){
                    editImageActivity.mVideoCopyProgressView.setProgress(progress);
                }

                if((path != null) && editImageActivity.mVideoCopyProgressView!=null){
                    editImageActivity.mVideoCopyProgressView.mTitleTextView.setText(path);
                }

                // Final setup runs only when progress equals exactly 1.0.
                if(progress == 1.0){
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);

                    if (WindowInfo.shareWindowInfo().mWindowAspectType == 0) {
                        editImageActivity.mTordeRixView.setSplitLineModel(true, 0);
                        editImageActivity.mTordeRixView.setSplitLine(layerInfo.mLayerCoordKeyFrameInfo.mSplitLine, 0);
                    }else{
                        editImageActivity.mTordeRixView.setSplitLineModel(false, 0);
                    }

                    editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setBitmapList(bitmapArrayList);
                    editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setStartTime((float)(layerInfo.mSelfStartPTS/Math.pow(10,6)));
                    editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setEndTime((float)(layerInfo.mSelfEndPTS/Math.pow(10,6)));
                    editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setMaxTime((float)(durationUs/Math.pow(10,6)));
                    editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setTotalPTS(durationUs);
                    editImageActivity.mVideoPlayer.seek(layerInfo.mSelfStartPTS/Math.pow(10,6));
                    // The fraction is trimmed start over duration: a start of 2,000,000 us in a
                    // 10,000,000 us video gives 0.2.
                    editImageActivity.mTimelinePanelView.setProgress((float)(layerInfo.mSelfStartPTS/Math.pow(10,6)/(durationUs/Math.pow(10,6))));
                    editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(layerInfo.mSelfStartPTS);

                    editImageActivity.mConstraintLayout.removeView(editImageActivity.mVideoCopyProgressView);
                    editImageActivity.mShowVideoCopyProgressView = false;
                    editImageActivity.mVideoCopyProgressView = null;
                    editImageActivity.makeConstraint();

                    editImageActivity.updateViewsAndBigPlayImageViewVisibility();

                    // The scrub listener is set only after decoding, so scrubbing cannot seek
                    // before the frames exist.
                    editImageActivity.mTimelinePanelView.setOnCurrentTimeChangeListener(new TimelinePanelView.OnCurrentTimeChangeListener() {
                        @Override
                        public void onCurrentTimeChange(double currentTime) {
                            //更新调色板页面
                            if (editImageActivity.mPageType == EditImageActivity.EditPageTypePalette&&editImageActivity.mPaletteViewsManager.mBottomToolView.getEditModel() != PaletteBottomToolView.EditModel_Palette){
                                editImageActivity.mPaletteViewsManager.mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                            }

                            //更新视频播放位置，播放进度，时间轴位置，时间轴进度条
                            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                            // The timeline reports seconds, so 1.5 becomes 1,500,000 us, then
                            // layer time is found by subtracting the window start.
                            long currentPTS = (long)(currentTime * Math.pow(10,6));
                            long currentLayerPTS = currentPTS - layerInfo.mWindowStartPTS;
                            if(editImageActivity.mBackgroundVideoPlayer!=null){editImageActivity.mBackgroundVideoPlayer.seek(currentLayerPTS/Math.pow(10,6));}
                            if(editImageActivity.mBackgroundPNGSequencePlayer!=null){editImageActivity.mBackgroundPNGSequencePlayer.seek(currentLayerPTS/Math.pow(10,6));}

                            // Playback stops before the seek, so a running player does not move
                            // the position again.
                            editImageActivity.setPlaying(false);
                            editImageActivity.mVideoPlayer.seek(currentLayerPTS/Math.pow(10, 6));
                            editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(currentLayerPTS);
                            editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());

                            //更新 关键帧UI
                            updateKeyFrameUIState(editImageActivity);
                        }

                        @Override
                        public void onCurrentTimeDidEndChange(double currentTime) {
                            editImageActivity.setPlaying(false);
                            // Like onCurrentTimeChange, the end-of-drag seek subtracts the layer
                            // start from the window time.
                            long currentLayerPTS = (long)(currentTime * Math.pow(10,6)) - WindowInfo.shareWindowInfo().getLayerInfo(0).mWindowStartPTS;
                            editImageActivity.mVideoPlayer.seek(currentLayerPTS/Math.pow(10, 6));
                            editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(currentLayerPTS);
                            updateKeyFrameUIState(editImageActivity);
                            // When scrubbing ends, a snapshot of the shown frame becomes the mask
                            // and palette background, so those editors show the current frame.
                            editImageActivity.mTordeRixView.asynSnapshotBitmap(new FPTordeRixView.AsynSnapshotBitmapListener() {
                                @Override
                                public void asynSnapshotBitmap(Bitmap bitmap) {

                                    editImageActivity.mTordeRixView.setMaskViewBackgroundBitmap(bitmap,0);
                                    editImageActivity.mTordeRixView.setPaletteMaskViewBackgroundBitmap(bitmap,0);
                                }
                            });
                        }
                    });
                    editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setListener(new PeriodSelecterView.SelecterTimeChangedListener() {
                        @Override
                        public void timeChanged(float startTime, float endTime) {
                            editImageActivity.setPlaying(false);
                            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                            // The trim handles report seconds: 1.25 becomes 1,250,000 us in the
                            // layer, and the player gets the same range in seconds.
                            layerInfo.mSelfStartPTS = (long)(startTime*Math.pow(10,6));
                            layerInfo.mSelfEndPTS = (long)(endTime*Math.pow(10,6));
                            editImageActivity.mVideoPlayer.setStartTime(startTime);
                            editImageActivity.mVideoPlayer.setEndTime(endTime);
                        }

                        @Override
                        public void timeDidEndChanged(float startTime, float endTime) {
                            // Runs the same update as a live drag, then lays out the timeline
                            // again and adjusts its scroll.
                            timeChanged(startTime,endTime);
                            editImageActivity.mTimelinePanelView.makeConstraint();
                            editImageActivity.mTimelinePanelView.resetScrollXIfNeed();
                        }
                    });

                    editImageActivity.makeConstraint();
                    editImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);

                    //更新 关键帧UI
                    updateKeyFrameUIState(editImageActivity);
                    updateAnimateKeyFrameState(editImageActivity);
                }
            }
        });
    }

    //创建 PNGSequence 数据处理器
    public static void initPNGSequencePlayer(EditImageActivity editImageActivity) {
        editImageActivity.mPNGSequencePlayer = new PNGSequencePlayer();
        editImageActivity.mPNGSequencePlayer.mEditImageActivity = editImageActivity;
        // The Uri list is read from the current layer, so initSystemPNGSequence must add the layer
        // first.
        ArrayList<Uri> uriArrayList = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mPNGSequenceUriArrayList;
        editImageActivity.mPNGSequencePlayer.init(uriArrayList, new PNGSequencePlayer.OnProgressChangedListener() {

            @Override
            public void onStop() {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        editImageActivity.setPlaying(false);
                        editImageActivity.mPlayPauseView.setState(PlayPauseView.State.Play);
                    }
                },0);
            }

            @Override
            public void onCurrentPTSChanged(long currentPTS) {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //更新调色板
                        if (editImageActivity.mPageType == EditImageActivity.EditPageTypePalette&&editImageActivity.mPaletteViewsManager.mBottomToolView.getEditModel() != PaletteBottomToolView.EditModel_Palette) {
                            editImageActivity.mPaletteViewsManager.mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                        }

                        //更新视频，时间轴位置，时间轴进度条
                        long currentLayerPTS = currentPTS - WindowInfo.shareWindowInfo().getLayerInfo(0).mWindowStartPTS;
                        if(editImageActivity.mBackgroundVideoPlayer!=null){editImageActivity.mBackgroundVideoPlayer.seek(currentLayerPTS/Math.pow(10,6));}
                        if(editImageActivity.mBackgroundPNGSequencePlayer!=null){editImageActivity.mBackgroundPNGSequencePlayer.seek(currentLayerPTS/Math.pow(10,6));}
                        float progress = currentPTS / (float)editImageActivity.mTimelinePanelView.getDurationPTS();
                        editImageActivity.mTimelinePanelView.setProgress(progress);
                        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(currentLayerPTS);
                        editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());

                        //更新 关键帧UI
                        updateKeyFrameUIState(editImageActivity);
                    }
                },0);
            }

            @Override
            public void updatePixels(int[] pixels, int width, int height, long pts) {
                editImageActivity.mTordeRixView.updateImagePixels(pixels, width,height,0);
                // Hiding the snapshot is limited to the mask and animation edit modes, as in the
                // video player.
                if (editImageActivity.mTordeRixView.getFlowModel(0) == FPTordeRixView.TordeRixViewModel.EditMaskModel || editImageActivity.mTordeRixView.getFlowModel(0) == FPTordeRixView.TordeRixViewModel.EditAnimationModel) {
                    //画面更新时隐藏快照视图
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            editImageActivity.mTordeRixView.showSnapshotView(false,false,null);
                        }
                    },0);
                }
                updateAnimateKeyFrameState(editImageActivity);
            }

        });

        // The trim range comes from layer 0 and is converted from microseconds to seconds.
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        editImageActivity.mPNGSequencePlayer.setStartTime(layerInfo.mSelfStartPTS/Math.pow(10,6));
        editImageActivity.mPNGSequencePlayer.setEndTime(layerInfo.mSelfEndPTS/Math.pow(10,6));
        long durationUs =  editImageActivity.mPNGSequencePlayer.getDurationUs();
        editImageActivity.mTimeTextView.setText("00:00/"+ AllSmallTool.second2String((long)(durationUs/Math.pow(10,6))));
        // Adds the sequence's bar with its trim range, using the trim end as the maximum.
        editImageActivity.mTimelinePanelView.addVideoPeriodSelecterView(layerInfo.mWindowStartPTS,layerInfo.mSelfStartPTS,layerInfo.mSelfEndPTS,layerInfo.mSelfEndPTS);
        int numberOfThumbnail = editImageActivity.mTimelinePanelView.getNumberOfThumbnail();
        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().mCurrentKeyFrameIndexChangedListener = new VideoThumbnailView.CurrentKeyFrameIndexChangedListener() {
            @Override
            public void currentKeyFrameIndexChanged(int result, int animationIndex, int scaleAndRotationIndex) {
                editImageActivity.mKeyFrameICONView.setKeyFrameStyle(result < 0 ? KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add : KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub);
                editImageActivity.mKeyFrameCurveBottomToolView.setKeyFrameIndex(animationIndex,scaleAndRotationIndex);
                if (editImageActivity.mShowKeyFrameCurveBottomToolView) {
                    editImageActivity.mKeyFrameCurveImageView.setAlpha(0.0f);
                } else {
                    if (animationIndex >= 0 && scaleAndRotationIndex >= 0) {
                        editImageActivity.mKeyFrameCurveImageView.setAlpha(1.0f);
                    } else {
                        editImageActivity.mKeyFrameCurveImageView.setAlpha(0.0f);
                    }
                }
            }
        };

        boolean hasAudioLayer = false;
        for(int i = 0; i < WindowInfo.shareWindowInfo().getLayerCount(); i++){
            if(WindowInfo.shareWindowInfo().getLayerInfo(i).mLayerType == 2){
                hasAudioLayer = true;
                break;
            }
        }

        //PTS = "Presentation Time Stamp"，意为"显示时间戳"。PTS 告诉媒体播放器何时显示特定帧。
        if(hasAudioLayer && editImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer==null){
            // The audio layer is assumed to be at index 1.
            LayerInfo audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);
            editImageActivity.mAudioViewsManager.mBottomToolView.setAudioUri(audioLayerInfo.mUri,audioLayerInfo.mSelfStartPTS,audioLayerInfo.mSelfEndPTS);
        }

        String sandboxDir = PNGSequencePlayer.getPNGSequencePixelsDir(editImageActivity);
        // Decodes the frames with the timeline's thumbnail count and finishes setup when progress
        // equals exactly 1.0.
        editImageActivity.mPNGSequencePlayer.decodeToSandbox(sandboxDir, numberOfThumbnail, new VideoDecoderInterface.DecodeProgressListener() {
            @Override
            public void updateProgress(ArrayList<Bitmap> bitmapArrayList, float progress, String path) {
                if(editImageActivity.mVideoCopyProgressView!=null){
                    editImageActivity.mVideoCopyProgressView.setProgress(progress);
                }

                if((path != null) && editImageActivity.mVideoCopyProgressView!=null){
                    editImageActivity.mVideoCopyProgressView.mTitleTextView.setText(path);
                }

                // At completion the split line, thumbnails, selector times and seek position are
                // set up, the progress view is removed, and the listeners are installed.
                if(progress == 1.0){
                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);

                    if (WindowInfo.shareWindowInfo().mWindowAspectType == 0) {
                        editImageActivity.mTordeRixView.setSplitLineModel(true, 0);
                        editImageActivity.mTordeRixView.setSplitLine(layerInfo.mLayerCoordKeyFrameInfo.mSplitLine, 0);
                    }else{
                        editImageActivity.mTordeRixView.setSplitLineModel(false, 0);
                    }

                    editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setBitmapList(bitmapArrayList);
                    editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setStartTime((float)(layerInfo.mSelfStartPTS/Math.pow(10,6)));
                    editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setEndTime((float)(layerInfo.mSelfEndPTS/Math.pow(10,6)));
                    editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setMaxTime((float)(durationUs/Math.pow(10,6)));
                    editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setTotalPTS(durationUs);
                    editImageActivity.mPNGSequencePlayer.seek(layerInfo.mSelfStartPTS/Math.pow(10,6));
                    // The fraction is trimmed start over duration, the same as in the video
                    // player.
                    editImageActivity.mTimelinePanelView.setProgress((float)(layerInfo.mSelfStartPTS/Math.pow(10,6)/(durationUs/Math.pow(10,6))));
                    editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(layerInfo.mSelfStartPTS);

                    editImageActivity.mConstraintLayout.removeView(editImageActivity.mVideoCopyProgressView);
                    editImageActivity.mShowVideoCopyProgressView = false;
                    editImageActivity.mVideoCopyProgressView = null;
                    editImageActivity.makeConstraint();

                    editImageActivity.updateViewsAndBigPlayImageViewVisibility();

                    editImageActivity.mTimelinePanelView.setOnCurrentTimeChangeListener(new TimelinePanelView.OnCurrentTimeChangeListener() {
                        @Override
                        public void onCurrentTimeChange(double currentTime) {
                            //更新调色板页面
                            if (editImageActivity.mPageType == EditImageActivity.EditPageTypePalette&&editImageActivity.mPaletteViewsManager.mBottomToolView.getEditModel() != PaletteBottomToolView.EditModel_Palette){
                                editImageActivity.mPaletteViewsManager.mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                            }

                            //更新视频播放位置，播放进度，时间轴位置，时间轴进度条
                            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                            long currentPTS = (long)(currentTime * Math.pow(10,6));
                            long currentLayerPTS = currentPTS - layerInfo.mWindowStartPTS;
                            if(editImageActivity.mBackgroundVideoPlayer!=null){editImageActivity.mBackgroundVideoPlayer.seek(currentLayerPTS/Math.pow(10,6));}
                            if(editImageActivity.mBackgroundPNGSequencePlayer!=null){editImageActivity.mBackgroundPNGSequencePlayer.seek(currentLayerPTS/Math.pow(10,6));}

                            editImageActivity.setPlaying(false);
                            // Scrubbing moves the PNG-sequence player to layer time in seconds.
                            editImageActivity.mPNGSequencePlayer.seek(currentLayerPTS/Math.pow(10, 6));
                            editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(currentLayerPTS);
                            editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());

                            //更新 关键帧UI
                            updateKeyFrameUIState(editImageActivity);
                        }

                        @Override
                        public void onCurrentTimeDidEndChange(double currentTime) {
                            editImageActivity.setPlaying(false);
                            // The end-of-drag seek subtracts the layer start from the window time.
                            long currentLayerPTS = (long)(currentTime * Math.pow(10,6)) - WindowInfo.shareWindowInfo().getLayerInfo(0).mWindowStartPTS;
                            editImageActivity.mPNGSequencePlayer.seek(currentLayerPTS/Math.pow(10, 6));
                            editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(currentLayerPTS);
                            updateKeyFrameUIState(editImageActivity);
                            editImageActivity.mTordeRixView.asynSnapshotBitmap(new FPTordeRixView.AsynSnapshotBitmapListener() {
                                @Override
                                public void asynSnapshotBitmap(Bitmap bitmap) {
                                    editImageActivity.mTordeRixView.setMaskViewBackgroundBitmap(bitmap,0);
                                    editImageActivity.mTordeRixView.setPaletteMaskViewBackgroundBitmap(bitmap,0);
                                }
                            });
                        }
                    });
                    editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setListener(new PeriodSelecterView.SelecterTimeChangedListener() {
                        @Override
                        public void timeChanged(float startTime, float endTime) {
                            editImageActivity.setPlaying(false);
                            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                            // Trim handles in seconds are stored in the layer in microseconds and
                            // passed to the player in seconds.
                            layerInfo.mSelfStartPTS = (long)(startTime*Math.pow(10,6));
                            layerInfo.mSelfEndPTS = (long)(endTime*Math.pow(10,6));
                            editImageActivity.mPNGSequencePlayer.setStartTime(startTime);
                            editImageActivity.mPNGSequencePlayer.setEndTime(endTime);
                        }

                        @Override
                        public void timeDidEndChanged(float startTime, float endTime) {
                            timeChanged(startTime,endTime);
                            editImageActivity.mTimelinePanelView.makeConstraint();
                            editImageActivity.mTimelinePanelView.resetScrollXIfNeed();
                        }
                    });

                    editImageActivity.makeConstraint();
                    editImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);

                    //更新 关键帧UI
                    updateKeyFrameUIState(editImageActivity);
                    updateAnimateKeyFrameState(editImageActivity);
                }
            }
        });
    }

    //创建图片（照片） 数据处理器
    public static void initPhotoPlayer(Bitmap bitmap, EditImageActivity editImageActivity) {
        boolean hasAudioLayer = false;
        for(int i = 0; i < WindowInfo.shareWindowInfo().getLayerCount(); i++){
            if(WindowInfo.shareWindowInfo().getLayerInfo(i).mLayerType == 2){
                hasAudioLayer = true;
                break;
            }
        }

        // When an audio layer still needs its own player, a progress view is shown while that
        // audio loads.
        if(hasAudioLayer && editImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer==null){
            //添加进度条
            editImageActivity.mVideoCopyProgressView = new VideoCopyProgressView(editImageActivity);
            editImageActivity.mVideoCopyProgressView.setId(View.generateViewId());
            editImageActivity.mShowVideoCopyProgressView = true;
            editImageActivity.mConstraintLayout.addView(editImageActivity.mVideoCopyProgressView);
            editImageActivity.makeConstraint();
        }

        editImageActivity.mPhotoPlayer = new PhotoPlayer();
        editImageActivity.mPhotoPlayer.mEditImageActivity = editImageActivity;
        LayerInfo layerInfo_0_0 = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // The duration equals the end PTS, so a fresh 7,000,000 us layer plays for 7 s.
        editImageActivity.mPhotoPlayer.setDurationUs(layerInfo_0_0.mSelfEndPTS);
        editImageActivity.mPhotoPlayer.setStartPTS(layerInfo_0_0.mSelfStartPTS);
        editImageActivity.mPhotoPlayer.setEndPTS(layerInfo_0_0.mSelfEndPTS);
        // Starts at the beginning; the timeline is also set to 0 below, and updateKeyFrameUIState
        // relies on that value.
        editImageActivity.mPhotoPlayer.seek(0);

        //更新ui
        long durationUs = (long)(120*Math.pow(10,6));
        editImageActivity.mTimelinePanelView.addVideoPeriodSelecterView(layerInfo_0_0.mWindowStartPTS,layerInfo_0_0.mSelfStartPTS,layerInfo_0_0.mSelfEndPTS, durationUs);
        ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
        // A still image has a single thumbnail, the bitmap passed in.
        bitmapList.add(bitmap);
        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setBitmapList(bitmapList);
        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setTotalPTS(durationUs);
        editImageActivity.mTimelinePanelView.setProgress(0);
        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(0);
        editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());

        if(hasAudioLayer && editImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer==null){
            // The audio layer is assumed to be at index 1.
            LayerInfo audioLayerInfo = WindowInfo.shareWindowInfo().getLayerInfo(1);

            editImageActivity.mAudioViewsManager.mBottomToolView.setAudioUri(audioLayerInfo.mUri,audioLayerInfo.mSelfStartPTS,audioLayerInfo.mSelfEndPTS);
        }

        editImageActivity.mPhotoPlayer.setOnProgressChangedListener(new PhotoPlayer.OnProgressChangedListener() {
            @Override
            public void onStop() {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        editImageActivity.setPlaying(false);
                        editImageActivity.mPlayPauseView.setState(PlayPauseView.State.Play);
                    }
                },0);
            }

            @Override
            public void onCurrentPTSChanged(long currentPTS) {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //更新调色板
                        if (editImageActivity.mPageType == EditImageActivity.EditPageTypePalette&&editImageActivity.mPaletteViewsManager.mBottomToolView.getEditModel() != PaletteBottomToolView.EditModel_Palette) {
                            editImageActivity.mPaletteViewsManager.mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                        }

                        //更新视频，时间轴位置，时间轴进度条
                        long currentLayerPTS = currentPTS - WindowInfo.shareWindowInfo().getLayerInfo(0).mWindowStartPTS;

                        if(editImageActivity.mBackgroundVideoPlayer!=null){editImageActivity.mBackgroundVideoPlayer.seek(currentLayerPTS/Math.pow(10,6));}
                        if(editImageActivity.mBackgroundPNGSequencePlayer!=null){editImageActivity.mBackgroundPNGSequencePlayer.seek(currentLayerPTS/Math.pow(10,6));}

                        // The progress fraction is window time over the timeline's total length.
                        float progress = currentPTS / (float)editImageActivity.mTimelinePanelView.getDurationPTS();
                        editImageActivity.mTimelinePanelView.setProgress(progress);
                        editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());
                        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(currentLayerPTS);

                        //更新 关键帧UI
                        updateKeyFrameUIState(editImageActivity);
                    }
                },0);
            }
        });
        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().mCurrentKeyFrameIndexChangedListener = new VideoThumbnailView.CurrentKeyFrameIndexChangedListener() {
            @Override
            public void currentKeyFrameIndexChanged(int result, int animationIndex, int scaleAndRotationIndex) {
                editImageActivity.mKeyFrameICONView.setKeyFrameStyle(result < 0 ? KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add :KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub);
                editImageActivity.mKeyFrameCurveBottomToolView.setKeyFrameIndex(animationIndex,scaleAndRotationIndex);
                if(editImageActivity.mShowKeyFrameCurveBottomToolView){
                    editImageActivity.mKeyFrameCurveImageView.setAlpha(0.0f);
                }else{
                    if(animationIndex >= 0 && scaleAndRotationIndex >= 0 ){
                        editImageActivity.mKeyFrameCurveImageView.setAlpha(1.0f);
                    }else{
                        editImageActivity.mKeyFrameCurveImageView.setAlpha(0.0f);
                    }
                }
            }
        };
        editImageActivity.mTimelinePanelView.setOnCurrentTimeChangeListener(new TimelinePanelView.OnCurrentTimeChangeListener() {
            @Override
            public void onCurrentTimeChange(double currentTime) {
                //更新调色板页面
                if (editImageActivity.mPageType == EditImageActivity.EditPageTypePalette&&editImageActivity.mPaletteViewsManager.mBottomToolView.getEditModel() != PaletteBottomToolView.EditModel_Palette) {
                    editImageActivity.mPaletteViewsManager.mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                }

                // Scrubbing stops playback and seeks the photo and any background players to layer
                // time.
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                long currentPTS = (long) (currentTime * Math.pow(10,6));
                long currentLayerPTS = currentPTS - layerInfo.mWindowStartPTS;
                editImageActivity.setPlaying(false);
                editImageActivity.mPhotoPlayer.seek(currentLayerPTS/Math.pow(10, 6));

                if(editImageActivity.mBackgroundVideoPlayer!=null){editImageActivity.mBackgroundVideoPlayer.seek(currentLayerPTS/Math.pow(10, 6));}
                if(editImageActivity.mBackgroundPNGSequencePlayer!=null){editImageActivity.mBackgroundPNGSequencePlayer.seek(currentLayerPTS/Math.pow(10, 6));}

                editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(currentLayerPTS);
                editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());
                // The audio player is sought with the raw window time in seconds, not the layer
                // time.
                if(editImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer!=null){editImageActivity.mAudioViewsManager.mBottomToolView.mVideoPlayer.seek(currentTime);}

                updateKeyFrameUIState(editImageActivity);
            }

            // A photo needs no work when scrubbing ends.
            @Override
            public void onCurrentTimeDidEndChange(double currentTime) {

            }
        });
        editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setListener(new PeriodSelecterView.SelecterTimeChangedListener() {
            @Override
            public void timeChanged(float startTime, float endTime) {
                editImageActivity.setPlaying(false);
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                // Trim handles in seconds are stored in the layer in microseconds and passed to
                // the photo player in seconds.
                layerInfo.mSelfStartPTS = (long)(startTime*Math.pow(10,6));
                layerInfo.mSelfEndPTS = (long)(endTime*Math.pow(10,6));
                editImageActivity.mPhotoPlayer.setStartTime(startTime);
                editImageActivity.mPhotoPlayer.setEndTime(endTime);
            }

            @Override
            public void timeDidEndChanged(float startTime, float endTime) {
                timeChanged(startTime,endTime);
                editImageActivity.mTimelinePanelView.makeConstraint();
                editImageActivity.mTimelinePanelView.resetScrollXIfNeed();
            }
        });
    }

    /**
     * Applies the current layer's animation key frames at the timeline's current PTS. Directions
     * and anchor-point lines are interpolated for that time and sent to the view. Nothing happens
     * when the layer has no animation key frames.
     */
    public static void updateAnimateKeyFrameState(EditImageActivity editImageActivity) {
        long wholePTS = editImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

        LayerInfo currentLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        AnimateKeyFrameInfo animateKeyFrameInfo = currentLayerInfo.mAnimateKeyFrameInfo;

        if(animateKeyFrameInfo.existKeyFrame()) {
            // The activity's animation listener is removed while the values are pushed and then
            // restored, so this update does not reach it.
            editImageActivity.mTordeRixView.setAnimationListener(null);
            ArrayList<FPDirection> directions = animateKeyFrameInfo.getDirections(wholePTS);
            ArrayList<ArrayList<PointF>> anchorPointLines = animateKeyFrameInfo.getAnchorPointLines(wholePTS);
            editImageActivity.mTordeRixView.updateAnimationParameters_realtime(directions, anchorPointLines, 0);
            editImageActivity.mTordeRixView.setAnimationListener(editImageActivity.mTordeRixViewAnimationListener);
        }
    }

    /**
     * Applies layer 0's key frames at the timeline's current PTS. Only one shape effect is
     * applied, in this order: warp, sway, falling, wave, and otherwise corner coordinates. Palette
     * key frames are applied after that, whichever effect ran.
     */
    public static void updateKeyFrameUIState(EditImageActivity editImageActivity) {
        long wholePTS = editImageActivity.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        if(layerInfo.isWarp){
            WarpKeyFrameInfo warpKeyFrameInfo = layerInfo.mWarpKeyFrameInfo;

            if(warpKeyFrameInfo.existKeyFrame()){
                // A null item for this time leaves the warp points unchanged.
                WarpKeyFrameItem warpKeyFrameItem = warpKeyFrameInfo.getKeyFrameItem(wholePTS);
                if(warpKeyFrameItem!=null) {
                    float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
                    WarpInfo warpInfo = warpKeyFrameItem.getWarpInfo();
                    // Each point is multiplied by its list of operations at the window aspect,
                    // then flattened to x, y, z triples: 4 points give 12 floats, sent with a
                    // count of 4.
                    ArrayList<CCPoint3D> point3DArrayList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo.mWarpPointArrayList, warpInfo.mPointOperationList_List, windowAspect);
                    float[] values = new float[point3DArrayList.size()*3];
                    for(int i = 0, valueIndex =0; i < point3DArrayList.size(); i++, valueIndex=valueIndex+3){
                        values[valueIndex] = point3DArrayList.get(i).x;
                        values[valueIndex + 1] = point3DArrayList.get(i).y;
                        values[valueIndex + 2] = point3DArrayList.get(i).z;
                    }

                    // The layer's curve flag chooses between curved and straight warp
                    // interpolation.
                    if(WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpCurveStyle) {
                        editImageActivity.mTordeRixView.setWarpPoints_curve(values, point3DArrayList.size());
                    }else{
                        editImageActivity.mTordeRixView.setWarpPoints(values,point3DArrayList.size());
                    }

                    // The warp page refreshes the warp editor. The free style uses the stored row and
                    // column counts, and the orthogonal style uses the grid value counts.
                    if(editImageActivity.mPageType == EditImageActivity.EditPageTypeWarp){
                        // The orthogonal style uses the y and x value counts, while the free style
                        // uses the stored row and column counts.
                        if(editImageActivity.mWarpViewsManager.mBottomToolView.mOrthogonalInitStyleButton.getSelected()){
                            editImageActivity.mWarpViewsManager.mBottomToolView.setDataForUI(warpInfo.getY_values().size(),warpInfo.getX_values().size());
                        }else if(editImageActivity.mWarpViewsManager.mBottomToolView.mFreeInitStyleButton.getSelected()){
                            editImageActivity.mWarpViewsManager.mBottomToolView.setDataForUI(warpInfo.mRow,warpInfo.mColumn);
                        }
                        // The warp editor view gets the points and operations of this key frame so
                        // its handles match the image.
                        editImageActivity.mWarpViewsManager.mView.setDataForUI(warpInfo.mWarpPointArrayList,warpInfo.mPointOperationList_List);
                    }
                }
            }

        }else if(layerInfo.isSway){
            SwayKeyFrameInfo swayKeyFrameInfo = layerInfo.mSwayKeyFrameInfo;

            if(swayKeyFrameInfo.existKeyFrame()){
                // Sway reuses the warp item and point flattening; only the curve flag comes from
                // the sway info.
                WarpKeyFrameItem swayKeyFrameItem = swayKeyFrameInfo.getKeyFrameItem(wholePTS);
                if(swayKeyFrameItem!=null) {
                    float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
                    WarpInfo warpInfo = swayKeyFrameItem.getWarpInfo();
                    ArrayList<CCPoint3D> point3DArrayList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo.mWarpPointArrayList, warpInfo.mPointOperationList_List, windowAspect);
                    float[] values = new float[point3DArrayList.size()*3];
                    for(int i = 0, valueIndex =0; i < point3DArrayList.size(); i++, valueIndex=valueIndex+3){
                        values[valueIndex] = point3DArrayList.get(i).x;
                        values[valueIndex + 1] = point3DArrayList.get(i).y;
                        values[valueIndex + 2] = point3DArrayList.get(i).z;
                    }

                    if(swayKeyFrameInfo.mWarpCurve) {
                        editImageActivity.mTordeRixView.setWarpPoints_curve(values, point3DArrayList.size());
                    }else{
                        editImageActivity.mTordeRixView.setWarpPoints(values,point3DArrayList.size());
                    }
                }
            }

        }else if(layerInfo.isFalling){
            FallingKeyFrameInfo fallingKeyFrameInfo = layerInfo.mFallingKeyFrameInfo;

            if(fallingKeyFrameInfo.existKeyFrame()){
                // Falling key frames are already a flat x, y, z array, so the point count is
                // length / 3: 30 floats give 10 points.
                float[] pointsValues = fallingKeyFrameInfo.getKeyFrameItem(wholePTS);
                editImageActivity.mTordeRixView.setWarpPoints_Falling(pointsValues,pointsValues.length / 3);
            }
        }else if(layerInfo.isWave){
            WaveKeyFrameInfo waveKeyFrameInfo = layerInfo.mWaveKeyFrameInfo;
            if(waveKeyFrameInfo.existKeyFrame()){
                WaveKeyFrameItem waveKeyFrameItem = waveKeyFrameInfo.getKeyFrameItem(wholePTS);
                if(waveKeyFrameItem!=null) {
                    float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect();
                    WarpInfo warpInfo = waveKeyFrameItem.mWarpInfo;
                    ArrayList<CCPoint3D> point3DArrayList = WarpInfo.point3DListMultiplyOperationList_List(warpInfo.mWarpPointArrayList, warpInfo.mPointOperationList_List, windowAspect);
                    float[] values = new float[point3DArrayList.size()*3];
                    for(int i = 0, valueIndex =0; i < point3DArrayList.size(); i++, valueIndex=valueIndex+3){
                        values[valueIndex] = point3DArrayList.get(i).x;
                        values[valueIndex + 1] = point3DArrayList.get(i).y;
                        values[valueIndex + 2] = point3DArrayList.get(i).z;
                    }

                    // Wave also passes the grid's x and y values, and always uses the curved form.
                    editImageActivity.mTordeRixView.setXYValues_and_warpPoints_curve(warpInfo.getX_values(),warpInfo.getY_values(),values,point3DArrayList.size());
                }
            }
        }else{
            LayerCoordKeyFrameInfo layerCoordKeyFrameInfo = layerInfo.mLayerCoordKeyFrameInfo;
            if(layerCoordKeyFrameInfo.existKeyFrame()){
                // Corner coordinates are applied only when the activity is not in its self-layer
                // mode.
                if(editImageActivity.isSelfLayerModel()==false){
                    LayerCoordKeyFrameItem keyFrameItem = layerCoordKeyFrameInfo.getKeyFrameItem(wholePTS);
                    if(keyFrameItem!=null){
                        LayerCoordInfo layerCoordInfo = keyFrameItem.getLayerCoordInfo();
                        // Sends the four corners, scale, translation, GL translation and rotation
                        // together, so the frame's transform is set all at once.
                        editImageActivity.mTordeRixView.setMatrix4(layerCoordInfo.getLeftTopPoint(),layerCoordInfo.getLeftBottomPoint(),layerCoordInfo.getRightTopPoint(),layerCoordInfo.getRightBottomPoint(),layerCoordInfo.mSx,layerCoordInfo.mSy,layerCoordInfo.mTx,layerCoordInfo.mTy,layerCoordInfo.mGLTx,layerCoordInfo.mGLTy,layerCoordInfo.mRotation);
                    }

                    // The camera page moves its sliders to the values at this PTS.
                    if(editImageActivity.mPageType == EditImageActivity.EditPageTypeCamera){
                        editImageActivity.mCameraViewsManager.mBottomToolView.computeSliderValueOnPTS(wholePTS);
                    }
                    // The distortion page resets its drag handle so it matches the new corners.
                    if(editImageActivity.mPageType == EditImageActivity.EditPageTypeDistortion){
                        editImageActivity.mDistortionViewsManager.mView.resetDragPoint();
                    }
                }
            }
        }

        LayerInfo currentLayerInfo_0 = WindowInfo.shareWindowInfo().getLayerInfo(0);
        PaletteKeyFrameInfo paletteKeyFrameInfo = currentLayerInfo_0.mPaletteKeyFrameInfo;
        if(paletteKeyFrameInfo.existKeyFrame()){
            // When palette key frames exist, the item for this PTS is used directly, so it must
            // not be null.
            PaletteInfo pi = paletteKeyFrameInfo.getKeyFrameItem(wholePTS).getPaletteInfo();
            editImageActivity.mTordeRixView.setPalette(pi.dh,pi.ds,pi.dv,pi.dc,0);
            if (editImageActivity.mPageType == EditImageActivity.EditPageTypePalette){
                PaletteBottomToolView.PaletteValueChangedListener listener = editImageActivity.mPaletteViewsManager.mBottomToolView.getPaletteValueChangedListener();
                // The change listener is removed while the sliders are set and then put back, so
                // this programmatic update does not trigger it.
                editImageActivity.mPaletteViewsManager.mBottomToolView.setPaletteValueChangedListener(null);
                editImageActivity.mPaletteViewsManager.mBottomToolView.setPaletteUIValue(pi.dh,pi.ds,pi.dv,pi.dc);
                editImageActivity.mPaletteViewsManager.mBottomToolView.setPaletteValueChangedListener(listener);
            }
        }
    }

    /**
     * A one-shot callback that signals a background load has finished, either after decoding or
     * after the 3-second failure delay. initHistoryVideo uses it to start the foreground load.
     */
    public interface LoadCompleteListener {
        void complete();
    }
}
