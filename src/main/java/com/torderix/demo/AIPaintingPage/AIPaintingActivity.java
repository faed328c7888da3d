/*
 * Runs the AI drawing screen. It sends drawing requests to a server through XXX, shows each
 * request and its result as a cell in a single-column list, and keeps that list in
 * files/AI/list.txt. The list of CellModel objects in RecyclerViewAdapter is the shared state:
 * startBigAI appends a cell in state 0, the XXX.AIAppDelegate callbacks move it through
 * acknowledged (1), done (2), empty reply (3) or stalled (4), and onBindViewHolder turns each
 * state into a progress bar and label. Every change to that list is followed by a notify call and
 * usually by saveHistoryListFile. The lifecycle methods, together with mNeedCloseServer and
 * numberOfResume, decide when the server connection is closed and reopened.
 */
package com.torderix.demo.AIPaintingPage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextPaint;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.LongSerializationPolicy;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.internal.Excluder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetGrideCellBannerView;
import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetInfo;
import com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity.ControlNetViewActivity;
import com.torderix.demo.AIPaintingPage.ModelTypeBanner.PersonModelListCellView;
import com.torderix.demo.AIPaintingPage.ModelTypeBanner.SDModel;
import com.torderix.demo.AIPaintingPage.ModelTypeBanner.UniversalModelListCellView;
import com.torderix.demo.AIPaintingPage.PersonLoraBanner.LoraModel;
import com.torderix.demo.AIPaintingPage.PersonLoraBanner.PersonClothingLoraListCellView;
import com.torderix.demo.AIPaintingPage.PersonLoraBanner.PersonStyleLoraListCellView;
import com.torderix.demo.AllSmallTool;
import com.torderix.demo.AssetManagerTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.ExportAnmateDialog;
import com.torderix.demo.Foundation.AlbumNotifyHelper;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.CCReentrantLock;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.R;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AIPaintingActivity extends AppPermissCompatActivity {
    /**
     * Set in onCreate and again in every onResume. The adapter builds cells with it and the
     * CellModel height methods measure the window through it, so none of those may run before
     * onCreate.
     */
    public static AIPaintingActivity mAIPaintingActivity = null;
    /**
     * Built in onCreate before connectAIServer is called, because that method passes it to
     * XXX.connectAIServer. Its callbacks move list and UI work onto the main thread with
     * AllSmallTool.postOnMainThread.
     */
    public XXX.AIAppDelegate mAiAppDelegate;
    /**
     * Held around the history file read in onCreate and around the file write in
     * saveHistoryListFile, so a read never overlaps a write of list.txt.
     */
    public CCReentrantLock mLock = null;

    /**
     * One list cell. It holds a single ImageViewItemView that fills it, and it remembers the last
     * bitmap passed to setBitmap.
     */
    public static class GrideCell extends ConstraintLayout
    {
        public ImageViewItemView mImageViewItemView;
        public Bitmap mBitmap;

        /**
         * Builds a fresh ConstraintSet with one call for each side value 1 to 4 on the item view, each against
         * id 0 with zero margin. It then applies the set to this cell. The background view in the
         * activity's makeConstraint uses the same pattern.
         */
        private void makeConstraint()
        {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.connect(mImageViewItemView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
            constraintSet.connect(mImageViewItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,0);
            constraintSet.connect(mImageViewItemView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
            constraintSet.connect(mImageViewItemView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0);

            constraintSet.applyTo(this);
            setConstraintSet(null);
        }

        /**
         * The child needs a generated id before makeConstraint runs, because every call in the set
         * is keyed by that id.
         */
        public GrideCell(Context context)
        {
            super(context);
            mImageViewItemView = new ImageViewItemView(context);
            mImageViewItemView.setId(View.generateViewId());
            addView(mImageViewItemView);

            makeConstraint();
        }

        public void setBitmap(Bitmap bitmap)
        {
            mBitmap = bitmap;
            mImageViewItemView.setBitmap(bitmap);
        }

        /**
         * The binder passes 0.1 while a request is being sent, 0.1 to 0.9 while it waits in the
         * queue, 0.5 for any error state and 1.0 once the image is on disk.
         */
        public void setPercent(float percent)
        {
            mImageViewItemView.setPercent(percent);
        }
    };
    /**
     * Binds CellModel entries to GrideCell views. The onCreate history loader replaces the whole
     * list with the parsed one, so code must always read mGrideViewCellModelList through the
     * adapter and never keep its own reference to it.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewViewHolder>
    {
        /**
         * Oldest entry first. New requests and extra images from a multi-image reply are appended
         * at the end, and getLastModel and the scroll calls use the last index.
         */
        public ArrayList<CellModel> mGrideViewCellModelList = new ArrayList<CellModel>();
        /**
         * The item view is always a GrideCell, because onCreateViewHolder creates nothing else, so
         * the cast in the constructor cannot fail for views from this adapter.
         */
        public class RecyclerViewViewHolder extends RecyclerView.ViewHolder
        {
            public GrideCell mGrideCell;
            public RecyclerViewViewHolder(View itemView)
            {
                super(itemView);
                mGrideCell = (GrideCell)itemView;
            }
        }
        @Override
        public RecyclerViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Every row is the same view type. The static activity reference is the context, so
            // this must not run before onCreate has set it.
            GrideCell cell = new GrideCell(mAIPaintingActivity);
            RecyclerViewViewHolder viewHolder = new RecyclerViewViewHolder(cell);
            return viewHolder;
        }
        /**
         * Row height in pixels is the prompt text height plus the negative prompt height plus the
         * image height plus fixed allowances of 80, 30 and 45 dp. With a 512×768 image and 1000 px
         * of width, the image alone takes 1500 px. The three measured parts are cached inside the
         * model after their first call.
         */
        public int getCellHeight(int position)
        {
            CellModel model = mGrideViewCellModelList.get(position);

            int promptMsgHeight = model.getPromptMsgHeight();
            int negativePromptMsgHeight = model.getNegativePromptMsgHeight();
            int imageHeight = model.getImageHeight();

            int h = promptMsgHeight + negativePromptMsgHeight +
                    ConstraintTool.dpToPx(80, AIPaintingActivity.this) +
                    ConstraintTool.dpToPx(30, AIPaintingActivity.this) + imageHeight + ConstraintTool.dpToPx(45, AIPaintingActivity.this);

            // A cell with either a segmentation (ade20k) image or a control image shows the
            // ControlNet banner, so it gets 60 dp more. The check matches the banner branches in
            // onBindViewHolder.
            if((model.m_ade20k_image_file_name != null && model.m_ade20k_image_file_name.length() > 0) || (model.m_control_image_file_name != null && model.m_control_image_file_name.length() > 0) )
            {
                h += ConstraintTool.dpToPx(60, AIPaintingActivity.this);
            }

            return h;
        }

        /**
         * Runs again each time a row is reused. It re-attaches every listener, points the item
         * view at the current model, rebuilds the text and banner, and then picks one progress
         * state from the model's error text, m_state and image file.
         */
        @Override
        public void onBindViewHolder(RecyclerViewViewHolder holder, int position)
        {
            CellModel model = mGrideViewCellModelList.get(position);

            // m_saving is set while the background album save for this model runs, so a row bound
            // during a save shows the busy label rather than the "save to album" text.
            if(model.m_saving)
            {
                holder.mGrideCell.mImageViewItemView.saveButton.setMsg("", true);
            }
            else
            {
                holder.mGrideCell.mImageViewItemView.saveButton.setMsg("保存到相册", false);
            }
            // A long press on the prompt opens a "copy" popover centred on the pressed view. The
            // model is read from the view's parent at press time, so it is always the model
            // currently bound to the row.
            holder.mGrideCell.mImageViewItemView.promptView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Screen-space centre of the pressed view. The popover methods subtract half
                    // the view height from it to place the arrow at the view's top edge.
                    Point point = new Point();

                    int[] outPos = new int[2];
                    view.getLocationOnScreen(outPos);

                    point.x = outPos[0] + view.getWidth() / 2;
                    point.y = outPos[1] + view.getHeight() / 2;

                    // The prompt, negative prompt, extra info, delete and save views are cast to
                    // ImageViewItemView through getParent. These handlers therefore need those
                    // views to be direct children of ImageViewItemView.
                    ImageViewItemView itemView = (ImageViewItemView) (view.getParent());
                    CellModel model = itemView.cellModel;

                    String copyName = "";

                    // Copies the Chinese prompt when it is present, otherwise the English one. If
                    // both are null or empty, an empty string is copied.
                    if (model.m_promptMsg_cn != null && model.m_promptMsg_cn.length() > 0)
                    {
                        copyName = model.m_promptMsg_cn;
                    }
                    else
                    {
                        if (model.m_promptMsg != null && model.m_promptMsg.length() > 0) {
                            copyName = model.m_promptMsg;
                        }
                    }

                    showCopyPromptMsgPopoverView(copyName, view, point);
                    return true;
                }
            });
            // Same as the prompt handler, but for the negative prompt. It prefers
            // m_negative_promptMsg_cn and falls back to m_negative_promptMsg_en.
            holder.mGrideCell.mImageViewItemView.negativePromptView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    Point point = new Point();

                    int[] outPos = new int[2];
                    view.getLocationOnScreen(outPos);

                    point.x = outPos[0] + view.getWidth() / 2;
                    point.y = outPos[1] + view.getHeight() / 2;

                    ImageViewItemView itemView = (ImageViewItemView) (view.getParent());
                    CellModel model = itemView.cellModel;

                    String copyName = "";

                    if (model.m_negative_promptMsg_cn != null && model.m_negative_promptMsg_cn.length() > 0)
                    {
                        copyName = model.m_negative_promptMsg_cn;
                    }
                    else
                    {
                        if (model.m_negative_promptMsg_en != null && model.m_negative_promptMsg_en.length() > 0) {
                            copyName = model.m_negative_promptMsg_en;
                        }
                    }

                    showCopyPromptMsgPopoverView(copyName, view, point);
                    return true;
                }
            });
            // A long press on the extra info line offers to copy the seed.
            holder.mGrideCell.mImageViewItemView.extraPromptView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    {
                        // Offered only for a seed of zero or more on image types outside 100 to
                        // 119. That is the same range where getStdShowOtherInfo leaves the seed
                        // out of the text. The test reads the model captured at bind time, while
                        // the copied seed comes from the model found through the parent.
                        if (model.m_seed >= 0 && !(model.image_type >= 100 && model.image_type < 120)) {
                            Point point = new Point();

                            int[] outPos = new int[2];
                            view.getLocationOnScreen(outPos);

                            point.x = outPos[0] + view.getWidth() / 2;
                            point.y = outPos[1] + view.getHeight() / 2;

                            ImageViewItemView itemView = (ImageViewItemView) (view.getParent());
                            CellModel model = itemView.cellModel;

                            showCopySeedPopoverView(model.m_seed, view, point);
                        }
                    }

                    return true;
                }
            });
            // Cancel asks the server to stop this request, drops the cell, saves the list and
            // clears mIsDrawing, whichever request was running.
            holder.mGrideCell.mImageViewItemView.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    XXX.send_prompt_msg_v4_cancel(model.m_request_id);

                    mRecyclerViewAdapter.mGrideViewCellModelList.remove(model);
                    saveHistoryListFile();
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    // scrollToPosition gets the new last index. After removing the only cell this is -1.
                    mRecyclerView.scrollToPosition(mRecyclerViewAdapter.mGrideViewCellModelList.size() - 1);

                    mIsDrawing = false;
                }
            });
            // Redraw sends the stored settings of this cell again as a new request, under a new
            // request id and with a new random seed.
            holder.mGrideCell.mImageViewItemView.redrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // mServerIsConnected is set by OnRecvServerInfo and cleared by onDisconnect
                    // and failed connects. Without it the click only shows a "not connected to
                    // server" notice.
                    if(!mServerIsConnected)
                    {
                        ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(AIPaintingActivity.this);
                        exportAnmateDialog.titleView.setText("当前未连接至服务器");
                        exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                        exportAnmateDialog.confirmButton.setText("我知道了");
                        exportAnmateDialog.setIsHiddenCancel(true);

                        Dialog dialog = CustomDialog.showDialog(AIPaintingActivity.this,exportAnmateDialog, ConstraintTool.dpToPx(200, AIPaintingActivity.this),  ConstraintTool.dpToPx(100, AIPaintingActivity.this));
                        exportAnmateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        return;
                    }

                    CellModel cellModel = getLastModel();
                    // Refuses only when the newest cell is the request being drawn. If another
                    // request is running, it is cancelled below instead.
                    if (mIsDrawing &&cellModel != null && cellModel.m_request_id == m_Drawing_request_id)
                    {
                        ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(AIPaintingActivity.this);
                        exportAnmateDialog.titleView.setText("正在绘画、请等着结束");
                        exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                        exportAnmateDialog.confirmButton.setText("我知道了");
                        exportAnmateDialog.setIsHiddenCancel(true);

                        Dialog dialog = CustomDialog.showDialog(AIPaintingActivity.this,exportAnmateDialog, ConstraintTool.dpToPx(200, AIPaintingActivity.this),  ConstraintTool.dpToPx(100, AIPaintingActivity.this));
                        exportAnmateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        return;
                    }

                    if (mIsDrawing) {
                        // Cancels the running request so the new one is not queued behind it. The
                        // waiting dialog below then gives the cancel time to finish before the
                        // resend.
                        XXX.send_prompt_msg_v4_cancel(mAIPaintingActivity.m_Drawing_request_id);
                    }
                    //延时等到任务停止完成
                    AlertDialog.Builder builder = new AlertDialog.Builder(mAIPaintingActivity,
                            R.style.Translucent_NoTitle);
                    // A non-cancellable dialog holding an AutoClickView. The redraw goes on only
                    // when that view calls its doneListener, which also dismisses the dialog.
                    AutoClickView autoClickView = new AutoClickView(mAIPaintingActivity);
                    builder.setView(autoClickView);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    // Zero dim amount keeps the screen behind the small waiting dialog fully
                    // visible.
                    dialog.getWindow().setDimAmount(0.0f);
                    dialog.show();

                    // The window is sized to 200×240 dp after show, once the dialog window exists.
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(200,mAIPaintingActivity), ConstraintTool.dpToPx(240,mAIPaintingActivity));

                    autoClickView.doneListener = new AutoClickView.OnDoneInterface() {
                        @Override
                        public void onDone()
                        {
                            // The resend runs 200 ms after onDone is called.
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    dialog.dismiss();

                                    // The button's parent gives the model bound to the row now,
                                    // not the one captured when the listener was set.
                                    ImageViewItemView itemView = (ImageViewItemView) (v.getParent());
                                    CellModel cellModel = itemView.cellModel;

                                    // Uniform value in [0, 4294967295). It is passed to startBigAI
                                    // in the seed position, so every redraw draws with a fresh
                                    // seed. The actual request id comes from generate_request_id.
                                    long request_id = (long)(Math.random() * 4294967295.0);

                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xFF00FF00);
                                        }
                                    }, 0);

                                    try
                                    {
                                        // Control data is built from one of two sources. Cells
                                        // with a segmentation image use fixed settings, and cells
                                        // with a control image reuse their stored ControlNetInfo.
                                        // If neither exists, no control data is sent: length 0,
                                        // null bytes, format 0.
                                        ControlNetInfo controlNetInfo = new ControlNetInfo();

                                        int control_image_data_format = 0;
                                        byte[] controlImageData = null;
                                        int controlImageDataLen = 0;
                                        if(cellModel.m_ade20k_image_file_name != null && cellModel.m_ade20k_image_file_name.length() > 0)
                                        {
                                            // m_preprocessor 0 means the stored image is already a
                                            // segmentation map. Any other value asks for
                                            // segmentation preprocessing on the server.
                                            if (cellModel.m_preprocessor == 0)
                                            {
                                                controlNetInfo.m_preprocessor_name_en = "none";//预处理器
                                                controlNetInfo.m_preprocessor_name_cn = "无需预处理";//预处理器
                                            } else {
                                                controlNetInfo.m_preprocessor_name_en = "seg_ofade20k";//预处理器
                                                controlNetInfo.m_preprocessor_name_cn = "预处理成色块分割图(seg)";//预处理器
                                            }
                                            controlNetInfo.m_model_name_en = "control_sd15_seg [fef5e48e]";//控制模型名称
                                            controlNetInfo.m_model_name_cn = "色块分割图模型(seg)";//控制模型名称

                                            // Fixed weight 1.0 with control from step 0.0 to 1.0.
                                            // This matches the text the banner shows for
                                            // segmentation cells in onBindViewHolder.
                                            controlNetInfo.m_weight = 1.0f;//控制权重
                                            controlNetInfo.m_starting_control_step = 0.0f;//控制起止时机
                                            controlNetInfo.m_ending_control_step = 1.0f;

                                            // m_control_model 0, 1 and 2 map to the three control
                                            // modes listed beside them. Any other value leaves the
                                            // mode as ControlNetInfo was constructed.
                                            if (cellModel.m_control_model == 0)
                                            {
                                                controlNetInfo.m_control_method_en = "Balanced";                //控制模式，[Balanced, My prompt is more important, ControlNet is more important]
                                            } else if (cellModel.m_control_model == 1)
                                            {
                                                controlNetInfo.m_control_method_en = "My prompt is more important";                //控制模式，[Balanced, My prompt is more important, ControlNet is more important]
                                            } else if (cellModel.m_control_model == 2)
                                            {
                                                controlNetInfo.m_control_method_en = "ControlNet is more important";                //控制模式，[Balanced, My prompt is more important, ControlNet is more important]
                                            }

                                            // The whole image file is read into memory and sent as
                                            // the control data.
                                            BufferedInputStream in = new BufferedInputStream(new FileInputStream(cellModel.m_ade20k_image_file_name));

                                            byte[] temp_data = AllSmallTool.getBytes(in);
                                            in.close();

                                            if (temp_data != null && temp_data.length > 0) {
                                                controlImageDataLen = temp_data.length;
                                                controlImageData = temp_data;
                                            }

                                            control_image_data_format = cellModel.m_ade20k_image_data_format;
                                        }
                                        else {
                                            if (cellModel.m_control_image_file_name != null && cellModel.m_control_image_file_name.length() > 0) {
                                                // The stored settings are copied, so a change made
                                                // while this request is built does not alter the
                                                // history cell.
                                                controlNetInfo = cellModel.m_controlNetInfo.copy();

                                                BufferedInputStream in = new BufferedInputStream(new FileInputStream(cellModel.m_control_image_file_name));

                                                byte[] temp_data = AllSmallTool.getBytes(in);
                                                in.close();

                                                if (temp_data != null && temp_data.length > 0) {
                                                    controlImageDataLen = temp_data.length;
                                                    controlImageData = temp_data;
                                                }

                                                control_image_data_format = cellModel.m_control_image_data_format;
                                            }
                                        }

                                        // isRedraw marks the request as a redraw. The SDXL style
                                        // names are carried over, so a redrawn 122 image keeps its
                                        // style.
                                        OtherInfo otherInfo = new OtherInfo();
                                        otherInfo.controlNetInfo = controlNetInfo;
                                        otherInfo.isRedraw = true;
                                        otherInfo.SDXLStyleName_en = cellModel.m_SDXLStyleName_en;
                                        otherInfo.SDXLStyleName_cn = cellModel.m_SDXLStyleName_cn;

                                        // The call keeps the cell's prompt, sampler, LoRA, size
                                        // and control settings unchanged, apart from the new id
                                        // and seed.
                                        startBigAI(generate_request_id(),
                                                cellModel.m_sampler_name,
                                                cellModel.m_sampler_steps,
                                                cellModel.m_ADetailer_face,
                                                cellModel.m_ADetailer_hand,
                                                cellModel.m_promptMsg_cn,
                                                cellModel.m_promptMsg,
                                                cellModel.m_negative_promptMsg_cn,
                                                cellModel.m_negative_promptMsg_en,
                                                cellModel.m_guidance_scale,
                                                cellModel.image_type,
                                                cellModel.m_lora_type_arrayList,
                                                cellModel.m_lora_triggerWords,
                                                request_id,
                                                cellModel.m_width,
                                                cellModel.m_height,
                                                control_image_data_format,
                                                controlImageDataLen,
                                                controlImageData,
                                                otherInfo);
                                    } catch (Exception exception) {
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mServerInfoTextView.setMsg("重新绘画失败", false, true);
                                                mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xffff0000);
                                            }
                                        }, 0);
                                    }
                                }
                            }, 200);
                        }
                    };
                }
            });

            // Delete acts on touch release and returns true, so it takes every touch event on the
            // button.
            holder.mGrideCell.mImageViewItemView.deleteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        Point point = new Point();

                        int[] outPos = new int[2];
                        v.getLocationOnScreen(outPos);

                        point.x = outPos[0] + v.getWidth() / 2;
                        point.y = outPos[1] + v.getHeight() / 2;


                        ImageViewItemView itemView = (ImageViewItemView) (v.getParent());
                        CellModel model = itemView.cellModel;
                        showDeletePopoverView(model, v, point);
                    }
                    return true;
                }
            });

            // Saving to the album first asks for storage write permission with request code 200,
            // then saves in the result callback.
            holder.mGrideCell.mImageViewItemView.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    requestPermission(AIPaintingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200, new OnRequestPermissionsResultListener() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            int i = 0;
                            boolean isHadPermission = false;
                            // Searches the result arrays for WRITE_EXTERNAL_STORAGE with a granted
                            // result. Empty arrays leave isHadPermission false and show the notice
                            // below.
                            while (true) {
                                int length = permissions.length;
                                if (i >= length) {
                                    break;
                                } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                    isHadPermission = true;
                                    break;
                                } else {
                                    i++;
                                }
                            }
                            if(isHadPermission)
                            {
                                ImageViewItemView itemView = (ImageViewItemView) (v.getParent());
                                CellModel cellModel = itemView.cellModel;

                                // Ignores a second tap while this model is still being saved.
                                if (cellModel.m_saving)
                                    return;

                                cellModel.m_saving = true;

                                holder.mGrideCell.mImageViewItemView.saveButton.setMsg("", true);

                                // The album save runs off the main thread. Only the label changes
                                // are posted back.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        AlbumNotifyHelper.photoSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(AIPaintingActivity.this, "image/jpeg", new File(cellModel.m_image_file_name));

                                        // Cleared on the worker thread before the label update is
                                        // posted, so a tap between the two starts a new save.
                                        cellModel.m_saving = false;

                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                // Shows "saved" for 3000 ms, then restores the "save
                                                // to album" label.
                                                holder.mGrideCell.mImageViewItemView.saveButton.setMsg("已保存", false);

                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run()
                                                    {
                                                        holder.mGrideCell.mImageViewItemView.saveButton.setMsg("保存到相册", false);
                                                    }
                                                }, 3000);

                                            }
                                        }, 0);
                                    }
                                }).start();
                            }
                            else {
                                // The notice shown when storage permission is denied tells the
                                // user to grant it in system settings or reinstall the app.
                                ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(AIPaintingActivity.this);
                                exportAnmateDialog.titleView.setText("无相册访问权限、无法保存照片、请在系统设置里面设置Flow Photo的相应权限、或者重装Flow Photo软件");
                                exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                                exportAnmateDialog.confirmButton.setText("我知道了");
                                exportAnmateDialog.setIsHiddenCancel(true);

                                Dialog dialog = CustomDialog.showDialog(AIPaintingActivity.this,exportAnmateDialog, ConstraintTool.dpToPx(240, AIPaintingActivity.this),  ConstraintTool.dpToPx(160, AIPaintingActivity.this));
                                exportAnmateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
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
            // The report link in a cell shows the same confirm dialog as the screen-level report
            // text. On confirm it opens the support chat page with the token from XXX.kf_token.
            holder.mGrideCell.mImageViewItemView.reportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(AIPaintingActivity.this);
                    exportAnmateDialog.titleView.setText("当AI绘制出色情或其他不符合当地法律的图片时、请第一时间向软件官方举报。");
                    exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                    exportAnmateDialog.cancelButton.setText("取消");
                    exportAnmateDialog.confirmButton.setText("继续举报");

                    Dialog dialog = CustomDialog.showDialog(AIPaintingActivity.this,exportAnmateDialog, ConstraintTool.dpToPx(230, AIPaintingActivity.this),  ConstraintTool.dpToPx(160, AIPaintingActivity.this));
                    exportAnmateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exportAnmateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            String token = XXX.kf_token();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.service.example/chat/mobile?noCanClose=1&token=" + token));
                            AIPaintingActivity.this.startActivity(intent);
                        }
                    });
                }
            });

            // The row height is set from getCellHeight before content is filled, because it
            // depends only on cached model measurements.
            AbsListView.LayoutParams layoutParams = new  AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, getCellHeight(position));
            holder.mGrideCell.setLayoutParams(layoutParams);
            // The model reference must be set on the item view before any listener fires, because
            // the handlers above read it from there.
            holder.mGrideCell.mImageViewItemView.cellModel = model;
            holder.mGrideCell.mImageViewItemView.promptView.setText(model.getStdShowPromptMsg());
            holder.mGrideCell.mImageViewItemView.negativePromptView.setText(model.getStdShowNegativePromptMsg());

            holder.mGrideCell.mImageViewItemView.extraPromptView.setText(model.getStdShowOtherInfo());

            // Banner for segmentation cells. The control image is decoded from its file, and a
            // failed read leaves whatever bitmap the banner had before.
            if(model.m_ade20k_image_file_name != null && model.m_ade20k_image_file_name.length() > 0) {
                ControlNetGrideCellBannerView bannerView = holder.mGrideCell.mImageViewItemView.bannerView;
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(model.m_ade20k_image_file_name))) {
                    byte[] temp_data = AllSmallTool.getBytes(in);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(temp_data, 0, temp_data.length);
                    bannerView.thumbView.setImageBitmap(bitmap);
                } catch (Exception exception) {

                }

                String controlModelName = "";
                if (model.m_control_model == 0) {
                    // Labels for the three control modes: balanced, prompt first, control image
                    // first. Other values show no mode.
                    controlModelName = "、平衡模式";
                } else if (model.m_control_model == 1) {
                    controlModelName = "、描述词优先";
                } else if (model.m_control_model == 2) {
                    controlModelName = "、控制图优先";
                }

                // Preprocessor label: 0 is "no preprocessing", 1 is "colour block preprocessing",
                // anything else shows nothing.
                String preprocessorName = "";
                if (model.m_preprocessor == 0) {
                    preprocessorName = "、无预处理";
                } else if (model.m_preprocessor == 1) {
                    preprocessorName = "、色块预处理";
                }
                bannerView.hintView.setText(preprocessorName);

                // The weight and the start and end steps shown here are fixed text. They match the
                // constants the redraw path sends for segmentation cells.
                if (controlModelName.length() > 0) {
                    bannerView.secondHintView.setText("标准色块模型" + controlModelName + "、权重:1.0、介入时机:0.00、终止时机:1.00");
                } else {
                    bannerView.secondHintView.setText("标准色块模型、权重:1.0、介入时机:0.00、终止时机:1.00");
                }
                bannerView.makeConstraint();
            }
            else {
                // Banner for cells with a stored control image. Here a failed read clears the
                // image, and the text comes from the saved ControlNetInfo.
                if(model.m_control_image_file_name != null && model.m_control_image_file_name.length() > 0)
                {
                    ControlNetGrideCellBannerView bannerView = holder.mGrideCell.mImageViewItemView.bannerView;
                    ControlNetInfo controlNetInfo = model.m_controlNetInfo;
                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(model.m_control_image_file_name))) {
                        byte[] temp_data = AllSmallTool.getBytes(in);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(temp_data, 0, temp_data.length);
                        bannerView.thumbView.setImageBitmap(bitmap);
                    } catch (Exception exception) {
                        bannerView.thumbView.setImageBitmap(null);
                    }

                    bannerView.hintView.setText(controlNetInfo.m_preprocessor_name_cn);

                    // Numbers use two decimals, so a weight of 0.8 shows as 0.80. When
                    // m_control_method_cn is empty, the mode part is left out.
                    if (controlNetInfo.m_control_method_cn.length() > 0) {
                        bannerView.secondHintView.setText(controlNetInfo.m_model_name_cn + "、" + controlNetInfo.m_control_method_cn
                                + "、权重:" + String.format("%.2f", controlNetInfo.m_weight)
                                + "、介入时机:" + String.format("%.2f", controlNetInfo.m_starting_control_step)
                                + "、终止时机:" + String.format("%.2f", controlNetInfo.m_ending_control_step));
                    } else {
                        bannerView.secondHintView.setText(controlNetInfo.m_model_name_cn
                                + "、权重:" + String.format("%.2f", controlNetInfo.m_weight)
                                + "、介入时机:" + String.format("%.2f", controlNetInfo.m_starting_control_step)
                                + "、终止时机:" + String.format("%.2f", controlNetInfo.m_ending_control_step));
                    }
                    bannerView.makeConstraint();
                }
            }

            // Reused rows may still show an older image or a running wave, so both are cleared
            // before the state branches below.
            holder.mGrideCell.mImageViewItemView.setBitmap(null);
            holder.mGrideCell.mImageViewItemView.waveView.stop();

            // A per-request error from errMsg_for_request_id takes priority over every state and
            // shows its text at half progress.
            if(model.m_errMsg != null && model.m_errMsg.length() > 0)
            {
                holder.mGrideCell.setPercent(0.5f);
                holder.mGrideCell.mImageViewItemView.loadingView.setText(model.m_errMsg);
                holder.mGrideCell.mImageViewItemView.waveView.stop();
            }
            else if(model.m_state == 0 && model.m_request_id > 0 && (model.m_image_file_name == null || model.m_image_file_name.length() == 0))
            {
                holder.mGrideCell.setPercent(0.1f);
                holder.mGrideCell.mImageViewItemView.loadingView.setText("正在发送绘画指令");
                if(!holder.mGrideCell.mImageViewItemView.waveView.animationIsTurnedOn())
                {
                    holder.mGrideCell.mImageViewItemView.waveView.start();
                }
            }
            else if (model.m_state == 1 && model.m_request_id > 0 && (model.m_image_file_name == null || model.m_image_file_name.length() == 0)) {

                // Progress is 1 − ahead / (queue + 1), kept within 0.1 to 0.9. With 9 in the queue
                // and 4 ahead it is 1 − 4/10 = 0.6. With 0 ahead it is 1.0, which is lowered to
                // 0.9. Before the server has reported, either value is −1 and 0.1 is used.
                float percent = 0.1f;
                if(model.m_queue_size != -1 && model.m_number_of_front_me != -1)
                {
                    percent = 1.0f - (1.0f * model.m_number_of_front_me/(model.m_queue_size+1));
                    if(percent < 0.1f) percent = 0.1f;
                    if(percent > 0.9f) percent = 0.9f;
                }
                holder.mGrideCell.setPercent(percent);
                // Nobody ahead means the image is being produced, so the user is told to stay on
                // the page. Otherwise the text says they may leave and come back.
                if(model.m_number_of_front_me == 0)
                {
                    holder.mGrideCell.mImageViewItemView.loadingView.setText("正在获取图片、请勿退出页面");
                }
                else {
                    holder.mGrideCell.mImageViewItemView.loadingView.setText("正在绘画、你可以退出页面等待绘图完成");
                }
                if(!holder.mGrideCell.mImageViewItemView.waveView.animationIsTurnedOn())
                {
                    holder.mGrideCell.mImageViewItemView.waveView.start();
                }
            } else if (model.m_state == 3 && model.m_request_id > 0 && (model.m_image_file_name == null || model.m_image_file_name.length() == 0)) {
                holder.mGrideCell.setPercent(0.5f);
                holder.mGrideCell.mImageViewItemView.loadingView.setText("数据已经损坏、请取消绘画、再重试");
                holder.mGrideCell.mImageViewItemView.waveView.stop();
            } else if (model.m_state == 4 && model.m_request_id > 0 && (model.m_image_file_name == null || model.m_image_file_name.length() == 0)) {
                holder.mGrideCell.setPercent(0.5f);
                holder.mGrideCell.mImageViewItemView.loadingView.setText("没有绘画、请取消绘画、再重试");
                holder.mGrideCell.mImageViewItemView.waveView.stop();
            } else {
                // Every other case, including state 2 and cells with no request id, is treated as
                // finished and loads m_image_file_name. A missing or unreadable file leaves the
                // row empty.
                holder.mGrideCell.setPercent(1.0f);

                try {
                    BufferedInputStream in = new BufferedInputStream(new FileInputStream(model.m_image_file_name));

                    byte[] temp_data = AllSmallTool.getBytes(in);
                    in.close();

                    Bitmap bitmap = BitmapFactory.decodeByteArray(temp_data, 0, temp_data.length);
                    holder.mGrideCell.setBitmap(bitmap);
                    Log.v("FP", "setBitmap");
                    if(holder.mGrideCell.mImageViewItemView.waveView.animationIsTurnedOn())
                    {
                        holder.mGrideCell.mImageViewItemView.waveView.stop();
                    }
                }
                catch (Exception exception)
                {

                }
            }
        }
        @Override
        public int getItemCount()
        {
            // The list can be null after loading history that had no list field, so the count
            // falls back to 0.
            if(mGrideViewCellModelList == null)
            {
                return 0;
            }
            return mGrideViewCellModelList.size();
        }
    };

    public Toolbar mNavigationBar;

    public ImageView mBackImageView;
    public TextView mPurchaseTitleTextView;
    public TextView mTitleTextView;
    public TextView mSubTitleTextView;
    /**
     * Top status line. It shows connection progress, queue numbers and errors, and its text colour
     * shows the state: green active, grey idle, red error.
     */
    public RoundBackgroundAnimationTextView mServerInfoTextView;

    public ConstraintLayout mConstraintLayout;
    public View mBackgroundView;

    //展示请求
    public AIPaintingToolView mAIPaintingToolView;
    public RecyclerView mRecyclerView;
    public ImageView mArrowView;

    /**
     * At most one popover is open at a time. Each show method replaces this reference, and its
     * touch handler removes the view and sets it to null.
     */
    public PopoverView mPopoverView;
    /**
     * Read by makeConstraint. It must be true before makeConstraint runs, or the new popover gets
     * no constraints.
     */
    public boolean mShowPopoverView = false;
    public RecyclerViewAdapter mRecyclerViewAdapter = null;
    public TextView mReportTextView;

    //帮助
    public HelpView mHelpView;
    /**
     * Toggled only through setShowHelpView. onBackPressed closes the help view before leaving the
     * screen.
     */
    public boolean mShowHelpView = false;

    //绘画信息
    public boolean mIsDrawing = false;
    /**
     * Id of the request counted as running. Redraw compares it with the newest cell, and redraw's
     * cancel call sends it.
     */
    public long m_Drawing_request_id = 0;
    /**
     * When false, onPause keeps the server connection open. showControlNetViewActivity clears it
     * and onActivityResult sets it again.
     */
    public boolean mNeedCloseServer = true;
    /**
     * Number of server reports in a row with no running request. The fourth one moves waiting
     * cells to state 4. A positive id, an acknowledgement, an image or onPause resets it.
     */
    public int mNumberOfRequestIdZero = 0;
    /**
     * Set by OnRecvServerInfo and cleared by onDisconnect or a failed connect. Only the redraw
     * button reads it.
     */
    public boolean mServerIsConnected = false;
    /**
     * Once a server error is shown, later queue and log messages stop overwriting it.
     * connectAIServer clears it before each new connect.
     */
    public boolean m_has_server_errmsg = false;

    /**
     * Guards connectAIServer against a second connect thread. makeConstraint also hides the
     * purchase button while it is true.
     */
    public boolean m_connecting = false;
    /**
     * Counts onResume calls. The first one comes right after onCreate, which has already
     * connected, so only later ones reconnect.
     */
    public int numberOfResume = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAIPaintingActivity = this;
        mLock = new CCReentrantLock();

        //全局背景
        mConstraintLayout = new ConstraintLayout(this);
        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(ColorMagager.BackgroundColor);
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);
        //标题
        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);
        //返回按钮
        mBackImageView = new ImageView(this);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.back, mBackImageView);
        mConstraintLayout.addView(mBackImageView);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AIPaintingActivity.this.finish();
            }
        });
        //标题
        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("Flow Photo");
        mTitleTextView.setTextColor(0xffffffff);
        mTitleTextView.setTextSize(13.0f);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);
        //标题
        mSubTitleTextView = new TextView(this);
        mSubTitleTextView.setId(View.generateViewId());
        mSubTitleTextView.setText("AI 绘画");
        mSubTitleTextView.setTextColor(0xffcccccc);
        mSubTitleTextView.setTextSize(9.0f);
        mSubTitleTextView.setGravity(Gravity.CENTER);
        mSubTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mSubTitleTextView);
        //购买
        mPurchaseTitleTextView = new TextView(this);
        mPurchaseTitleTextView.setId(View.generateViewId());
        mPurchaseTitleTextView.setText("购买会员");
        mPurchaseTitleTextView.setTextColor(0xffffffff);
        mPurchaseTitleTextView.setTextSize(13.0f);
        mPurchaseTitleTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mPurchaseTitleTextView.getPaint().setFakeBoldText(false);
        mConstraintLayout.addView(mPurchaseTitleTextView);
        mPurchaseTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Does nothing when XXX.AIPaintingUserType() is 11 or more. makeConstraint hides
                // this button for the same condition.
                if(XXX.AIPaintingUserType() >= 11) return;

                // Users who are not logged in go to login first. Others go to WXPayEntryActivity
                // with isAIPaintingVIP set to true.
                if(XXX.isLogin() == false) {
                    Intent intent = new Intent(AIPaintingActivity.this, LoginActivity.class);
                    AIPaintingActivity.this.startActivity(intent);
                }
                else {
                    //跳转微信、支付购买页面
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAIPaintingVIP", true);
                    Intent intent = new Intent(AIPaintingActivity.this, WXPayEntryActivity.class);
                    intent.putExtras(bundle);
                    AIPaintingActivity.this.startActivity(intent);
                }
            }
        });
        //服务器信息
        mServerInfoTextView = new RoundBackgroundAnimationTextView(this);
        mServerInfoTextView.setId(View.generateViewId());
        mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextSize(10.0f);
        mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xff666666);
        mServerInfoTextView.mBackgroundView.setmBorderColor(0xff666666);
        mServerInfoTextView.mBackgroundView.setBackgroundColor(0xffffff);
        mServerInfoTextView.setRoundR( ConstraintTool.dpToPx(3, this));
        mConstraintLayout.addView(mServerInfoTextView);

        //展示请求
        mAIPaintingToolView = new AIPaintingToolView(this);

        mRecyclerView = new RecyclerView(this, null, 0);
        mRecyclerView.setId(View.generateViewId());
        mConstraintLayout.addView(mRecyclerView);
        // One column, vertical, so cells stack in history order with the newest at the bottom.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerViewAdapter = new RecyclerViewAdapter();
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list folds the tool panel away. Returning false lets the list
                // still scroll.
                if(mHiddenToolView == false) {
                    setHiddenToolView(true);
                }
                return false;
            }
        });

        // The tool view is added after the list, so it comes later in child order and is drawn
        // over the list where they overlap.
        mAIPaintingToolView.setId(View.generateViewId());
        mAIPaintingToolView.setAIPaintingActivity(this);
        mConstraintLayout.addView(mAIPaintingToolView);
        mArrowView = new ImageView(this);
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.collapse, mArrowView);
        mArrowView.setId(View.generateViewId());
        mArrowView.setBackgroundColor(ColorMagager.BackgroundColor);
        mConstraintLayout.addView(mArrowView);
        // The arrow only flips the panel. setHiddenToolView handles the layout change and the
        // arrow rotation.
        mArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //切换状态
                setHiddenToolView(!mHiddenToolView);
            }
        });
        //举报
        mReportTextView = new TextView(this);
        mReportTextView.setId(View.generateViewId());
        mReportTextView.setText("AI内容举报");
        mReportTextView.setTextColor(0xffcccccc);
        mReportTextView.setTextSize(12.0f);
        mReportTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mReportTextView.getPaint().setFakeBoldText(false);
        mConstraintLayout.addView(mReportTextView);
        // The screen-level report entry. It shows the same legal content warning and support chat
        // link as the per-cell report view.
        mReportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(AIPaintingActivity.this);
                exportAnmateDialog.titleView.setText("当AI绘制出色情或其他不符合当地法律的图片时、请第一时间向软件官方举报。");
                exportAnmateDialog.titleView.setGravity(Gravity.CENTER);
                exportAnmateDialog.cancelButton.setText("取消");
                exportAnmateDialog.confirmButton.setText("继续举报");

                Dialog dialog = CustomDialog.showDialog(AIPaintingActivity.this,exportAnmateDialog, ConstraintTool.dpToPx(230, AIPaintingActivity.this),  ConstraintTool.dpToPx(160, AIPaintingActivity.this));
                exportAnmateDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                exportAnmateDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        String token = XXX.kf_token();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.service.example/chat/mobile?noCanClose=1&token=" + token));
                        AIPaintingActivity.this.startActivity(intent);
                    }
                });
            }
        });
        //帮助
        mHelpView = new HelpView(this);
        // HelpView holds a reference back to the activity.
        mHelpView.activity = this;
        mHelpView.setId(View.generateViewId());
        mConstraintLayout.addView(mHelpView);

        //读取历史记录
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run()
            {
                mLock.lock();
                String file_path = AIPaintingActivity.this.getFilesDir().getPath() + "/AI/list.txt";
                String str = AssetManagerTool.getStringFromFile(file_path);
                mLock.unlock();
                if(str != null && str.length() > 0)
                {
                    // This gson setup matches the one in saveHistoryListFile. Both factory lists
                    // are empty, so the list passed in is always empty.
                    Excluder excluder = Excluder.DEFAULT;
                    LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
                    FieldNamingPolicy fieldNamingPolicy = FieldNamingPolicy.IDENTITY;
                    HashMap instanceCreators = new HashMap<>();

                    ArrayList factories = new ArrayList<>();
                    ArrayList HierarchyFactories = new ArrayList<>();


                    ArrayList list = new ArrayList<>();
                    list.addAll(factories);
                    Collections.reverse(list);
                    list.addAll(HierarchyFactories);

                    Gson gson = new GsonBuilder().setFieldNamingPolicy(fieldNamingPolicy).setLongSerializationPolicy(longSerializationPolicy).create();

                    // gson.fromJson parses the text into the CellModelData wrapper. If the result is
                    // null, or the text cannot be parsed (a file cut short), the empty list built by
                    // the adapter stays.
                    CellModelData data = null;
                    try {
                        data = gson.fromJson(str, CellModelData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(data != null)
                    {
                        mRecyclerViewAdapter.mGrideViewCellModelList = data.mGrideViewCellModelList;
                        mIsDrawing = false;
                        // Any cell with a request id, a state other than 2 and no image file marks
                        // a request as still running. States 3 and 4 count as well, so mIsDrawing
                        // can become true after a restart.
                        for (int i = 0; mRecyclerViewAdapter.mGrideViewCellModelList != null && i < mRecyclerViewAdapter.mGrideViewCellModelList.size(); i++) {
                            CellModel model = mRecyclerViewAdapter.mGrideViewCellModelList.get(i);
                            if(model.m_request_id > 0 && model.m_state != 2)
                            {
                                if(model.m_image_file_name == null || model.m_image_file_name.length() == 0)
                                {
                                    mIsDrawing = true;
                                    break;
                                }
                            }
                        }

                        mRecyclerViewAdapter.notifyDataSetChanged();

                        if(mRecyclerViewAdapter.mGrideViewCellModelList != null && mRecyclerViewAdapter.mGrideViewCellModelList.size() > 0)
                        {
                            mRecyclerView.scrollToPosition(mRecyclerViewAdapter.mGrideViewCellModelList.size() - 1);
                        }
                    }
                }

                // With history present the tool panel starts folded, so the list is visible.
                if(mRecyclerViewAdapter.mGrideViewCellModelList != null && mRecyclerViewAdapter.mGrideViewCellModelList.size() > 0)
                {
                    setHiddenToolView(true);
                }
            }
        }, 250);

        // The layout reaches under a transparent status bar. makeConstraint compensates by
        // offsetting the navigation bar by the status bar height. The screen stays on during long
        // drawings.
        this.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN可以使布局占满全屏，状态栏会被顶到屏幕最上方。
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // makeConstraint runs before setContentView and after every view it refers to has been
        // added and given an id.
        makeConstraint();
        setContentView(mConstraintLayout);

        mAiAppDelegate = new XXX.AIAppDelegate() {
            @Override
            public void OnRecvServerInfo(XXX.AIAppDelegate appDelegate, String name, long request_id, int number_of, int queue_size, int number_of_front_me)
            {
                Log.v("FP", "OnRecvServerInfo = " + request_id);
                // Set at once on the calling thread, before the UI update is posted.
                mServerIsConnected = true;
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // A shown server error stays on screen. Queue reports that arrive after it
                        // change neither text nor cells.
                        if(m_has_server_errmsg)
                        {
                            return;
                        }

                        mServerInfoTextView.setMsg(name + "—排队人数:" + queue_size + " 排在我前面的人数:" + number_of_front_me, false, true);

                        boolean need_update_ui = false;
                        if(request_id > 0)
                        {
                            // A positive id is recorded as the running request and resets the idle
                            // counter.
                            mIsDrawing = true;
                            m_Drawing_request_id = request_id;
                            mNumberOfRequestIdZero = 0;
                            mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xff00ff00);

                        } else {
                            // With no running request the counter goes up. Once it passes 3 (the
                            // fourth such report), every state 1 cell becomes state 4 and
                            // mIsDrawing is cleared.
                            mNumberOfRequestIdZero++;
                            mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xff666666);
                            for (int i = 0; i < mRecyclerViewAdapter.mGrideViewCellModelList.size(); i++) {
                                CellModel model = mRecyclerViewAdapter.mGrideViewCellModelList.get(i);
                                if(model.m_state == 1)
                                {
                                    if(mNumberOfRequestIdZero > 3){
                                        model.m_state = 4;
                                        need_update_ui = true;
                                    }
                                }
                            }

                            if(mNumberOfRequestIdZero > 3) {
                                mIsDrawing = false;
                            }

                        }

                        // Updates only the first unfinished cell with this id. With a non-positive
                        // id, only an unfinished cell with that same id can match.
                        for (int i = 0; i < mRecyclerViewAdapter.mGrideViewCellModelList.size(); i++)
                        {
                            CellModel model = mRecyclerViewAdapter.mGrideViewCellModelList.get(i);
                            if(model.m_request_id == request_id && (model.m_image_file_name == null || model.m_image_file_name.length() == 0))
                            {
                                if(model.m_number_of_front_me != number_of_front_me)
                                {
                                    model.m_number_of_front_me = number_of_front_me;
                                    need_update_ui = true;
                                }
                                // The queue size is kept from the first report only. Later reports
                                // change just the number ahead, so progress rises as that number
                                // falls.
                                if(model.m_queue_size < 0)
                                {
                                    model.m_queue_size = queue_size;
                                    need_update_ui = true;
                                }

                                // Any report naming this request also marks it acknowledged, even
                                // if onSendPromptMsgV4Ack has not arrived.
                                if(model.m_state != 1)
                                {
                                    model.m_state = 1;
                                    need_update_ui = true;
                                }
                                break;
                            }
                        }

                        // The list is refreshed only when a cell changed, so repeated identical
                        // reports cost no rebind.
                        if(need_update_ui)
                        {
                            mRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }, 0);
            }
            @Override
            public void errMsg(XXX.AIAppDelegate appDelegate, String m_errMsg)
            {
                m_has_server_errmsg = true;

                if (m_errMsg != null)
                {
                    // A message containing the "not logged in" text logs the user out. The posted
                    // check below then sees XXX.isLogin() false and opens LoginActivity.
                    if (m_errMsg.contains("未登录"))
                    {
                        //退出登录
                        XXX.logout();
                    }
                }

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mServerInfoTextView.setMsg(m_errMsg, false, true);
                        mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xffff0000);
                    }
                }, 0);

                XXX.getAIPaintingUserInfo();

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if(XXX.isLogin() == false)
                        {
                            Intent intent = new Intent(AIPaintingActivity.this, LoginActivity.class);
                            AIPaintingActivity.this.startActivity(intent);
                        }
                        else {
                            // Still logged in: the layout is rebuilt so the purchase button
                            // follows the user type returned by XXX.getAIPaintingUserInfo.
                            makeConstraint();
                        }
                    }
                }, 0);

            }
            @Override
            public void errMsg_for_request_id(XXX.AIAppDelegate appDelegate, long request_id, String m_errMsg)
            {
                if(request_id <= 0) return;

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CellModel cellModel = null;
                        for (int i = 0; i < mRecyclerViewAdapter.mGrideViewCellModelList.size(); i++)
                        {
                            CellModel model = mRecyclerViewAdapter.mGrideViewCellModelList.get(i);
                            if(model.m_request_id == request_id && (model.m_image_file_name == null || model.m_image_file_name.length() == 0))
                            {
                                cellModel = model;
                                break;
                            }
                        }

                        // The request is acknowledged to the server even when no matching cell exists, for
                        // example after it was cancelled or deleted.
                        if(cellModel == null)
                        {
                            XXX.send_recv_image_v2_ack(request_id);
                            return;
                        }

                        // Stored on the model but not saved here. It reaches list.txt only with the next
                        // saveHistoryListFile call.
                        cellModel.m_errMsg = m_errMsg;

                        mRecyclerViewAdapter.notifyDataSetChanged();

                        XXX.send_recv_image_v2_ack(request_id);
                    }
                }, 0);
            }
            @Override
            public void logMsg(XXX.AIAppDelegate appDelegate, String msg) {
                // Log messages go to the status line in green unless a server error is already
                // shown.
                if(m_has_server_errmsg)
                {
                    return;
                }
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mServerInfoTextView.setMsg(msg, false, true);
                        mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xff00ff00);
                    }
                }, 0);
            }
            @Override
            public void onDisconnect(XXX.AIAppDelegate appDelegate)
            {
                // Cleared at once. The start button and status text are reset on the main thread,
                // where the status text keeps any error already shown.
                mServerIsConnected = false;

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        if(!m_has_server_errmsg)
                        {
                            mServerInfoTextView.setMsg("已和服务器断开、返回首页、重进试试", false, true);
                            mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xffff0000);
                        }
                        mAIPaintingToolView.startButton.setMsg("开始绘画", false);
                    }
                }, 0);

                // The m_updating flag is cleared on every cell when the link drops.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mRecyclerViewAdapter.mGrideViewCellModelList.size(); i++) {
                            CellModel model = mRecyclerViewAdapter.mGrideViewCellModelList.get(i);
                            model.m_updating = false;
                        }
                        mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }, 0);
            }
            @Override
            public void onSendPromptMsgV4Ack(XXX.AIAppDelegate appDelegate, long request_id) {
                Log.v("FP", "onSendPromptMsgV4Ack = " + request_id);

                mNumberOfRequestIdZero = 0;
                mIsDrawing = true;

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        for (int i = 0; i < mRecyclerViewAdapter.mGrideViewCellModelList.size(); i++) {
                            CellModel model = mRecyclerViewAdapter.mGrideViewCellModelList.get(i);
                            if (model.m_request_id == request_id) {
                                model.m_state = 1;
                                break;
                            }
                        }

                        mRecyclerViewAdapter.notifyDataSetChanged();

                        //保存
                        saveHistoryListFile();
                    }
                }, 0);
            }
            @Override
            public void onRecvImage(XXX.AIAppDelegate appDelegate, long request_id, int[] image_data_len,  byte[] image_data)
            {
                Log.v("FP", "onRecvImage = " + request_id);

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        boolean is_error = false;

                        // A reply for a real request ends the running state.
                        if (request_id > 0) {
                            mNumberOfRequestIdZero = 0;
                            mIsDrawing = false;
                        }

                        // Only a cell still waiting for an image can receive it. Replies for
                        // removed or finished cells find nothing, write no file and are still
                        // acknowledged below.
                        CellModel cellModel = null;
                        for (int i = 0; i < mRecyclerViewAdapter.mGrideViewCellModelList.size(); i++)
                        {
                            CellModel model = mRecyclerViewAdapter.mGrideViewCellModelList.get(i);
                            if(model.m_request_id == request_id && (model.m_image_file_name == null || model.m_image_file_name.length() == 0))
                            {
                                cellModel = model;
                                break;
                            }
                        }

                        if(image_data_len != null && image_data_len.length > 0)
                        {
                            if(cellModel != null) {
                                // Images are cut from image_data in order. With lengths {1000,
                                // 1500}, bytes 0–999 go to the existing cell and bytes 1000–2499
                                // go to a copy of it, appended to the list.
                                int offset = 0;
                                for (int i = 0; i < image_data_len.length; i++) {

                                    CellModel model = null;
                                    if (i == 0) {
                                        model = cellModel;
                                    } else {
                                        // Extra images get a copy of the original cell, which
                                        // keeps the same request id, prompt and settings.
                                        model = cellModel.copy();
                                        model.m_image_file_name = null;
                                        mRecyclerViewAdapter.mGrideViewCellModelList.add(model);
                                    }
                                    // Name from the current millis plus a random 0–9999 suffix, so
                                    // two images written in the same millisecond still usually get
                                    // different names.
                                    int num = (int) (Math.random() * 10000);
                                    String image_file_name = System.currentTimeMillis() + "_" + num + ".jpg";
                                    String dirPath = AIPaintingActivity.this.getFilesDir().getPath() + "/AI/";
                                    File dir = new File(dirPath);
                                    if (!dir.exists()) {
                                        try {
                                            dir.mkdir();
                                        } catch (Exception e) {
                                            ;
                                        }
                                    }
                                    String file_path = dirPath + image_file_name;

                                    try {
                                        OutputStream os = new BufferedOutputStream(new FileOutputStream(file_path));
                                        os.write(image_data, offset, image_data_len[i]);
                                        os.close();
                                    } catch (Exception exception) {
                                        is_error = true;
                                    }

                                    // The offset moves forward even after a failed write, so later
                                    // images are still cut from the right place.
                                    offset += image_data_len[i];

                                    // is_error is never cleared in this loop. After one failed
                                    // write, no later image is assigned a file or state 2.
                                    if (is_error == false) {
                                        model.m_image_file_name = file_path;
                                        model.m_state = 2;
                                    }
                                }
                            }
                        }
                        else if(cellModel != null) {
                            cellModel.m_state = 3;
                        }
                        // Only when every write succeeded are the tool panel folded, the list
                        // refreshed and saved, the status colour reset and the server sent an
                        // acknowledgement.
                        if(is_error == false)
                        {
                            if(mHiddenToolView == false) {
                                setHiddenToolView(true);
                            }

                            mRecyclerViewAdapter.notifyDataSetChanged();
                            mRecyclerView.scrollToPosition(mRecyclerViewAdapter.mGrideViewCellModelList.size() - 1);
                            mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xff666666);
                            mServerInfoTextView.mBackgroundView.setmBorderColor(0xff666666);
                            //保存
                            saveHistoryListFile();
                            XXX.send_recv_image_v2_ack(request_id);
                        }
                    }
                }, 0);
            }
        };

        // Connect after mAiAppDelegate exists, because the connect thread passes it to the server.
        connectAIServer();
    }
    public void saveHistoryListFile()
    {
        String file_path = getFilesDir().getPath() + "/AI/";
        File dir = new File(file_path);
        if(!dir.exists()) {
            try {
                dir.mkdir();
            }
            catch (Exception e)
            {
                ;
            }
        }
        String list_path = file_path + "list.txt";
        // This gson setup matches the loader in onCreate, so the saved JSON reads back into
        // CellModelData.
        HashMap instanceCreators = new HashMap<>();
        ArrayList factories = new ArrayList<>();
        ArrayList HierarchyFactories = new ArrayList<>();

        ArrayList list = new ArrayList<>();
        list.addAll(factories);
        Collections.reverse(list);
        list.addAll(HierarchyFactories);

        Excluder excluder = Excluder.DEFAULT;
        LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
        FieldNamingPolicy fieldNamingPolicy = FieldNamingPolicy.IDENTITY;

        Gson gson = new GsonBuilder().setFieldNamingPolicy(fieldNamingPolicy).setLongSerializationPolicy(longSerializationPolicy).create();

        String json = "";

        CellModelData cellModelData = new CellModelData();
        // The live adapter list is serialised through the same wrapper type the loader parses.
        cellModelData.mGrideViewCellModelList = mRecyclerViewAdapter.mGrideViewCellModelList;
        if(cellModelData.mGrideViewCellModelList != null) {
            try
            {
                json = gson.toJson(cellModelData);
            }
            catch (Exception e) {
                ;
            }

            if(json != null && json.length() > 0)
            {
                // The lock is taken only around the file write and released even if the write
                // throws, because the exception is caught inside.
                mLock.lock();

                try
                {
                    // The file is replaced in full each time, not appended to.
                    FileOutputStream outputStream = new FileOutputStream(list_path);
                    outputStream.write(json.getBytes());
                    outputStream.flush();
                    outputStream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                mLock.unlock();
            }
        }
    }

    public void startBigAI(long request_id,
                           String m_sampler_name,
                           int m_sampler_steps,
                           boolean m_ADetailer_face,
                           boolean m_ADetailer_hand,
                           String m_promptMsg_cn,
                           String m_promptMsg,
                           String m_negative_promptMsg_cn,
                           String m_negative_promptMsg_en,
                           float m_guidance_scale,
                           int image_type,
                           ArrayList<Integer> m_lora_type_arrayList,
                           String m_lora_triggerWords,
                           long m_seed,
                           int m_width,
                           int m_height,
                           int m_control_image_data_format,
                           int m_control_image_data_len,
                           byte[] m_control_image_data,
                           OtherInfo otherInfo
    ) {
        // The new id becomes the running request at once, so redraw treats it as busy even before
        // the server acknowledges it.
        mIsDrawing = true;
        m_Drawing_request_id = request_id;

        final CellModel cellModel = new CellModel();
        cellModel.m_request_id = request_id;
        cellModel.m_state = 0;

        // An empty sampler becomes DDIM and a step count of 0 or less becomes 30. These are the
        // same defaults as the CellModel fields.
        if (m_sampler_name == null || m_sampler_name.length() == 0) {
            m_sampler_name = "DDIM";
        }

        if (m_sampler_steps <= 0) m_sampler_steps = 30;

        cellModel.m_sampler_name = m_sampler_name;
        cellModel.m_sampler_steps = m_sampler_steps;
        cellModel.m_ADetailer_face = m_ADetailer_face;
        cellModel.m_ADetailer_hand = m_ADetailer_hand;
        cellModel.m_promptMsg_cn = m_promptMsg_cn;
        cellModel.m_promptMsg = m_promptMsg;
        cellModel.m_negative_promptMsg_cn = m_negative_promptMsg_cn;
        cellModel.m_negative_promptMsg_en = m_negative_promptMsg_en;

        // The control settings are copied so the cell keeps its own snapshot, away from later
        // edits by the caller.
        if(otherInfo.controlNetInfo == null)
        {
            cellModel.m_controlNetInfo = null;
        }
        else {
            cellModel.m_controlNetInfo = otherInfo.controlNetInfo.copy();
        }

        String control_image_file_name = null;
        // Control image bytes are written to files/AI so the banner and later redraws can read
        // them. A failed write still records the path.
        if (m_control_image_data_len > 0) {
            int num = (int) (Math.random() * 10000);
            String name;

            // Formats 0 and 1 are saved with a .jpg name and every other format with .png. Redraw
            // and the banner read the file back whatever its extension.
            if (m_control_image_data_format == 0 || m_control_image_data_format == 1) {
                name = System.currentTimeMillis() + "_" + num + "control.jpg";
            } else {
                name = System.currentTimeMillis() + "_" + num + "control.png";
            }

            String dirPath = this.getFilesDir().getPath() + "/AI/";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                try {
                    dir.mkdir();
                } catch (Exception e) {
                    ;
                }
            }
            String file_path = dirPath + name;
            control_image_file_name = file_path;

            try {
                OutputStream os = new BufferedOutputStream(new FileOutputStream(file_path));
                os.write(m_control_image_data, 0, m_control_image_data_len);
                os.close();
            } catch (Exception exception) {

            }
        }
        cellModel.m_control_image_data_format = m_control_image_data_format;
        cellModel.m_control_image_file_name = control_image_file_name;

        cellModel.image_type = image_type;

        // A null LoRA list becomes an empty one, so getStdShowOtherInfo and copy_lora_type can
        // iterate it.
        if(m_lora_type_arrayList == null)
        {
            m_lora_type_arrayList = new ArrayList<Integer>();
        }
        if(m_lora_triggerWords == null)
        {
            m_lora_triggerWords = "";
        }
        cellModel.m_lora_type_arrayList = m_lora_type_arrayList;
        cellModel.m_lora_triggerWords = m_lora_triggerWords;

        cellModel.m_seed = m_seed;
        cellModel.m_width = m_width;
        cellModel.m_height = m_height;

        // Every request asks for one image. onRecvImage still handles a reply carrying several.
        cellModel.m_number = 1;
        // A guidance scale outside 1 to 20 becomes 7.5. So 0.5 and 25 both become 7.5, while 12 is
        // kept.
        if (m_guidance_scale < 1.0 || m_guidance_scale > 20) {
            m_guidance_scale = 7.5f;
        }

        cellModel.m_guidance_scale = m_guidance_scale;


        cellModel.m_image_file_name = null;

        // The cell is appended, saved and shown in a posted task rather than directly.
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerViewAdapter.mGrideViewCellModelList.add(cellModel);

                saveHistoryListFile();

                mRecyclerViewAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mRecyclerViewAdapter.mGrideViewCellModelList.size() - 1);
            }
        }, 0);

        Excluder excluder = Excluder.DEFAULT;
        LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
        FieldNamingPolicy fieldNamingPolicy = FieldNamingPolicy.IDENTITY;
        HashMap instanceCreators = new HashMap<>();

        ArrayList factories = new ArrayList<>();
        ArrayList HierarchyFactories = new ArrayList<>();

        ArrayList list = new ArrayList<>();
        list.addAll(factories);
        Collections.reverse(list);
        list.addAll(HierarchyFactories);

        Gson gson = new GsonBuilder().setFieldNamingPolicy(fieldNamingPolicy).setLongSerializationPolicy(longSerializationPolicy).create();

        // otherInfo, holding the control settings, redraw flag and SDXL style, is sent as JSON. If
        // serialisation throws, an empty string is sent.
        String other_json = "";
        try
        {
            other_json = gson.toJson(otherInfo);
        }
        catch (Exception e) {}

        cellModel.m_SDXLStyleName_en = otherInfo.SDXLStyleName_en;
        cellModel.m_SDXLStyleName_cn = otherInfo.SDXLStyleName_cn;

        // Image types 100 to 149 use sendPromptMsg_v9, which takes no face or hand repair flags
        // and sends the English prompt without LoRA trigger words.
        if(cellModel.image_type >= 100 && cellModel.image_type < 150)
        {
            XXX.sendPromptMsg_v9(cellModel.m_request_id,
                    cellModel.m_sampler_name,
                    cellModel.m_sampler_steps,
                    cellModel.m_promptMsg_cn,
                    cellModel.m_promptMsg,
                    cellModel.m_negative_promptMsg_cn,
                    cellModel.m_negative_promptMsg_en,
                    m_control_image_data_format,
                    m_control_image_data_len,
                    m_control_image_data,
                    cellModel.image_type,
                    cellModel.m_seed,
                    cellModel.m_width,
                    cellModel.m_height,
                    cellModel.m_guidance_scale,
                    cellModel.m_number,
                    other_json);
        }
        else {
            // All other types use sendPromptMsg_v8, which appends m_lora_triggerWords straight
            // after the English prompt.
            XXX.sendPromptMsg_v8(cellModel.m_request_id,
                    cellModel.m_sampler_name,
                    cellModel.m_sampler_steps,
                    cellModel.m_ADetailer_face,
                    cellModel.m_ADetailer_hand,
                    cellModel.m_promptMsg_cn,
                    (cellModel.m_promptMsg + cellModel.m_lora_triggerWords),
                    cellModel.m_negative_promptMsg_cn,
                    cellModel.m_negative_promptMsg_en,
                    m_control_image_data_format,
                    m_control_image_data_len,
                    m_control_image_data,
                    cellModel.image_type,
                    cellModel.m_seed,
                    cellModel.m_width,
                    cellModel.m_height,
                    cellModel.m_guidance_scale,
                    cellModel.m_number,
                    other_json);
        }
    }

    //隐藏键盘
    private void hideKeyboard(IBinder token) {
        // Focus is cleared on both prompt fields first, so neither keeps a cursor once the
        // keyboard closes.
        mAIPaintingToolView.promptBanner.positivePromptInput.clearFocus();
        mAIPaintingToolView.promptBanner.negativePromptInput.clearFocus();

        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }
    }

    //是否隐藏键盘
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // True when the event lies outside the edit text's window rectangle. Edges are treated as
        // outside, and for any view that is not an EditText the answer is always false.
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * True while the tool panel is folded to zero height. makeConstraint reads it, and
     * setHiddenToolView is the only method that writes it.
     */
    public boolean mHiddenToolView = false;

    /**
     * Shows a red "delete" bubble by the button. A tap that starts inside the bubble removes the
     * cell and its files. Any release closes the bubble.
     */
    private void showDeletePopoverView(CellModel model, View v, Point point) {
        mPopoverView = new PopoverView(v.getContext());
        mPopoverView.setId(View.generateViewId());
        // Above the middle of the window the arrow points up and sits at the bottom of the button.
        // Below it, the arrow points down and sits at the top.
        if(point.y < (ConstraintTool.getWindowHeight(v.getContext()) / 2))
        {
            mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Up);
            mPopoverView.setArrowPoint(new Point(point.x, point.y + v.getHeight() / 2));
        }
        else {
            mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
            mPopoverView.setArrowPoint(new Point(point.x, point.y - v.getHeight() / 2));
        }

        TextView msgView = new TextView(v.getContext());
        msgView.setText("删除");
        msgView.setTextColor(0xffff0000);
        msgView.setTextSize(14.0f);
        msgView.setGravity(Gravity.CENTER);
        msgView.getPaint().setFakeBoldText(true);
        float textWidth = msgView.getPaint().measureText(msgView.getText().toString());

        // Bubble width is the measured text width plus 15 dp padding on each side. Height is a
        // fixed 30 dp.
        int w = (int) (textWidth  + ConstraintTool.dpToPx(15, v.getContext()) + ConstraintTool.dpToPx(15, v.getContext()));

        mPopoverView.setContentSize(new Size(w, ConstraintTool.dpToPx(30, v.getContext())));
        mPopoverView.setContentView(msgView);
        mConstraintLayout.addView(mPopoverView);

        // The flag is set before makeConstraint so the new popover gets its constraints in the
        // same pass.
        mShowPopoverView = true;
        makeConstraint();
        // The bubble stays invisible for 100 ms, and the touch handler ignores touches while alpha
        // is 0. This keeps the finger that opened the bubble from also tapping it.
        mPopoverView.setAlpha(0);
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mPopoverView.setAlpha(1.0f);
            }
        }, 100);

        mPopoverView.setOnTouchListener(new View.OnTouchListener()
        {
            public PointF mStartActionPoint;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopoverView == null || mPopoverView.getAlpha() == 0) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartActionPoint = new PointF(event.getX(), event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mStartActionPoint == null) {
                        return true;
                    }
                    // Whether to act is decided from where the touch went down, not where it was
                    // released.
                    if (!mPopoverView.pointIsInContentSize((int) mStartActionPoint.x, (int) mStartActionPoint.y)) {
                    } else
                    {
                        // The cell is found by reference. If it is not in the list, the index
                        // stays 0.
                        int index = 0;
                        for (int i = 0; i < mRecyclerViewAdapter.mGrideViewCellModelList.size(); i++) {
                            CellModel m = mRecyclerViewAdapter.mGrideViewCellModelList.get(i);
                            if(model == m)
                            {
                                index = i;
                                break;
                            }
                        }

                        // The cell is removed from the list before the history is saved, so
                        // list.txt no longer has it.
                        mRecyclerViewAdapter.mGrideViewCellModelList.remove(model);
                        mRecyclerViewAdapter.notifyItemRemoved(index);
                        //保存~
                        try
                        {
                            saveHistoryListFile();

                            // The result image and both control image files are deleted. Any
                            // exception is swallowed and the cell stays removed.
                            if(model.m_image_file_name != null && model.m_image_file_name.length() > 0)
                            {
                                File image_file = new File(model.m_image_file_name);
                                image_file.delete();
                            }
                            if(model.m_ade20k_image_file_name != null && model.m_ade20k_image_file_name.length() > 0)
                            {
                                File ade20k_image_file = new File(model.m_ade20k_image_file_name);
                                ade20k_image_file.delete();
                            }
                            if(model.m_control_image_file_name != null && model.m_control_image_file_name.length() > 0)
                            {
                                File control_image_file = new File(model.m_control_image_file_name);
                                control_image_file.delete();
                            }
                        }
                        catch (Exception exception)
                        {
                            ;
                        }
                    }

                    // The bubble is closed on every release, whether or not the delete ran.
                    mConstraintLayout.removeView(mPopoverView);
                    mPopoverView = null;
                    mShowPopoverView = false;

                    makeConstraint();
                }
                return true;
            }
        });
    }

    public void connectAIServer()
    {
        // A second call while a connect is in progress is ignored.
        if(m_connecting)
        {
            return;
        }

        mServerInfoTextView.setMsg("正在连接服务器", false);
        mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xff00ff00);

        m_connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (XXX.alive())
                {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Cleared just before connecting, so errors from this connection can take over the
                // status line again.
                m_has_server_errmsg = false;
                int ret = XXX.connectAIServer(mAiAppDelegate, 0);

                // The flag is cleared when XXX.connectAIServer returns. The layout is rebuilt so
                // the purchase button, hidden while connecting, can reappear.
                m_connecting = false;
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        makeConstraint();
                    }
                }, 0);

                if (ret < 0)
                {
                    mServerIsConnected = false;

                    // When errMsg has already shown a server error, the general failure text is
                    // not shown over it.
                    if(m_has_server_errmsg)
                    {
                        return;
                    }

                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mServerInfoTextView.setMsg("连接服务器失败、请重启APP试试", false, true);
                            mServerInfoTextView.mAnimationTextView.mMsgTextView.setTextColor(0xffff0000);
                        }
                    }, 0);
                }
            }
        }).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (isShouldHideKeyboard(mAIPaintingToolView.promptBanner.positivePromptInput, ev) && isShouldHideKeyboard(mAIPaintingToolView.promptBanner.negativePromptInput, ev)) {
                View v = getCurrentFocus();
                if (v != null) {
                    hideKeyboard(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public long generate_request_id()
    {
        return System.currentTimeMillis();
    }

    public CellModel getLastModel()
    {
        if(mRecyclerViewAdapter.mGrideViewCellModelList == null || mRecyclerViewAdapter.mGrideViewCellModelList.size() == 0)
        {
            return null;
        }
        return mRecyclerViewAdapter.mGrideViewCellModelList.get(mRecyclerViewAdapter.mGrideViewCellModelList.size() - 1);
    }

    public void makeConstraint() {
        // Rebuilds the constraints of the whole screen from scratch each time. So every flag it
        // reads (mHiddenToolView, mShowHelpView, mShowPopoverView, m_connecting) must be set
        // before it is called, and every view it names must already be in mConstraintLayout.
        ConstraintSet constraintSet = new ConstraintSet();

        //全局背景
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,ConstraintTool.dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,ConstraintTool.dpToPx(0, this));
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

        //标题
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,ConstraintTool.dpToPx(0, this));
        // The navigation bar is offset by the status bar height, because onCreate lets the layout
        // reach under the status bar.
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mNavigationBar.getId(),  ConstraintTool.dpToPx(45, this));
        //返回按钮
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
        constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));
        constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));
        //标题
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(30, this));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));

        //标题
        constraintSet.connect(mSubTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(mSubTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(mSubTitleTextView.getId(), ConstraintTool.dpToPx(15, this));
        constraintSet.connect(mSubTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
        //支付按钮
        TextPaint purchasePaint = mPurchaseTitleTextView.getPaint();
        // The purchase text width is its measured width plus 10 dp, so the label is never cut. The
        // report label uses the same rule.
        int purchaseWidth = (int) purchasePaint.measureText(mPurchaseTitleTextView.getText().toString());
        purchaseWidth += ConstraintTool.dpToPx(10, this);

        constraintSet.connect(mPurchaseTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
        constraintSet.constrainWidth(mPurchaseTitleTextView.getId(), purchaseWidth);
        constraintSet.connect(mPurchaseTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mPurchaseTitleTextView.getId(), ConstraintTool.dpToPx(40, this));

        constraintSet.connect(mServerInfoTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
        constraintSet.connect(mServerInfoTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
        constraintSet.constrainHeight(mServerInfoTextView.getId(), ConstraintTool.dpToPx(25, this));

        constraintSet.connect(mServerInfoTextView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

        constraintSet.connect(mRecyclerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
        constraintSet.connect(mRecyclerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,ConstraintTool.dpToPx(15, this));
        constraintSet.connect(mRecyclerView.getId(), ConstraintSet.TOP, mServerInfoTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this));
        // 65 dp is kept free at the bottom for the folded tool panel, its arrow and the report
        // link.
        constraintSet.connect(mRecyclerView.getId(), ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, this));

        constraintSet.connect(mArrowView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
        constraintSet.connect(mArrowView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
        constraintSet.connect(mArrowView.getId(), ConstraintSet.BOTTOM, mAIPaintingToolView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mArrowView.getId(), ConstraintTool.dpToPx(40, this));
        //举报
        TextPaint reportPaint = mReportTextView.getPaint();
        int reportWidth = (int) reportPaint.measureText(mReportTextView.getText().toString());
        reportWidth += ConstraintTool.dpToPx(10, this);
        constraintSet.connect(mReportTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
        constraintSet.constrainWidth(mReportTextView.getId(), reportWidth);
        constraintSet.connect(mReportTextView.getId(), ConstraintSet.BOTTOM, mAIPaintingToolView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
        constraintSet.constrainHeight(mReportTextView.getId(), ConstraintTool.dpToPx(40, this));

        // The open tool panel is the window height minus 150 dp. setHiddenToolView moves between
        // this value and 0.
        int openToolViewHeight = ConstraintTool.getWindowHeight(this) - ConstraintTool.dpToPx(150, this);

        constraintSet.connect(mAIPaintingToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
        constraintSet.connect(mAIPaintingToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
        constraintSet.connect(mAIPaintingToolView.getId(), ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 25);
        if(mHiddenToolView) {
            constraintSet.constrainHeight(mAIPaintingToolView.getId(), 0);
        }
        else {
            constraintSet.constrainHeight(mAIPaintingToolView.getId(), openToolViewHeight);
        }

        constraintSet.connect(mHelpView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mHelpView.getId(), ConstraintSet.RIGHT,ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The help view gets one set of anchor calls when shown. When hidden it gets another set
        // plus the full window height.
        if(mShowHelpView) {
            constraintSet.connect(mHelpView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mHelpView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        }
        else
        {
            constraintSet.connect(mHelpView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mHelpView.getId(), ConstraintTool.getWindowHeight(this));
        }

        // The popover is constrained only while both the flag and the reference are set. The show
        // methods set both before their makeConstraint call.
        if (mShowPopoverView && mPopoverView != null) {
            constraintSet.connect(mPopoverView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mPopoverView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mPopoverView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mPopoverView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        }

        constraintSet.applyTo(mConstraintLayout);

        // The purchase button is hidden for user types 11 and above, and while a connect is in
        // progress.
        if(XXX.AIPaintingUserType() >= 11 || m_connecting) {
            mPurchaseTitleTextView.setVisibility(View.INVISIBLE);
        } else {
            mPurchaseTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 300) {

            if (data == null)
            {
                return;
            }

            Bundle b = data.getExtras();

            if (b != null)
            {
                boolean is_sdxl_model = false;
                // Image type 122 uses the second ControlNet banner (controlNetBanner2). All other
                // types use the first.
                if (mAIPaintingToolView.modelTypeBanner.get_current_image_type() == 122)
                {
                    is_sdxl_model = true;
                }

                ControlNetInfo controlNetInfo = new ControlNetInfo();
                Bitmap bitmap = null;
                if (is_sdxl_model) {
                    bitmap= mAIPaintingToolView.controlNetBanner2.get_control_bitmap();
                } else {
                    bitmap = mAIPaintingToolView.controlNetBanner.get_control_bitmap();
                }

                // By default the banner keeps its current bitmap. If the reply sets
                // isCommunicationBitmap, the bitmap is taken from
                // MainApplication.mApplication.mCommunicationBitmap instead, because the image is
                // passed there and not in the Bundle.
                if (b.containsKey("isCommunicationBitmap"))
                {
                    boolean isCommunicationBitmap = b.getBoolean("isCommunicationBitmap");
                    if (isCommunicationBitmap)
                    {
                        bitmap =  MainApplication.mApplication.mCommunicationBitmap;
                    }
                }

                // Each field is set only when its key is present. Missing keys keep the values of
                // a newly built ControlNetInfo.
                if (b.containsKey("preprocessor_name_cn"))
                {
                    controlNetInfo.m_preprocessor_name_cn = b.getString("preprocessor_name_cn");
                }

                if (b.containsKey("preprocessor_name_en"))
                {
                    controlNetInfo.m_preprocessor_name_en = b.getString("preprocessor_name_en");
                }

                if (b.containsKey("model_name_cn"))
                {
                    controlNetInfo.m_model_name_cn = b.getString("model_name_cn");
                }

                if (b.containsKey("model_name_en"))
                {
                    controlNetInfo.m_model_name_en = b.getString("model_name_en");
                }

                if (b.containsKey("weight"))
                {
                    controlNetInfo.m_weight = b.getFloat("weight");
                }

                if (b.containsKey("startingControlStep"))
                {
                    controlNetInfo.m_starting_control_step = b.getFloat("startingControlStep");
                }

                if (b.containsKey("endingControlStep"))
                {
                    controlNetInfo.m_ending_control_step = b.getFloat("endingControlStep");
                }

                if (b.containsKey("control_method_cn"))
                {
                    controlNetInfo.m_control_method_cn = b.getString("control_method_cn");
                }

                if (b.containsKey("control_method_en"))
                {
                    controlNetInfo.m_control_method_en = b.getString("control_method_en");
                }

                if (is_sdxl_model) {
                    mAIPaintingToolView.controlNetBanner2.updateControlNet(controlNetInfo, bitmap);
                } else {
                    mAIPaintingToolView.controlNetBanner.updateControlNet(controlNetInfo, bitmap);
                }
            }
        }

        // Set back for every result, so the next onPause closes the server again.
        mNeedCloseServer = true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the help view if it is open. Otherwise the screen finishes as normal.
        if(mShowHelpView)
        {
            setShowHelpView(false);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Closes the server connection and saves the list one last time.
        XXX.closeAIServer();

        saveHistoryListFile();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen drops the connection unless a ControlNet edit is open. The idle
        // counter is reset for the next connection.
        if (mNeedCloseServer) {
            mNumberOfRequestIdZero = 0;
            XXX.closeAIServer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mAIPaintingActivity = this;

        // The first resume follows onCreate, which has already connected, so only later resumes
        // reconnect and refresh the layout. The link kept open for the ControlNet editor is still
        // alive (onActivityResult has set mNeedCloseServer again by now), so it is not reconnected.
        if (numberOfResume == 0) {
            numberOfResume++;
        } else {
            numberOfResume++;
            if (mNeedCloseServer && !XXX.alive()) {
                connectAIServer();
            }

            makeConstraint();
        }
    }

    public void setHiddenToolView(boolean hidden) {
        // Folds or opens the tool panel with a 300 ms transition and turns the arrow to match: 0
        // to 180 degrees when folding, 180 to 360 when opening.
        float fromDegrees = 0.0f;
        float toDegrees = 0.0f;
        mHiddenToolView = hidden;
        if(mHiddenToolView)
        {
            fromDegrees = 0.0f;
            toDegrees = 180.0f;
        }
        else {
            fromDegrees = 180.0f;
            toDegrees = 360.0f;
        }

        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(300);
        TransitionManager.beginDelayedTransition(mConstraintLayout, autoTransition);
        makeConstraint();

        // The arrow loses its background while turning and gets it back in onAnimationEnd.
        mArrowView.setBackgroundColor(Color.TRANSPARENT);
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mArrowView.setBackgroundColor(ColorMagager.BackgroundColor);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The arrow keeps its final angle after the animation, so the folded state stays shown as
        // 180 degrees.
        animation.setFillAfter(true);
        mArrowView.startAnimation(animation);
    }

    public void setShowHelpView(boolean showHelpView) {
        // Sets the flag and rebuilds the layout inside a 250 ms transition, so the help view moves
        // smoothly.
        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(250);
        mShowHelpView = showHelpView;
        TransitionManager.beginDelayedTransition(mConstraintLayout, autoTransition);

        makeConstraint();
    }

    public void showControlNetViewActivity()
    {
        // Keeps the server connection open while the editor is in front. onActivityResult turns
        // closing back on.
        mNeedCloseServer = false;

        boolean is_sdxl_model = false;
        // The editor and its settings come from controlNetBanner2 for image type 122 and from
        // controlNetBanner otherwise. The choice matches the one in onActivityResult.
        if (this.mAIPaintingToolView.modelTypeBanner.get_current_image_type() == 122) {
            is_sdxl_model = true;
        }

        Intent intent = new Intent(AIPaintingActivity.this, ControlNetViewActivity.class);
        ControlNetInfo controlNetInfo = null;
        Bitmap bitmap = null;
        if (is_sdxl_model)
        {
            controlNetInfo = this.mAIPaintingToolView.controlNetBanner2.getControlNetInfo();
            bitmap = this.mAIPaintingToolView.controlNetBanner2.get_control_bitmap();
        } else {
            controlNetInfo = this.mAIPaintingToolView.controlNetBanner.getControlNetInfo();
            bitmap = this.mAIPaintingToolView.controlNetBanner.get_control_bitmap();
        }
        Bundle b = new Bundle();
        b.putBoolean("isSDXL", is_sdxl_model);
        // Existing settings are sent only when a control bitmap exists. The bitmap goes through
        // MainApplication, and the control mode is left out for SDXL.
        if (bitmap != null)
        {
            MainApplication.mApplication.mCommunicationBitmap = bitmap;

            b.putBoolean("isCommunicationBitmap", true);
            b.putString("preprocessor_name_en", controlNetInfo.m_preprocessor_name_en);//预处理器
            b.putString("model_name_en", controlNetInfo.m_model_name_en);//控制模型名称
            b.putFloat("weight", controlNetInfo.m_weight);//控制权重
            b.putFloat("startingControlStep", controlNetInfo.m_starting_control_step);//控制起止时机
            b.putFloat("endingControlStep", controlNetInfo.m_ending_control_step);

            if (!is_sdxl_model) {
                b.putString("control_method_en", controlNetInfo.m_control_method_en);
            }
        }
        // The aspect comes from the selected ratio button as width over height: 9:16 gives 0.5625
        // and 16:9 gives about 1.78. If none is selected, it is 1.
        float aspect = 1.0f;
        if (this.mAIPaintingToolView.whRatioBanner.ratio1To1View.getSelected()) {
            aspect = 1.0f;
        } else if (this.mAIPaintingToolView.whRatioBanner.ratio3To4View.getSelected()) {
            aspect = 3.0f / 4;
        } else if (this.mAIPaintingToolView.whRatioBanner.ratio4To3View.getSelected()) {
            aspect = 4.0f / 3.0f;
        } else if (this.mAIPaintingToolView.whRatioBanner.ratio9To16View.getSelected()) {
            aspect = 9.0f / 16.0f;
        } else if (this.mAIPaintingToolView.whRatioBanner.ratio16To9View.getSelected()) {
            aspect = 16.0f / 9.0f;
        }

        b.putFloat("aspect", aspect);
        intent.putExtras(b);
        // Code 300 is the request code onActivityResult checks before reading the reply.
        startActivityForResult(intent, 300);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    public void showCopyPromptMsgPopoverView(String showName, View v, Point point) {

        mPopoverView = new PopoverView(v.getContext());
        mPopoverView.setId(View.generateViewId());
        // Copy bubbles always point down from the top of the pressed view, whatever its position
        // on screen.
        mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
        mPopoverView.setArrowPoint(new Point(point.x, point.y - v.getHeight() / 2));

        TextView msgView = new TextView(v.getContext());
        msgView.setText("复制");
        msgView.setTextColor(0xff444444);
        msgView.setTextSize(14.0f);
        msgView.setGravity(Gravity.CENTER);
        msgView.getPaint().setFakeBoldText(true);
        float textWidth = msgView.getPaint().measureText(msgView.getText().toString());

        int w = (int) (textWidth  + ConstraintTool.dpToPx(15, v.getContext()) + ConstraintTool.dpToPx(15, v.getContext()));

        mPopoverView.setContentSize(new Size(w, ConstraintTool.dpToPx(30, v.getContext())));
        mPopoverView.setContentView(msgView);
        mConstraintLayout.addView(mPopoverView);

        mShowPopoverView = true;
        makeConstraint();
        mPopoverView.setAlpha(0);
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mPopoverView.setAlpha(1.0f);
            }
        }, 100);

        mPopoverView.setOnTouchListener(new View.OnTouchListener()
        {
            public PointF mStartActionPoint;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopoverView == null || mPopoverView.getAlpha() == 0) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartActionPoint = new PointF(event.getX(), event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mStartActionPoint == null) {
                        return true;
                    }
                    if (!mPopoverView.pointIsInContentSize((int) mStartActionPoint.x, (int) mStartActionPoint.y)) {
                    } else
                    {
                        // The clipboard write is wrapped so a failure just closes the bubble.
                        try{
                            ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", showName));
                        }
                        catch (Exception exception)
                        {
                            ;
                        }
                    }

                    mConstraintLayout.removeView(mPopoverView);
                    mPopoverView = null;
                    mShowPopoverView = false;
                    makeConstraint();
                }
                return true;
            }
        });
    }

    public void showCopySeedPopoverView(long seed, View v, Point point) {

        mPopoverView = new PopoverView(v.getContext());
        mPopoverView.setId(View.generateViewId());
        mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
        mPopoverView.setArrowPoint(new Point(point.x, point.y - v.getHeight() / 2));

        TextView msgView = new TextView(v.getContext());
        msgView.setText("复制随机种子");
        msgView.setTextColor(0xff444444);
        msgView.setTextSize(14.0f);
        msgView.setGravity(Gravity.CENTER);
        msgView.getPaint().setFakeBoldText(true);
        float textWidth = msgView.getPaint().measureText(msgView.getText().toString());

        int w = (int) (textWidth  + ConstraintTool.dpToPx(15, v.getContext()) + ConstraintTool.dpToPx(15, v.getContext()));

        mPopoverView.setContentSize(new Size(w, ConstraintTool.dpToPx(30, v.getContext())));
        mPopoverView.setContentView(msgView);
        mConstraintLayout.addView(mPopoverView);

        mShowPopoverView = true;
        makeConstraint();
        mPopoverView.setAlpha(0);
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mPopoverView.setAlpha(1.0f);
            }
        }, 100);

        mPopoverView.setOnTouchListener(new View.OnTouchListener()
        {
            public PointF mStartActionPoint;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopoverView == null || mPopoverView.getAlpha() == 0) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartActionPoint = new PointF(event.getX(), event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mStartActionPoint == null) {
                        return true;
                    }
                    if (!mPopoverView.pointIsInContentSize((int) mStartActionPoint.x, (int) mStartActionPoint.y)) {
                    } else
                    {
                        try{
                            ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", seed+""));
                        }
                        catch (Exception exception)
                        {
                            ;
                        }
                    }

                    mConstraintLayout.removeView(mPopoverView);
                    mPopoverView = null;
                    mShowPopoverView = false;
                    makeConstraint();
                }
                return true;
            }
        });
    }

    public class CellModelData
    {
        public ArrayList<CellModel> mGrideViewCellModelList = new ArrayList<CellModel>();
    }

    public class CellModel
    {
        public int image_type;
        public float m_guidance_scale;
        public int m_height;
        public String m_image_file_name;
        public String m_negative_promptMsg_cn;
        public String m_negative_promptMsg_en;
        public int m_number;
        public String m_promptMsg;
        public String m_promptMsg_cn;
        public long m_seed;
        public int m_width;
        /**
         * Server id of the request. Cells loaded or created without a request have 0, and the bind
         * code treats them as finished.
         */
        public long m_request_id = 0;
        /**
         * 0 sent, 1 acknowledged or queued, 2 image saved, 3 empty reply, 4 stalled with no
         * running request.
         */
        public int m_state = 0;
        public String m_errMsg = null;
        /**
         * −1 means the server has not reported yet. The progress formula in onBindViewHolder is
         * used only once both this and m_number_of_front_me are set.
         */
        public int m_queue_size = -1;
        public int m_number_of_front_me = -1;
        public String m_sampler_name = "DDIM";
        public int m_sampler_steps = 30;
        /**
         * Used only for segmentation cells: 0 means no preprocessing, any other value means
         * segmentation preprocessing.
         */
        public int m_preprocessor = 0;
        public int m_control_model = 0;
        public int m_ade20k_image_data_format = 0;
        public String m_ade20k_image_file_name = null;
        public ControlNetInfo m_controlNetInfo = null;
        public int m_control_image_data_format = 0;
        public String m_control_image_file_name = null;
        /**
         * Used when image_type is 122. The value "base" or an empty value shows as no style.
         */
        public String m_SDXLStyleName_en = "";
        public String m_SDXLStyleName_cn = "";
        public ArrayList<Integer> m_lora_type_arrayList = new ArrayList<Integer>();
        public String m_lora_triggerWords = "";
        public boolean m_ADetailer_face = false;
        public boolean m_ADetailer_hand = false;
        public boolean m_updating = false;
        public boolean m_saving = false;
        /**
         * Cached pixel heights. A value of 0 or less means not yet measured, and the getters fill
         * them on first use.
         */
        public int m_promptMsgHeight_v2 = 0;
        public int m_negative_promptMsgHeight_v2 = 0;
        public int m_imageHeight = 0;

        public String getStdShowOtherInfo()
        {
            String info;
            // Types 150 and up are looked up by imageType in PersonModelListCellView.models.
            // Lower types are named by UniversalModelListCellView.getModelName.
            if (image_type >= 150)
            {
                String modelName = null;
                for (int i = 0; i < PersonModelListCellView.models.size(); i++) {
                    SDModel model = PersonModelListCellView.models.get(i);
                    if (model.modelId == image_type) {
                        modelName = model.title;
                        break;
                    }
                }
                info = "模型model:<人物-" + modelName + ">";
            }
            else {
                info = "模型model:<通用-" + UniversalModelListCellView.getModelName(image_type) + ">";
            }

            if (image_type == 122)
            {
                if (m_SDXLStyleName_en != null && m_SDXLStyleName_en.length() > 0 && m_SDXLStyleName_en.compareTo("base") != 0) {
                    info = info + ". 风格style:<" + m_SDXLStyleName_cn + ">";
                } else {
                    info = info + ". 风格style:<无>";
                }
            }

            String adetailerInfo = "";
            String loraInfo = "";
            // Types below 100 are style LoRAs and the rest are clothing LoRAs, joined with ", ".
            // For {3, 105} the result reads: 风格lora:<风格:A>, <服饰:B>.
            for (int i = 0; m_lora_type_arrayList != null && i < m_lora_type_arrayList.size(); i++)
            {
                int loraType = m_lora_type_arrayList.get(i);
                String separator = (i == 0) ? "" : ", ";
                String loraName = null;
                if (loraType < 100) {
                    for (int j = 0; j < PersonStyleLoraListCellView.loraModels.size(); j++) {
                        LoraModel model = PersonStyleLoraListCellView.loraModels.get(j);
                        if (model.styleType == loraType) {
                            loraName = model.title;
                            break;
                        }
                    }
                    loraInfo = loraInfo + separator + "<风格:" + loraName + ">";
                } else {
                    for (int j = 0; j < PersonClothingLoraListCellView.loraModels.size(); j++) {
                        LoraModel model = PersonClothingLoraListCellView.loraModels.get(j);
                        if (model.styleType == loraType) {
                            loraName = model.title;
                            break;
                        }
                    }
                    loraInfo = loraInfo + separator + "<服饰:" + loraName + ">";
                }
                // The "style lora" heading is added once, when the first LoRA is processed.
                if (i == 0) {
                    loraInfo = "风格lora:" + loraInfo;
                }
            }

            // Face and hand repair are shown together, one alone, or not at all.
            if (m_ADetailer_face && m_ADetailer_hand) {
                adetailerInfo = "修复器ADetailer:<脸部修复,手部修复>";
            } else if (m_ADetailer_face) {
                adetailerInfo = "修复器ADetailer:<脸部修复>";
            } else if (m_ADetailer_hand) {
                adetailerInfo = "修复器ADetailer:<手部修复>";
            }

            if (loraInfo.length() > 0) {
                info = info + ". " + loraInfo;
            }
            if (adetailerInfo.length() > 0) {
                info = info + ". " + adetailerInfo;
            }

            // Type 131 shows only the step count. Other types outside 100 to 119 show the sampler
            // name and steps.
            if (image_type == 131) {
                info = info + ". 采样步数:" + m_sampler_steps;
            } else if (m_sampler_name != null && m_sampler_name.length() > 0 && (image_type < 100 || image_type >= 120)) {
                info = info + ". 采样方法:" + m_sampler_name + ". 采样步数:" + m_sampler_steps;
            }

            // Seed and guidance are shown only outside 100 to 119. For example: 随机种子:42. 指导值:7.50.
            if (image_type < 100 || image_type >= 120) {
                return info + ". 随机种子:" + m_seed + ". 指导值:" + String.format("%.2f", m_guidance_scale);
            }
            return info;
        }

        public CellModel copy()
        {
            CellModel model = new CellModel();
            model.m_request_id = m_request_id;
            model.m_state = m_state;
            model.m_errMsg = m_errMsg;
            model.m_queue_size = m_queue_size;
            model.m_number_of_front_me = m_number_of_front_me;
            model.m_sampler_name = m_sampler_name;
            model.m_sampler_steps = m_sampler_steps;
            model.m_promptMsg = m_promptMsg;
            model.m_promptMsg_cn = m_promptMsg_cn;
            model.m_negative_promptMsg_en = m_negative_promptMsg_en;
            model.m_negative_promptMsg_cn = m_negative_promptMsg_cn;
            model.m_preprocessor = m_preprocessor;
            model.m_control_model = m_control_model;
            model.m_ade20k_image_data_format = m_ade20k_image_data_format;
            model.m_ade20k_image_file_name = m_ade20k_image_file_name;
            model.m_controlNetInfo = m_controlNetInfo.copy();
            model.m_control_image_data_format = m_control_image_data_format;
            model.m_control_image_file_name = m_control_image_file_name;
            model.image_type = image_type;
            model.m_lora_type_arrayList = copy_lora_type();
            model.m_lora_triggerWords = m_lora_triggerWords;
            model.m_ADetailer_face = m_ADetailer_face;
            model.m_ADetailer_hand = m_ADetailer_hand;
            model.m_seed = m_seed;
            model.m_width = m_width;
            model.m_height = m_height;
            model.m_guidance_scale = m_guidance_scale;
            model.m_number = m_number;
            model.m_sampler_steps = m_sampler_steps;
            model.m_image_file_name = m_image_file_name;
            model.m_updating = m_updating;
            model.m_saving = m_saving;
            model.m_promptMsgHeight_v2 = m_promptMsgHeight_v2;
            model.m_negative_promptMsgHeight_v2 = m_negative_promptMsgHeight_v2;
            model.m_imageHeight = m_imageHeight;
            return model;
        }

        public ArrayList<Integer> copy_lora_type()
        {
            ArrayList<Integer> list = new ArrayList<Integer>();
            for (int i = 0; i < m_lora_type_arrayList.size(); i++) {
                list.add(m_lora_type_arrayList.get(i).intValue());
            }
            return list;
        }

        public int getImageHeight()
        {
            if (m_imageHeight <= 0) {
                m_imageHeight = (int) ((ConstraintTool.getWindowWidth(mAIPaintingActivity)
                        - ConstraintTool.dpToPx(30, mAIPaintingActivity))
                        / ((float) m_width / m_height));
            }
            return m_imageHeight;
        }

        public int getNegativePromptMsgHeight()
        {
            if (m_negative_promptMsgHeight_v2 <= 0) {
                int w = ConstraintTool.getWindowWidth(mAIPaintingActivity) - ConstraintTool.dpToPx(30, mAIPaintingActivity);
                String msg = getStdShowNegativePromptMsg();
                Paint paint = new Paint();
                paint.setTextSize(14.0f);
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                m_negative_promptMsgHeight_v2 = (int) (ConstraintTool.dpToPx(Math.abs(fontMetricsInt.top - fontMetricsInt.bottom), mAIPaintingActivity) * 1.2
                        * ((int) ((float) ConstraintTool.dpToPx(paint.measureText(msg), mAIPaintingActivity) / w) + 1));
            }
            return m_negative_promptMsgHeight_v2;
        }

        public int getPromptMsgHeight()
        {
            if (m_promptMsgHeight_v2 <= 0) {
                int w = ConstraintTool.getWindowWidth(mAIPaintingActivity) - ConstraintTool.dpToPx(30, mAIPaintingActivity);
                String msg = getStdShowPromptMsg();
                Paint paint = new Paint();
                paint.setTextSize(14.0f);
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                m_promptMsgHeight_v2 = (int) (ConstraintTool.dpToPx(Math.abs(fontMetricsInt.top - fontMetricsInt.bottom), mAIPaintingActivity) * 1.2
                        * ((int) ((float) ConstraintTool.dpToPx(paint.measureText(msg), mAIPaintingActivity) / w) + 1));
            }
            return m_promptMsgHeight_v2;
        }

        public String getStdShowNegativePromptMsg()
        {
            String msg = "";
            if (m_negative_promptMsg_cn != null && m_negative_promptMsg_cn.length() > 0) {
                msg = m_negative_promptMsg_cn;
            } else if (m_negative_promptMsg_en != null && m_negative_promptMsg_en.length() > 0) {
                msg = m_negative_promptMsg_en;
            }
            msg = msg.replace('\n', ',').replace('\r', ',');
            return "负面描述——" + (msg.length() == 0 ? "无" : msg);
        }

        public String getStdShowPromptMsg()
        {
            String msg = "";
            if (m_promptMsg_cn != null && m_promptMsg_cn.length() > 0) {
                msg = m_promptMsg_cn;
            } else if (m_promptMsg != null && m_promptMsg.length() > 0) {
                msg = m_promptMsg;
            }
            msg = msg.replace('\n', ',').replace('\t', ',');
            return "画面描述——" + (msg.length() == 0 ? "无" : msg);
        }
    }

}
