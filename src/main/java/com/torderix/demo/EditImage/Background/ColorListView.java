/*
 * Builds a horizontally scrolling strip of color swatches for the background and keeps it in step
 * with the shared WindowInfo background color. The constructor adds a transparent none swatch,
 * then one swatch per row of a fixed RGB table, gives each swatch a click listener and lays them
 * out in a row. A click marks only that swatch as selected and pushes its color to the renderer
 * and to WindowInfo. It also removes any image, video or PNG-sequence background, so a solid color
 * replaces them. updateUI works the other way round, deriving the selection from the stored color,
 * and viewWillAppear calls it.
 */
package com.torderix.demo.EditImage.Background;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.CCColor;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.PNGSequencePlayer;

import java.util.ArrayList;

public class ColorListView extends ConstraintLayout {
    /**
     * The constructor does not set this; it must be assigned before any swatch is clicked, since
     * the click handler reaches the renderer and the background state through it.
     */
    public EditImageActivity mEditImageActivity = null;

    public HorizontalScrollView mScrollView = null;
    public ConstraintLayout mScrollConstraintLayout = null;
    /**
     * Index 0 holds the none swatch and the table rows follow in order, so table row i sits at
     * list index i + 1; the layout, the click handling and updateUI all walk this list.
     */
    public ArrayList<ColorView> mClorViewArrayList = new ArrayList<ColorView>();

    public ColorListView(Context context) {
        super(context);

        mScrollView = new HorizontalScrollView(context);
        mScrollView.setId(View.generateViewId());
        mScrollView.setHorizontalScrollBarEnabled(false);
        // Descendants are blocked from taking focus, so the swatches react to clicks only.
        mScrollView.setDescendantFocusability(HorizontalScrollView.FOCUS_BLOCK_DESCENDANTS);
        addView(mScrollView);
        // A HorizontalScrollView takes a single direct child, so the swatches go into this inner
        // layout, which lets their row be wider than the strip.
        mScrollConstraintLayout = new ConstraintLayout(context);
        mScrollView.addView(mScrollConstraintLayout);

        // Each row holds red, green, blue and alpha as fractions from 0 to 1; only the first three
        // columns are read below, and every table swatch gets alpha 1.
        double [][] colors= {                               // solid
                {1.0, 1.0, 1.0, 1.0},                       // white
                {1.0, 0.0, 0.0, 1.0},                       // pure color: red
                {0.0, 1.0, 0.0, 1.0},                       // pure color: green
                {0.0, 0.0, 1.0, 1.0},                       // pure color: blue
                {0.0, 0.0, 0.0, 1.0},                       // black
                {0.796078431372549, 0.796078431372549, 0.796078431372549, 1.0},       // grey light
                {0.6, 0.6, 0.6, 1.0},                       // grey mid
                {0.4, 0.4, 0.4, 1.0},                       // grey deep
                {0.996078431372549, 0.8, 0.8196078431372549, 1.0},                   // pink
                {0.9921568627450981, 0.5372549019607843, 0.5058823529411764, 1.0},  // red
                {0.9882352941176471, 0.3176470588235294, 0.32941176470588235, 1.0}, // red
                {0.9882352941176471, 0.3176470588235294, 0.32941176470588235, 1.0}, // red
                {0.9019607843137255, 0.0196078431372549, 0.24705882352941178, 1.0}, // red
                {0.5803921568627451, 0.07450980392156863, 0.19607843137254902, 1.0}, // deep red
                {0.996078431372549, 0.8470588235294118, 0.7803921568627451, 1.0}, // orange
                {0.996078431372549, 0.6862745098039216, 0.5568627450980392, 1.0}, // orange red
                {0.996078431372549, 0.5372549019607843, 0.27450980392156865, 1.0}, // orange red
                {0.9568627450980393, 0.4117647058823529, 0.09019607843137255, 1.0}, // orange deep
                {0.6666666666666666, 0.21568627450980393, 0.2196078431372549, 1.0}, // brown
                {1.0, 0.9686274509803922, 0.7725490196078432, 1.0}, // yellow bright
                {1.0, 0.984313725490196, 0.5725490196078431, 1.0},  // yellow
                {0.9803921568627451, 0.8431372549019608, 0.4470588235294118, 1.0},  // yellow
                {0.996078431372549, 0.7215686274509804, 0.1450980392156863, 1.0},   // yellow
                {0.6666666666666666, 0.4470588235294118, 0.21568627450980393, 1.0}, // coffee
                {0.9725490196078431, 0.788235294117647, 0.8784313725490196, 1.0},   // purple
                {0.9529411764705882, 0.6, 0.7450980392156863, 1.0},                 // purple
                {0.9176470588235294, 0.3843137254901961, 0.5803921568627451, 1.0},  // purple
                {0.8, 0.1450980392156863, 0.47058823529411764, 1.0},                // purple
                {0.5568627450980392, 0.12549019607843137, 0.29411764705882354, 1.0}, // purple
                {0.9019607843137255, 0.8862745098039215, 0.996078431372549, 1.0},   // blue pure
                {0.7686274509803922, 0.7725490196078432, 0.9921568627450981, 1.0},  // blue
                {0.4980392156862745, 0.5098039215686274, 0.8470588235294118, 1.0},  // blue deep
                {0.39215686274509803, 0.3254901960784314, 0.792156862745098, 1.0},  // blue deep
                {0.2627450980392157, 0.23529411764705882, 0.41568627450980394, 1.0}, // blue deep
                {0.7176470588235294, 0.8627450980392157, 0.9607843137254902, 1.0},  // blue
                {0.5568627450980392, 0.7647058823529411, 0.9686274509803922, 1.0},  // blue
                {0.27450980392156865, 0.6274509803921569, 0.9411764705882353, 1.0}, // blue
                {0.07058823529411765, 0.5333333333333333, 0.8235294117647058, 1.0},  // blue
                {0.19607843137254902, 0.30980392156862746, 0.49411764705882355, 1.0}, // blue
                {0.7372549019607844, 0.9725490196078431, 0.996078431372549, 1.0},   // cyan
                {0.41568627450980394, 0.8862745098039215, 0.9411764705882353, 1.0}, // cyan
                {0.14901960784313725, 0.7843137254901961, 0.8627450980392157, 1.0}, // cyan
                {0.10980392156862745, 0.6431372549019608, 0.7098039215686275, 1.0}, // cyan
                {0.13725490196078433, 0.3764705882352941, 0.4549019607843137, 1.0}, // blue green
                {0.8352941176470589, 0.9411764705882353, 0.9137254901960784, 1.0},  // green
                {0.6392156862745098, 0.8313725490196079, 0.7725490196078432, 1.0},  // green
                {0.13333333333333333, 0.7019607843137254, 0.611764705882353, 1.0},  // green
                {0.06274509803921569, 0.5647058823529412, 0.49411764705882355, 1.0}, // green
                {0.03137254901960784, 0.3803921568627451, 0.2980392156862745, 1.0}, // green
                {0.9137254901960784, 0.9137254901960784, 0.7843137254901961, 1.0},  // olive
                {0.7647058823529411, 0.803921568627451, 0.30980392156862746, 1.0},  // olive
                {0.5411764705882353, 0.615686274509804, 0.17647058823529413, 1.0},  // olive
                {0.3215686274509804, 0.47058823529411764, 0.21176470588235294, 1.0},// olive
                {0.24313725490196078, 0.3568627450980392, 0.2235294117647059, 1.0}, // olive
                {0.8549019607843137, 0.8156862745098039, 0.8117647058823529, 1.0}, // grey
                {0.6980392156862745, 0.6509803921568628, 0.6313725490196078, 1.0}, // grey
                {0.5294117647058824, 0.4666666666666667, 0.4235294117647059, 1.0}, // grey
                {0.41568627450980394, 0.34901960784313724, 0.30980392156862746, 1.0}, // grey
                {0.2901960784313726, 0.2549019607843137, 0.2196078431372549, 1.0}, // brown
                {0.9411764705882353, 0.8235294117647058, 0.803921568627451, 1.0},  // grey
                {0.9411764705882353, 0.8235294117647058, 0.803921568627451, 1.0},  // grey
                {0.8274509803921568, 0.47058823529411764, 0.4470588235294118, 1.0}, // red light
                {0.6509803921568628, 0.30980392156862746, 0.34901960784313724, 1.0}, // red deep
                {0.9450980392156862, 0.7490196078431373, 0.596078431372549, 1.0},   // brown
                {0.8627450980392157, 0.5843137254901961, 0.4666666666666667, 1.0},  // brown
                {0.7294117647058823, 0.4823529411764706, 0.3411764705882353, 1.0},  // brown
                {0.9137254901960784, 0.8352941176470589, 0.6509803921568628, 1.0},  // fluorescent
                {0.9254901960784314, 0.7686274509803922, 0.38823529411764707, 1.0}, // fluorescent
                {0.788235294117647, 0.6823529411764706, 0.396078431372549, 1.0},    // fluorescent
                {0.7490196078431373, 0.7568627450980392, 0.5019607843137255, 1.0},  // fluorescent
                {0.5372549019607843, 0.6039215686274509, 0.4549019607843137, 1.0},  // fluorescent
                {0.3176470588235294, 0.43137254901960786, 0.35294117647058826, 1.0},// fluorescent
                {0.44313725490196076, 0.6274509803921569, 0.611764705882353, 1.0},  // green
                {0.06274509803921569, 0.5725490196078431, 0.5333333333333333, 1.0}, // green
                {0.16862745098039217, 0.49019607843137253, 0.45098039215686275, 1.0}, // green
                {0.5686274509803921, 0.7607843137254902, 0.8, 1.0},                 // grey
                {0.4470588235294118, 0.7372549019607844, 0.7568627450980392, 1.0},  // green
                {0.10196078431372549, 0.49411764705882355, 0.611764705882353, 1.0}, // green
                {0.6431372549019608, 0.7411764705882353, 0.8196078431372549, 1.0},  // blue
                {0.41568627450980394, 0.5647058823529412, 0.7450980392156863, 1.0}, // blue
                {0.27450980392156865, 0.34509803921568627, 0.4470588235294118, 1.0}, // blue deep
                {0.803921568627451, 0.7176470588235294, 0.7803921568627451, 1.0},   // grey
                {0.6627450980392157, 0.5764705882352941, 0.6588235294117647, 1.0},  // grey
                {0.49019607843137253, 0.3254901960784314, 0.4196078431372549, 1.0},  // purple
        };

        // CLEAR COLOR
        ColorView color_view = new ColorView(context);
        // The none swatch starts selected and uses zero for all channels including alpha, the same
        // value the click handler stores for it and updateUI compares against.
        color_view.setSelected(true);
        color_view.setId(View.generateViewId());
        // Passing true as the first argument makes ColorView draw the icon instead of a color
        // fill.
        color_view.setBackgroundColor(true, 0.0f, 0.0f, 0.0f, 0.0f);
        mScrollConstraintLayout.addView(color_view);
        mClorViewArrayList.add(color_view);

        for (int i = 0; i < colors.length; ++i) {
            ColorView view = new ColorView(context);
            view.setId(View.generateViewId());
            // Channels are narrowed from double to float, the type ColorView and WindowInfo's
            // color hold, so later comparisons work on the same float values.
            view.setBackgroundColor(false, (float)colors[i][0], (float)colors[i][1], (float)colors[i][2], 1.0f);
            // The tag records the row index within the table, which is one less than the swatch's
            // index in mClorViewArrayList.
            view.setTag(i);
            mScrollConstraintLayout.addView(view);
            mClorViewArrayList.add(view);
        }

        // 给各种颜色view设置监听事件
        for (int i = 0; i < mClorViewArrayList.size(); ++i) {
            // One listener per swatch; the clicked view comes in as the argument, so the handler
            // does not depend on the loop index.
            mClorViewArrayList.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorView cur_color_view = (ColorView)view;
                    // Selecting the clicked swatch and clearing every other one leaves exactly one
                    // swatch marked, even when another entry has the same color.
                    cur_color_view.setSelected(true);
                    for (int j = 0; j < mClorViewArrayList.size(); ++j) {
                        ColorView temp_color_view = mClorViewArrayList.get(j);
                        if (cur_color_view == temp_color_view)
                            continue;
                        temp_color_view.setSelected(false);
                    }

                    // The none swatch writes transparent black to both the renderer and
                    // WindowInfo, and any other swatch writes its RGB with alpha 1; the two must
                    // agree because updateUI reads back only WindowInfo.
                    if (cur_color_view.mNoneColor) {
                        mEditImageActivity.mTordeRixView.setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f);
                        WindowInfo.shareWindowInfo().mBackgroundColor.r = 0.0f;
                        WindowInfo.shareWindowInfo().mBackgroundColor.g = 0.0f;
                        WindowInfo.shareWindowInfo().mBackgroundColor.b = 0.0f;
                        WindowInfo.shareWindowInfo().mBackgroundColor.a = 0.0f;
                    } else {
                        mEditImageActivity.mTordeRixView.setBackgroundColor(cur_color_view.mBgColor_r, cur_color_view.mBgColor_g, cur_color_view.mBgColor_b, 1.0f);
                        WindowInfo.shareWindowInfo().mBackgroundColor.r = cur_color_view.mBgColor_r;
                        WindowInfo.shareWindowInfo().mBackgroundColor.g = cur_color_view.mBgColor_g;
                        WindowInfo.shareWindowInfo().mBackgroundColor.b = cur_color_view.mBgColor_b;
                        WindowInfo.shareWindowInfo().mBackgroundColor.a = 1.0f;
                    }
                    // Null pixels with zero size clear the renderer's background image; the shared
                    // bitmap is dropped as well, and the bottom tool's picture view is switched to
                    // its adding style.
                    mEditImageActivity.mTordeRixView.setBackgroundImagePixels(null, 0, 0);
                    WindowInfo.shareWindowInfo().mBackgroundBitmap = null;
                    mEditImageActivity.mBackgroundViewsManager.mBottomToolView.mPicView.setAddingUIStyle(true);

                    // Dropping the video URI and both players and removing the PNG sequence pixel
                    // directory leaves WindowInfo with neither bitmap nor video, which makes
                    // BackgroundView ignore drag gestures until a new background is chosen.
                    WindowInfo.shareWindowInfo().mBackgroundVideoUri = null;
                    mEditImageActivity.mBackgroundVideoPlayer = null;
                    mEditImageActivity.mBackgroundPNGSequencePlayer = null;
                    PNGSequencePlayer.removeBackgroundPNGSequencePixelsDir_only(mEditImageActivity);
                }
            });
        }

        // Constraints are built only after every swatch exists and has an id, because each swatch
        // is chained to its neighbour's id.
        makeConstraint();
    }

    /**
     * Re-derives the highlight from the stored WindowInfo color rather than from the last click
     * made in this strip.
     */
    public void viewWillAppear() {
        updateUI();     // 更新界面的selected状态
    }

    public void updateUI() {
        // The selection is recomputed from the stored color on each call, and each channel is
        // compared with a tolerance of 1e-6 to absorb float rounding.
        CCColor clor = WindowInfo.shareWindowInfo().mBackgroundColor;
        for (int i = 0; i < mClorViewArrayList.size(); ++i) {
            ColorView color_view = mClorViewArrayList.get(i);

            // A stored color of (0, 0, 0, 0) matches only the none swatch, because every table
            // swatch has alpha 1. A stored color that matches no swatch leaves all swatches
            // unselected, and swatches with equal values are all marked.
            if (Math.abs(clor.r - color_view.mBgColor_r) < 0.000001 &&
                Math.abs(clor.g - color_view.mBgColor_g) < 0.000001 &&
                Math.abs(clor.b - color_view.mBgColor_b) < 0.000001 &&
                Math.abs(clor.a - color_view.mBgColor_a) < 0.000001 ) {
                color_view.setSelected(true);
            } else {
                color_view.setSelected(false);
            }
        }
    }

    private void makeConstraint() {
        // The scroll view is pinned to all four edges of this layout, so it fills whatever size
        // the strip is given.
        ConstraintSet top_contraint_set = new ConstraintSet();
        top_contraint_set.connect(mScrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        top_contraint_set.connect(mScrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        top_contraint_set.connect(mScrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        top_contraint_set.connect(mScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        top_contraint_set.applyTo(this);

        ConstraintSet scroll_view_constraint_set = new ConstraintSet();

        // The swatches form a row from left to right: the first touches the inner layout's left
        // edge and each later one starts 2 dp right of the one before. Each swatch is 20 dp wide,
        // 50 dp tall and aligned to the top, so N table rows plus the none swatch span (N + 1) ×
        // 20 dp plus N × 2 dp of gaps.
        for (int i = 0; i < mClorViewArrayList.size(); ++i) {
            ColorView color_view = mClorViewArrayList.get(i);

            if (i == 0) {
                scroll_view_constraint_set.connect(color_view.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            } else {
                ColorView last_color_view = mClorViewArrayList.get(i-1);
                scroll_view_constraint_set.connect(color_view.getId(), ConstraintSet.LEFT, last_color_view.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(2,getContext()));
            }
            scroll_view_constraint_set.constrainWidth(color_view.getId(), ConstraintTool.dpToPx(20,getContext()));

            scroll_view_constraint_set.connect(color_view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            scroll_view_constraint_set.constrainHeight(color_view.getId(), ConstraintTool.dpToPx(50,getContext()));
        }

        // The set is applied to the inner layout, the swatches' direct parent, since a
        // ConstraintSet positions only direct children of the layout it is applied to.
        scroll_view_constraint_set.applyTo(mScrollConstraintLayout);
    }
}
