/*
 * Decodes each reference image listed in imagePaths into a small thumbnail in run(), on whatever
 * thread runs this Runnable, and then posts a second Runnable through cell.activity that puts the
 * thumbnails into the cell's reference-image container. The posted code first checks that the cell
 * still shows the same task, then rebuilds the container's children and constraints from scratch.
 * The cell's model, refImagesContainer, refImages and activity are shared with GrideCell, so the
 * posted code reads them as they are when it runs, not as they were when the loader was created.
 */
package com.torderix.demo.AIVideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RadiusImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 异步加载参考图缩略图的Runnable
class ReferenceThumbnailLoader implements Runnable {
    /**
     * Paths are decoded in list order, and missing or undecodable files are skipped, so the
     * thumbnail list can be shorter than this list.
     */
    private final List<String> imagePaths;
    /**
     * Compared with model.videoPath when the UI update runs, and an empty string switches the
     * check to comparing path lists instead; it must not be null, because isEmpty() is called on
     * it.
     */
    private final String taskId;
    private final GrideCell cell;
    
    ReferenceThumbnailLoader(GrideCell cell, List<String> imagePaths, String taskId) {
        this.cell = cell;
        this.imagePaths = imagePaths;
        this.taskId = taskId;
    }
    
    @Override
    public void run() {
        try {
            // Filled only in this loop and then read inside the posted Runnable, which is why it
            // is final.
            final List<Bitmap> thumbnails = new ArrayList<>();
            for (String imagePath : imagePaths) {
                File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
                    if (originalBitmap != null) {
                        // 压缩图片，高度60dp
                        float scale = (float) ConstraintTool.dpToPx(60.0f, cell.activity) / originalBitmap.getHeight();
                        // A 100px-high image would otherwise get a scale of 1.8 and be enlarged.
                        scale = Math.min(1.0f, scale); // 如果原图高度小于60dp，不缩放
                        int newWidth = (int) (originalBitmap.getWidth() * scale);
                        int newHeight = (int) (originalBitmap.getHeight() * scale);
                        
                        Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
                        thumbnails.add(thumbnail);
                        // createScaledBitmap can return the source bitmap itself when the size is
                        // unchanged, and recycling it then would free the thumbnail that was just
                        // stored.
                        if (thumbnail != originalBitmap) {
                            originalBitmap.recycle(); // 释放原图内存
                        }
                    }
                }
            }
            
            // 在主线程中更新UI
            cell.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cell may have been cleared or given another model while decoding ran, so
                    // these checks use the model as it is now; any mismatch returns before views
                    // change, and the decoded thumbnails are dropped.
                    if (cell.model == null || cell.refImagesContainer == null) {
                        return;
                    }
                    
                    // A null videoPath becomes empty, so a non-empty taskId never matches it.
                    String currentTaskId = cell.model.videoPath != null ? cell.model.videoPath : "";
                    
                    // taskId为空时比较参考图列表，否则比较taskId，不匹配则跳过更新
                    if (taskId.isEmpty()) {
                        // 空taskId：检查model的参考图列表是否与当前加载的图列表一致
                        if (cell.model.referenceImagePaths == null || 
                            cell.model.referenceImagePaths.size() != imagePaths.size()) {
                            Log.d("GrideCell", "loadReferenceImages: 参考图列表不匹配，跳过更新UI");
                            return;
                        }
                        // 检查路径是否一致
                        boolean pathsMatch = true;
                        // Order matters: the same paths in a different order count as a mismatch.
                        for (int i = 0; i < imagePaths.size(); i++) {
                            if (!imagePaths.get(i).equals(cell.model.referenceImagePaths.get(i))) {
                                pathsMatch = false;
                                break;
                            }
                        }
                        if (!pathsMatch) {
                            Log.d("GrideCell", "loadReferenceImages: 参考图路径不匹配，跳过更新UI");
                            return;
                        }
                    } else if (!taskId.equals(currentTaskId)) {
                        Log.d("GrideCell", "loadReferenceImages: task_id不匹配，跳过更新UI。期望=" + taskId + ", 实际=" + currentTaskId);
                        return;
                    }
                    
                    // 清除旧的内容
                    cell.refImagesContainer.removeAllViews();
                    
                    // Reached when imagePaths was empty or none of its files existed or decoded;
                    // the container is hidden and refImages is reset, so no old entries are left,
                    // before makeConstraint is called.
                    if (thumbnails.size() == 0) {
                        // 没有参考图，隐藏容器
                        cell.refImagesContainer.setVisibility(View.GONE);
                        cell.refImages = new ArrayList<>();
                        cell.makeConstraint();
                    } else {
                        // 显示容器
                        cell.refImagesContainer.setVisibility(View.VISIBLE);
                        // refImages takes the full path list, including entries whose thumbnails
                        // were skipped.
                        cell.refImages = new ArrayList<>(imagePaths);
                        
                        // 使用约束布局管理参考图显示
                        ConstraintSet constraintSet = new ConstraintSet();
                        // f is applied to the container before any image view exists, and a only
                        // after every new id has had its calls below.
                        constraintSet.clone(cell.refImagesContainer);
                        
                        // Every view gets this same square size whatever the thumbnail's ratio,
                        // which is why CENTER_CROP is set below; for example, a 101x180 thumbnail
                        // in a 50x50dp box shows its centre.
                        int imageSize = ConstraintTool.dpToPx(50, cell.activity); // 图片大小（正方形）
                        int spaceBetween = ConstraintTool.dpToPx(10, cell.activity); // 间隙
                        
                        // 创建参考图ImageView列表，使用正方形布局，保持1:1比例
                        List<Integer> imageViewIds = new ArrayList<>();
                        for (int i = 0; i < thumbnails.size(); i++) {
                            Bitmap thumbnail = thumbnails.get(i);
                            // 创建RadiusImageView显示缩略图
                            RadiusImageView imageView = new RadiusImageView(cell.activity);
                            // Each new view needs its own id because the calls on constraintSet
                            // refer to views only by id.
                            imageView.setId(View.generateViewId());
                            imageView.setImageBitmap(thumbnail);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); // 居中裁剪
                            cell.refImagesContainer.addView(imageView);
                            
                            // 设置正方形宽高
                            constraintSet.constrainWidth(imageView.getId(), imageSize); // 宽度50dp
                            constraintSet.constrainHeight(imageView.getId(), imageSize); // 高度50dp（与宽度相同，保持正方形）
                            
                            // 上下对齐父容器（顶部=3，底部=4）
                            constraintSet.connect(imageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                            constraintSet.connect(imageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                            
                            imageViewIds.add(imageView.getId());
                        }
                        
                        // 设置水平约束（左=1，右=2）
                        if (imageViewIds.size() > 0) {
                            // 第一个图片：左边对齐父容器左边
                            int firstId = imageViewIds.get(0);
                            // Only the first id is tied to the parent; each later id is tied to
                            // its predecessor with spaceBetween, so with three images the second
                            // starts 10dp after the first and the third 10dp after the second.
                            constraintSet.connect(firstId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                            
                            // 后续图片：水平居左排布，左边距离左边图片10dp
                            if (imageViewIds.size() > 1) {
                                for (int i = 1; i < imageViewIds.size(); i++) {
                                    int currentId = imageViewIds.get(i);
                                    int leftId = imageViewIds.get(i - 1);
                                    constraintSet.connect(currentId, ConstraintSet.LEFT, leftId, ConstraintSet.RIGHT, spaceBetween);
                                }
                            }
                        }
                        
                        constraintSet.applyTo(cell.refImagesContainer);
                        cell.refImagesContainer.requestLayout();
                    }
                }
            });
        } catch (Exception e) {
            // An Exception during decoding lands here before the UI Runnable is posted, so the
            // container keeps whatever it showed before.
            Log.e("GrideCell", "加载参考图缩略图失败", e);
        }
    }
}
