/*
 * Builds the collapsible panel that collects a video prompt, options and reference images, submits
 * a generation request, and then tracks the resulting task in the host activity's list. A click on
 * the generate button validates the input, writes the images to JPEG files, appends a GrideModel
 * to the activity's adapter and hands a callback to VideoApiClient. A successful submission starts
 * pollTaskStatus, which reschedules itself on the main looper until the task completes, fails or
 * is abandoned. Pending polls are kept per task id in handlers and runnables so that stopPolling
 * can cancel the latest one. Prices fetched in setAIVideoActivity feed refreshButtonText, and the
 * keyboard listener and setHiddenToolView feed state back into the activity's makeConstraint.
 */
package com.torderix.demo.AIVideo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.ExportAnmateDialog;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.DashedBackgroundView;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AI 视频生成工具视图
 */
public class AIVideoToolView extends ConstraintLayout {
    
    /**
     * Stays null until setAIVideoActivity runs. The click listeners, the keyboard listener,
     * polling and the static helpers all dereference it, so it must be set before any of them can
     * fire.
     */
    public AIVideoActivity activity;
    
    // 轮询任务管理
    public Map<String, Handler> handlers = new HashMap<>();
    /**
     * Together with handlers, this holds one pending poll per task id. Every reschedule puts a new
     * Handler and Runnable under the same key and replaces the previous entries, so stopPolling
     * can only cancel the most recently scheduled poll of that task.
     */
    public Map<String, Runnable> runnables = new HashMap<>();
    
    // Consecutive failed status queries per task id; cleared by any successful answer.
    private final Map<String, Integer> networkErrorCounts = new HashMap<>();
    
    // 背景虚线视图
    public DashedBackgroundView dashedBackground;
    
    // 箭头图标（用于显示/隐藏工具视图）
    public ImageView arrowImage;
    
    // 标题文本
    public TextView titleText;
    
    // 滚动视图
    public ScrollView scrollView = null;
    
    // 内容布局
    public ConstraintLayout contentLayout = null;
    
    // 图生视频工具视图
    public TextImage2VideoToolView textToVideoView;
    
    // 生成按钮
    public RoundBackgroundAnimationTextView generateButton;
    
    // 积分价格信息 Map（Key 为规范化的键名，如 "s2", "s2-landscape"）
    public Map<String, Integer> pointCosts = null;
    
    // 键盘偏移量
    public int keyboardOffset = 0;
    
    // 是否隐藏工具视图
    public boolean hiddenToolView = false;
    
    /**
     * Creates every child with a generated id so that makeConstraint can refer to it, wires the
     * listeners and applies the first layout. activity is still null here, so nothing in the
     * constructor itself may touch it.
     */
    public AIVideoToolView(Context context) {
        super(context);
        
        // 背景虚线
        dashedBackground = new DashedBackgroundView(context);
        // Ids are generated at runtime; constraint code must always read them through getId rather
        // than store them beforehand.
        dashedBackground.setId(View.generateViewId());
        addView(dashedBackground);
        
        // 箭头图标
        arrowImage = new ImageView(context);
        // The arrow bitmap is loaded asynchronously, so for a moment only the arrow's background
        // color may show.
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.collapse, arrowImage);
        arrowImage.setId(View.generateViewId());
        arrowImage.setBackgroundColor(ColorMagager.TabBackgroundColor);
        addView(arrowImage);
        
        // 点击视图，切换显示/隐藏工具视图
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the panel that no child consumes flips the collapsed state, with the
                // same effect as the arrow.
                setHiddenToolView(!hiddenToolView);
            }
        });
        
        // 标题
        titleText = new TextView(context);
        titleText.setId(View.generateViewId());
        titleText.setText("AI内容举报");
        titleText.setTextColor(0xFFCCCCCC);
        titleText.setTextSize(12);
        titleText.setGravity(Gravity.CENTER | Gravity.RIGHT);
        titleText.getPaint().setFakeBoldText(false);
        addView(titleText);
        
        // 点击标题，弹出举报确认窗口
        titleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting first shows a confirmation dialog; the external page opens only after
                // the user presses the confirm button.
                ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(activity);
                exportAnmateDialog.titleView.setText("当AI生成出出色情或其他不符合当地法律的视频时、请第一时间向软件官方举报。");
                exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                exportAnmateDialog.cancelButton.setText("取消");
                exportAnmateDialog.confirmButton.setText("继续举报");
                // The dialog is 230 by 160 dp, converted to pixels with the activity's display
                // density.
                final Dialog dialog = CustomDialog.showDialog(activity, exportAnmateDialog, ConstraintTool.dpToPx(230.0F, activity), ConstraintTool.dpToPx(160.0F, activity));
                exportAnmateDialog.cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { dialog.dismiss(); }
                });
                exportAnmateDialog.confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the intent starts, so it is not left over
                        // the activity when the user comes back.
                        dialog.dismiss();
                        String token = XXX.kf_token();
                        // The token from XXX.kf_token() is appended, without encoding, as the last
                        // query parameter of the page that ACTION_VIEW opens.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/chat/mobile?noCanClose=1&token=" + token));
                        activity.startActivity(intent);
                    }
                });
            }
        });
        
        // 滚动视图
        scrollView = new ScrollView(context);
        scrollView.setId(View.generateViewId());
        // The scroll bar is hidden; the content can still scroll when the tool view is taller than
        // the space left below the arrow row.
        scrollView.setVerticalScrollBarEnabled(false);
        addView(scrollView);
        
        // 内容布局
        contentLayout = new ConstraintLayout(context);
        // contentLayout gets no id because it only needs to be the single child of the scroll
        // view; its own children are placed by the second pass of makeConstraint.
        scrollView.addView(contentLayout);
        
        // 图生视频工具视图
        textToVideoView = new TextImage2VideoToolView(context);
        textToVideoView.setId(View.generateViewId());
        // The tool view lives inside contentLayout, so its constraints belong to that inner layout
        // and not to this view.
        contentLayout.addView(textToVideoView);
        
        // 生成按钮
        generateButton = new RoundBackgroundAnimationTextView(context);
        generateButton.setId(View.generateViewId());
        contentLayout.addView(generateButton);
        // The first label shows no price; refreshButtonText replaces it once pointCosts has been
        // loaded.
        generateButton.setMsg("开始生成视频", false, true);
        generateButton.mAnimationTextView.mMsgTextView.setTextColor(0xFFCCCCCC);
        generateButton.mBackgroundView.setmBorderColor(0xFF222222);
        generateButton.mBackgroundView.setBackgroundColor(0xFF222222);
        // Corner radius is 3 dp in pixels for the current density.
        generateButton.setRoundR(ConstraintTool.dpToPx(3.0F, context));
        
        // 生成按钮点击事件
        generateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel collapses before validation, so an empty prompt or a missing image
                // still collapses it and then only shows a toast.
                setHiddenToolView(true);
                
                // 获取提示词
                EditText promptEditText = textToVideoView.promptBanner.promptInput;
                // The prompt is trimmed, so input made only of spaces counts as empty.
                final String prompt = promptEditText.getText() != null ? promptEditText.getText().toString().trim() : "";
                if (prompt.isEmpty()) {
                    Toast.makeText(activity, "请输入视频描述", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // 获取选项
                final String algorithm = textToVideoView.algorithmBanner.getSelectedAlgorithm();
                // Orientation and duration are sent as null whenever the selected algorithm does
                // not support them, whatever their banners currently show.
                final String orientation = textToVideoView.algorithmBanner.isV31OrS2() ? textToVideoView.orientationBanner.getSelectedOrientation() : null;
                final String duration = textToVideoView.algorithmBanner.isS2OrM2A() ? textToVideoView.durationBanner.getSelectedDuration() : null;
                
                // 获取所有参考图片
                final List<Bitmap> bitmaps = textToVideoView.addImageBanner.getBitmaps();
                // A null list from getBitmaps counts as zero images.
                final int imageCount = bitmaps != null ? bitmaps.size() : 0;
                
                // 检查：如果算法必须上传参考图片但图片数量为0，则提示
                if (textToVideoView.algorithmBanner.isM2Variant() && imageCount == 0) {
                    // Text-only generation is allowed unless the algorithm reports requiresImage.
                    Toast.makeText(activity, "该算法必须上传参考图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // 创建 GrideModel（先创建，以便后续使用）
                final GrideModel model = new GrideModel();
                // The model is built before any network call so the list item can appear at once
                // and every callback below can update the same instance.
                model.description = prompt;
                // Status 1 with progress 0.1 shows the item as generating at 10% until the server
                // answers.
                model.type = 1; // 正在生成中
                model.ratioValue = 0.1f; // 初始化进度为10%
                model.message = algorithm;
                model.status = orientation;
                model.prompt = duration;
                
                // 将 Bitmap 转换为 File（使用局部 final 变量以便在 lambda 中使用）
                final List<File> imageFiles = new ArrayList<>();
                final List<String> imagePathList = new ArrayList<>();
                if (bitmaps != null && bitmaps.size() > 0) {
                    try {
                        // Every bitmap is stored in the directory from
                        // VideoHistoryManager.getAiVideoDir. For two images the names are
                        // image_<millis>_0.jpg and image_<millis>_1.jpg, built from the current
                        // time in milliseconds.
                        File aiVideoDir = VideoHistoryManager.getAiVideoDir(activity);
                        for (int i = 0; i < bitmaps.size(); i++) {
                            Bitmap bitmap = bitmaps.get(i);
                            String fileName = "image_" + System.currentTimeMillis() + "_" + i + ".jpg";
                            File imgFile = new File(aiVideoDir, fileName);
                            FileOutputStream fos = new FileOutputStream(imgFile);
                            try {
                                // JPEG at quality 90. This runs inside the click handler, on the UI
                                // thread.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            imageFiles.add(imgFile);
                            imagePathList.add(imgFile.getAbsolutePath());
                        }
                        // 保存图片路径列表到 model
                        model.referenceImagePaths = imagePathList;
                    } catch (Exception e) {
                        // On any failure the error is logged, a toast is shown and no request is
                        // sent.
                        android.util.Log.e("AIVideo", "保存图片失败", e);
                        Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                
                // 立即添加模型到列表并显示
                activity.runOnUiThread(new Runnable() {
                    // The model is added and the list moved to it before the request leaves, so
                    // the user sees the item even if the request fails at once.
                    @Override
                    public void run() {
                        activity.adapter.models.add(model);
                        // The new model is always the last entry, so its index is size minus one.
                        int idx = activity.adapter.models.size() - 1;
                        activity.adapter.notifyItemInserted(idx);
                        activity.recyclerView.scrollToPosition(idx);
                        // 刷新列表项
                        refreshItem(AIVideoToolView.this, model);
                    }
                });
                
                // 创建API回调
                final VideoApiClient.ApiCallback apiCallback = new VideoApiClient.ApiCallback() {
                    // One callback serves all three request paths below. It reads only "success",
                    // "task_id", "status" and "error" from result.
                    @Override
                    public void onSuccess(JsonObject result) {
                        try {
                            boolean success = result.get("success").getAsBoolean();
                            if (success) {
                                String taskId = result.get("task_id").getAsString();
                                // A response without "status" is treated as "pending".
                                String status = result.has("status") ? 
                                    result.get("status").getAsString() : "pending";
                                
                                // 更新模型状态
                                model.videoPath = taskId; // 保存任务ID
                                // pending or processing gives status 1 at 20%, completed gives 2,
                                // and any other text gives 3.
                                if (status.equals("pending") || status.equals("processing")) {
                                    model.type = 1; // 正在生成中
                                    model.ratioValue = 0.2f; // 设置初始进度为20%（任务已创建）
                                } else if (status.equals("completed")) {
                                    model.type = 2; // 已完成
                                } else {
                                    model.type = 3; // 失败
                                }
                                
                                // 刷新列表项
                                refreshItem(AIVideoToolView.this, model);
                                
                                // 保存模型
                                activity.saveModel(model);
                                
                                // 标记为生成中并开始轮询任务状态
                                model.type = 1;
                                // Status is forced back to 1 before polling begins at retryCount
                                // 0, so the first poll response decides the final state whatever
                                // the submission reported.
                                refreshItem(AIVideoToolView.this, model);
                                pollTaskStatus(taskId, model, 0);
                            } else {
                                String error = result.has("error") ? 
                                    result.get("error").getAsString() : "生成失败";
                                // Without success, the server's "error" text or a default becomes
                                // the item's error, and no polling starts.
                                markModelFailed(AIVideoToolView.this, model, error);
                            }
                        } catch (Exception e) {
                            android.util.Log.e("AIVideo", "解析响应失败", e);
                            // Any exception while reading the response, such as a missing
                            // "success" or "task_id", fails the item with the exception message
                            // appended.
                            markModelFailed(AIVideoToolView.this, model, "解析响应失败: " + e.getMessage());
                        }
                    }
                    
                    @Override
                    public void onError(String error) {
                        // A request error fails the item at once; only polling has retries.
                        markModelFailed(AIVideoToolView.this, model, error);
                    }
                };
                
                // Two or more images go through generateVideoWithImages on
                // VideoApiClient.executor. One image or none calls generateVideo directly from the
                // click handler, with that file or with null.
                if (imageFiles.size() > 1) {
                    // 多张图片上传（在后台线程中调用API）
                    VideoApiClient.executor.execute(() -> VideoApiClient.generateVideoWithImages(prompt, algorithm, 
                        orientation, 
                        duration, 
                        imageFiles, 
                        apiCallback));
                } else if (imageFiles.size() == 1) {
                    // 单张图片
                    VideoApiClient.generateVideo(prompt, algorithm, 
                        orientation, 
                        duration, 
                        imageFiles.get(0), 
                        apiCallback);
                } else {
                    // 无图片（文生视频）
                    VideoApiClient.generateVideo(prompt, algorithm, 
                        orientation, 
                        duration, 
                        null, 
                        apiCallback);
                }
            }
        });
        
        // 监听键盘，计算输入框被键盘遮挡的偏移量
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The window's visible area is compared with the root view height to detect the
                // soft keyboard.
                Rect visibleFrame = new Rect();
                AIVideoToolView.this.getWindowVisibleDisplayFrame(visibleFrame);
                int shang = AIVideoToolView.this.getRootView().getHeight();
                int keyboardHeight = shang - visibleFrame.bottom;
                // More than a quarter of the root height hidden counts as an open keyboard. For
                // example, a root of 2400 px and a visible bottom of 1500 px give 900 px, which is
                // above 600, so the keyboard is open.
                if (keyboardHeight > shang * 0.25) {
                    // 键盘弹出了
                    int[] fourWeiScreenFangWeiArray = new int[2];
                    EditText promptEditText = AIVideoToolView.this.textToVideoView.promptBanner.promptInput;
                    promptEditText.getLocationOnScreen(fourWeiScreenFangWeiArray);
                    int postSuFangWeiYInScreen = fourWeiScreenFangWeiArray[1];
                    // This is how far the prompt box's bottom edge reaches below the visible area.
                    // A top at 1400 px, a height of 200 px and a visible bottom at 1500 px give
                    // 100 px.
                    int fourWeiTxOverHiddenYAreaH = postSuFangWeiYInScreen + promptEditText.getHeight() - visibleFrame.bottom;
                    int extraMargin = ConstraintTool.dpToPx(20.0F, AIVideoToolView.this.activity);
                    // A 20 dp margin is added so the box ends a little above the keyboard.
                    int y = fourWeiTxOverHiddenYAreaH + extraMargin;
                    // If the box is already visible with that margin, the method returns without
                    // changing keyboardOffset or rebuilding the layout.
                    if (y <= 0) return;
                    AIVideoToolView.this.keyboardOffset = y;
                    // The activity's layout is rebuilt after keyboardOffset changes. The listener
                    // runs on every global layout, so this repeats while the keyboard stays open.
                    AIVideoToolView.this.activity.makeConstraint();
                } else {
                    // 键盘未弹出
                    AIVideoToolView.this.keyboardOffset = 0;
                    // When no keyboard is detected, the offset returns to 0 and the activity
                    // layout is rebuilt.
                    AIVideoToolView.this.activity.makeConstraint();
                }
            }
        });
        
        // Only this view's own constraints are applied here; the activity lays out this view
        // itself.
        this.makeConstraint();
    }
    
    /**
     * Call this once after construction. It passes the activity down to the tool view and starts
     * the price fetch on VideoApiClient.executor.
     */
    public void setAIVideoActivity(final AIVideoActivity activity) {
        this.activity = activity;
        textToVideoView.setAIVideoActivity(activity);
        
        // 加载积分价格信息
        final VideoApiClient.ApiCallback priceCallback = new VideoApiClient.ApiCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                try {
                    // A fresh map replaces any earlier one, so prices that no longer appear are
                    // dropped.
                    pointCosts = new HashMap<>();
                    
                    // 直接解析返回的 JSON 对象，Key 为规范化的键名（如 "s2", "s2-landscape"），Value 为积分数
                    for (java.util.Map.Entry<String, JsonElement> entry : result.entrySet()) {
                        String key = entry.getKey();
                        JsonElement value = entry.getValue();
                        // Only entries whose value is a JsonPrimitive holding a Number are kept; others are
                        // skipped silently, and a key that is missing later gives price 0 on the
                        // button.
                        if (value instanceof JsonPrimitive && value.getAsJsonPrimitive().isNumber()) {
                            int points = value.getAsInt();
                            pointCosts.put(key, points);
                        }
                    }
                    
                    // Once the map is filled, refreshButtonText puts the price into the label.
                    android.util.Log.d("AIVideo", "积分价格信息加载成功: " + pointCosts.size() + " 条");
                    // 更新生成按钮文本
                    refreshButtonText();
                } catch (Exception e) {
                    android.util.Log.e("AIVideo", "解析积分价格信息失败", e);
                }
            }
            
            @Override
            public void onError(String error) {
                // A failed fetch only logs. pointCosts stays as it was, which is null on the first
                // attempt, and the button keeps showing no price.
                android.util.Log.e("AIVideo", "获取积分价格信息失败: " + error);
            }
        };
        
        VideoApiClient.executor.execute(() -> VideoApiClient.fetchPointPrices(priceCallback));
    }
    
    /**
     * 刷新生成按钮文本（根据当前选择的算法和配置显示积分）
     * 配置变化时或积分价格信息加载完成后调用
     */
    public void refreshButtonText() {
        // This guard only matters if the method were reached before the constructor has created
        // the button.
        if (generateButton == null) return;
        
        // points stays 0 when prices are not loaded or no key matches, which selects the label
        // without a price.
        int points = 0;
        if (pointCosts != null && !pointCosts.isEmpty()) {
            String algorithm = textToVideoView.algorithmBanner.getSelectedAlgorithm();
            String orientation = textToVideoView.algorithmBanner.isV31OrS2() ? 
                textToVideoView.orientationBanner.getSelectedOrientation() : null;
            String duration = textToVideoView.algorithmBanner.isS2OrM2A() ? 
                textToVideoView.durationBanner.getSelectedDuration() : null;
            List<Bitmap> bitmaps = textToVideoView.addImageBanner.getBitmaps();
            // Only whether any image exists affects the key, not how many: one image and three
            // images give the same key.
            int imageCount = bitmaps != null && bitmaps.size() > 0 ? 1 : 0;
            
            // 构建规范化的键名（未知算法的键名为空）
            StringBuilder keyBuilder = new StringBuilder();
            // Segments are appended in a fixed order: algorithm, orientation, duration, first
            // frame. S2 with landscape, duration "15" and one image gives "s2-landscape-15s-fl",
            // while S2 in portrait with another duration and no image gives plain "s2".
            boolean knownAlgorithm = true;
            if (algorithm.equals("S2")) {
                keyBuilder.append("s2");
            } else if (algorithm.equals("V3.1")) {
                keyBuilder.append("v3.1");
            } else if (algorithm.equals("M2A")) {
                keyBuilder.append("m2a");
            } else if (algorithm.equals("M2")) {
                keyBuilder.append("m2");
            } else {
                // An unknown algorithm appends no segments at all.
                knownAlgorithm = false;
            }
            
            if (knownAlgorithm) {
                // 横竖屏（M2A 和 M2 不包含横竖屏）
                if (!algorithm.equals("M2A") && !algorithm.equals("M2")) {
                    // Only S2 and V3.1 reach this check. Only "landscape" adds a segment; any
                    // other orientation, or null, adds nothing.
                    if (orientation != null && orientation.equals("landscape")) {
                        keyBuilder.append("-landscape");
                    }
                }
                
                // 时长
                if (algorithm.equals("S2") && duration != null && duration.equals("15")) {
                    // Only S2 at "15" and M2A at "5" or "10" add a duration segment; V3.1 and M2
                    // never do. For example, M2A at "10" gives "m2a-10s".
                    keyBuilder.append("-15s");
                } else if (algorithm.equals("M2A") && duration != null) {
                    if (duration.equals("5")) {
                        keyBuilder.append("-5s");
                    } else if (duration.equals("10")) {
                        keyBuilder.append("-10s");
                    }
                }
                
                // 首帧参考（M2A 和 M2 不包含首帧参考）
                if (!algorithm.equals("M2A") && !algorithm.equals("M2")) {
                    if (imageCount > 0) {
                        // "-fl" is added for S2 and V3.1 whenever at least one image is attached.
                        keyBuilder.append("-fl");
                    }
                }
            }
            
            String priceKey = keyBuilder.toString();
            // The lookup is exact, so any key the server did not send leaves points at 0.
            Integer price = pointCosts.get(priceKey);
            if (price != null) {
                points = price;
            }
        }
        // A price of zero or below shows the plain label.
        if (points > 0) {
            generateButton.setMsg("开始生成视频（消耗" + points + "积分）", false, true);
        } else {
            generateButton.setMsg("开始生成视频", false, true);
        }
    }
    
    /**
     * Rebuilds the layout in two passes. A fresh ConstraintSet for this view's own children is applied with
     * applyTo(this), then another fresh ConstraintSet for contentLayout's children is applied with applyTo(contentLayout).
     * Finally the alpha follows hiddenToolView. This runs at the end of construction and after
     * every collapse animation.
     */
    public void makeConstraint() {
        ConstraintSet set = new ConstraintSet();
        Context context = getContext();
        
        // 背景虚线：填充整个父视图
        set.connect(dashedBackground.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0.0F, context));
        set.connect(dashedBackground.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0.0F, context));
        set.connect(dashedBackground.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0F, context));
        set.connect(dashedBackground.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0.0F, context));
        
        // 箭头图标
        set.connect(arrowImage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(20.0F, context));
        set.connect(arrowImage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(20.0F, context));
        set.connect(arrowImage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0F, context));
        set.constrainHeight(arrowImage.getId(), ConstraintTool.dpToPx(40.0F, context));
        
        // 标题
        TextPaint titlePaint = titleText.getPaint();
        // The title width is measured in pixels from its current text, so changing the text
        // changes this value.
        int titleWidth = (int) titlePaint.measureText(titleText.getText().toString());
        // For example, a text width of 120 px plus 10 dp at density 3 gives 30 + 120 = 150 px,
        // which is passed to constrainWidth.
        int paddedTitleWidth = ConstraintTool.dpToPx(10.0F, context) + titleWidth;
        set.connect(titleText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15.0F, context));
        set.constrainWidth(titleText.getId(), paddedTitleWidth);
        set.connect(titleText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0.0F, context));
        set.constrainHeight(titleText.getId(), ConstraintTool.dpToPx(40.0F, context));
        
        // 滚动视图
        set.connect(scrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(scrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The scroll view is anchored to the arrow's id, so arrowImage must already be a child of
        // this view when this runs.
        set.connect(scrollView.getId(), ConstraintSet.TOP, arrowImage.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(10.0F, context));
        set.connect(scrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        
        set.applyTo(this);
        
        this.setConstraintSet(null);
        
        // 内容布局约束
        set = new ConstraintSet();
        
        // 图生视频工具视图
        set.connect(textToVideoView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0F, context));
        set.connect(textToVideoView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0F, context));
        set.connect(textToVideoView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // The height comes from textToVideoView.height(); a change in that view takes effect only
        // after makeConstraint runs again.
        set.constrainHeight(textToVideoView.getId(), textToVideoView.height());
        
        // 生成按钮（在图生视频工具视图下面）
        set.connect(generateButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10.0F, this.getContext()));
        set.connect(generateButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10.0F, this.getContext()));
        // The button sits 15 dp below the tool view, so it follows that view's height.
        set.connect(generateButton.getId(), ConstraintSet.TOP, textToVideoView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15.0F, this.getContext()));
        set.constrainHeight(generateButton.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        
        set.applyTo(contentLayout);
        
        // Alpha is restored here and not in setHiddenToolView, which sets both to 0 before
        // animating. This is where the content becomes visible again after expanding.
        if (hiddenToolView) {
            textToVideoView.setAlpha(0);
            generateButton.setAlpha(0);
        } else {
            textToVideoView.setAlpha(1.0f);
            generateButton.setAlpha(1.0f);
        }
    }
    
    public boolean getHiddenToolView() {
        return hiddenToolView;
    }
    
    /**
     * Collapses or expands the panel. It hides the keyboard, stores the flag, runs a 300 ms
     * AutoTransition over the activity layout while the arrow rotates, and lets makeConstraint set
     * the final alpha when the rotation ends.
     */
    public void setHiddenToolView(boolean hidden) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = activity.getCurrentFocus();
        if (currentFocusView != null) {
            // The keyboard is dismissed through whichever view holds focus; with no focused view,
            // nothing is hidden.
            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }
        
        // The flag is stored before activity.makeConstraint below, which lays out the new state.
        hiddenToolView = hidden;
        
        float valueFrom;
        float valueTo;
        int scaleV = Animation.RELATIVE_TO_SELF;
        // Hiding turns the arrow from 0 to 180 degrees and showing from 180 to 360, so a hide
        // followed by a show brings it back to its first angle. Both pivots are the view's center.
        if (hidden) {
            valueFrom = 0;
            valueTo = 180;
        } else {
            valueFrom = 180;
            valueTo = 360;
        }
        
        // The content turns transparent at once so it does not show while the transition resizes
        // it; onAnimationEnd sets the final alpha.
        textToVideoView.setAlpha(0);
        generateButton.setAlpha(0);
        
        AutoTransition transition = new AutoTransition();
        transition.setDuration(300);
        // beginDelayedTransition must come before the constraint change so that the change is
        // animated rather than applied instantly.
        TransitionManager.beginDelayedTransition(activity.contentLayout, transition);
        activity.makeConstraint();
        
        // The arrow's background is cleared while it rotates and restored when the rotation ends.
        arrowImage.setBackgroundColor(Color.TRANSPARENT);
        
        RotateAnimation rotateAnimation = new RotateAnimation(valueFrom, valueTo, scaleV, 0.5f, scaleV, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation a) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                arrowImage.setBackgroundColor(ColorMagager.TabBackgroundColor);
                // Reapplies this view's constraints and restores the content alpha according to
                // the flag stored above.
                makeConstraint();
            }
        });
        // fillAfter keeps the arrow at its end angle after the animation.
        rotateAnimation.setFillAfter(true);
        arrowImage.startAnimation(rotateAnimation);
    }
    
    /**
     * 停止轮询任务
     */
    public final void stopPolling(final String taskId) {
        // Both map entries for the task are removed even when one is missing, but the pending
        // runnable is cancelled only when both were present. A status request already sent is not
        // affected; its callback decides on its own whether to schedule another poll.
        final Handler handler = handlers.remove(taskId);
        final Runnable runnable = runnables.remove(taskId);
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            android.util.Log.d("AIVideo", "已停止轮询任务: " + taskId);
        }
    }
    
    /**
     * 刷新列表项
     */
    public static void refreshItem(final AIVideoToolView view, final GrideModel model) {
        // Posts to the UI thread, so any thread may call it. The position is looked up when the
        // runnable runs, and a model no longer in the list is ignored.
        view.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = view.activity.adapter.models.indexOf(model);
                if (position >= 0) {
                    view.activity.adapter.notifyItemChanged(position);
                }
            }
        });
    }
    
    /**
     * 标记模型为失败状态
     */
    public static void markModelFailed(AIVideoToolView view, final GrideModel model, String error) {
        // Status and errorMessage are written on the calling thread. The refresh is posted to the
        // UI thread, while saveModel runs right away on the calling thread.
        model.type = 3; // 失败
        // 如果错误信息包含 PUBLIC_ERROR_HIGH_TRAFFIC，替换为简洁提示
        String displayError = error;
        // A message containing PUBLIC_ERROR_HIGH_TRAFFIC is replaced entirely by a short busy
        // notice; other messages, and null, are stored as given.
        if (error != null && error.contains("PUBLIC_ERROR_HIGH_TRAFFIC")) {
            displayError = "当前服务器繁忙，请稍后再试";
        }
        model.title = displayError;
        refreshItem(view, model);
        // 保存模型状态
        view.activity.saveModel(model);
    }
    
    /**
     * 标记模型为网络中断状态
     */
    public static void markModelAborted(AIVideoToolView view, final GrideModel model, String error) {
        // Works like markModelFailed but sets status 4. It is used when the server cannot be
        // reached, not when the task itself failed.
        model.type = 4; // 网络中断
        // 如果错误信息包含 PUBLIC_ERROR_HIGH_TRAFFIC，替换为简洁提示
        String displayError = error;
        if (error != null && error.contains("PUBLIC_ERROR_HIGH_TRAFFIC")) {
            displayError = "当前服务器繁忙，请稍后再试";
        }
        model.title = displayError;
        refreshItem(view, model);
        // 保存模型状态
        view.activity.saveModel(model);
    }
    
    /**
     * 更新模型进度
     */
    public static void updateModelProgress(final AIVideoToolView view, final GrideModel model, final float progress) {
        // progress 应该已经是 0.1-1.0 范围的值
        view.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike refreshItem, the progress value itself is written on the UI thread, so
                // the model changes only when this runnable runs.
                model.ratioValue = progress;
                // 更新单个Cell，避免整个列表动画
                int position = view.activity.adapter.models.indexOf(model);
                if (position >= 0) {
                    // For a model at position p, the view shown for position p is updated in
                    // place when it is a GrideCell. When there is no such view, the item is
                    // rebound through notifyItemChanged.
                    View child = view.activity.recyclerView.getLayoutManager().findViewByPosition(position);
                    GrideCell cell = child instanceof GrideCell ? (GrideCell) child : null;
                    if (cell != null) {
                        cell.setPercent(progress);
                    } else {
                        // 如果获取不到cell（可能不在可见区域），才使用notifyItemChanged
                        view.activity.adapter.notifyItemChanged(position);
                    }
                }
            }
        });
    }
    
    /**
     * 恢复轮询任务
     */
    public void resumePolling(final String taskId, final GrideModel model) {
        // Restarts tracking for a stored model. Finished, failed and aborted models are left
        // alone. Others get one status query whose answer either marks them or hands them to
        // pollTaskStatus at retryCount 0.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            android.util.Log.d("AIVideo", "Activity 已销毁，停止恢复轮询: " + taskId);
            return;
        }
        
        // 检查任务状态，如果是完成、失败或失效状态，正常返回（不做任何处理）
        if (model.type == 2 || model.type == 3 || model.type == 4) {
            // 这些状态不需要轮询，正常返回
            return;
        }
        
        // 正在生成中的任务
        if (model.type == 1) {
            // 确保进度值在合理范围内（0.1-1.0），避免显示错误的进度
            if (model.ratioValue < 0.1f || model.ratioValue > 1.0f) {
                // For example, a stored progress of 0 or 1.5 is reset to 0.1.
                model.ratioValue = 0.1f; // 如果进度值异常，重置为10%
            }
            // 恢复轮询时，确保 position 和状态正确显示
            refreshItem(this, model);
        }
        
        // algorithm may be null and is passed to queryTaskStatus unchanged.
        final String algorithm = model.message != null ? model.message : null;
        
        final VideoApiClient.ApiCallback checkCallback = new VideoApiClient.ApiCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                try {
                    boolean success = result.get("success").getAsBoolean();
                    if (!success) {
                        String error = result.has("error") ? 
                            result.get("error").getAsString() : "任务不存在";
                        // An unknown task is marked failed with the server's error text, or with
                        // the default text when none is sent.
                        android.util.Log.w("AIVideo", "恢复轮询时任务不存在: " + taskId + ", 错误: " + error);
                        // 如果任务不存在，也标记为失败
                        markModelFailed(AIVideoToolView.this, model, error);
                        // 不调用stopPolling，因为没有创建Handler
                        return;
                    }
                    
                    // A response without "task" falls through to continuePolling, which queries
                    // again.
                    if (result.has("task")) {
                        JsonObject task = result.get("task").getAsJsonObject();
                        String status = task.get("status").getAsString();
                        
                        // 如果任务已经完成或失败，更新模型状态
                        if (status.equals("completed")) {
                            // Completion is not handled here. continuePolling queries again, and
                            // that poll's completed branch stores the URLs and saves the model.
                            android.util.Log.d("AIVideo", "恢复轮询时任务已完成: " + taskId);
                            // 调用正常轮询，会自动处理完成状态
                            continuePolling(AIVideoToolView.this, taskId, model, 0);
                            return;
                        } else if (status.equals("failed")) {
                            android.util.Log.w("AIVideo", "恢复轮询时任务已失败: " + taskId);
                            // 提取错误信息
                            String errorMsg = "生成失败";
                            // The error may be an object with "message", another object that is
                            // turned into a string, or a plain value read with getAsString(). A parse
                            // failure keeps the default text.
                            if (task.has("error")) {
                                try {
                                    JsonElement errorValue = task.get("error");
                                    if (errorValue instanceof JsonObject) {
                                        JsonObject errorObj = errorValue.getAsJsonObject();
                                        if (errorObj.has("message")) {
                                            errorValue = errorObj.get("message");
                                            errorMsg = errorValue.getAsString();
                                        } else {
                                            errorMsg = errorObj.toString();
                                        }
                                    } else {
                                        errorMsg = errorValue.getAsString();
                                    }
                                } catch (Exception e) {
                                    android.util.Log.e("AIVideo", "解析错误信息失败", e);
                                }
                            }
                            markModelFailed(AIVideoToolView.this, model, errorMsg);
                            // 停止轮询（如果已存在）
                            stopPolling(taskId);
                            return;
                        }
                    }
                    
                    // 任务仍在生成中或等待中，继续轮询
                    continuePolling(AIVideoToolView.this, taskId, model, 0);
                } catch (Exception e) {
                    // Any exception while reading the answer also hands the task over to normal
                    // polling.
                    android.util.Log.e("AIVideo", "恢复轮询时解析响应失败", e);
                    // 解析失败也继续轮询，不调用stopPolling（因为可能还没创建Handler）
                    continuePolling(AIVideoToolView.this, taskId, model, 0);
                }
            }
            
            @Override
            public void onError(String error) {
                // Unlike pollTaskStatus, a request error here aborts at once with status 4 and no
                // retry.
                android.util.Log.e("AIVideo", "恢复轮询时服务器不可用: " + error);
                // 网络错误，标记为失效状态，不继续轮询
                markModelAborted(AIVideoToolView.this, model, "服务器连接失败: " + error);
                // 不调用stopPolling，因为没有创建Handler
            }
        };
        
        // Sends a single query; any further polling starts from the callbacks.
        VideoApiClient.executor.execute(() -> VideoApiClient.queryTaskStatus(taskId, algorithm, checkCallback));
    }
    
    /**
     * 轮询任务状态
     * 轮询超过30分钟后，如果服务端状态为pending/processing且无错误，则以更长间隔继续轮询
     */
    public final void pollTaskStatus(final String taskId, final GrideModel model, final int retryCount) {
        // Each call sends one status query on VideoApiClient.executor. Its callback updates the
        // model and then either ends tracking or posts the next call on the main looper. The delay
        // is 1 s normally, 2 s after a parse error, 2 or 3 s after a request error, and 5 s once
        // retryCount passes 1800. retryCount grows by one with every rescheduled call, whatever
        // its delay.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            android.util.Log.d("AIVideo", "Activity 已销毁，停止轮询: " + taskId);
            // When the activity is gone, any stored pending poll is cancelled and no query is
            // sent.
            stopPolling(taskId);
            return;
        }
        
        // 从模型中获取算法信息
        final String algorithm = model != null && model.message != null ? model.message : null;
        
        final VideoApiClient.ApiCallback callback = new VideoApiClient.ApiCallback() {
            @Override
            public void onSuccess(final JsonObject result) {
                networkErrorCounts.remove(taskId);
                try {
                    // A false success ends tracking as failed, with the server's "error" text or a
                    // default.
                    boolean success = result.get("success").getAsBoolean();
                    if (!success) {
                        // 获取错误信息（即使任务不存在也要记录）
                        String error = result.has("error") ? 
                            result.get("error").getAsString() : "任务不存在";
                        android.util.Log.w("AIVideo", "任务不存在: " + taskId + ", 错误: " + error);
                        // 标记为失败状态
                        markModelFailed(AIVideoToolView.this, model, error);
                        stopPolling(taskId);
                        return;
                    }
                    
                    // A success without "task" also ends tracking as failed.
                    if (!result.has("task")) {
                        String error = result.has("error") ? 
                            result.get("error").getAsString() : "查询状态失败";
                        markModelFailed(AIVideoToolView.this, model, error);
                        stopPolling(taskId);
                        return;
                    }
                    
                    JsonObject task = result.get("task").getAsJsonObject();
                    String status = task.get("status").getAsString();
                    
                    // 收集错误信息，但不立即标记为失败
                    String errorMsg = null;
                    boolean hasError = false;
                    // An "error" that is absent or a JsonNull is ignored. Otherwise its text is
                    // extracted the same three ways as in the failed branches, and only a
                    // non-empty text sets hasError.
                    if (task.has("error") && !(task.get("error") instanceof JsonNull)) {
                        try {
                            JsonElement errorValue = task.get("error");
                            if (errorValue instanceof JsonObject) {
                                // error 是对象，需要转换为字符串
                                JsonObject errorObj = errorValue.getAsJsonObject();
                                if (errorObj.has("message")) {
                                    errorValue = errorObj.get("message");
                                    errorMsg = errorValue.getAsString();
                                } else {
                                    errorMsg = errorObj.toString();
                                }
                            } else {
                                // error 是字符串
                                errorMsg = errorValue.getAsString();
                            }
                            
                            if (errorMsg != null && !errorMsg.isEmpty()) {
                                hasError = true;
                            }
                        } catch (Exception e) {
                            android.util.Log.e("AIVideo", "解析错误信息失败", e);
                        }
                    }
                    
                    // 检查是否超过30分钟（30分钟 * 60秒 = 1800秒，每个请求间隔1秒，所以是1800次请求）
                    // 如果超过30分钟且服务端状态为 pending 或 processing 且无错误，则继续轮询直到有响应
                    if (retryCount > 1800) {
                        // From retryCount 1801 on, which at the normal 1 s delay is about half an
                        // hour of polls, only pending or processing without an error keeps
                        // tracking alive, now every 5 s. Any other combination ends as failed with
                        // the error text or a timeout message.
                        if ((status.equals("pending") || status.equals("processing")) && !hasError) {
                            android.util.Log.d("AIVideo", String.format("已轮询30分钟，但服务端状态为 %s 且无错误，继续轮询: task_id=%s", status, taskId));
                            // 继续轮询，延迟更长时间
                            Handler handler = new Handler(Looper.getMainLooper());
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 再次检查 Activity 是否还存在
                                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                        android.util.Log.d("AIVideo", "Activity 已销毁，停止轮询: " + taskId);
                                        stopPolling(taskId);
                                        return;
                                    }
                                    pollTaskStatus(taskId, model, retryCount + 1);
                                }
                            };
                            handler.postDelayed(runnable, 5000); // 延迟5秒后继续轮询
                            // The 5 s poll is stored under the task id like the normal one, so
                            // stopPolling cancels it the same way.
                            handlers.put(taskId, handler);
                            runnables.put(taskId, runnable);
                            
                            // 更新UI显示（保持当前进度）
                            if (status.equals("pending")) {
                                // In this slow phase, pending sets status 0, refreshes the item
                                // and keeps the stored progress.
                                model.type = 0; // 等待中
                                refreshItem(AIVideoToolView.this, model);
                            } else if (status.equals("processing")) {
                                model.type = 1; // 正在生成中
                                int progress = 0;
                                if (task.has("progress")) {
                                    try {
                                        JsonElement progressValue = task.get("progress");
                                        if (progressValue instanceof JsonPrimitive) {
                                            Object progressObj = progressValue.getAsJsonPrimitive().isNumber() ? (Object) progressValue.getAsNumber() : progressValue.getAsString();
                                            if (progressObj instanceof Number) {
                                                // Progress may arrive as a number or as a numeric
                                                // string. A string such as "42.7" is parsed and
                                                // truncated to 42.
                                                progress = progressValue.getAsInt();
                                            } else if (progressObj instanceof String) {
                                                progress = (int) Float.parseFloat(progressValue.getAsString());
                                            }
                                        }
                                    } catch (Exception e) {
                                        android.util.Log.e("AIVideo", "解析progress失败", e);
                                    }
                                }
                                // Server progress from 0 to 100 maps onto 0.1 to 1.0: 0 gives 0.1,
                                // 50 gives 0.55 and 100 gives 1.0.
                                float adjustedProgress = 0.1f + (progress / 100.0f) * 0.9f;
                                updateModelProgress(AIVideoToolView.this, model, adjustedProgress);
                            }
                            // Returns so that the 1 s scheduling at the end of the method is
                            // skipped.
                            return;
                        } else {
                            // 有错误，或状态不是 pending/processing，标记为失败
                            markModelFailed(AIVideoToolView.this, model, hasError ? errorMsg : "生成超时");
                            // stopPollingById only delegates to stopPolling.
                            stopPollingById(AIVideoToolView.this, taskId);
                            return;
                        }
                    }
                    
                    // 获取进度信息
                    int progress = 0;
                    // Missing or unreadable progress stays 0, which shows as 10% once mapped.
                    if (task.has("progress")) {
                        try {
                            JsonElement progressValue = task.get("progress");
                            if (progressValue instanceof JsonPrimitive) {
                                // 进度可能是数字，也可能是字符串
                                Object progressObj = progressValue.getAsJsonPrimitive().isNumber() ? (Object) progressValue.getAsNumber() : progressValue.getAsString();
                                if (progressObj instanceof Number) {
                                    progress = progressValue.getAsInt();
                                } else if (progressObj instanceof String) {
                                    progress = (int) Float.parseFloat(progressValue.getAsString());
                                }
                            }
                        } catch (Exception e) {
                            android.util.Log.e("AIVideo", "解析progress失败", e);
                        }
                    }
                    
                    // 获取video_url（如果有）
                    String videoUrl = null;
                    if (task.has("video_url")) {
                        try {
                            // 检查是否为 JSON null
                            JsonElement videoUrlValue = task.get("video_url");
                            // A video_url that is a JsonNull leaves videoUrl null.
                            if (!(videoUrlValue instanceof JsonNull)) {
                                videoUrl = task.get("video_url").getAsString();
                            }
                        } catch (Exception e) {
                            android.util.Log.e("AIVideo", "解析video_url失败", e);
                        }
                    }
                    
                    // 调试日志：打印状态和进度信息
                    android.util.Log.d("AIVideo", String.format("轮询状态: task_id=%s, status=%s, progress=%d, video_url=%s", 
                        taskId, status, progress, videoUrl != null && !videoUrl.isEmpty() ? "有" : "无"));
                    
                    // 根据状态更新模型
                    if (status.equals("pending")) {
                        // pending sets status 0 without a refresh or any progress change; the new
                        // status shows the next time that item is rebound.
                        model.type = 0; // 等待中
                        // 等待中状态不更新进度（保持当前进度）
                    } else if (status.equals("processing")) {
                        // 特殊处理：如果进度是100%且有video_url，视为完成
                        if (progress >= 100 && videoUrl != null && !videoUrl.isEmpty()) {
                            // A processing task at progress 100 or above with a non-empty
                            // video_url is finished here just like completed, cover URL included
                            // when present.
                            android.util.Log.d("AIVideo", String.format("进度100%%且有视频URL，视为完成: task_id=%s, video_url=%s", taskId, videoUrl));
                            model.type = 2; // 已完成
                            model.thumbnailPath = videoUrl; // 保存视频URL到模型
                            
                            // 获取封面URL（如果有）
                            String coverUrl = null;
                            if (task.has("cover_url")) {
                                try {
                                    // 检查是否为 JSON null
                                    JsonElement coverUrlValue = task.get("cover_url");
                                    if (!(coverUrlValue instanceof JsonNull)) {
                                        coverUrl = task.get("cover_url").getAsString();
                                    }
                                } catch (Exception e) {
                                    android.util.Log.e("AIVideo", "解析cover_url失败", e);
                                }
                            }
                            model.imagePath = coverUrl; // 保存封面URL到模型
                            
                            refreshItem(AIVideoToolView.this, model);
                            activity.saveModel(model);
                            // Completion ends tracking here, before any further poll is scheduled.
                            stopPolling(taskId);
                            return;
                        } else {
                            // 调用服务器实时返回的进度
                            model.type = 1; // 正在生成中
                            // 将服务器返回的进度（0-100）映射到界面进度范围（0.1-1.0）
                            float adjustedProgress = 0.1f + (progress / 100.0f) * 0.9f;
                            // updateModelProgress also updates the cell, so this branch makes no
                            // separate refreshItem call.
                            updateModelProgress(AIVideoToolView.this, model, adjustedProgress);
                        }
                    } else if (status.equals("completed")) {
                        model.type = 2; // 已完成
                        
                        // 获取video_url（如果之前没有获取到）
                        if ((videoUrl == null || videoUrl.isEmpty()) && task.has("video_url")) {
                            try {
                                JsonElement videoUrlValue = task.get("video_url");
                                if (!(videoUrlValue instanceof JsonNull)) {
                                    videoUrl = task.get("video_url").getAsString();
                                }
                            } catch (Exception e) {
                                android.util.Log.e("AIVideo", "解析video_url失败", e);
                            }
                        }
                        
                        // 获取封面URL（如果有）
                        String coverUrl = null;
                        if (task.has("cover_url")) {
                            try {
                                // 检查是否为 JSON null
                                JsonElement coverUrlValue = task.get("cover_url");
                                if (!(coverUrlValue instanceof JsonNull)) {
                                    coverUrl = task.get("cover_url").getAsString();
                                }
                            } catch (Exception e) {
                                android.util.Log.e("AIVideo", "解析cover_url失败", e);
                            }
                        }
                        
                        // A completed task without a usable video URL is reported as failed;
                        // markModelFailed then overwrites the status 2 set above with 3.
                        if (videoUrl != null && !videoUrl.isEmpty()) {
                            model.thumbnailPath = videoUrl; // 保存视频URL到模型
                            model.imagePath = coverUrl; // 保存封面URL到模型
                            
                            refreshItem(AIVideoToolView.this, model);
                            activity.saveModel(model);
                        } else {
                            markModelFailed(AIVideoToolView.this, model, "视频URL为空");
                        }
                        // Tracking ends in both outcomes.
                        stopPollingById(AIVideoToolView.this, taskId);
                        return;
                    } else if (status.equals("failed")) {
                        // Uses the same error extraction as the slow phase, with "生成失败" as the
                        // default text.
                        String failedError = "生成失败";
                        if (task.has("error")) {
                            try {
                                JsonElement errorValue = task.get("error");
                                if (errorValue instanceof JsonObject) {
                                    JsonObject errorObj = errorValue.getAsJsonObject();
                                    if (errorObj.has("message")) {
                                        errorValue = errorObj.get("message");
                                        failedError = errorValue.getAsString();
                                    } else {
                                        failedError = errorObj.toString();
                                    }
                                } else {
                                    failedError = errorValue.getAsString();
                                }
                            } catch (Exception e) {
                                android.util.Log.e("AIVideo", "解析错误信息失败", e);
                            }
                        }
                        markModelFailed(AIVideoToolView.this, model, failedError);
                        stopPolling(taskId);
                        return;
                    }
                    
                    // 如果还在处理中，继续轮询
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Reached for pending, for processing below 100% or without a URL, and for any
                    // status text not handled above. All of these keep polling every second.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // 再次检查 Activity 是否还存在
                            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                // Every scheduled runnable checks the activity again when it runs,
                                // because the activity may have closed during the delay.
                                android.util.Log.d("AIVideo", "Activity 已销毁，停止轮询: " + taskId);
                                stopPolling(taskId);
                                return;
                            }
                            // retryCount + 1 表示这是第几次请求（从0开始，30分钟=1800秒=1800次）
                            pollTaskStatus(taskId, model, retryCount + 1);
                        }
                    };
                    // With the limit of 1800 in the check above, this 1000 ms delay is what makes
                    // the threshold roughly thirty minutes.
                    handler.postDelayed(runnable, 1000); // 1秒后再次检查
                    handlers.put(taskId, handler);
                    runnables.put(taskId, runnable);
                } catch (Exception e) {
                    // Any exception in the success path, such as a missing "success" or "status",
                    // is treated as transient. The poll is retried after 2 s without changing the
                    // model.
                    android.util.Log.e("AIVideo", "解析状态响应失败", e);
                    // 解析失败，继续轮询（但需要检查 Activity 状态）
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // 再次检查 Activity 是否还存在
                            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                android.util.Log.d("AIVideo", "Activity 已销毁，停止轮询: " + taskId);
                                stopPolling(taskId);
                                return;
                            }
                            // retryCount + 1 表示这是第几次请求（从0开始，30分钟=1800秒=1800次）
                            pollTaskStatus(taskId, model, retryCount + 1);
                        }
                    };
                    handler.postDelayed(runnable, 2000); // 2秒后再次尝试
                    handlers.put(taskId, handler);
                    runnables.put(taskId, runnable);
                }
            }
            
            @Override
            public void onError(final String error) {
                // 如果是网络中断错误，超过10次重试后标记为失效状态
                boolean isNetworkError = error != null && (
                    error.contains("网络错误") || 
                    error.contains("连接") || 
                    error.contains("超时") ||
                    error.contains("失败"));
                
                // Errors are classified only by substring. "网络错误", "连接", "超时" or "失败" count as
                // network errors, and a lower-case "timeout" marks a timeout.
                boolean isTimeout = error != null && error.contains("timeout");
                
                Integer previousErrors = networkErrorCounts.get(taskId);
                int errorCount = previousErrors != null ? previousErrors : 0;
                networkErrorCounts.put(taskId, errorCount + 1);
                
                // 只有网络错误才受重试次数限制，超时错误不限制
                if (isNetworkError && !isTimeout && errorCount > 10) {
                    // 网络错误超过10次，标记为失效状态
                    android.util.Log.e("AIVideo", "连续网络错误，停止轮询: " + error);
                    networkErrorCounts.remove(taskId);
                    // For example, "连接失败" after 11 consecutive failed polls aborts with status 4.
                    // The same text after fewer, any text containing "timeout", or a text matching
                    // none of the substrings is retried every time.
                    markModelAborted(AIVideoToolView.this, model, "服务器连接失败: " + error);
                    stopPolling(taskId);
                    return;
                }
                
                // 网络错误，继续重试
                android.util.Log.w("AIVideo", String.format("网络错误（%s），继续轮询: task_id=%s, retryCount=%d", error, taskId, retryCount));
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // 再次检查 Activity 是否还存在
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            android.util.Log.d("AIVideo", "Activity 已销毁，停止轮询: " + taskId);
                            stopPolling(taskId);
                            return;
                        }
                        // The retry reuses the same task and model with the counter advanced by
                        // one.
                        pollTaskStatus(taskId, model, retryCount + 1);
                    }
                };
                // 超时错误延迟更长，网络错误延迟较短
                long delay = isTimeout ? 3000 : 2000;
                // 3 s after a timeout, 2 s after any other error.
                handler.postDelayed(runnable, delay);
                handlers.put(taskId, handler);
                runnables.put(taskId, runnable);
            }
        };
        
        // 在后台线程中调用API
        VideoApiClient.executor.execute(() -> VideoApiClient.queryTaskStatus(taskId, algorithm, callback));
    }
    
    // 供回调中继续轮询任务状态
    public static void continuePolling(AIVideoToolView view, String taskId, GrideModel model, int retryCount) {
        // Static entry point that lets callbacks continue polling through a view reference; it
        // calls pollTaskStatus with the given counter.
        view.pollTaskStatus(taskId, model, retryCount);
    }
    
    // 供回调中停止轮询任务
    public static void stopPollingById(AIVideoToolView view, String taskId) {
        // Static wrapper that calls stopPolling for the given task id.
        view.stopPolling(taskId);
    }
}
