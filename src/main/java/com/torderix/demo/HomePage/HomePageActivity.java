/*
 * Builds the app's home screen entirely in code: a ConstraintLayout holding a dark background, a
 * navigation bar, a large start button, a row of four tab-like buttons and a two-page ViewPager of
 * example photos and saved history items. onCreate creates and wires every view, calls
 * makeConstraint to lay them out, sets the content view and then calls initFirst, which either
 * initialises the application at once or shows a consent dialog whose acceptance writes a one-byte
 * flag file. Every item the user picks or selects leaves through an Intent to EditImageActivity,
 * whose Bundle carries a dataType naming the kind of source. Popovers share the mPopoverView and
 * mShowPopoverView fields, and each time one is added or removed makeConstraint must run again so
 * the rebuilt constraint set includes or drops it.
 */
package com.torderix.demo.HomePage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Camera.ExportAnmateDialog;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.Home.HelpView;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.demo.PrivacyPolicy.PrivacyPolicyActivity;
import com.torderix.demo.Promotion.PromotionActivity;
import com.torderix.demo.Promotion.PromotionActivity_New;
import com.torderix.demo.Promotion.PromotionRulesActivity;
import com.torderix.demo.R;
import com.torderix.demo.Setting.SettingActivity;
import com.torderix.demo.TermsOfUse.TermsOfUseActivity;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

//app一级页面  相册选择  图片示例  草稿箱图片选择
public class HomePageActivity extends AppPermissCompatActivity {

    /**
     * Root view passed to setContentView; every child, including popovers added later, is
     * positioned only by the ConstraintSet that makeConstraint builds and applies to it.
     */
    private ConstraintLayout mConstraintLayout ;
    /**
     * Pinned to all four parent edges in makeConstraint and added first, so it is drawn behind
     * every other child.
     */
    private View mBackgroundView ;
    private HomePageNavigationBar mNavigationBar ;
    private ImageTextView mStartEditView ;
    private ImageTextView mExampleView ;
    private ImageTextView mDraftBoxView ;
    private ImageTextView mTutorialCenterView ;
    private ImageTextView mPromotionView ;
    /**
     * Shows the example and history views as pages 0 and 1 through PickingImagePagerAdapter; its
     * current item is kept in step with mPage by setPage.
     */
    private ViewPager mViewPager ;

    private int mPage ;  //0 示例图片  1 草稿箱
    /** Effect chosen on VideoCreateMoreSmallItemBannerView before it opens the picker. */
    public int pendingEffectId;

    /**
     * Page 0 of the pager; selecting a cell opens the editor with that cell's file names.
     */
    private PickingExamplePhotoView mPickingExamplePhotoView;
    /**
     * Page 1 of the pager; onResume reloads it when the application reports a history change, and
     * the delete popover removes items from it by index.
     */
    private PickingHistoryPhotoView mPickingHistoryPhotoView;

    /**
     * True while a popover is attached to the root; makeConstraint constrains mPopoverView only
     * when this is set and the field is non-null.
     */
    private boolean mShowPopoverView ;
    /**
     * Only one popover is tracked at a time: opening another overwrites this reference, and the
     * touch handlers set it to null when they detach the view.
     */
    private PopoverView mPopoverView ;

    /**
     * Set from the flag file by initFirst or by the consent dialog's positive button; onResume
     * clears the application cache only once it is true.
     */
    boolean mAgreePrivacyPolicy = false ;
    /**
     * Reports consent only if the flag file's first byte is 1, the byte the consent dialog writes.
     * On a first launch the file is missing, FileNotFoundException is caught and the result stays
     * false, so the dialog is shown. The directory is created here so that the later write from
     * the dialog has a parent directory to land in.
     */
    private boolean getAgreePrivacyPolicy(){
        boolean ret = false ;
        String filePath = this.getFilesDir().getPath()+"/PrivacyPolicy/" ;
        String fileName = filePath+"AgreePrivacyPolicy.db" ;
        File filePathDir = new File(filePath) ;
        if(filePathDir.exists() == false){
            filePathDir.mkdir() ;
        }
        FileInputStream fileInputStream = null ;
        try {
            fileInputStream = new FileInputStream(fileName) ;
            // Up to 10 bytes are read but only the first is checked; a file with no bytes leaves
            // buffer[0] at its initial 0, so the result stays false.
            byte[] buffer = new byte[10] ;
            fileInputStream.read(buffer,0,10) ;
            fileInputStream.close() ;
            if(buffer[0]==1){
                ret = true ;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret ;
    }
    /**
     * If consent is already stored, the assignment inside the condition records true in
     * mAgreePrivacyPolicy and the application is initialised at once; otherwise the same
     * assignment records false and a dialog is built with two links, one opening
     * TermsOfUseActivity and one opening PrivacyPolicyActivity.
     */
    private void initFirst(){
        if(mAgreePrivacyPolicy = getAgreePrivacyPolicy()){
            MainApplication.mApplication.initApp();
        }else{
            TextView termsOfUseTextView = new TextView(this);
            termsOfUseTextView.setText("用户条例");
            termsOfUseTextView.setTextSize(14);
            termsOfUseTextView.setTextColor(Color.BLUE);
            termsOfUseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomePageActivity.this, TermsOfUseActivity.class);
                    startActivity(intent);
                }
            });
            TextView privacyPolicyTextView = new TextView(this);
            privacyPolicyTextView.setText("隐私政策");
            privacyPolicyTextView.setTextSize(14);
            privacyPolicyTextView.setTextColor(Color.BLUE);
            privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomePageActivity.this, PrivacyPolicyActivity.class);
                    startActivity(intent);
                }
            });

            // The two link views are stacked vertically and centred, then handed to the dialog as
            // its custom view, shown below the message.
            LinearLayout llParent = new LinearLayout(this);
            llParent.setOrientation(LinearLayout.VERTICAL);
            llParent.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
            llParent.addView(termsOfUseTextView);
            llParent.addView(privacyPolicyTextView);
            // Margins are applied after addView because setMargins acts only on
            // MarginLayoutParams, which the view receives when the LinearLayout adds it; called
            // before adding, it would change nothing.
            setMargins(termsOfUseTextView,50,20,0,0);
            setMargins(privacyPolicyTextView,50,20,0,0);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this) ;
            builder.setView(llParent);
            builder.setMessage("为了您更好的用户体验，请阅读并同意以下条款");
            // Not cancelable, so the user has to choose one of the two buttons to leave the
            // dialog.
            builder.setCancelable(false);
            // On agreement, writes the single byte 1 that getAgreePrivacyPolicy looks for, then
            // initialises the application. If the write throws, initApp is skipped, yet the field
            // is still set true and the dialog closes, so onResume will clear the cache in this
            // session while the next launch asks for consent again.
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        String filePath = HomePageActivity.this.getFilesDir().getPath()+"/PrivacyPolicy/" ;
                        String fileName = filePath+"AgreePrivacyPolicy.db" ;
                        FileOutputStream fos = new FileOutputStream(fileName) ;
                        byte[] buffer = new byte[1] ;
                        buffer[0] = 1 ;
                        fos.write(buffer,0,1);
                        fos.flush();
                        fos.close();
                        MainApplication.mApplication.initApp();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mAgreePrivacyPolicy = true ;
                    dialogInterface.dismiss();
                }
            });
            // Declining finishes the activity, so the home screen can't be used without consent.
            builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.show();
        }
    }
    /**
     * Changes margins only when the view's current layout params are MarginLayoutParams, then
     * requests a new layout; a view with other or no params is left untouched.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Rebuilds the history page only when the application-wide mHistoryChanged flag is set, so
        // coming back from another screen does not reload it every time.
        if(MainApplication.mApplication.mHistoryChanged == true){
            this.mPickingHistoryPhotoView.loadHistoryPhotos();
        }
        // Cache clearing waits for recorded consent, as initApp does.
        if(mAgreePrivacyPolicy==true) {
            MainApplication.mApplication.removeCache() ;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each view below is created in code and given a generated id, because ConstraintSet
        // connects views by id and makeConstraint refers to every one of them.
        mConstraintLayout = new ConstraintLayout(this) ;

        mBackgroundView = new View(this) ;
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        mBackgroundView.setId(View.generateViewId()) ;
        mConstraintLayout.addView(mBackgroundView);

        mNavigationBar = new HomePageNavigationBar(this) ;
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);
        // The settings icon and its label both open the same settings screen.
        mNavigationBar.mSettingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingActivity();
            }
        });
        mNavigationBar.mSettingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingActivity();
            }
        });

        mStartEditView = new ImageTextView(this) ;
        mStartEditView.setId(View.generateViewId());
        mStartEditView.setImageId(R.mipmap.start_edit);
        // Sizes are given in dp and converted through ConstraintTool.dpToPx so they scale with
        // screen density.
        mStartEditView.setImageWidth(ConstraintTool.dpToPx(25,this));
        mStartEditView.setImageHeight(ConstraintTool.dpToPx(25,this));
        mStartEditView.setTextWidth(ConstraintTool.dpToPx(100,this));
        mStartEditView.setTextHeight(ConstraintTool.dpToPx(25,this));
        mStartEditView.setTextSize(12);
        mStartEditView.setText("开始创作");
        mStartEditView.setTopMarginOffset(ConstraintTool.dpToPx(4,this));
        mConstraintLayout.addView(mStartEditView);
        // Opens the picker screen; its reply comes back through onActivityResult.
        mStartEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickingImageActivity();
            }
        });

        mExampleView = new ImageTextView(this) ;
        mExampleView.setId(View.generateViewId());
        mExampleView.setImageId(R.mipmap.example);
        mExampleView.setImageWidth(ConstraintTool.dpToPx(20,this));
        mExampleView.setImageHeight(ConstraintTool.dpToPx(20,this));
        mExampleView.setTextHeight(ConstraintTool.dpToPx(20,this));
        mExampleView.setTextSize(11);
        mExampleView.setText("示例图片");
        // The example page is the pager's first item, so its tab starts selected to match
        // setCurrentItem(0) below.
        mExampleView.setSelected(true);
        mConstraintLayout.addView(mExampleView);
        mExampleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab taps call setPage with animation; swipes reach setPage through
                // onPageSelected without it.
                setPage(0,true);
            }
        });

        mDraftBoxView = new ImageTextView(this) ;
        mDraftBoxView.setId(View.generateViewId());
        mDraftBoxView.setImageId(R.mipmap.draft_box);
        mDraftBoxView.setImageWidth(ConstraintTool.dpToPx(20,this));
        mDraftBoxView.setImageHeight(ConstraintTool.dpToPx(20,this));
        mDraftBoxView.setTextHeight(ConstraintTool.dpToPx(20,this));
        mDraftBoxView.setTextSize(11);
        mDraftBoxView.setText("草稿箱");
        mConstraintLayout.addView(mDraftBoxView);
        mDraftBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPage(1,true);
            }
        });

        mTutorialCenterView = new ImageTextView(this) ;
        mTutorialCenterView.setId(View.generateViewId());
        mTutorialCenterView.setImageId(R.mipmap.help);
        mTutorialCenterView.setImageWidth(ConstraintTool.dpToPx(20,this));
        mTutorialCenterView.setImageHeight(ConstraintTool.dpToPx(20,this));
        mTutorialCenterView.setTextHeight(ConstraintTool.dpToPx(20,this));
        mTutorialCenterView.setTextSize(11);
        mTutorialCenterView.setText("教程中心");
        mConstraintLayout.addView(mTutorialCenterView);
        // The tutorial tab changes no page; it opens a help popover pointing at itself.
        mTutorialCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpPopoverView() ;
            }
        });

        mPromotionView = new ImageTextView(this) ;
        mPromotionView.setId(View.generateViewId());
        mPromotionView.setImageId(R.mipmap.money) ;
        mPromotionView.setImageWidth(ConstraintTool.dpToPx(20,this));
        mPromotionView.setImageHeight(ConstraintTool.dpToPx(20,this));
        mPromotionView.setTextHeight(ConstraintTool.dpToPx(20,this));
        mPromotionView.setTextSize(11);
        mPromotionView.setText("推广赚钱");
        mConstraintLayout.addView(mPromotionView);
        mPromotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: when XXX.isLogin() is false, LoginActivity opens; when XXX.x()
                // is false, a dialog offers PromotionRulesActivity or WXPayEntryActivity; when it
                // is true, a null or empty promotion code opens PromotionActivity_New directly and
                // any other code shows a dialog choosing between PromotionActivity and
                // PromotionActivity_New.
                if(XXX.isLogin()==true){
                    if (XXX.x() == true) {
                        String _courseCode = XXX.getPromotionCode();
                        if (_courseCode == null || _courseCode.length() == 0) {
                            Intent intent = new Intent(HomePageActivity.this, PromotionActivity_New.class);
                            startActivity(intent);
                        }else{
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomePageActivity.this) ;
                            ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(HomePageActivity.this) ;
                            exportAnmateDialog.mMsgTextView.setText("选择推广页面");
                            exportAnmateDialog.mMsgTextView.setGravity(Gravity.CENTER);
                            exportAnmateDialog.mCancelTextView.setText("老版推广");
                            exportAnmateDialog.mOkTextView.setText("新版推广");
                            builder.setView(exportAnmateDialog);
                            builder.setCancelable(false);
                            // builder.show returns the dialog already shown, and its window is
                            // then sized to 230 by 120 dp.
                            android.app.AlertDialog dialog = builder.show() ;
                            dialog.getWindow().setLayout(ConstraintTool.dpToPx(230,HomePageActivity.this),ConstraintTool.dpToPx(120,HomePageActivity.this));
                            // Each button dismisses the dialog before starting its activity; the
                            // dialog local is captured by both listeners, which is allowed because
                            // it is never reassigned.
                            exportAnmateDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(HomePageActivity.this, PromotionActivity.class);
                                    startActivity(intent);
                                }
                            });
                            exportAnmateDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(HomePageActivity.this, PromotionActivity_New.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomePageActivity.this) ;
                        ExportAnmateDialog exportAnmateDialog = new ExportAnmateDialog(HomePageActivity.this) ;
                        exportAnmateDialog.mMsgTextView.setText("成为代理需要成为会员并购买销售代理权、具体推广方式与佣金计算规则可点击查看推广规则");
                        exportAnmateDialog.mMsgTextView.setGravity(Gravity.CENTER);
                        exportAnmateDialog.mCancelTextView.setText("查看推广规则");
                        exportAnmateDialog.mOkTextView.setText("购买会员");
                        builder.setView(exportAnmateDialog);
                        builder.setCancelable(false);
                        // Created rather than shown by the builder so
                        // setCanceledOnTouchOutside(true) can be applied before show, letting an
                        // outside tap close it even though the builder marked it not cancelable.
                        android.app.AlertDialog dialog = builder.create() ;
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dialog.getWindow().setLayout(ConstraintTool.dpToPx(250, HomePageActivity.this), ConstraintTool.dpToPx(160, HomePageActivity.this));
                        exportAnmateDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(HomePageActivity.this, PromotionRulesActivity.class);
                                startActivity(intent);
                            }
                        });
                        exportAnmateDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(HomePageActivity.this, WXPayEntryActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }
                else{
                    Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        mViewPager = new ViewPager(this);
        mViewPager.setId(View.generateViewId());
        // Leaves a 10dp gap between the two pages while swiping.
        mViewPager.setPageMargin(ConstraintTool.dpToPx(10,this));
        mConstraintLayout.addView(mViewPager);

        // Both page views are created once and kept for the activity's lifetime; the adapter only
        // attaches and detaches these same instances.
        ArrayList<View> pageViewList = new ArrayList<View>() ;

        mPickingExamplePhotoView = new PickingExamplePhotoView(this) ;
        mPickingExamplePhotoView.setOnItemSelectedListener(new PickingExamplePhotoView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, PickingExamplePhotoView.CellModel model) {
                // Each page has its own CellModel type, so the overload of showEditImageActivity
                // is picked by the model's static type.
                showEditImageActivity(model);
            }
        });
        pageViewList.add(mPickingExamplePhotoView) ;

        mPickingHistoryPhotoView = new PickingHistoryPhotoView(this) ;
        mPickingHistoryPhotoView.setOnItemSelectedListener(new PickingHistoryPhotoView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, PickingHistoryPhotoView.CellModel model) {
                showEditImageActivity(model);
            }
        });
        // The history cell's more button reports its screen position, which decides where the
        // delete popover points.
        mPickingHistoryPhotoView.setOnMoreViewClickListener(new PickingHistoryPhotoView.OnMoreViewClickListener() {
            @Override
            public void onMoreViewClick(int index, PickingHistoryPhotoView.CellModel model, View view, Point point) {
                showDeletePopoverView(index,model,view,point);
            }
        });
        pageViewList.add(mPickingHistoryPhotoView) ;

        PickingImagePagerAdapter pageAdapter = new PickingImagePagerAdapter(pageViewList) ;
        mViewPager.setAdapter(pageAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab highlights in step when the user swipes; setPage skips
                // setCurrentItem here because the pager is already on page i.
                setPage(i,false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        View decorView = getWindow().getDecorView();
        // Lets content draw behind a transparent status bar; makeConstraint offsets the navigation
        // bar by the status bar height so it is not hidden under it.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        getWindow().setStatusBarColor(Color.TRANSPARENT);


        // Constraints are applied before setContentView, and initFirst runs last, after the layout
        // is in place.
        makeConstraint() ;
        setContentView(mConstraintLayout);

        initFirst() ;
    }

    /**
     * Serves a fixed list of ready-made views: instantiateItem attaches the view at a position and
     * returns the view itself as the page key, destroyItem detaches it again, and isViewFromObject
     * compares by identity because key and view are the same object. The list is held by
     * reference, so its size is the page count.
     */
    public static class PickingImagePagerAdapter extends PagerAdapter{
        private ArrayList<View> mViewList = null ;
        public PickingImagePagerAdapter(ArrayList<View> viewList){
            mViewList = viewList ;
        }
        @Override
        public int getCount() {
            return mViewList.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the instance stays in the list, so a later instantiateItem
            // reattaches the same view.
            container.removeView(mViewList.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position) ;
            container.addView(view);
            return view;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Anchors the arrow at the horizontal centre of the tutorial tab and 5dp below its top edge,
     * in screen coordinates, pointing down so the content sits above the tab. Content width is the
     * measured title text plus 10dp on each side: if dpToPx(10) gives 20px and the title measures
     * 120px, the width is 20 + 120 + 20 = 160px, with a fixed height of 40dp.
     */
    public void showHelpPopoverView(){
        View contentView = this.mTutorialCenterView ;
        int[] locations = new int[2] ;
        contentView.getLocationOnScreen(locations);
        mPopoverView = new PopoverView(contentView.getContext()) ;
        mPopoverView.setId(View.generateViewId());
        mPopoverView.setArrowPoint(new Point(locations[0]+contentView.getWidth()/2,locations[1]+ConstraintTool.dpToPx(5,contentView.getContext())));
        mPopoverView.setBackgroundColor(Color.WHITE);
        mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
        HelpView helpView = new HelpView(contentView.getContext()) ;
        // Tapping the help title hands a web address to openHelpUri.
        helpView.mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelpUri(Uri.parse("https://v.douyin.com/eq1NyvQ/"));
            }
        });
        float titleWidth = helpView.mTitleTextView.getPaint().measureText(helpView.mTitleTextView.getText().toString()) ;
        int gap1 = ConstraintTool.dpToPx(10,contentView.getContext()) ;
        int gap2 = ConstraintTool.dpToPx(10,contentView.getContext()) ;
        int contentViewWidth = (int)(gap1+titleWidth+gap2) ;
        mPopoverView.setContentSize(new Size(contentViewWidth , ConstraintTool.dpToPx(40,contentView.getContext())));
        mPopoverView.setContentView(helpView);
        // The popover is added to the root and, through makeConstraint, stretched over all of it,
        // so it receives touches anywhere on screen while shown.
        mConstraintLayout.addView(mPopoverView);
        this.mShowPopoverView = true ;
        makeConstraint();
        // Starts invisible and is revealed after 100 ms; the touch handler ignores every event
        // while alpha is 0, and the delayed runnable checks for a null field before revealing.
        mPopoverView.setAlpha(0);
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(mPopoverView!=null){
                    mPopoverView.setAlpha(1);
                }
            }
        },100);
        mPopoverView.setOnTouchListener(new View.OnTouchListener() {
            // Remembers where the touch went down; the up event tests that starting point, not
            // where the finger was lifted.
            PointF mStartActionPoint = null ;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes touches while the popover is hidden or already detached, so nothing
                // reaches the views behind it.
                if(mPopoverView==null||mPopoverView.getAlpha()==0){
                    return true;
                }
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    mStartActionPoint = new PointF(motionEvent.getX(),motionEvent.getY()) ;
                }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    if(mStartActionPoint==null){
                        return true;
                    }
                    // Only a touch that began outside the content area closes the help popover;
                    // touches that began inside leave it open.
                    boolean inView = mPopoverView.pointIsInContentSize((int)mStartActionPoint.x, (int)mStartActionPoint.y) ;
                    if(!inView){
                        // Removing the view is followed by clearing both fields and re-running
                        // makeConstraint, so the rebuilt set no longer includes the popover.
                        mConstraintLayout.removeView(mPopoverView);
                        mPopoverView = null ;
                        mShowPopoverView = false ;
                        makeConstraint();
                    }
                }
                return true;
            }
        });
    }
    /**
     * screenPoint is the more button's screen position. In the top half of the window the arrow
     * points up from the button's bottom centre, so the menu opens below it; otherwise it points
     * down from the top centre. With a 2000px window, a button at y=600 gets an up arrow at 600
     * plus its height, and one at y=1400 a down arrow at 1400.
     */
    private void showDeletePopoverView(int index , PickingHistoryPhotoView.CellModel model , View contentView , Point screenPoint){
        mPopoverView = new PopoverView(contentView.getContext()) ;
        mPopoverView.setId(View.generateViewId());
        if(screenPoint.y<ConstraintTool.getWindowHeight(contentView.getContext())/2) {
            mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Up);
            mPopoverView.setArrowPoint(new Point(screenPoint.x + contentView.getWidth()/2, screenPoint.y + contentView.getHeight()));
        }
        else{
            mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
            mPopoverView.setArrowPoint(new Point(screenPoint.x + contentView.getWidth()/2, screenPoint.y));
        }
        TextView deleteTextView = new TextView(contentView.getContext()) ;
        deleteTextView.setText("删除");
        deleteTextView.setTextColor(Color.RED);
        deleteTextView.setTextSize(14);
        deleteTextView.setGravity(Gravity.CENTER);
        deleteTextView.getPaint().setFakeBoldText(true);
        // The content is the bold delete label's measured width plus 15dp on each side, with a
        // fixed height of 30dp.
        float titleWidth = deleteTextView.getPaint().measureText(deleteTextView.getText().toString()) ;
        int gap1 = ConstraintTool.dpToPx(15,contentView.getContext()) ;
        int gap2 = ConstraintTool.dpToPx(15,contentView.getContext()) ;
        int contentViewWidth = (int)(gap1+titleWidth+gap2) ;
        mPopoverView.setContentSize(new Size(contentViewWidth , ConstraintTool.dpToPx(30,contentView.getContext())));
        mPopoverView.setContentView(deleteTextView);
        mConstraintLayout.addView(mPopoverView);
        this.mShowPopoverView = true ;
        makeConstraint();
        // Starts invisible and is shown 100 ms later; until then the touch handler ignores every
        // event.
        mPopoverView.setAlpha(0);
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                mPopoverView.setAlpha(1);
            }
        },100);
        mPopoverView.setOnTouchListener(new View.OnTouchListener() {
            PointF mStartActionPoint = null ;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mPopoverView==null||mPopoverView.getAlpha()==0){
                    return true;
                }
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    mStartActionPoint = new PointF(motionEvent.getX(),motionEvent.getY()) ;
                }else if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    if(mStartActionPoint==null){
                        return true;
                    }
                    // A touch that began on the content removes the history item at index; any
                    // completed touch, inside or outside, then closes the popover.
                    boolean inView = mPopoverView.pointIsInContentSize((int)mStartActionPoint.x, (int)mStartActionPoint.y) ;
                    if(inView){
                        mPickingHistoryPhotoView.deleteItem(index) ;
                    }
                    mConstraintLayout.removeView(mPopoverView);
                    mPopoverView = null ;
                    mShowPopoverView = false ;
                    makeConstraint();
                }
                return true;
            }
        });
    }
    /**
     * If no installed activity handles ACTION_VIEW for the uri, startActivity throws; the
     * exception is caught and logged, so the tap does nothing instead of crashing.
     */
    public void openHelpUri(Uri uri){
        Intent intent = new Intent(Intent.ACTION_VIEW, uri) ;
        try {
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showPickingImageActivity(){
        Intent intent = new Intent(HomePageActivity.this, PickingImageActivity.class);
        // The picker slides in from the bottom while this screen stays still; its reply is handled
        // in onActivityResult, which acts on a result code of 200.
        this.startActivityForResult(intent, 200);
        this.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }
    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent intent) {
        super.onActivityResult(requestCode , resultCode , intent) ;
        // Without an intent there are no extras to read, so nothing is opened.
        if(intent==null){
            return;
        }
        // Only result code 200 is acted on; any other code, including the platform's default
        // cancel result of 0, is ignored.
        if (resultCode==200) {
            Bundle bundle = intent.getExtras() ;
            boolean isSystemPNGSequence = false ;
            if(bundle.containsKey("isSystemPNGSequence")){
                isSystemPNGSequence = bundle.getBoolean("isSystemPNGSequence");
            }
            // The picker's cancel also returns 200, with an empty uri: nothing was picked.
            String uriString = bundle.getString("uri");
            if (!isSystemPNGSequence && (uriString == null || uriString.length() <= 0)) {
                return;
            }
            // Two bundle shapes reach the editor: the PNG-sequence flag alone, or the uri with
            // dataType SystemVideo or SystemPhoto chosen by the isVideo extra, which reads false
            // when absent. pageType 0 is added to both.
            Intent editorIntent = new Intent(HomePageActivity.this, EditImageActivity.class);
            // REORDER_TO_FRONT brings an existing editor instance forward in the task instead of
            // stacking a new one.
            editorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            Bundle editorBundle = new Bundle() ;
            if(isSystemPNGSequence)
            {
                editorBundle.putBoolean("isSystemPNGSequence",true);
            }
            else{
                editorBundle.putString("uri",bundle.getString("uri"));
                if(bundle.getBoolean("isVideo")){ //视频
                    editorBundle.putString("dataType","SystemVideo");
                }else{  //图片
                    editorBundle.putString("dataType","SystemPhoto");
                }
            }
            editorBundle.putInt("pageType",0);
            editorIntent.putExtras(editorBundle);
            // The editor is started from a runnable posted with a 10 ms delay rather than directly
            // inside this callback; editorIntent can be captured because it is never reassigned.
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    HomePageActivity.this.startActivity(editorIntent);
                }
            },10);
        }
    }
    /**
     * Copies only the file names the example cell actually holds; null names are left out of the
     * bundle entirely rather than stored, and dataType ExamplePhoto marks the bundle's kind.
     */
    private void showEditImageActivity(PickingExamplePhotoView.CellModel cellModel){
        Intent editorIntent = new Intent(HomePageActivity.this, EditImageActivity.class);
        editorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        Bundle editorBundle = new Bundle() ;
        editorBundle.putString("dataType","ExamplePhoto");
        if(cellModel.mImageFileName!=null){
            editorBundle.putString("imageFileName",cellModel.mImageFileName);
        }
        if(cellModel.mVideoFileName!=null){
            editorBundle.putString("videoFileName",cellModel.mVideoFileName);
        }
        if(cellModel.mMaskImageFileName!=null){
            editorBundle.putString("maskImageFileName",cellModel.mMaskImageFileName);
        }
        if(cellModel.mDirectionsFileName!=null){
            editorBundle.putString("directionsFileName",cellModel.mDirectionsFileName);
        }
        if(cellModel.mAnchorPointLinesFileName!=null){
            editorBundle.putString("anchorPointLinesFileName",cellModel.mAnchorPointLinesFileName);
        }
        if(cellModel.mOtherInfoFileName!=null){
            editorBundle.putString("otherInfoFileName",cellModel.mOtherInfoFileName);
        }
        editorBundle.putInt("pageType",0);
        editorIntent.putExtras(editorBundle);
        HomePageActivity.this.startActivity(editorIntent);
    }
    /**
     * A history item is passed as its directory alone under historyDir, with dataType HistoryItem
     * and pageType 0.
     */
    private void showEditImageActivity(PickingHistoryPhotoView.CellModel cellModel){
        Intent editorIntent = new Intent(HomePageActivity.this, EditImageActivity.class);
        editorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        Bundle editorBundle = new Bundle() ;
        editorBundle.putString("dataType","HistoryItem");
        editorBundle.putString("historyDir",cellModel.mSelfDir);
        editorBundle.putInt("pageType",0);
        editorIntent.putExtras(editorBundle);
        HomePageActivity.this.startActivity(editorIntent);
    }

    /**
     * The one place that keeps mPage, the pager and the tab highlights in step. A tab tap moves
     * the pager, whose onPageSelected calls back here; that second call finds the pager already on
     * the page, skips setCurrentItem and re-applies the same highlights. Pages other than 0 or 1
     * update mPage but leave the highlights as they were.
     */
    private void setPage(int page , boolean animated){
        this.mPage = page ;
        if(this.mViewPager.getCurrentItem()!=mPage){
            this.mViewPager.setCurrentItem(mPage,animated);
        }
        if(this.mPage==0){
            this.mExampleView.setSelected(true);
            this.mDraftBoxView.setSelected(false);
            this.mTutorialCenterView.setSelected(false);
        }else if(this.mPage==1){
            this.mExampleView.setSelected(false);
            this.mDraftBoxView.setSelected(true);
            this.mTutorialCenterView.setSelected(false);
        }
    }

    private void showSettingActivity(){
        Intent intent = new Intent(this, SettingActivity.class);
        // Brings an existing settings screen forward instead of stacking another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
    }

    /**
     * Builds a fresh ConstraintSet on every call and applies it to the root, so it can be re-run
     * whenever a popover is added or removed. The four tabs form a horizontal chain between 10dp
     * parent margins, each connected both ways to its neighbours with 5dp gaps and equal weights
     * of 1.0; the start button sits under the navigation bar, and the pager fills the space from
     * below the tabs to the bottom.
     */
    private void makeConstraint(){

        ConstraintSet constraintSet = new ConstraintSet() ;

        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,this));
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,this));
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,this));
        constraintSet.connect(mBackgroundView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,this));

        constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,this));
        constraintSet.connect(mNavigationBar.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,this));
        // The top margin equals the status bar height because onCreate lets content draw under the
        // status bar.
        constraintSet.connect(mNavigationBar.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.getStatusBarHeight(this));
        constraintSet.constrainHeight(mNavigationBar.getId(),ConstraintTool.dpToPx(45,this));

        constraintSet.connect(mStartEditView.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        constraintSet.connect(mStartEditView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,this));
        constraintSet.connect(mStartEditView.getId(),ConstraintSet.TOP,mNavigationBar.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,this));
        constraintSet.constrainHeight(mStartEditView.getId(),ConstraintTool.dpToPx(120,this));

        constraintSet.connect(mExampleView.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(10,this));
        constraintSet.connect(mExampleView.getId(),ConstraintSet.RIGHT,mDraftBoxView.getId(),ConstraintSet.LEFT,ConstraintTool.dpToPx(5,this));
        constraintSet.connect(mExampleView.getId(),ConstraintSet.TOP,mStartEditView.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(10,this));
        constraintSet.constrainHeight(mExampleView.getId(),ConstraintTool.dpToPx(60,this));
        constraintSet.setHorizontalWeight(mExampleView.getId() , 1.0f);

        constraintSet.connect(mDraftBoxView.getId(), ConstraintSet.LEFT,mExampleView.getId(),ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,this));
        constraintSet.connect(mDraftBoxView.getId(),ConstraintSet.RIGHT,mTutorialCenterView.getId(),ConstraintSet.LEFT,ConstraintTool.dpToPx(5,this));
        constraintSet.connect(mDraftBoxView.getId(),ConstraintSet.TOP,mStartEditView.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(10,this));
        constraintSet.constrainHeight(mDraftBoxView.getId(),ConstraintTool.dpToPx(60,this));
        constraintSet.setHorizontalWeight(mDraftBoxView.getId() , 1.0f);

        constraintSet.connect(mTutorialCenterView.getId(), ConstraintSet.LEFT,mDraftBoxView.getId(),ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,this));
        constraintSet.connect(mTutorialCenterView.getId(),ConstraintSet.RIGHT,mPromotionView.getId(),ConstraintSet.LEFT,ConstraintTool.dpToPx(5,this));
        constraintSet.connect(mTutorialCenterView.getId(),ConstraintSet.TOP,mStartEditView.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(10,this));
        constraintSet.constrainHeight(mTutorialCenterView.getId(),ConstraintTool.dpToPx(60,this));
        constraintSet.setHorizontalWeight(mTutorialCenterView.getId() , 1.0f);

        constraintSet.connect(mPromotionView.getId(), ConstraintSet.LEFT,mTutorialCenterView.getId(),ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,this));
        constraintSet.connect(mPromotionView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,this));
        constraintSet.connect(mPromotionView.getId(),ConstraintSet.TOP,mStartEditView.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(10,this));
        constraintSet.constrainHeight(mPromotionView.getId(),ConstraintTool.dpToPx(60,this));
        constraintSet.setHorizontalWeight(mPromotionView.getId() , 1.0f);

        constraintSet.connect(mViewPager.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, ConstraintTool.dpToPx(0,this));
        constraintSet.connect(mViewPager.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,this));
        // The pager hangs from the tutorial tab's bottom; all four tabs share the same top and
        // height, so any of them would give the same edge.
        constraintSet.connect(mViewPager.getId(),ConstraintSet.TOP,mTutorialCenterView.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(10,this));
        constraintSet.connect(mViewPager.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,ConstraintTool.dpToPx(0,this));

        // The popover is pinned to all four parent edges, so it covers the whole layout and
        // catches taps anywhere for its closing logic.
        if(this.mShowPopoverView&&this.mPopoverView!=null){
            constraintSet.connect(this.mPopoverView.getId(), ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT, 0);
            constraintSet.connect(this.mPopoverView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
            constraintSet.connect(this.mPopoverView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,0);
            constraintSet.connect(this.mPopoverView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
        }

        constraintSet.applyTo(this.mConstraintLayout);
    }

}
