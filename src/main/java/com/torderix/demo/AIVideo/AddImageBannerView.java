/*
 * Shows a title and hint row above two 80dp image slots for picking up to two reference images.
 * Each slot shows either an add view, whose tap asks the owning activity to pick an image for
 * index 0 or 1, or the chosen image with a red remove button. setBitmap1 and setBitmap2 store the
 * image, switch visibility, rebuild constraints and notify the listener. getBitmaps and
 * getImageCount count a second image only while maxImageCount is at least 2, and activity must be
 * assigned before any add view is tapped.
 */
package com.torderix.demo.AIVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.AddImageDrawView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundBackgroundTextView;

import java.util.ArrayList;
import java.util.List;

public class AddImageBannerView extends ConstraintLayout {
    // 添加参考图的图标
    public AddImageDrawView addDrawView1;
    public ImageView imageView1;
    public RoundBackgroundTextView removeButton1;
    /**
     * Null means slot one is empty, which is what updateVisibility keys on.
     */
    public Bitmap bitmap1 = null;
    
    // 添加参考图的图标
    public AddImageDrawView addDrawView2;
    public ImageView imageView2;
    public RoundBackgroundTextView removeButton2;
    public Bitmap bitmap2 = null;
    
    // 限制和状态
    public int maxImageCount = 2; // 小于2时不显示第二张图片
    /**
     * Only changes the hint text, through updateHints.
     */
    public boolean required = false; // 是否必须上传
    
    // 上传图片的提示横幅
    public TextView titleView;
    public TextView hintView;
    /**
     * Used by updateHints when not required: 0 gets one hint, any other value another.
     */
    public int algorithmIndex = 0;

    /**
     * Receives pickImage(0) or pickImage(1). It stays null until the owner assigns it, and the add
     * views call it without a check.
     */
    public AIVideoActivity activity = null;
    
    public AddImageBannerView(Context context) {
        super(context);
        
        // 设置标题
        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("上传参考图片");
        titleView.setTextColor(0xFFCCCCCC);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.getPaint().setFakeBoldText(false);
        addView(titleView);
        
        // 设置提示
        hintView = new TextView(context);
        hintView.setId(View.generateViewId());
        hintView.setText("(可选)");
        hintView.setTextColor(0xFF888888);
        hintView.setTextSize(12);
        hintView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        hintView.getPaint().setFakeBoldText(false);
        addView(hintView);
        
        // 添加+号图标
        addDrawView1 = new AddImageDrawView(context);
        // Every child gets a generated id because ConstraintSet addresses children by id.
        addDrawView1.setId(View.generateViewId());
        addView(addDrawView1);
        addDrawView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 means slot one. This view only asks the activity; it does not set the
                // bitmap itself.
                activity.pickImage(0);
            }
        });
        imageView1 = new ImageView(context);
        imageView1.setId(View.generateViewId());
        imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView1);
        removeButton1 = new RoundBackgroundTextView(context);
        removeButton1.setId(View.generateViewId());
        removeButton1.setBorderColor(Color.RED);
        removeButton1.mMsgTextView.setText("删除");
        removeButton1.mMsgTextView.setTextColor(Color.RED);
        removeButton1.mMsgTextView.setTextSize(12);
        removeButton1.mMsgTextView.setGravity(Gravity.CENTER);
        removeButton1.mMsgTextView.getPaint().setFakeBoldText(false);
        addView(removeButton1);
        removeButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setBitmap1 so visibility, layout and the listener all
                // update together.
                setBitmap1(null);
            }
        });
        
        // 添加+号图标
        addDrawView2 = new AddImageDrawView(context);
        addDrawView2.setId(View.generateViewId());
        addView(addDrawView2);
        addDrawView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.pickImage(1);
            }
        });
        imageView2 = new ImageView(context);
        imageView2.setId(View.generateViewId());
        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView2);
        removeButton2 = new RoundBackgroundTextView(context);
        removeButton2.setId(View.generateViewId());
        removeButton2.setBorderColor(Color.RED);
        removeButton2.mMsgTextView.setText("删除");
        removeButton2.mMsgTextView.setTextColor(Color.RED);
        removeButton2.mMsgTextView.setTextSize(12);
        removeButton2.mMsgTextView.setGravity(Gravity.CENTER);
        removeButton2.mMsgTextView.getPaint().setFakeBoldText(false);
        addView(removeButton2);
        removeButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBitmap2(null);
            }
        });
        
        // makeConstraint ends with updateVisibility, so a new banner shows both add views because
        // both bitmaps start null and maxImageCount starts at 2.
        makeConstraint();
    }
    
    /**
     * Rebuilds every constraint from scratch each call. It runs at construction and after each
     * bitmap change, and ends by refreshing visibility.
     */
    public void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        
        // 设置上传图片的提示横幅
        constraintSet.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainWidth(titleView.getId(), ConstraintSet.WRAP_CONTENT);
        // Title is 40dp tall and as wide as its text; the hint sits right after it, pinned to the
        // title's top and bottom.
        constraintSet.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));
        constraintSet.connect(hintView.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(hintView.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(hintView.getId(), ConstraintSet.BOTTOM, titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(hintView.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(hintView.getId(), ConstraintTool.dpToPx(40, getContext()));

        // 设置添加图标
        int imageSize = ConstraintTool.dpToPx(80, getContext());
        int spacing = ConstraintTool.dpToPx(10, getContext());
        // Used below as the 10dp left margin of each remove button; button widths are computed
        // separately.
        int removeButtonWidth = ConstraintTool.dpToPx(10, getContext());
        
        // 第一个添加图标放在左边
        constraintSet.connect(addDrawView1.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        // Slot one's add view and image get the same 80dp square under the title, so switching
        // visibility swaps them in place.
        constraintSet.connect(addDrawView1.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(addDrawView1.getId(), imageSize);
        constraintSet.constrainHeight(addDrawView1.getId(), imageSize);
        // 第一个图片放在左边
        constraintSet.connect(imageView1.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(imageView1.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(imageView1.getId(), imageSize);
        constraintSet.constrainHeight(imageView1.getId(), imageSize);
        // 第一个删除框
        TextPaint textPaint = removeButton1.mMsgTextView.getPaint();
        float textWidth = textPaint.measureText(removeButton1.mMsgTextView.getText().toString());
        // Button width is the measured label width plus 30dp of room.
        int removeButtonWidth1 = (int) textWidth + ConstraintTool.dpToPx(30, getContext());
        constraintSet.connect(removeButton1.getId(), ConstraintSet.LEFT, addDrawView1.getId(), ConstraintSet.RIGHT, removeButtonWidth);
        constraintSet.constrainWidth(removeButton1.getId(), removeButtonWidth1);
        // Centred vertically on imageView1, which fills the same square as the add view.
        constraintSet.centerVertically(removeButton1.getId(), imageView1.getId());
        constraintSet.constrainHeight(removeButton1.getId(), ConstraintTool.dpToPx(25, getContext()));
        
        // 第二个添加图标放在第一个删除框的右边
        constraintSet.connect(addDrawView2.getId(), ConstraintSet.LEFT, removeButton1.getId(), ConstraintSet.RIGHT, spacing);
        constraintSet.connect(addDrawView2.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(addDrawView2.getId(), imageSize);
        constraintSet.constrainHeight(addDrawView2.getId(), imageSize);
        // 第二个图片放在第一个删除框的右边
        constraintSet.connect(imageView2.getId(), ConstraintSet.LEFT, removeButton1.getId(), ConstraintSet.RIGHT, spacing);
        constraintSet.connect(imageView2.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(imageView2.getId(), imageSize);
        constraintSet.constrainHeight(imageView2.getId(), imageSize);
        // 第二个删除框
        textPaint = removeButton2.mMsgTextView.getPaint();
        textWidth = textPaint.measureText(removeButton2.mMsgTextView.getText().toString());
        int removeButtonWidth2 = (int) textWidth + ConstraintTool.dpToPx(30, getContext());
        // Slot two's button is placed after imageView2, which covers the same square as
        // addDrawView2.
        constraintSet.connect(removeButton2.getId(), ConstraintSet.LEFT, imageView2.getId(), ConstraintSet.RIGHT, removeButtonWidth);
        constraintSet.constrainWidth(removeButton2.getId(), removeButtonWidth2);
        constraintSet.centerVertically(removeButton2.getId(), imageView2.getId());
        constraintSet.constrainHeight(removeButton2.getId(), ConstraintTool.dpToPx(25, getContext()));
        
        constraintSet.applyTo(this);
        setConstraintSet(null);
        updateVisibility();
    }
    
    /**
     * INVISIBLE rather than GONE keeps every view's size, so the chained row does not shift as
     * slots fill or empty.
     */
    public void updateVisibility() {
        if (bitmap1 == null) {
            addDrawView1.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.INVISIBLE);
            removeButton1.setVisibility(View.INVISIBLE);
        } else {
            addDrawView1.setVisibility(View.INVISIBLE);
            imageView1.setVisibility(View.VISIBLE);
            removeButton1.setVisibility(View.VISIBLE);
        }
        if (maxImageCount < 2) {
            addDrawView2.setVisibility(View.INVISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            removeButton2.setVisibility(View.INVISIBLE);
            // bitmap2 is dropped as well, so raising maxImageCount later shows slot two's add
            // view.
            if (bitmap2 != null)
                bitmap2 = null;
        } else if (bitmap2 == null) {
            addDrawView2.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.INVISIBLE);
            removeButton2.setVisibility(View.INVISIBLE);
        } else {
            addDrawView2.setVisibility(View.INVISIBLE);
            imageView2.setVisibility(View.VISIBLE);
            removeButton2.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Null empties slot one. State is stored and the views are updated before the listener runs,
     * so a listener that calls the getters sees the new image.
     */
    public void setBitmap1(Bitmap bitmap) {
        this.bitmap1 = bitmap;
        if (imageView1 != null)
            imageView1.setImageBitmap(bitmap);
        updateVisibility();
        makeConstraint();
        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged();
        }
    }
    
    /**
     * Same sequence as setBitmap1, for slot two.
     */
    public void setBitmap2(Bitmap bitmap) {
        this.bitmap2 = bitmap;
        if (imageView2 != null)
            imageView2.setImageBitmap(bitmap);
        updateVisibility();
        makeConstraint();
        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged();
        }
    }
    
    public Bitmap getBitmap1() {
        return bitmap1;
    }
    
    public Bitmap getBitmap2() {
        return bitmap2;
    }
    
    /**
     * Slot one comes before slot two and empty slots are skipped, so a list index is not a slot
     * index: with only slot two filled the result is [bitmap2]. Slot two is left out whenever
     * maxImageCount is below 2.
     */
    public List<Bitmap> getBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<>();
        if (bitmap1 != null)
            bitmaps.add(bitmap1);
        if (bitmap2 != null && maxImageCount >= 2)
            bitmaps.add(bitmap2);
        return bitmaps;
    }
    
    /**
     * Counts by the same rule as getBitmaps, so it always equals getBitmaps().size().
     */
    public int getImageCount() {
        int count = 0;
        if (bitmap1 != null)
            count++;
        if (bitmap2 != null && maxImageCount >= 2)
            count++;
        return count;
    }
    
    /**
     * Only visibility is refreshed here; constraints are not rebuilt and the listener is not
     * called.
     */
    public void setMaxImageCount(int count) {
        this.maxImageCount = count;
        updateVisibility();
    }
    
    public void setRequired(boolean required) {
        this.required = required;
        updateHints();
    }
    
    public void setAlgorithmIndex(int index) {
        this.algorithmIndex = index;
        updateHints();
    }
    
    /**
     * required takes priority over algorithmIndex. The title is the same in all three cases and
     * only the hint changes.
     */
    public void updateHints() {
        if (titleView == null || hintView == null)
            return;
        if (required) {
            titleView.setText("上传参考图");
            hintView.setText("(必传)");
        } else if (algorithmIndex == 0) {
            titleView.setText("上传参考图");
            hintView.setText("(可选、上传两张就是首尾帧)");
        } else {
            titleView.setText("上传参考图");
            hintView.setText("(可选、S2暂不支持带写实人物头像的图片)");
        }
    }
    
    /**
     * Called after every setBitmap1 or setBitmap2, removals included. There is one listener, and
     * setting a new one replaces the old.
     */
    public interface ImageChangeListener {
        void onImageChanged();
    }
    
    public ImageChangeListener imageChangeListener;
    
    public void setImageChangeListener(ImageChangeListener listener) {
        this.imageChangeListener = listener;
    }
}
