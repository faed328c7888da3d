/*
 * Lets the user pair a photo with an audio track, sends both to a remote service that makes a
 * video, and shows progress until the video arrives and a save panel appears. onCreate either
 * takes a photo URI from the intent extras and saves a JPEG copy under DPModel, or restores a
 * Model from DPModel/model.txt. It then builds every view in code, lays them out with
 * makeConstraint and starts connectAIServer on a background thread. When an audio or video pick
 * returns to onActivityResult, the audio duration is checked and a worker thread sends photo and
 * audio bytes through XXX.send_photo_digital_people_send_photo_and_audio. updateStatus writes
 * model.state and its message, and makeConstraint reads model.state to decide which views show and
 * which are dimmed. onDestroy closes the server link and, unless the video was exported, saves the
 * Model as JSON for the next launch.
 */
package com.torderix.demo.PhotoDigitalPeople;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AssetManagerTool;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.CCReentrantLock;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.HardVideoDecoder;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.MainApplication;
import com.torderix.demo.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class PhotoDigitalPeopleActivity extends AppPermissCompatActivity {
    public int counter = 0;
    /**
     * Cleared here when a connect attempt fails and in onDestroy. onResume reconnects while it is
     * false, and onActivityResult refuses to send while it is false.
     */
    public boolean serverReady = false;
    /**
     * Passed to XXX.connectAIServer. Its activity field points back to this screen and is set in
     * onCreate before the first connect.
     */
    public AIAppDelegate aiDelegate;
    /**
     * Reset to false at the start of each connect attempt. If it is true when a connect fails, no
     * failure message is shown.
     */
    public boolean cancelled = false;
    /**
     * Keeps connectAIServer from starting a second connect thread while one is still waiting or
     * connecting. The thread clears it once XXX.connectAIServer returns.
     */
    public boolean connecting = false;
    public boolean pending = false;
    /**
     * Holds state, messages, file paths, request id and the photo bitmap. Gson writes it to
     * DPModel/model.txt in onDestroy and onCreate reads it back.
     */
    public Model model;
    /**
     * Set by PhotoPermissionListener after the video is saved. While true, onDestroy writes
     * nothing, so the cleared folders stay empty.
     */
    public boolean exported = false;
    /**
     * Held around the model.txt write in onDestroy.
     */
    public CCReentrantLock fileLock;

    public RoundBackgroundAnimationTextView connectStatusView;
    public ConstraintLayout rootLayout;
    public View backgroundView;
    public Toolbar toolbar;
    public ImageView backButton;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView previewImage;
    public OptionsToolView optionsView;
    public PickAudioBottomToolView audioPickerView;

    public RoundBackgroundAnimationTextView messageView;
    public SaveView saveView;

    /**
     * Maps a status code to state plus a user-facing message: 0 audio loading, 1 sending the make
     * command, 2 video being made (the user may leave), 3 receiving the video (stay on the page),
     * 4 video received. -2 means the server is not making anything, and -3/-1 clear the message.
     * It touches views, so callers on worker threads post it with AllSmallTool.postOnMainThread.
     * For example, updateStatus(2) stores state 2, and makeConstraint then shows the bubble and
     * dims the option panels because the state is not -1.
     */
    public void updateStatus(int status)
    {
        model.state = status;

        // Callers set model.errorMessage before passing -3 and pass -1 three seconds later to
        // return to idle.
        if( status == -3 )
        {
            model.message = "";
        }
        else if( status == -2 )
        {
            model.message = "服务器没有在制作、请返回首页后重试";
        }
        else if( status == -1 )
        {
            model.message = "";
        }
        else if( status == 0 )
        {
            model.message = "音频加载中";
        }
        else if( status == 1 )
        {
            model.message = "正在发送制作指令";
        }
        else if( status == 2 )
        {
            model.message = "正在制作视频、你可以退出页面等待制作完成";
        }
        else if( status == 3 )
        {
            model.message = "正获取在视频、请勿退出页面";
        }
        else if( status == 4 )
        {
            model.message = "视频接受完成";
        }

        if( model.state >= 0 && model.state <= 3 )
        {
            messageView.setMsg(model.getMessage(), false);
        }
        else
        {
            messageView.setMsg(model.getMessage(), false);
        }

        // Re-runs the layout so the message bubble width follows the new text and visibility
        // follows the new state.
        makeConstraint();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // Extras mean a new photo was chosen. No extras means the previous session is restored
        // from model.txt.
        if (data != null) {
            this.model = new Model();

            String uriString = data.getString("uri");
            Log.v("FP", "uriString = " + uriString);

            if( uriString != null && uriString.length() > 0 ) {
                // The thumbnail arrives later in completeBitmap. Until then model.bitmap stays
                // null and the preview stays empty.
                AllSmallTool.asyncGetThumbnailFromUri(this, false, -1, Uri.parse(uriString), null, 1, -1, new AllSmallTool.AsyncGetBitmapListener(){
                    @Override
                    public void completeBitmap(Bitmap thumbnailBitmap) {
                        if (thumbnailBitmap != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] buffer = baos.toByteArray();
                            int size = buffer.length;

                            // The random part is 0 to 9999, so two saves within the same
                            // millisecond rarely share a name, e.g. "<millis>_4821.jpg".
                            int randIndex = (int)(Math.random()*10000);
                            String name = System.currentTimeMillis() + "_" + randIndex + ".jpg";
                            String path = getDpModelDir() + name;
                            // A failed write is ignored and the path is still stored. A later
                            // restore then fails to decode it and leaves bitmap null.
                            try {
                                OutputStream os = new BufferedOutputStream(new FileOutputStream(path));
                                os.write(buffer, 0, size);
                                os.close();
                            } catch (Exception ee) {

                            }

                            model.bitmap = thumbnailBitmap;
                            // The field named audioPath carries the photo JPEG path. The restore
                            // branch below decodes that file back into model.bitmap.
                            model.audioPath = path;

                            previewImage.setImageBitmap(thumbnailBitmap);
                        }
                    }
                });
            }
        }
        else {
            // Restores what onDestroy saved. A missing or empty file leaves model null, which is
            // handled after this block.
            String dir = getDpModelDir();
            String path = dir + "model.txt";
            String fileContent = AssetManagerTool.getStringFromFile(path);

            if( fileContent != null && fileContent.length() > 0 )
            {
                Gson gson = new GsonBuilder()
                        .create();
                try {
                    this.model = gson.fromJson(fileContent, Model.class);
                } catch (Exception e) {
                    // A model.txt cut short by an interrupted write counts as nothing saved.
                }
            }
            if( this.model != null )
            {
                String audioPath = this.model.audioPath;
                boolean hasAudio = false;
                // The stored path is decoded as an image. An empty path, unreadable file or decode
                // error leaves hasAudio false.
                if( audioPath != null && audioPath.length() > 0 )
                {
                    try {
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(this.model.audioPath));
                        byte[] inData = AllSmallTool.getBytes(bis);
                        bis.close();
                        this.model.bitmap = BitmapFactory.decodeByteArray(inData, 0, inData.length);
                        hasAudio = true;
                    }
                    catch (Exception e)
                    {

                    }
                }
                // Ensures model.bitmap is either the picture just decoded from disk or null, never
                // a value taken from the JSON.
                if( !hasAudio ) {
                    this.model.bitmap = null;
                }
            }
        }

        // Covers the no-extras case when nothing was saved or the saved JSON was empty.
        if( this.model == null )
        {
            this.model = new Model();
        }

        fileLock = new CCReentrantLock();

        Resources resources = getResources();
        // All views are built in code, and each gets a generated ID because makeConstraint refers
        // to views by ID.
        rootLayout = new ConstraintLayout(this);

        backgroundView = new View(this);
        backgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        backgroundView.setId(View.generateViewId());
        rootLayout.addView(backgroundView);

        toolbar = new Toolbar(this);
        toolbar.setId(View.generateViewId());
        rootLayout.addView(toolbar);

        backButton = new ImageView(this);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(resources, R.mipmap.back, backButton);
        rootLayout.addView(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the screen runs onDestroy, which saves the model for the next visit
                // unless it was exported.
                finish();
            }
        });

        titleView = new TextView(this);
        titleView.setId(View.generateViewId());
        titleView.setText("Flow Photo");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(13);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        rootLayout.addView(titleView);


        subtitleView = new TextView(this);
        subtitleView.setId(View.generateViewId());
        subtitleView.setText("照片数字人");
        subtitleView.setTextColor(Color.LTGRAY);
        subtitleView.setTextSize(9);
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.getPaint().setFakeBoldText(true);
        rootLayout.addView(subtitleView);

        // Shows connection progress in a small bordered bar under the toolbar. connectAIServer
        // changes its text and color.
        connectStatusView = new RoundBackgroundAnimationTextView(this);
        connectStatusView.setId(View.generateViewId());
        connectStatusView.mAnimationTextView.mMsgTextView.setTextSize(10);
        connectStatusView.mAnimationTextView.mMsgTextView.setTextColor(0xFF666666);
        connectStatusView.mBackgroundView.setmBorderColor(0xFF666666);
        connectStatusView.mBackgroundView.setBackgroundColor(0x00FFFFFF);
        connectStatusView.setRoundR(ConstraintTool.dpToPx(3, this));
        rootLayout.addView(connectStatusView);


        previewImage = new ImageView(this);
        previewImage.setId(View.generateViewId());
        previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rootLayout.addView(previewImage);
        // A restored session shows its saved photo at once. A new photo fills the preview later in
        // completeBitmap.
        if( data == null ) {
            if (model.bitmap != null) {
                previewImage.setImageBitmap(model.bitmap);
            }
        }

        optionsView = new OptionsToolView(this);
        optionsView.setId(View.generateViewId());
        // Restores the still option, which is later sent to the server as still_model.
        optionsView.redioButton.setSelected(this.model.enabled);
        rootLayout.addView(optionsView);

        audioPickerView = new PickAudioBottomToolView(this);
        audioPickerView.setId(View.generateViewId());
        rootLayout.addView(audioPickerView);


        // Status bubble placed over the preview. Its width is recomputed from the text on each
        // makeConstraint call.
        messageView = new RoundBackgroundAnimationTextView(this);
        messageView.setId(View.generateViewId());
        messageView.mAnimationTextView.mMsgTextView.setTextSize(14);
        messageView.mAnimationTextView.mMsgTextView.setTextColor(Color.WHITE);
        messageView.mBackgroundView.setmBorderColor(Color.DKGRAY);
        messageView.mBackgroundView.setBackgroundColor(Color.DKGRAY);
        messageView.setRoundR(ConstraintTool.dpToPx(20, this));
        messageView.setLeftRightSpace(ConstraintTool.dpToPx(20, this));
        rootLayout.addView(messageView);

        // Shown only in state 4, when the video has been received.
        saveView = new SaveView(this);
        saveView.setId(View.generateViewId());

        rootLayout.addView(saveView);

        // Content is drawn behind the status bar, so makeConstraint offsets the toolbar by the
        // status bar height.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must exist before connectAIServer runs, because the connect thread passes it to
        // XXX.connectAIServer.
        aiDelegate = new AIAppDelegate();
        aiDelegate.activity = this;
        // The content view is set before makeConstraint so the layout is applied to the attached
        // rootLayout.
        setContentView(rootLayout);
        makeConstraint();
        connectAIServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the link here lets the next screen's connect thread stop waiting on XXX.alive().
        XXX.closeAIServer();
        serverReady = false;
        // After an export, clearFiles has already removed the folders, so nothing is written back.
        if( exported == false ) {
            String dir = getDpModelDir();
            String path = dir + "model.txt";

            if (this.model != null) {
                Gson gson = new GsonBuilder().create();
                String json = null;
                try {
                    json = gson.toJson(this.model);
                }catch (Exception ee)
                {

                }
                // An empty or failed serialization writes nothing. The write catches every
                // Exception, so unlock always runs after it.
                if (json != null && json.length() > 0) {
                    fileLock.lock();
                    try {
                        FileOutputStream out = new FileOutputStream(path);
                        out.write(json.getBytes());
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fileLock.unlock();
                }
            }

            // Also stores the current bitmap as a separate JPEG at quality 100 under a new random
            // name in DPModel.
            if( model.bitmap != null ) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                model.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] buffer = baos.toByteArray();
                int size = buffer.length;

                int randIndex = (int)(Math.random()*10000);
                String imagePath = dir + (System.currentTimeMillis() + "_" + randIndex + ".jpg");
                try {
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(imagePath));
                    os.write(buffer, 0, size);
                    os.close();
                } catch (Exception ee) {

                }
            }
        }
    }

    /**
     * Folder in app-internal storage for extracted audio files. The returned path ends in a slash
     * so callers can append a file name, and mkdir creates only this one level under the files
     * dir.
     */
    public static String getDpDir()
    {
        String dir = MainApplication.mApplication.getFilesDir().getPath() + "/DP/";
        File file = new File(dir);
        if( !file.exists() ) {
            try {
                file.mkdir();
            } catch (Exception e) {

            }
        }
        return dir;
    }

    /**
     * Folder for model.txt and the saved photo JPEGs. It is created on demand in the same way as
     * getDpDir.
     */
    public static String getDpModelDir()
    {
        String dir = MainApplication.mApplication.getFilesDir().getPath() + "/DPModel/";
        File file = new File(dir);
        if( !file.exists() ) {
            try {
                file.mkdir();
            } catch (Exception e) {

            }
        }
        return dir;
    }

    /**
     * onCreate calls this and onResume calls it again right after. The connecting flag makes the
     * second call return at once.
     */
    public void connectAIServer()
    {
        if( connecting )
        {
            return;
        }
        connecting = true;
        // The status bar text turns green while connecting, and red on failure.
        connectStatusView.setMsg("正在连接服务器", false);
        connectStatusView.mAnimationTextView.mMsgTextView.setTextColor(0xFF00FF00);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms and connects only after XXX.alive() returns false. An
                // interrupt is printed and the loop goes on.
                while( XXX.alive() )
                {
                    try {
                        Thread.sleep(500);
                    }catch (InterruptedException e)
                    {
                        e.printStackTrace();;
                    }
                };

                int code = 0;
                cancelled = false;

                // Blocks this worker thread. A negative code means the connection failed.
                code = XXX.connectAIServer(aiDelegate, 1);
                // Cleared before the result is handled, so a later onResume can start a new
                // attempt.
                connecting = false;

                // Layout changes must run on the main thread, so the relayout is posted there.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        makeConstraint();
                    }
                }, 0);

                // On failure serverReady stays false, so the next onResume tries again.
                if( code < 0 )
                {
                    serverReady = false;
                    if( cancelled )
                    {
                        return;
                    }

                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            connectStatusView.setMsg("连接服务器失败、请重启APP试试", false, true);
                            connectStatusView.mAnimationTextView.mMsgTextView.setTextColor(Color.RED);
                        }
                    }, 0);
                }
            }
        });

        thread.start();
    }

    /**
     * Deletes depth-first: a folder's children are removed before the folder itself, because a
     * non-empty folder cannot be deleted.
     */
    public void deleteFile(File file) {

        if (file.exists()) {// 判断文件是否存在

            if (file.isFile()) {// 判断是否是文件

                file.delete();// 删除文件

            } else if (file.isDirectory()) {// 否则如果它是一个目录

                File[] files = file.listFiles();// 声明目录下所有的文件 files[];

                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件

                    this.deleteFile(files[i]);// 把每个文件用这个方法进行迭代

                }

            }

            // For a folder this runs after its contents are gone.
            file.delete();// 删除文件夹

        }
    }

    /**
     * Removes both working folders, including model.txt, so the next launch has nothing to
     * restore. getDpDir and getDpModelDir recreate them on their next call.
     */
    public void clearFiles()
    {
        String dir = getDpModelDir();
        File file = new File(dir);
        deleteFile(file);

        dir = getDpDir();
        file = new File(dir);
        deleteFile(file);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reconnects after returning to the screen if the earlier attempt failed or onDestroy
        // closed the link.
        if( serverReady == false )
        {
            connectAIServer();
        }

        makeConstraint();
    }

    @SuppressLint("WrongConstant")
    public boolean extractAudioTrack(Uri uri, String outputPath)
            throws IOException {

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(this, uri, null);

        int trackCount = extractor.getTrackCount();

        MediaMuxer muxer = null;

        int muxRate = -1;

        for (int i = 0; i < trackCount; i++) {

            MediaFormat format = extractor.getTrackFormat(i);

            String mime = format.getString(MediaFormat.KEY_MIME);

            if (mime.startsWith("audio/")) {

                extractor.selectTrack(i);

                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                // The track index returned here is the one every sample is written to.
                muxRate = muxer.addTrack(format);

                muxer.start();

            }

        }

        if (muxer == null) {
            return false;

        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        bufferInfo.presentationTimeUs = 0;

        // Each sample must fit in this 500 KB buffer, which is reused for every read.
        ByteBuffer buffer = ByteBuffer.allocate(500 * 1024);

        int sampleSize = 0;

        // readSampleData returns -1 once no samples are left, which ends the copy.
        while ((sampleSize = extractor.readSampleData(buffer, 0)) > 0) {

            bufferInfo.offset = 0;

            bufferInfo.size = sampleSize;

            bufferInfo.flags = extractor.getSampleFlags();

            // Each sample keeps its source timestamp and flags, so timing stays the same in the
            // output.
            bufferInfo.presentationTimeUs = extractor.getSampleTime();

            muxer.writeSampleData(muxRate, buffer, bufferInfo);

            extractor.advance();

        }

        extractor.release();

        muxer.stop();

        muxer.release();

        return true;

    }

    /**
     * Rebuilds the whole layout on every call and then sets visibility and opacity from
     * model.state. It touches views, so it must run on the main thread.
     */
    public void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(backgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(backgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(backgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(backgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

        constraintSet.connect(toolbar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        // The top margin is the status bar height, because the window draws behind the status bar.
        constraintSet.connect(toolbar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        constraintSet.connect(toolbar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(toolbar.getId(), ConstraintTool.dpToPx(45, this));

        constraintSet.connect(backButton.getId(), ConstraintSet.LEFT, toolbar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
        constraintSet.constrainWidth(backButton.getId(), ConstraintTool.dpToPx(40, this));
        constraintSet.connect(backButton.getId(), ConstraintSet.BOTTOM, toolbar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(backButton.getId(), ConstraintTool.dpToPx(40, this));

        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, toolbar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(titleView.getId(), ConstraintSet.RIGHT, toolbar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(30, this));
        constraintSet.connect(titleView.getId(), ConstraintSet.BOTTOM, toolbar.getId(), ConstraintSet.BOTTOM, 25);


        constraintSet.connect(subtitleView.getId(), ConstraintSet.LEFT, toolbar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(subtitleView.getId(), ConstraintSet.RIGHT, toolbar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(subtitleView.getId(), ConstraintTool.dpToPx(15, this));
        constraintSet.connect(subtitleView.getId(), ConstraintSet.BOTTOM, toolbar.getId(), ConstraintSet.BOTTOM, 0);

        constraintSet.connect(connectStatusView.getId(), ConstraintSet.LEFT, toolbar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
        constraintSet.connect(connectStatusView.getId(), ConstraintSet.RIGHT, toolbar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
        constraintSet.constrainHeight(connectStatusView.getId(), ConstraintTool.dpToPx(25, this));
        constraintSet.connect(connectStatusView.getId(), ConstraintSet.TOP, toolbar.getId(), ConstraintSet.BOTTOM, 0);

        constraintSet.connect(previewImage.getId(), ConstraintSet.LEFT, connectStatusView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(previewImage.getId(), ConstraintSet.RIGHT, connectStatusView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(previewImage.getId(), ConstraintSet.TOP, connectStatusView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10, this));
        constraintSet.connect(previewImage.getId(), ConstraintSet.BOTTOM, optionsView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(10, this));

        constraintSet.connect(optionsView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(optionsView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(optionsView.getId(), ConstraintSet.BOTTOM, audioPickerView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(optionsView.getId(), ConstraintTool.dpToPx(40, this));

        constraintSet.connect(audioPickerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(audioPickerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(audioPickerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 25);
        constraintSet.constrainHeight(audioPickerView.getId(), ConstraintTool.dpToPx(50, this));


        constraintSet.centerHorizontally(messageView.getId(), previewImage.getId());
        constraintSet.centerVertically(messageView.getId(), previewImage.getId());
        // width of the current message text in pixels
        TextView msgTextView = messageView.mAnimationTextView.mMsgTextView;
        // Measures the text already in the bubble. updateStatus calls setMsg before calling here,
        // so the width follows the new message. Adds 40 dp of padding and caps the result at 300
        // dp. Example at 2 px per dp: 180 px of text plus 80 px gives 260 px, below the 600 px
        // cap.
        int textWidth = (int)msgTextView.getPaint().measureText(msgTextView.getText().toString());
        textWidth += ConstraintTool.dpToPx(40, this);

        messageView.setMsg(model.getMessage(), false);

        if( textWidth > ConstraintTool.dpToPx(300, this) )
        {
            textWidth = ConstraintTool.dpToPx(300, this);
        }

        constraintSet.constrainWidth(messageView.getId(), textWidth);
        constraintSet.constrainHeight(messageView.getId(), ConstraintTool.dpToPx(60, this));

        constraintSet.centerHorizontally(saveView.getId(), previewImage.getId());
        constraintSet.centerVertically(saveView.getId(), previewImage.getId());
        constraintSet.constrainWidth(saveView.getId(), ConstraintTool.dpToPx(120, this));
        constraintSet.constrainHeight(saveView.getId(), ConstraintTool.dpToPx(120, this));

        constraintSet.applyTo(rootLayout);

        // Once the video is received, the save panel replaces the message bubble.
        if( model.state == 4 )
        {
            messageView.setVisibility(View.GONE);
            saveView.setVisibility(View.VISIBLE);
        }
        else
        {
            // The bubble is hidden whenever getMessage() returns null or an empty string.
            if( model.getMessage() != null && model.getMessage().length() > 0 )
            {
                messageView.setVisibility(View.VISIBLE);
            }
            else
            {
                messageView.setVisibility(View.GONE);
            }
            saveView.setVisibility(View.GONE);
        }

        // The option and audio panels are fully opaque only in the idle state -1 and dimmed to 30%
        // in every other state.
        if( this.model.state == -1 )
        {
            optionsView.setAlpha(1);
            audioPickerView.setAlpha(1);
        }
        else
        {
            optionsView.setAlpha((float)0.3);
            audioPickerView.setAlpha((float)0.3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( requestCode == 200 || requestCode == 300 )
        {
            Intent intent = data;
            if( intent == null )
            {
                return;
            }
            Bundle bundle = intent.getExtras();
            String uriString = bundle.getString("uri");
            Log.v("FP", "uriString = " + uriString);
            if( uriString == null || uriString.length() == 0 )
            {
                return;
            }

            try {
                // Without a connection, an error shows at once and the screen returns to idle
                // after 3000 ms.
                if( serverReady == false )
                {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        public void run() {
                            model.errorMessage = "当前未连接到服务器、请返回首页重进试试";
                            updateStatus(-3);
                        }
                    }, 0);

                    AllSmallTool.postOnMainThread(new Runnable() {
                        public void run() {
                            updateStatus(-1);
                        }
                    }, 3000);
                    return;
                }

                try {
                    // The decoder is opened only to check whether an audio track exists and how
                    // long it is.
                    HardVideoDecoder videoDecoder = new HardVideoDecoder();
                    videoDecoder.initDecoder(this, Uri.parse(uriString), 1);

                    if( videoDecoder.includeAudioTrack() == true ) {
                        double duration = videoDecoder.getAudioDurationUs();
                        // Duration is in microseconds and must lie between 1,000,000 (1 s) and
                        // 600,000,000 (10 min), both ends included. For example, a 45 s clip is
                        // 45,000,000 and passes both checks.
                        if (duration < Math.pow(10, 6) ) {
                            AllSmallTool.postOnMainThread(new Runnable() {
                                public void run() {
                                    model.errorMessage = "不支持时长小于1秒的音频、请重新选择";
                                    updateStatus(-3);
                                }
                            }, 0);

                            AllSmallTool.postOnMainThread(new Runnable() {
                                public void run() {
                                    updateStatus(-1);
                                }
                            }, 3000);

                            return;
                        }
                        if ( duration > Math.pow(10, 6) * 60 * 10) {
                            AllSmallTool.postOnMainThread(new Runnable() {
                                public void run() {
                                    model.errorMessage = "不支持时长大于10分钟的音频、请重新选择";
                                    updateStatus(-3);
                                }
                            }, 0);

                            AllSmallTool.postOnMainThread(new Runnable() {
                                public void run() {
                                    updateStatus(-1);
                                }
                            }, 3000);
                            return;
                        }
                    }
                    else
                    {
                        AllSmallTool.postOnMainThread(new Runnable() {
                            public void run() {
                                model.errorMessage = "该视频无音频、请重新选择";
                                updateStatus(-3);
                            }
                        }, 0);

                        AllSmallTool.postOnMainThread(new Runnable() {
                            public void run() {
                                updateStatus(-1);
                            }
                        }, 3000);
                        return;
                    }
                }catch (Exception ee) {
                    ee.printStackTrace();
                    return;
                }

                // Name is "<millis>_<0..9999>audio.mp3" inside DP, so repeated picks do not
                // overwrite each other.
                int randIndex = (int)(Math.random()*10000);
                String name = System.currentTimeMillis() + "_" + randIndex+"audio.mp3";

                String dir = getDpDir();
                File file = new File(dir);
                if( !file.exists() ) {
                    try {
                        file.mkdir();
                    } catch (Exception e) {

                    }
                }

                String path = dir + name;
                // Set before the worker starts, because the worker reads it for both extraction
                // and sending.
                model.sourcePath = path;

                // onActivityResult runs on the main thread, so the status is updated directly
                // here.
                updateStatus(0);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only video picks are extracted. If extraction fails or finds no audio,
                        // opening sourcePath below throws, the exception is printed and nothing is
                        // sent.
                        if( requestCode == 200 ) {
                            try {
                                extractAudioTrack(Uri.parse(uriString), model.sourcePath);
                            } catch (Exception e) {
                                Log.v("FP", "e = " + e);
                            }
                        }

                        AllSmallTool.postOnMainThread(new Runnable() {
                            public void run() {
                                updateStatus(1);
                            }
                        }, 100);
                        InputStream audioFileInput = null;
                        try {

                            // The current millis serve as the request id. It is kept in the model,
                            // so model.txt saves it with the rest.
                            long requestId = System.currentTimeMillis();
                            model.requestId = requestId;

                            model.enabled = optionsView.redioButton.getSelected();

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Needs model.bitmap. If the photo never loaded, the
                            // NullPointerException is caught below and nothing is sent.
                            model.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] photoBuffer = baos.toByteArray();
                            int photoSize = photoBuffer.length;

                            if( requestCode == 200 )
                            {
                                audioFileInput = new FileInputStream(model.sourcePath);
                            }
                            else if( requestCode == 300 )
                            {
                                audioFileInput = getContentResolver().openInputStream(Uri.parse(uriString));
                            }

                            // The whole audio file is read into memory and sent in one call
                            // together with the JPEG bytes.
                            byte[] data = AllSmallTool.getBytes(audioFileInput);
                            int dataLen = data.length;
                            audioFileInput.close();

                            // Produces {"still_model":1} when the option is selected and
                            // {"still_model":0} otherwise.
                            String dataString = "{\"still_model\":"+((model.enabled == true) ?  1 : 0)+"}";

                            XXX.send_photo_digital_people_send_photo_and_audio(requestId, 0, photoSize, photoBuffer, dataLen, data, dataString);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            AllSmallTool.postOnMainThread(new Runnable() {
                                public void run() {
                                    model.errorMessage = "发送失败、请重新选择";
                                    updateStatus(-3);
                                }
                            }, 0);

                            AllSmallTool.postOnMainThread(new Runnable() {
                                public void run() {
                                    updateStatus(-1);
                                }
                            }, 3000);
                        }
                        finally {
                            try {
                                if (audioFileInput != null) {
                                    audioFileInput.close();
                                }
                            }catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                thread.start();
            } catch (Exception ee) {
                Log.v("FP", "e = " + ee);
            }
        }
    }
}
