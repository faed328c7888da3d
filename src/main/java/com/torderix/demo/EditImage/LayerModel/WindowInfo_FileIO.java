/*
 * Saves the shared WindowInfo as a draft folder under the app's files directory and loads it back.
 * saveToHistory runs delete and then saveToHistory_thread on one background thread, then asks the
 * history view to reload on the main thread. A draft folder is named by mHistoryDir. It holds
 * windowInfo.txt (Gson JSON with Bitmap and Uri fields left out), background.jpg, and one Layer-N/
 * folder per layer with its image, thumbnail, mask and palette mask. readFromDir parses only the
 * JSON and swaps in the result as the shared WindowInfo. Writing and reading both use draftGson,
 * so the same types are left out in both directions.
 */
package com.torderix.demo.EditImage.LayerModel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.AssetManagerTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PickingImage.FileTool;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class WindowInfo_FileIO {
    /**
     * Removes the current draft's folder so the next save starts empty. The root is created even
     * when there is nothing to delete, and mHistoryChanged is set only after a deletion was
     * attempted.
     */
    public static void delete(EditImageActivity editImageActivity) {
        String rootDirPath=getHistoryRootDir(editImageActivity);
        File rootDir=new File(rootDirPath);
        if(!rootDir.exists()){
            rootDir.mkdir();
        }

        // Without this guard an empty mHistoryDir would make the path the history root itself, and
        // deleteDirectory would wipe every draft.
        if(WindowInfo.shareWindowInfo().mHistoryDir==null||WindowInfo.shareWindowInfo().mHistoryDir.length()==0){
            return;
        }

        File thisHistoryDir=new File(rootDirPath+WindowInfo.shareWindowInfo().mHistoryDir);

        FileTool.deleteDirectory(thisHistoryDir);

        MainApplication.mApplication.mHistoryChanged=true;
    }
    public static void saveToHistory(EditImageActivity editImageActivity) {
        // Bitmap compression and file writes run off the caller's thread. delete and save run in
        // sequence on the same thread, so the fresh files are never removed by the delete.
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete(editImageActivity);
                saveToHistory_thread(editImageActivity);

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The history view may not exist at that moment, so the reload is skipped
                        // when it is null.
                        if(MainApplication.mApplication.mPickingHistoryPhotoView!=null){
                            MainApplication.mApplication.mPickingHistoryPhotoView.loadHistoryPhotos();
                        }
                    }
                },10);
            }
        }).start();
    }
    /**
     * Blocking save of the whole draft. It also reads pixels from mTordeRixView and writes the
     * mask bitmaps back into each LayerInfo, so the model holds the same masks that are saved.
     */
    public static void saveToHistory_thread(EditImageActivity editImageActivity) {
        String rootDirPath=getHistoryRootDir(editImageActivity);
        File rootDir=new File(rootDirPath);
        if(!rootDir.exists()){
            rootDir.mkdir();
        }

        if(WindowInfo.shareWindowInfo().mHistoryDir==null||WindowInfo.shareWindowInfo().mHistoryDir.length()==0){
            Date nowDate=new Date();
            // The trailing slash matters because every path below is built by plain concatenation:
            // a time of 1234567 ms gives "1234567/", and the JSON lands at
            // root+"1234567/windowInfo.txt".
            WindowInfo.shareWindowInfo().mHistoryDir=nowDate.getTime()+"/";
        }

        File thisHistoryDir=new File(rootDirPath+WindowInfo.shareWindowInfo().mHistoryDir);

        if(!thisHistoryDir.exists()){
            thisHistoryDir.mkdir();
        }

        LayerInfo baseLayerInfo=WindowInfo.shareWindowInfo().getLayerInfo(0);
        // With no layer 0, nothing is written and the just-made folder is left empty.
        if(baseLayerInfo==null){
            return;
        }

        //没有关键帧时，取当前视图的方向和锚点线
        if(!baseLayerInfo.mAnimateKeyFrameInfo.existKeyFrame()){
            baseLayerInfo.mAnimateInfo.setDirections(editImageActivity.mTordeRixView.getDirections(0));
            baseLayerInfo.mAnimateInfo.setAnchorPointLines(editImageActivity.mTordeRixView.getAnchorPointLines(0));
        }

        // The directions and anchor lines above must be set before toJson, or the JSON would not
        // contain them.
        Gson gson=draftGson();

        String windowInfoStr= null;
        try {
            windowInfoStr = gson.toJson(WindowInfo.shareWindowInfo());
        } catch (Exception e) {
        }

        // A serialization failure is swallowed, and the save stops before any file is written.
        if(windowInfoStr==null){
            return;
        }

        String windowInfoPath=rootDirPath+WindowInfo.shareWindowInfo().mHistoryDir+"windowInfo.txt";

        try (FileOutputStream fos = new FileOutputStream(windowInfoPath)) {
            // getBytes uses the platform default charset, which on Android is UTF-8.
            fos.write(windowInfoStr.getBytes());

            fos.flush();
        }catch (Exception e){
            e.printStackTrace();
        }

        //写背景图
        if(WindowInfo.shareWindowInfo().mBackgroundBitmap!=null) {
            String backgroundPath=rootDirPath+WindowInfo.shareWindowInfo().mHistoryDir+"background.jpg";
            Bitmap.CompressFormat imageCompressFormat=Bitmap.CompressFormat.JPEG;

            try (FileOutputStream fos = new FileOutputStream(backgroundPath)) {

                // JPEG keeps no alpha, so a transparent background is flattened in the saved file.
                boolean canWrite = WindowInfo.shareWindowInfo().mBackgroundBitmap.compress(imageCompressFormat, 100, fos);

                // The stream is flushed only when compress reports success.
                if (canWrite) {
                    fos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Thumbnails fall back to view layer 0; masks are read from the view layer at layerIndex.
        for(int layerIndex=0;layerIndex<WindowInfo.shareWindowInfo().getLayerCount();layerIndex++){
            LayerInfo layerInfo=WindowInfo.shareWindowInfo().getLayerInfo(layerIndex);

            String layerRootDirPath=getLayerRootDir(editImageActivity,WindowInfo.shareWindowInfo().mHistoryDir,layerIndex);
            File layerRootDir=new File(layerRootDirPath);
            if(!layerRootDir.exists()){
                layerRootDir.mkdir();
            }

            if(layerInfo.mBitmap!=null) {
                try {

                    String imagePath;
                    Bitmap.CompressFormat imageCompressFormat;
                    // mIsPNG picks both the format and the file extension; PNG keeps the layer's
                    // transparency and JPEG does not.
                    if(layerInfo.mIsPNG){
                        imagePath=layerRootDirPath+"image.png";
                        imageCompressFormat=Bitmap.CompressFormat.PNG;
                    }
                    else {
                        imagePath=layerRootDirPath+"image.jpg";
                        imageCompressFormat=Bitmap.CompressFormat.JPEG;
                    }

                    try (FileOutputStream fos = new FileOutputStream(imagePath)) {
                        boolean canWrite = layerInfo.mBitmap.compress(imageCompressFormat, 100, fos);

                        if(canWrite) {
                            fos.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //缩略图
            Bitmap thumbnailBitmap = null;
            if(layerInfo.mBitmap!=null) {
                thumbnailBitmap=layerInfo.mBitmap;
            }
            else {
                // width_height is an out-parameter that the view fills; a size of zero in either
                // dimension, or null pixels, means there is no thumbnail for this layer.
                int[] width_height = {0, 0};
                int[] imagePixels = editImageActivity.mTordeRixView.getImagePixels(width_height, 0);
                if(width_height[0]>0&&width_height[1]>0&&imagePixels!=null) {
                    thumbnailBitmap=Bitmap.createBitmap(width_height[0],width_height[1], Bitmap.Config.ARGB_8888);
                    thumbnailBitmap.setPixels(imagePixels, 0, width_height[0], 0, 0, width_height[0], width_height[1]);
                }
            }

            if(thumbnailBitmap!=null){
                // The smaller ratio wins, so the longer side becomes 300 px. For example, 1200x600
                // gives 0.25 and 0.5; 0.25 is used, giving 300x150. Images already at most 300 px
                // on both sides give a ratio of 1 or more and are not enlarged.
                float fScale_width=300f/(float)thumbnailBitmap.getWidth();
                float fScale_height=300f/(float)thumbnailBitmap.getHeight();
                float fRealScale=fScale_height;
                if(fScale_width<fScale_height){
                    fRealScale=fScale_width;
                }
                if(fRealScale<1) {
                    Matrix m = new Matrix();
                    m.postScale(fRealScale, fRealScale);
                    // Passing filter=false scales without bilinear filtering.
                    thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), m, false);
                }

                try {

                    String thumbnailPath=layerRootDirPath+"thumbnail.jpg";
                    Bitmap.CompressFormat imageCompressFormat=Bitmap.CompressFormat.JPEG;

                    try (FileOutputStream fos = new FileOutputStream(thumbnailPath)) {
                        boolean canWrite = thumbnailBitmap.compress(imageCompressFormat, 100, fos);

                        if(canWrite) {
                            fos.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            {

                int[] width_height = {0, 0};
                // The view is only read when it returns a valid size and pixels; otherwise any
                // earlier mMaskBitmap on the layer is kept and saved again.
                int[] imagePixels = editImageActivity.mTordeRixView.getMaskImagePixels(width_height, layerIndex);
                if(width_height[0]>0&&width_height[1]>0&&imagePixels!=null) {
                    layerInfo.mMaskBitmap=Bitmap.createBitmap(width_height[0],width_height[1], Bitmap.Config.ARGB_8888);
                    layerInfo.mMaskBitmap.setPixels(imagePixels, 0, width_height[0], 0, 0, width_height[0], width_height[1]);
                }
            }
            if(layerInfo.mMaskBitmap!=null) {
                try {

                    String maskImagePath=layerRootDirPath+"maskImage.png";
                    Bitmap.CompressFormat imageCompressFormat=Bitmap.CompressFormat.PNG;

                    try (FileOutputStream fos = new FileOutputStream(maskImagePath)) {
                        boolean canWrite = layerInfo.mMaskBitmap.compress(imageCompressFormat, 100, fos);

                        if(canWrite) {
                            fos.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            {
                int[] width_height = {0, 0};
                // Same pattern as the mask above, applied to the palette mask for this layerIndex.
                int[] imagePixels = editImageActivity.mTordeRixView.getPaletteMaskImagePixels(width_height, layerIndex);
                if(width_height[0]>0&&width_height[1]>0&&imagePixels!=null) {
                    layerInfo.mPaletteMaskBitmap=Bitmap.createBitmap(width_height[0],width_height[1], Bitmap.Config.ARGB_8888);
                    layerInfo.mPaletteMaskBitmap.setPixels(imagePixels, 0, width_height[0], 0, 0, width_height[0], width_height[1]);
                }
            }
            if(layerInfo.mPaletteMaskBitmap!=null) {
                try {

                    String paletteMaskImagePath=layerRootDirPath+"paletteMaskImage.png";
                    Bitmap.CompressFormat imageCompressFormat=Bitmap.CompressFormat.PNG;

                    try (FileOutputStream fos = new FileOutputStream(paletteMaskImagePath)) {
                        boolean canWrite = layerInfo.mPaletteMaskBitmap.compress(imageCompressFormat, 100, fos);

                        if(canWrite) {
                            fos.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        Log.v("FP","保存完毕");
    }

    /**
     * historyDirName must end in "/" as it was saved, since file names are appended directly. The
     * root path here repeats getHistoryRootDir and must change together with it.
     */
    public static void readFromDir(EditImageActivity editImageActivity,String historyDirName){
        String rootDirPath=editImageActivity.getFilesDir().getPath()+"/History-V4/";
        String windowInfoPath=rootDirPath+historyDirName+"windowInfo.txt";

        String windowInfoStr= AssetManagerTool.getStringFromFile(windowInfoPath);

        Gson gson=draftGson();

        WindowInfo windowInfo= null;
        try {
            // Gson returns null for a null string, and parse errors are caught, so an unreadable
            // draft reaches the null branch below either way.
            windowInfo= gson.fromJson(windowInfoStr,WindowInfo.class );
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(windowInfo==null){
            // LoadTool then deletes only this draft's folder, not the whole history root.
            WindowInfo.shareWindowInfo().mHistoryDir=historyDirName;
            editImageActivity.finish();
            return;
        }

        LayerInfo baseLayerInfo=windowInfo.getLayerInfo(0);

        if(baseLayerInfo.mWaveKeyFrameInfo!=null){
            baseLayerInfo.mWaveKeyFrameInfo.existKeyFrame();
        }

        // Replaces the shared instance. Bitmap and Uri fields are not restored from the JSON here.
        WindowInfo.setWindowInfo(windowInfo);
    }

    /**
     * Gson for windowInfo.txt. Images and Uris are left out of the JSON: the images are saved as
     * files of their own above, and Gson cannot take Bitmap/Uri objects apart.
     */
    private static Gson draftGson(){
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // Returning true drops every field whose type is Bitmap, Uri or a subclass of
                // either; shouldSkipField keeps all other fields.
                return Bitmap.class.isAssignableFrom(clazz) || android.net.Uri.class.isAssignableFrom(clazz);
            }
        }).create();
    }

    public static String getHistoryRootDir(Context ctx){
        return ctx.getFilesDir().getPath()+"/History-V4/";
    }

    public static String getLayerRootDir(Context ctx,String historyFileName,int layer){
        // For example, historyFileName "1234567/" and layer 2 give
        // filesDir+"/History-V4/1234567/Layer-2/".
        return getHistoryRootDir(ctx)+historyFileName+"Layer-"+layer+"/";
    }
}
