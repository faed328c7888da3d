/*
 * Runs the AI video screen: it builds every view in code, positions them with one constraint set,
 * and fills a single-column list from the saved video history. While loading, each history entry
 * is checked for its state, local file and remote URL. Depending on the result, the activity
 * schedules a file probe, a resumed download followed by watermarking, a resumed watermark pass, a
 * state repair, or resumed polling through toolView. Every progress or state change is written
 * back through saveModel, mostly on new threads, and the whole adapter list is merged into history
 * on pause and on destroy. makeConstraint expects all views to exist and must be rerun whenever
 * toolView's height inputs or the popover change.
 */
package com.torderix.demo.AIVideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.PickingImageOnlyActivity;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.R;

import java.util.ArrayList;

/**
 * Fields are public because the touch listeners and runnables in this package read and change
 * popoverView, popoverShown, adapter, historyManager and contentLayout directly.
 */
public class AIVideoActivity extends AppPermissCompatActivity{
    public ConstraintLayout contentLayout;

    public View backgroundView;
    public Toolbar toolbar;
    public ImageView backButton;

    public TextView titleText;
    public TextView subtitleText;
    public TextView rechargeText;
    public RecyclerView recyclerView;
    /**
     * Stays null until onCreate; its models list is the live list that the load code, saves and
     * removal listener all index into.
     */
    public AIVideoRecyclerViewAdapter adapter = null;
    /**
     * Rebuilds the whole constraint set from scratch on each call and applies it to contentLayout.
     * Every view it references must already be added with a generated id, and toolView must be
     * non-null, so it can only run after onCreate has created them. Rerun it after changing
     * toolView.hiddenToolView, its content height or extraHeight, the recharge text, or the popover's
     * presence.
     */
    public void makeConstraint(){
        ConstraintSet set = new ConstraintSet();

        // Margins go through dpToPx so spacing scales with screen density; the background view
        // gets a zero-offset constraint from each of these four calls.
        set.connect(backgroundView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(0,this));
        set.connect(backgroundView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,this));
        set.connect(backgroundView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,this));
        set.connect(backgroundView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,this));

        //顶部导航条
        set.connect(toolbar.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(0,this));
        // The status bar height is used as the offset because onCreate lays the window out
        // fullscreen under a transparent status bar; with a zero offset the toolbar would be drawn
        // beneath the status bar.
        set.connect(toolbar.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.getStatusBarHeight(this));
        set.connect(toolbar.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,this));
        set.constrainHeight(toolbar.getId(),ConstraintTool.dpToPx(45,this));

        //添加后退按钮
        set.connect(backButton.getId(),ConstraintSet.LEFT,toolbar.getId(),ConstraintSet.LEFT,ConstraintTool.dpToPx(10,this));
        set.constrainWidth(backButton.getId(),ConstraintTool.dpToPx(40,this));
        set.connect(backButton.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,this));
        set.constrainHeight(backButton.getId(),ConstraintTool.dpToPx(40,this));

        // Title & Subtitle
        set.connect(titleText.getId(),ConstraintSet.LEFT,toolbar.getId(),ConstraintSet.LEFT,0);
        set.connect(titleText.getId(),ConstraintSet.RIGHT,toolbar.getId(),ConstraintSet.RIGHT,0);
        set.constrainHeight(titleText.getId(),ConstraintTool.dpToPx(30,this));
        set.connect(titleText.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(15,this));

        set.connect(subtitleText.getId(),ConstraintSet.LEFT,toolbar.getId(),ConstraintSet.LEFT,0);
        set.connect(subtitleText.getId(),ConstraintSet.RIGHT,toolbar.getId(),ConstraintSet.RIGHT,0);
        set.constrainHeight(subtitleText.getId(),ConstraintTool.dpToPx(15,this));
        set.connect(subtitleText.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM,0);

        //积分充值按钮
        TextPaint paint = rechargeText.getPaint();
        // The width comes from the text measured with the view's current paint plus 10dp of slack.
        // For example, a measured 104px at density 3 gives 104 + 30 = 134px. Because it is
        // measured here, changing the text requires calling makeConstraint again.
        int measuredTextWidth = (int)paint.measureText(rechargeText.getText().toString());
        int textWidth = measuredTextWidth+ConstraintTool.dpToPx(10,this);//大小余量
        set.connect(rechargeText.getId(),ConstraintSet.RIGHT,toolbar.getId(),ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,this));
        set.constrainWidth(rechargeText.getId(), textWidth);
        set.connect(rechargeText.getId(),ConstraintSet.BOTTOM,toolbar.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,this));
        set.constrainHeight(rechargeText.getId(),ConstraintTool.dpToPx(40,this));

        //底部工具栏
        set.connect(toolView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
        set.connect(toolView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
        set.connect(toolView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,this));
        // 工具栏高度：收起时只有按钮区域，展开时包含内容区域，最高 600dp
        int toolViewHeight;
        if (toolView.hiddenToolView) {
            toolViewHeight = ConstraintTool.dpToPx(40,toolView.getContext())+ConstraintTool.dpToPx(25,toolView.getContext());
        } else {
            // The content height is read fresh on every call, so growing the text-to-video panel
            // only takes effect after makeConstraint runs again.
            int contentHeight = toolView.textToVideoView.height();
            toolViewHeight = contentHeight+ConstraintTool.dpToPx(40,toolView.getContext())+ConstraintTool.dpToPx(10,toolView.getContext())
                    +ConstraintTool.dpToPx(55,toolView.getContext())+ConstraintTool.dpToPx(25,toolView.getContext());
            if (toolViewHeight > ConstraintTool.dpToPx(600,toolView.getContext())) {
                toolViewHeight = ConstraintTool.dpToPx(600,toolView.getContext());
            }
        }
        set.constrainHeight(toolView.getId(),toolViewHeight+toolView.keyboardOffset);

        //容纳cell的Recyclerview
        set.connect(recyclerView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(15,this));
        set.connect(recyclerView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(15,this));
        set.connect(recyclerView.getId(),ConstraintSet.TOP,toolbar.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(5,this));
        set.connect(recyclerView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(65,this));

        // The popover gets constraints only while popoverShown is true. The touch listeners remove
        // the view, null the field, clear the flag and then call this method again so the set no
        // longer refers to it.
        if (popoverView!=null) {
            if(popoverShown) {
                set.connect(popoverView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                set.connect(popoverView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                set.connect(popoverView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.connect(popoverView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            }
        }

        set.applyTo(contentLayout);
    }
    //==========================================
    public GrideCell activeCell = null;
    /**
     * Created last in onCreate. makeConstraint, the list touch listener, history loading,
     * onActivityResult and onDestroy all dereference it.
     */
    public AIVideoToolView toolView;

    // 历史记录管理器
    public VideoHistoryManager historyManager;

    // 保存单个模型到历史记录：有 task_id 时按 task_id 更新或追加；
    // 没有 task_id 的错误状态会生成临时 task_id 后追加，其余情况跳过
    public void saveModel(GrideModel model) {
        VideoHistoryManager manager = historyManager;
        if (manager != null && model != null) {
            ArrayList<GrideModel> historyList = manager.loadHistory();
            boolean updated = false;
            // Only the first entry with an equal videoPath is replaced; the loop stops at that
            // match.
            if (model.videoPath != null && model.videoPath.length() > 0) {
                for (int i = 0; i < historyList.size(); i++) {
                    if (model.videoPath.equals(historyList.get(i).videoPath)) {
                        historyList.set(i, model);
                        Log.d("VideoHistoryManager", String.format("更新历史记录: task_id=%s, state=%d, errMsg=%s",
                                model.videoPath, model.type, model.title == null ? "null" : model.title));
                        updated = true;
                        break;
                    }
                }
            }
            if (!updated) {
                // Example: a model with type 4 and title "timeout" but no videoPath gets videoPath
                // "error_" + current millis + "_" + the title's hashCode. The "error_" prefix is
                // what hasValidTaskId in onCreate rejects, so such entries are never polled again.
                if (model.videoPath == null || model.videoPath.length() <= 0) {
                    if ((model.type == 3 || model.type == 4) && model.title != null && model.title.length() > 0) {
                        model.videoPath = "error_" + System.currentTimeMillis() + "_" + model.title.hashCode();
                        historyList.add(model);
                        Log.d("VideoHistoryManager", String.format("添加错误状态历史记录（无task_id）: 生成temp_task_id=%s, state=%d, errMsg=%s",
                                model.videoPath, model.type, model.title));
                    } else {
                        // A skipped model still reaches mergeAndSave below, with the reloaded list
                        // left unchanged.
                        Log.w("VideoHistoryManager", String.format("跳过保存：无task_id且非错误状态, state=%d", model.type));
                    }
                } else {
                    historyList.add(model);
                    Log.d("VideoHistoryManager", String.format("添加历史记录: task_id=%s, state=%d, errMsg=%s",
                            model.videoPath, model.type, model.title != null ? model.title : "null"));
                }
            }
            manager.mergeAndSave(historyList);
        }
    }

    public static class CellModelData {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentLayout = new ConstraintLayout(this);

        backgroundView = new View(this);
        backgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        backgroundView.setId(View.generateViewId());
        contentLayout.addView(backgroundView);

        // 最外层导航试图
        toolbar = new Toolbar(this);
        toolbar.setId(View.generateViewId());
        contentLayout.addView(toolbar);

        // 返回按钮
        backButton = new ImageView(this);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setId(View.generateViewId());
        // The back icon is loaded asynchronously, so the button can appear blank for a moment
        // after the screen opens.
        AllSmallTool.asyncSetImageBitmap(this.getResources(),R.mipmap.back,backButton);
        contentLayout.addView(backButton);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this activity; no result is set for the caller.
                finish();
            }
        });

        // 主标题
        titleText = new TextView(this);
        titleText.setId(View.generateViewId());
        titleText.setText("Flow Photo");
        titleText.setTextColor(ColorMagager.TitleColor);
        titleText.setTextSize(13);
        titleText.setGravity(Gravity.CENTER);
        TextPaint paint = titleText.getPaint();
        // Fake bold thickens the glyph strokes through the paint, so the existing font is used
        // without needing a bold variant.
        paint.setFakeBoldText(true);
        contentLayout.addView(titleText);

        // 副标题
        subtitleText = new TextView(this);
        subtitleText.setId(View.generateViewId());
        subtitleText.setText("AI 视频");
        subtitleText.setTextColor(ColorMagager.TitleColor);
        subtitleText.setTextSize(9);
        subtitleText.setGravity(Gravity.CENTER);
        TextPaint subtitlePaint = subtitleText.getPaint();
        subtitlePaint.setFakeBoldText(true);
        contentLayout.addView(subtitleText);


        rechargeText = new TextView(this);
        rechargeText.setId(View.generateViewId());
        rechargeText.setText("积分充值");
        rechargeText.setTextColor(ColorMagager.TitleColor);
        rechargeText.setTextSize(13);
        // Right-aligned text inside the width that makeConstraint measures from this same paint.
        rechargeText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        TextPaint rechargePaint = rechargeText.getPaint();
        rechargePaint.setFakeBoldText(false);
        contentLayout.addView(rechargeText);

        rechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                // A logged-out user is sent to LoginActivity instead of the recharge screen.
                // Neither activity is started for a result, so nothing here reacts when it closes.
                boolean isLogin = XXX.isLogin();
                if (!isLogin) { // 未登录
                    intent = new Intent(AIVideoActivity.this, LoginActivity.class);
                }else{
                    intent = new Intent(AIVideoActivity.this, PointsRechargeActivity.class);
                }

                startActivity(intent);
            }
        });

        // 适配 Cell 的 Recyclerview
        recyclerView = new RecyclerView(this, null, 0);
        recyclerView.setId(View.generateViewId());
        recyclerView.setVisibility(View.INVISIBLE);
        contentLayout.addView(recyclerView);

        // A single span in the vertical direction gives one full-width column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AIVideoRecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);

        // Must exist before the history load below and before any saveModel call from toolView.
        historyManager = new VideoHistoryManager(this);


        // 设置触摸监听，当用户点击其他区域时关闭cell的操作栏
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 当用户点击其他区域时，关闭当前显示的cell操作栏
                if (activeCell != null) {
                    activeCell.stopVideoPlayback();
                    activeCell = null;
                }
                if (!toolView.getHiddenToolView()) {
                    toolView.setHiddenToolView(true);
                }

                return false; // 返回false，允许event继续传播给子View
            }
        });

        // 添加滚动监听器，当滚动时关闭cell的操作栏
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // 当滚动开始时关闭cell的操作栏（SCROLL_STATE_DRAGGING 或 SCROLL_STATE_SETTLING）
                if (newState == 1 || newState == 2) {
                    if (activeCell != null) {
                        activeCell.stopVideoPlayback();
                        activeCell = null;
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // 放到最后
        toolView = new AIVideoToolView(this);
        toolView.setAIVideoActivity(this); // 设置 activity 引用，用于保存历史记录
        toolView.setId(View.generateViewId());
        contentLayout.addView(toolView);

        //这里只是通知OS系统窗口内其他布面需要浅色/深色显示
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //状态栏透明
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // 保持屏幕常亮，避免在处理过程中屏幕熄灭
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs after every view has been added and before setContentView, so the first layout pass
        // already uses these constraints.
        makeConstraint();

        setContentView(contentLayout);

        // 加载历史记录
       if (historyManager != null && toolView != null && adapter != null) {
            // Models are added to adapter.models by reference. Later field writes in the delayed
            // runnables show up both in the list and in what saveModel stores.
            ArrayList<GrideModel> historyList = historyManager.loadHistory();

            // 加载完成后，手动刷新
            if (historyList.size() > 0) {
                final AIVideoActivity activity = this;
                // Staggers resumed watermark passes: the first is scheduled at 1000ms, the next at
                // 1500ms, then 2000ms. Each resumed download also advances it by one step.
                int delayIndex = 0;
                // 将历史记录添加到adapter
                for (int i = 0; i < historyList.size(); i++) {
                    final GrideModel model = historyList.get(i);
                    // 打印所有成员变量
                    Log.d("AIVideo", String.format("========== AIVideoActivity加载历史记录 =========="));
                    Log.d("AIVideo", String.format("task_id=%s", model.videoPath));
                    Log.d("AIVideo", String.format("m_state=%d (0=pending, 1=processing, 2=completed, 3=failed, 4=network_error)", model.type));
                    Log.d("AIVideo", String.format("m_progress=%.2f", model.ratioValue));
                    Log.d("AIVideo", String.format("m_errMsg=%s", model.title != null ? model.title : "null"));
                    Log.d("AIVideo", String.format("m_prompt=%s", model.description != null ? (model.description.length() > 50 ? model.description.substring(0, 50) + "..." : model.description) : "null"));
                    Log.d("AIVideo", String.format("m_video_file_name=%s", model.videoFilePath != null ? model.videoFilePath : "null"));
                    Log.d("AIVideo", String.format("m_video_url=%s", model.thumbnailPath != null ? model.thumbnailPath : "null"));
                    Log.d("AIVideo", String.format("m_cover_url=%s", model.imagePath != null ? model.imagePath : "null"));
                    Log.d("AIVideo", String.format("m_cover_image_file_name=%s", model.coverPath != null ? model.coverPath : "null"));
                    Log.d("AIVideo", String.format("m_algorithm=%s", model.message != null ? model.message : "null"));
                    Log.d("AIVideo", String.format("m_orientation=%s", model.status != null ? model.status : "null"));
                    Log.d("AIVideo", String.format("m_duration=%s", model.prompt != null ? model.prompt : "null"));
                    Log.d("AIVideo", String.format("m_reference_images=%s", model.referenceImagePaths != null ? (model.referenceImagePaths.size() + "张") : "null"));
                    Log.d("AIVideo", String.format("m_saving=%s", model.selected ? "true" : "false"));
                    Log.d("AIVideo", String.format("================================================"));

                    // Captured as final so the delayed runnables below use the id that was read
                    // now.
                    final String taskId = model.videoPath;

                    // 检查 videoFilePath 是否存在（用于判断是否已添加 AI 标识）
                    boolean hasVideoFile = model.videoFilePath != null && model.videoFilePath.length() > 0;

                    // 检查是否有视频 url
                    boolean hasUrl = model.thumbnailPath != null && model.thumbnailPath.length() > 0;

                    // 如果 videoFilePath 为空，检查是否有已完成的 AI 标识处理文件
                    if (!hasVideoFile && taskId != null && taskId.length() > 0) {
                        java.io.File videoDir = VideoHistoryManager.getAiVideoDir(AIVideoActivity.this);
                        // 可能的文件名
                        String[] possibleFileNames = new String[] {
                            "video_" + taskId + "_watermarked.mp4",
                            "video_" + taskId + ".mp4"
                        };
                        for (String fileName : possibleFileNames) {
                            java.io.File watermarkedFile = new java.io.File(videoDir, fileName);
                            if (watermarkedFile.exists() && watermarkedFile.length() > 0) {
                                // 更新 model 的 videoFilePath
                                model.videoFilePath = watermarkedFile.getAbsolutePath();
                                // -1 is the idle value that every watermark callback writes on
                                // finishing or failing; 0 or a fraction means a pass is running.
                                model.landscapeRatio = -1f; // 重置处理状态（AI标识处理完成用landscapeRatio）
                                hasVideoFile = true;
                                Log.d("AIVideo", String.format("发现已完成的AI标识处理文件: %s, 更新model", watermarkedFile.getAbsolutePath()));

                                // 保存到历史记录（确保路径被保存，在后台线程执行）
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            activity.saveModel(model);
                                            Log.d("AIVideo", "已保存发现的AI标识处理文件路径");
                                        } catch (Exception e) {
                                            Log.e("AIVideo", "保存发现的AI标识处理文件路径失败", e);
                                        }
                                    }
                                }).start();
                                // Stops at the first match so a watermarked file is preferred when
                                // both files exist.
                                break;
                            }
                        }
                    }

                    // Computed after the probe, so a file found on disk means the entry is not
                    // repaired.
                    final boolean shouldRemove = (model.type == 2) && !hasVideoFile && !hasUrl; // 已完成但没有video文件，且没有url，可能有问题

                    // Added before any delayed runnable runs, so their indexOf lookups find the
                    // model. A model removed in the meantime gives -1, and the notify is skipped.
                    adapter.models.add(model);

                    // 如果 m_state=2 且有 url 但没有视频文件，说明已完成但没有下载/处理
                    boolean needsWatermark = hasUrl && !hasVideoFile &&
                        model.isPortrait() && model.type == 2;
                    // Continues only when a local file exists, the model is landscape and its
                    // state is 2. Every other combination breaks out, so nothing is scheduled for
                    // it.
                    resumeWatermark:{
                        if(hasVideoFile&&model.isLandscape()){
                            if(model.type!=2){  //必须 state 为完成
                                break resumeWatermark;
                            }
                        }else{
                            break resumeWatermark;
                        }
                        // The path is captured now but checked again inside the runnable, because
                        // the file can disappear during the delay.
                        final String filePath = model.videoFilePath;
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread because View.postDelayed delivers there;
                                // the runOnUiThread calls nested inside therefore run immediately.
                                if (filePath != null && filePath.length() > 0) {
                                    java.io.File videoFile = new java.io.File(filePath);
                                    if (videoFile.exists() && videoFile.length() > 0) {
                                        // 恢复异步处理任务
                                        Log.d("AIVideo", "恢复AI标识处理任务: " + filePath);
                                        // Setting 0 marks the pass as running so the cell can show
                                        // its progress, and it is saved before the watermarker
                                        // starts.
                                        model.landscapeRatio = 0.f;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                int position = adapter.models.indexOf(model);
                                                if (position >= 0) {
                                                    adapter.notifyItemChanged(position);
                                                }
                                            }

                                        });

                                        // 保存处理状态到历史记录（在后台线程执行）
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    activity.saveModel(model);
                                                } catch (Exception e) {
                                                    Log.e("AIVideo", "保存处理状态失败", e);
                                                }
                                            }
                                        }).start();

                                        AIVideoWatermarker_ffmpeg watermarker = new AIVideoWatermarker_ffmpeg();
                                        watermarker.addWatermarkToVideo(activity, filePath, new AIVideoWatermarker_ffmpeg.WatermarkCallback() {
                                            @Override
                                            public void onSuccess(String watermarkedPath) {
                                                Log.d("AIVideo", "视频标识添加成功（恢复）: " + watermarkedPath);

                                                // 更新videoFilePath为带AI标识的路径
                                                model.videoFilePath = watermarkedPath;

                                                // 删除原始视频文件
                                                java.io.File originalFile = new java.io.File(filePath);
                                                // The original is deleted only when it is a
                                                // different file from the result, so a watermarker
                                                // that returns the same path keeps its output.
                                                if (originalFile.exists() && !originalFile.getAbsolutePath().equals(watermarkedPath)) {
                                                    if (originalFile.delete()) {
                                                        Log.d("AIVideo", "原始视频文件已删除: " + filePath);
                                                    } else {
                                                        Log.w("AIVideo", "删除原始视频文件失败: " + filePath);
                                                    }
                                                }

                                                // 处理完成处理状态
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Back to idle, then saved, so the next launch sees
                                                        // the new videoFilePath and no running pass.
                                                        model.landscapeRatio = -1f;
                                                        int position = adapter.models.indexOf(model);
                                                        if (position >= 0) {
                                                            adapter.notifyItemChanged(position);
                                                        }

                                                        Log.d("AIVideo", "视频标识添加成功（恢复）: " + watermarkedPath);
                                                        // 保存带AI标识的视频路径到历史记录（在后台线程执行）
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    activity.saveModel(model);
                                                                } catch (Exception e) {
                                                                    Log.e("AIVideo", "保存处理完成状态失败", e);
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(String errorMessage) {
                                                Log.e("AIVideo", "视频标识添加失败（恢复）: " + errorMessage);

                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Failure also returns to idle and is saved, so the
                                                        // entry is not treated as mid-pass on the next
                                                        // launch.
                                                        model.landscapeRatio = -1f;
                                                        int position = adapter.models.indexOf(model);
                                                        if (position >= 0) {
                                                            adapter.notifyItemChanged(position);
                                                        }
                                                        // 即使失败也保存处理失败状态
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    activity.saveModel(model);
                                                                } catch (Exception e) {
                                                                    Log.e("AIVideo", "保存处理失败状态失败", e);
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onProgress(float landscapeRatio) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Every value is stored, but the cell refreshes and
                                                        // the history saves only when the whole percent is a
                                                        // multiple of 5. For example, 0.35 gives 35 and both
                                                        // happen; 0.37 gives 37 and stays in memory only.
                                                        model.landscapeRatio = landscapeRatio;

                                                        if ((int)(landscapeRatio * 100) % 5 == 0) {
                                                            int position = adapter.models.indexOf(model);
                                                            if (position >= 0) {
                                                                adapter.notifyItemChanged(position);
                                                            }
                                                        }

                                                        if ((int)(landscapeRatio * 100) % 5 == 0) {
                                                            // 保存处理进度到历史记录（在后台线程执行，避免阻塞UI）
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        activity.saveModel(model);
                                                                    } catch (Exception e) {
                                                                        Log.e("AIVideo", "保存处理进度失败", e);
                                                                    }
                                                                }
                                                            }).start();
                                                        }

                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // 视频文件不存在，清除处理状态
                                        Log.w("AIVideo", "视频文件不存在，清除AI标识处理状态: " + filePath);
                                        // Only the processing state is cleared; videoFilePath
                                        // keeps the missing path.
                                        model.landscapeRatio = -1f;
                                        // 保存清除后的处理状态到历史记录（在后台线程执行）
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    activity.saveModel(model);
                                                } catch (Exception e) {
                                                    Log.e("AIVideo", "保存处理状态失败", e);
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }, 1000 + delayIndex * 500); // 延迟1秒后开始处理第一个，后续每个延迟0.5秒
                        delayIndex++;
                    }

                    // 需要恢复下载时，延迟处理
                    if (needsWatermark) {
                        // This runnable uses a fixed 500ms delay, so the increment only pushes
                        // later watermark resumes back by 500ms each.
                        delayIndex++;
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (taskId != null && taskId.length() > 0) {
                                    Log.d("AIVideo", "恢复未完成的下载任务: task_id=" + taskId);

                                    // 构建文件路径
                                    final java.io.File videoFile;

                                    // While a download is pending, model.url holds the local
                                    // target path. It is reused if set; otherwise the default name
                                    // under the AI video directory is stored, so a restart resumes
                                    // into the same file.
                                    if (model.url != null && model.url.length() > 0) {
                                            videoFile = new java.io.File(model.url);
                                    }else{
                                        java.io.File videoDir = VideoHistoryManager.getAiVideoDir(AIVideoActivity.this);
                                        String fileName = "video_" + taskId + ".mp4";
                                        videoFile = new java.io.File(videoDir, fileName);
                                        // 更新 model 的 url
                                        model.url = videoFile.getAbsolutePath();
                                    }

                                    // 检查文件是否已经下载完成
                                    if (videoFile.exists() && videoFile.length() > 0) {
                                        Log.d("AIVideo", "下载文件已存在，标记为完成: " + videoFile.getAbsolutePath());

                                        // 保存下载路径到历史记录（确保路径被保存）
                                        model.portraitRatio = -1;
                                        model.url = null; // 清除 url字段，下载完成
                                        model.videoFilePath = videoFile.getAbsolutePath();
                                        model.type = 2;
                                        saveModel(model);

                                        // 更新 UI
                                        int position = adapter.models.indexOf(model);
                                        if (position >= 0) {
                                            adapter.notifyItemChanged(position);
                                        }
                                        return;
                                    }
                                    // 下载进度置零
                                    model.portraitRatio = 0f;

                                    // 保存处理状态到历史记录（在后台线程执行，避免阻塞UI）
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                activity.saveModel(model);
                                            } catch (Exception e) {
                                                Log.e("AIVideo", "保存下载状态失败", e);
                                            }
                                        }
                                    }).start();

                                    // 继续下载
                                    VideoDownloadManager downloadManager = VideoDownloadManager.getInstance(AIVideoActivity.this);
                                    // Downloads from thumbnailPath, which the logs call the video
                                    // url, into videoFile under the task id key.
                                    downloadManager.download(taskId, model.thumbnailPath, videoFile, new VideoDownloadManager.DownloadCallback() {
                                        @Override
                                        public void onComplete(java.io.File file) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 更新下载路径（先保存路径，再添加 AI 标识）
                                                    model.portraitRatio = -1f;
                                                    model.url = null; // 清除 url字段，下载完成
                                                    model.videoFilePath = file.getAbsolutePath();
                                                    model.type = 2;
                                                    model.landscapeRatio = 0f;
                                                    int position = adapter.models.indexOf(model);
                                                    if (position >= 0) {
                                                        adapter.notifyItemChanged(position);
                                                    }
                                                    Log.d("AIVideo", "开始添加AI标识: " + file.getAbsolutePath());

                                                    final String originalVideoPath = file.getAbsolutePath();
                                                    AIVideoWatermarker_ffmpeg watermarker = new AIVideoWatermarker_ffmpeg();
                                                    watermarker.addWatermarkToVideo(activity, originalVideoPath, new AIVideoWatermarker_ffmpeg.WatermarkCallback() {
                                                        @Override
                                                        public void onSuccess(String watermarkedPath) {
                                                            Log.d("AIVideo", "========== 视频标识添加成功 ==========");
                                                            Log.d("AIVideo", "原始视频路径: " + originalVideoPath);
                                                            Log.d("AIVideo", "最终视频路径: " + watermarkedPath);

                                                            // 更新本地历史文件的路径为最终视频路径
                                                            model.videoFilePath = watermarkedPath;

                                                            // 原始文件完成保存后，删除原始文件
                                                            java.io.File originalFile = new java.io.File(originalVideoPath);
                                                            if (originalFile.exists()) {
                                                                if (originalFile.delete()) {
                                                                    Log.d("AIVideo", "原始视频文件已删除: " + originalVideoPath);
                                                                } else {
                                                                    Log.w("AIVideo", "删除原始视频文件失败: " + originalVideoPath);
                                                                }
                                                            }

                                                            // 处理完成处理状态
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    model.landscapeRatio = -1f;
                                                                    int position = adapter.models.indexOf(model);
                                                                    if (position >= 0) {
                                                                        adapter.notifyItemChanged(position);
                                                                    }
                                                                    Log.d("AIVideo", "视频标识添加成功: " + watermarkedPath);

                                                                    // 保存带AI标识的视频路径到历史记录（在后台线程执行）
                                                                    new Thread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                activity.saveModel(model);
                                                                            } catch (Exception e) {
                                                                                Log.e("AIVideo", "保存处理完成状态失败", e);
                                                                            }
                                                                        }
                                                                    }).start();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(String errorMessage) {
                                                            // Unlike the resumed pass above, a failure here only
                                                            // resets and refreshes; no save is made, so history
                                                            // keeps the completed state with the raw file path
                                                            // saved below.
                                                            Log.e("AIVideo", "视频标识添加失败: " + errorMessage);

                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    model.landscapeRatio = -1f;
                                                                    int position = adapter.models.indexOf(model);
                                                                    if (position >= 0) {
                                                                        adapter.notifyItemChanged(position);
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onProgress(float landscapeRatio) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The cell refreshes on every callback, but history
                                                                    // is saved only at whole-percent multiples of 5.
                                                                    model.landscapeRatio = landscapeRatio;
                                                                    // 每5%保存一次进度
                                                                    if ((int)(landscapeRatio * 100) % 5 == 0) {
                                                                        // 保存处理进度到历史记录（在后台线程执行，避免阻塞UI）
                                                                        new Thread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                try {
                                                                                    activity.saveModel(model);
                                                                                } catch (Exception e) {
                                                                                    Log.e("AIVideo", "保存处理进度失败", e);
                                                                                }
                                                                            }
                                                                        }).start();
                                                                    }

                                                                    int position = adapter.models.indexOf(model);
                                                                    if (position >= 0) {
                                                                        adapter.notifyItemChanged(position);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });

                                                    // 保存已完成状态到历史记录（在后台线程执行）
                                                    // Saves the completed state with the raw file path
                                                    // while watermarking runs; a successful watermark
                                                    // later saves again with the watermarked path.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                activity.saveModel(model);
                                                            } catch (Exception e) {
                                                                Log.e("AIVideo", "保存下载成功状态失败", e);
                                                            }
                                                        }
                                                    }).start();

                                                }
                                            });
                                        }

                                        @Override
                                        public void onProgress(int percent) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Example: percent 45 becomes 0.45 and is saved
                                                    // because 45 % 5 is 0; percent 47 becomes 0.47 and
                                                    // is kept in memory only.
                                                    model.portraitRatio = percent / (float) 100;
                                                    // 每5%保存一次进度
                                                    if (percent % 5 == 0) {
                                                        // 在后台线程保存，避免阻塞UI
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    activity.saveModel(model);
                                                                } catch (Exception e) {
                                                                    Log.e("AIVideo", "保存下载进度失败", e);
                                                                }
                                                            }
                                                        }).start();
                                                    }

                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Clearing url makes the next launch rebuild the
                                                    // default target path. type stays 2, so an entry
                                                    // that still has no file qualifies for a resumed
                                                    // download again.
                                                    model.portraitRatio = -1f;
                                                    model.url = null;
                                                    Log.e("AIVideo", "恢复下载失败: " + errorMessage);
                                                    int position = adapter.models.indexOf(model);
                                                    if (position >= 0) {
                                                        adapter.notifyItemChanged(position);
                                                    }
                                                    // 即使失败也保存失败状态（在后台线程执行）
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                activity.saveModel(model);
                                                            } catch (Exception e) {
                                                                Log.e("AIVideo", "保存下载失败状态失败", e);
                                                            }
                                                        }
                                                    }).start();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }, 500);
                    }

                    // 检查是否有有效的task_id（不能是error_开头）
                    boolean hasValidTaskId = taskId != null && taskId.length() > 0 && !model.videoPath.startsWith("error_");
                    // Nothing is removed from the list here. After 300ms the entry is reset either
                    // to processing or to failed, and it is saved (and polled, when processing)
                    // another 100ms later, after the cell refresh.
                    if (shouldRemove) {
                        // 延迟处理，等待adapter更新完成
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (hasValidTaskId) {
                                    // 有有效的task_id，恢复轮询状态，状态改为processing继续轮询
                                    Log.w("AIVideo",  "loadHistory: 检测到问题cell（有有效的task_id），恢复轮询，状态改为processing");
                                    // A cell bound meanwhile has already reset the entry and
                                    // resumed its polling (GrideCell.setModel).
                                    final boolean polledByCell = model.type != 2;
                                    // Setting processing with progress 0.1 presents the entry as a
                                    // running task again.
                                    model.type = 1; // processing，继续轮询
                                    model.ratioValue = 0.1f; // 设置进度，让轮询继续
                                    int position = adapter.models.indexOf(model);
                                    if (position >= 0) {
                                        adapter.notifyItemChanged(position);
                                    }
                                    // 保存状态（确保task_id被保存）
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.saveModel(model);
                                            if (toolView != null && !polledByCell) {
                                                toolView.resumePolling(model.videoPath, model);
                                            }
                                        }
                                    }, 100);
                                } else {
                                    // 没有有效的task_id，状态改为failed
                                    Log.w("AIVideo",  "loadHistory: 检测到问题cell（没有有效的task_id），状态改为failed");
                                    // With no usable id there is nothing to poll, so the entry is
                                    // marked failed with a fixed message and progress 0.5.
                                    model.type = 3; // failed
                                    model.ratioValue = 0.5f;
                                    model.title = "视频异常";
                                    int position = adapter.models.indexOf(model);
                                    if (position >= 0) {
                                        adapter.notifyItemChanged(position);
                                    }
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.saveModel(model);
                                        }
                                    }, 100);
                                }

                            }
                        }, 300);
                    }

                    // 恢复轮询状态：如果cell状态是pending、processing、failed或network_error，且有有效的task_id，继续轮询
                    boolean shouldResumePolling = hasValidTaskId && (model.type == 0/*pending*/ || model.type == 1 /*processing*/ || model.type == 3 /*failed*/
                    || model.type == 4/*network_error*/ );

                    if (shouldResumePolling) {
                        // Pending and processing entries resume polling at once. Failed and
                        // network-error entries are reset to processing after 300ms, then saved
                        // and polled 100ms later, about 400ms in total.
                        if (model.type == 0 || model.type == 1) {
                            toolView.resumePolling(model.videoPath, model);
                        } else {
                            Log.w("AIVideo", String.format("loadHistory: 检测到%s状态的cell（m_state=%d），尝试重新连接服务器, task_id=%s",
                                model.type == 3 ? "失败" : "网络错误", model.type, model.videoPath));
                            // 延迟执行
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 更新状态为processing并重新开始轮询
                                    model.type = 1; // processing
                                    model.ratioValue = 0.1f; // 设置进度，
                                    model.title = null; // 清除错误信息
                                    int position = adapter.models.indexOf(model);
                                    if (position >= 0) {
                                        adapter.notifyItemChanged(position);
                                    }
                                    // 保存状态
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.saveModel(model);
                                            // 继续轮询
                                            if (toolView != null) {
                                                toolView.resumePolling(model.videoPath, model);
                                            }
                                        }
                                    }, 100);
                                }
                            }, 300);
                        }

                    }

                }
                // Counts states as they are right now, before the delayed resets run, so entries
                // about to be retried still count as errors.
                int errorStateCount = 0;
                for (GrideModel m : adapter.models) {
                    if (m.type == 3 || m.type == 4) {
                        errorStateCount++;
                    }
                }
                Log.d("AIVideo", String.format("已加载 %d 条历史记录，其中 %d 条错误状态", historyList.size(), errorStateCount));

                int lastIndex = adapter.models.size() - 1;
                // Only a non-empty list hands its last index to scrollToPosition.
                if (lastIndex >= 0) {
                    recyclerView.scrollToPosition(lastIndex);
                }
                recyclerView.setVisibility(View.VISIBLE);
                // Refreshes now and once more on the next pass of the main loop, after the pending
                // layout.
                adapter.notifyDataSetChanged();

                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            Log.w("AIVideo",  "无法加载历史记录：必要的组件未初始化");
        }
        // Runs after 250ms whether or not history was loaded. setHiddenToolView(true) is called
        // only when the list has models, so an empty screen leaves toolView as it is.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();

                // 滚动到最后一个
                if (adapter.models != null && adapter.models.size() > 0) {
                    recyclerView.scrollToPosition(adapter.models.size() - 1);
                }

                // 确保 toolView 被隐藏
                if (adapter.models != null && adapter.models.size() > 0) {
                    toolView.setHiddenToolView(true);
                }
            }
        },250);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止所有轮询任务（仅在页面销毁时）
        if (toolView != null) {
            Log.d("AIVideo", "停止所有轮询任务，共 " + toolView.handlers.size() + " 个");
            java.util.ArrayList<String> taskIds = new java.util.ArrayList<>(toolView.handlers.keySet());
            for (String taskId : taskIds) {
                toolView.stopPolling(taskId);
            }
        }

        // 保存所有模型到历史文件
        if (historyManager != null && adapter != null && adapter.models != null) {
            historyManager.mergeAndSave(adapter.models);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面暂停时，保存所有模型到历史文件
        if (historyManager != null && adapter != null && adapter.models != null) {
            historyManager.mergeAndSave(adapter.models);
        }
    }

    //========================================
    // Popover 界面设置
    public PopoverView popoverView = null;
    public boolean popoverShown = false;

    // 选择图片
    //从图库中取图片
    public void pickImage(int imageIndex){
        Intent pickVideoIntent = new Intent(this, PickingImageOnlyActivity.class);
        pickVideoIntent.putExtra("image_index",imageIndex);
        startActivityForResult(pickVideoIntent,200+imageIndex);//因为获取图片返回；
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent==null){
            return;
        }

        Bundle extras = intent.getExtras();

        String uriString = extras.getString("uri");
        Log.v("FP","uriString = " + uriString);

        if(uriString!=null&&uriString.length()>0) {
            Uri uri = Uri.parse(uriString);
            int index = requestCode - 200;
            AllSmallTool.asyncGetThumbnailFromUri(this,false,-1,uri,null,1,-1L, new AllSmallTool.AsyncGetBitmapListener() {
                @Override
                public void completeBitmap(Bitmap bitmap) {
                    if(bitmap!=null) {
                        if (index == 0) {
                            toolView.textToVideoView.addImageBanner.setBitmap1(bitmap);
                        } else if (index == 1) {
                            toolView.textToVideoView.addImageBanner.setBitmap2(bitmap);
                        }
                    }
                }
            });
        }
    }

}
