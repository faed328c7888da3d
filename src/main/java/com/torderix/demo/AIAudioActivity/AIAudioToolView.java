/*
 * Builds the collapsible settings panel for audio generation: an arrow header above a scroll view
 * holding the text input, seed field, refine toggle, voice picker, four sliders and a submit
 * button. The constructor creates and wires every view, then makeConstraint lays out the header
 * and the scroll content with two separate constraint sets. Tapping the arrow flips the hidden
 * flag, re-runs the activity's layout inside an animated transition and rotates the arrow. The
 * submit tap checks server and generation state and the input text, then startGenerateAudio reads
 * every control and hands the values to the activity, so setAIAudioActivity must be called before
 * any tap.
 */
package com.torderix.demo.AIAudioActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.AutoClickView;
import com.torderix.demo.AIPaintingPage.SeedBanner.SeedBannerView;
import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.R;

public class AIAudioToolView extends ConstraintLayout {

    public ImageView mArrowView;
    public ScrollView mScrollView=null;
    public InputAudioTextBannerView mInputAudioTextBannerView;
    public TemperatureBannerView mTemperatureBannerView;
    public VoiceSpeedBannerView mVoiceSpeedBannerView;
    public BreakStrengthBanerView mBreakStrengthBanerView;
    public LaughStrengthBanerView mLaughStrengthBanerView;
    public VoiceValueBannerView mVoiceValueBannerView;
    public SeedBannerView mSeedBannerView;
    public RadioButton mRefineButton;
    public TextView mRefineTextView;
    public RoundBackgroundAnimationTextView mSubmitTextView;
    public ConstraintLayout mScrollConstraintLayout=null;
    /**
     * True while the panel is collapsed. Only setHiddenToolView writes it, and the arrow tap
     * toggles it.
     */
    public boolean mHiddenToolView = false;
    /**
     * Filled in by setAIAudioActivity, not by the constructor. The arrow and submit handlers and
     * startGenerateAudio all dereference it, so it must be set before the user can tap anything.
     */
    public AIAudioActivity mAIAudioActivity;
    public AIAudioToolView(Context context) {
        super(context);
        this.setBackgroundColor(ColorMagager.BackgroundColor);

        mArrowView = new ImageView(context);
        // The arrow image is loaded asynchronously. Its background matches the panel so the header
        // looks like one strip.
        AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.collapse, mArrowView);
        // Each child gets a generated id because a ConstraintSet addresses views only by id;
        // makeConstraint relies on every view added here having one.
        mArrowView.setId(View.generateViewId());
        mArrowView.setBackgroundColor(ColorMagager.BackgroundColor);
        addView(mArrowView);
        mArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHiddenToolView(!mHiddenToolView);
            }
        });

        mScrollView = new ScrollView(context);
        mScrollView.setId(View.generateViewId());
        mScrollView.setVerticalScrollBarEnabled(false);
        addView(mScrollView);
        // A ScrollView holds a single child, so all banners go into this inner ConstraintLayout,
        // which gets its own constraint set in makeConstraint.
        mScrollConstraintLayout = new ConstraintLayout(context);
        mScrollView.addView(mScrollConstraintLayout);
        mInputAudioTextBannerView = new InputAudioTextBannerView(context);
        mInputAudioTextBannerView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mInputAudioTextBannerView);

        mSeedBannerView = new SeedBannerView(context);
        mSeedBannerView.setId(View.generateViewId());
        // The seed starts as 42, so every request reuses that seed until the user edits it. If the
        // field is cleared, startGenerateAudio draws a random seed instead.
        mSeedBannerView.seedInput.setText("42");
        mSeedBannerView.seedInput.setHint("不填时系统会随机成一个随机数");
        mScrollConstraintLayout.addView(mSeedBannerView);

        mRefineButton = new RadioButton(context);
        mRefineButton.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mRefineButton);
        // Toggling selection here and in the label's handler below means that tapping either the
        // small button or its text flips the same state, which startGenerateAudio reads.
        mRefineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefineButton.setSelected(!mRefineButton.getSelected());
            }
        });

        mRefineTextView = new TextView(context);
        mRefineTextView.setId(View.generateViewId());
        mRefineTextView.setText("自动优化文本");
        mRefineTextView.setTextColor(Color.WHITE);
        mRefineTextView.setTextSize(12);
        mRefineTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        mScrollConstraintLayout.addView(mRefineTextView);
        mRefineTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefineButton.setSelected(!mRefineButton.getSelected());
            }
        });

        mVoiceValueBannerView = new VoiceValueBannerView(context);
        // Gives the voice selector a back-reference to this panel. Its activity reference is set
        // separately in setAIAudioActivity.
        mVoiceValueBannerView.mSelectVoiceView.mAIAudioToolView = this;
        mVoiceValueBannerView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mVoiceValueBannerView);
        mLaughStrengthBanerView = new LaughStrengthBanerView(context);
        mLaughStrengthBanerView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mLaughStrengthBanerView);
        mBreakStrengthBanerView = new BreakStrengthBanerView(context);
        mBreakStrengthBanerView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mBreakStrengthBanerView);
        mVoiceSpeedBannerView = new VoiceSpeedBannerView(context);
        mVoiceSpeedBannerView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mVoiceSpeedBannerView);
        mTemperatureBannerView = new TemperatureBannerView(context);
        mTemperatureBannerView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mTemperatureBannerView);
        mSubmitTextView = new RoundBackgroundAnimationTextView(context);
        mSubmitTextView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mSubmitTextView);
        // The label text set here is the idle message. Each rejected tap below replaces it and
        // later restores this same text.
        mSubmitTextView.setMsg("开始生成语音", false, true);
        mSubmitTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        mSubmitTextView.mBackgroundView.setmBorderColor(0xFF222222);
        mSubmitTextView.mBackgroundView.setBackgroundColor(0xFF222222);
        mSubmitTextView.setRoundR(ConstraintTool.dpToPx(3,context));
        // The checks run in a fixed order, and the first one that fails returns. A failure shows a
        // message and posts a main-thread task that restores the idle label after 3000 ms.
        mSubmitTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(false==mAIAudioActivity.mAIServer.mServerIsConnected)
                {
                    mSubmitTextView.setMsg("当前未连接服务器", false);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mSubmitTextView.setMsg("开始生成语音", false);
                        }
                    }, 3000);
                    return;
                }
                GrideModel modol = mAIAudioActivity.getLastModel();
                // The tap is refused only when the running request belongs to the newest model. A
                // generation for an older entry is cancelled below instead, and a null last model
                // skips this check.
                if(mAIAudioActivity.mAIServer.mIsGenerating&&null!=modol&&modol.m_request_id==mAIAudioActivity.mAIServer.m_Generating_request_id){
                    mSubmitTextView.setMsg("当前正在生成音频、请等待结束", false);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mSubmitTextView.setMsg("开始生成语音", false);
                        }
                    }, 3000);
                    return;
                }
                if(mAIAudioActivity.mAIServer.mIsGenerating)
                {
                    // The cancel is sent before the text check, so an empty input still cancels
                    // the running request even though nothing new is started.
                    XXX.send_prompt_msg_v4_cancel(mAIAudioActivity.mAIServer.m_Generating_request_id);
                }
                if(mAIAudioActivity.mAIAudioToolView.mInputAudioTextBannerView.mEditText.getText()==null
                        ||mAIAudioActivity.mAIAudioToolView.mInputAudioTextBannerView.mEditText.getText().toString().length()==0)
                {
                    mSubmitTextView.setMsg("请先输入音频文本", false);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mSubmitTextView.setMsg("开始生成语音", false);
                        }
                    }, 3000);
                    return;
                }
                // Users whose type is 11 or higher must first pass an AutoClickView dialog. When
                // its done listener fires, a 200 ms main-thread post dismisses the dialog and
                // starts generation. Lower types start at once.
                if((XXX.AIPaintingUserType()>=11))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mAIAudioActivity,R.style.Translucent_NoTitle);
                    AutoClickView autoClickView=new AutoClickView(mAIAudioActivity);
                    builder.setView(autoClickView);
                    builder.setCancelable(false);
                    AlertDialog dialog=builder.create();
                    // A dim amount of 0 leaves the screen behind the dialog undimmed.
                    dialog.getWindow().setDimAmount(0);
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(200,mAIAudioActivity),ConstraintTool.dpToPx(240,mAIAudioActivity));//本设置需在AlertDialog .show()之后
                    // The listener is assigned after show, so it only takes effect once the dialog
                    // is already on screen.
                    autoClickView.doneListener=new AutoClickView.OnDoneInterface() {
                        @Override
                        public void onDone() {
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    startGenerateAudio();
                                }
                            }, 200);
                        }
                    };
                }else
                {
                    startGenerateAudio();
                }
            }
        });

        makeConstraint();
    }

    public boolean getHiddenToolView()
    {
        return mHiddenToolView;
    }
    /**
     * Adds the fixed header and gap sizes to each banner's height and caps the total at 600 dp.
     * For example, 40 + 40 + 55 dp of fixed space plus banners summing to 500 dp gives 635 dp,
     * which the cap reduces to 600 dp.
     */
    public int height()
    {
        int h=0;
        h+=ConstraintTool.dpToPx(40,getContext());
        h+=mInputAudioTextBannerView.height();
        h+=ConstraintTool.dpToPx(40,getContext());
        h+=mVoiceValueBannerView.height();
        h+=mLaughStrengthBanerView.height();
        h+=mBreakStrengthBanerView.height();
        h+=mVoiceSpeedBannerView.height();
        h+=mTemperatureBannerView.height();
        h+=ConstraintTool.dpToPx(55,getContext());
        if(h>ConstraintTool.dpToPx(600,getContext()))
        {
            h=ConstraintTool.dpToPx(600,getContext());
        }
        return h;
    }
    /**
     * Also passes the activity to the voice selector, which was only given this panel in the
     * constructor.
     */
    public void setAIAudioActivity(AIAudioActivity mAIAudioActivity)
    {
        this.mAIAudioActivity=mAIAudioActivity;
        mVoiceValueBannerView.mSelectVoiceView.mAIAudioActivity=mAIAudioActivity;
    }
    public void makeConstraint()
    {
        // The outer set pins the arrow full width across the top at 40 dp tall, and stretches the
        // scroll view from the arrow's bottom to the panel's bottom.
        ConstraintSet constraintSet = new ConstraintSet();
        Context ctx = getContext();
        constraintSet.connect(mArrowView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,ConstraintTool.dpToPx(0,ctx));
        constraintSet.connect(mArrowView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,ctx));
        constraintSet.connect(mArrowView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,ConstraintTool.dpToPx(0,ctx));
        // constrainHeight sets a view's height, constrainWidth its width
        constraintSet.constrainHeight(mArrowView.getId(),ConstraintTool.dpToPx(40,ctx));

        constraintSet.connect(mScrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraintSet.connect(mScrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraintSet.connect(mScrollView.getId(), ConstraintSet.TOP, mArrowView.getId(), ConstraintSet.BOTTOM,0);
        constraintSet.connect(mScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0);

        constraintSet.applyTo(this);

        //断开联系
        setConstraintSet(null);

        // The inner set stacks the scroll content top to bottom: text input, then a row with the
        // seed field, refine button and label, then voice, laugh, break, speed and temperature
        // banners, then the submit button.
        ConstraintSet constraintSetScrol = new ConstraintSet();

        constraintSetScrol.connect(mInputAudioTextBannerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraintSetScrol.connect(mInputAudioTextBannerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraintSetScrol.connect(mInputAudioTextBannerView.getId(), ConstraintSet.TOP, mArrowView.getId(), ConstraintSet.BOTTOM,0);
        constraintSetScrol.constrainHeight(mInputAudioTextBannerView.getId(), mInputAudioTextBannerView.height());

        constraintSetScrol.connect(mSeedBannerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        // The seed field stretches from the left edge to 10 dp before the refine button, so the
        // field, button and label share one row under the text input.
        constraintSetScrol.connect(mSeedBannerView.getId(), ConstraintSet.RIGHT, mRefineButton.getId(), ConstraintSet.LEFT,ConstraintTool.dpToPx(10,getContext()));
        constraintSetScrol.connect(mSeedBannerView.getId(), ConstraintSet.TOP, mInputAudioTextBannerView.getId(), ConstraintSet.BOTTOM,0);
        constraintSetScrol.constrainHeight(mSeedBannerView.getId(), ConstraintTool.dpToPx(40,ctx));

        // The label's width is its measured text width plus 2 dp, so the text fits on one line.
        // For example, text that measures 72.6 px is truncated to 72 px and then padded by 2 dp.
        TextPaint paint = mRefineTextView.getPaint();
        float width = paint.measureText(mRefineTextView.getText().toString());
        int w = (int)width;
        w+=ConstraintTool.dpToPx(2,getContext());
        constraintSetScrol.connect(mRefineTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraintSetScrol.constrainWidth(mRefineTextView.getId(),w);
        constraintSetScrol.connect(mRefineTextView.getId(), ConstraintSet.TOP, mInputAudioTextBannerView.getId(), ConstraintSet.BOTTOM,0);
        constraintSetScrol.constrainHeight(mRefineTextView.getId(), mVoiceSpeedBannerView.height());

        // The button is anchored to the label's left edge and the label to the right edge, so the
        // row is laid out from right to left.
        constraintSetScrol.connect(mRefineButton.getId(), ConstraintSet.RIGHT, mRefineTextView.getId(), ConstraintSet.LEFT,0);
        constraintSetScrol.constrainWidth(mRefineButton.getId(),ConstraintTool.dpToPx(13,getContext()));
        constraintSetScrol.connect(mRefineButton.getId(), ConstraintSet.TOP, mInputAudioTextBannerView.getId(), ConstraintSet.BOTTOM,0);
        constraintSetScrol.constrainHeight(mRefineButton.getId(), mVoiceSpeedBannerView.height());

        constraintSetScrol.connect(mVoiceValueBannerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraintSetScrol.connect(mVoiceValueBannerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraintSetScrol.connect(mVoiceValueBannerView.getId(), ConstraintSet.TOP, mSeedBannerView.getId(), ConstraintSet.BOTTOM,0);
        constraintSetScrol.constrainHeight(mVoiceValueBannerView.getId(), mVoiceValueBannerView.height());

        constraintSetScrol.connect(mLaughStrengthBanerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraintSetScrol.connect(mLaughStrengthBanerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraintSetScrol.connect(mLaughStrengthBanerView.getId(), ConstraintSet.TOP, mVoiceValueBannerView.getId(), ConstraintSet.BOTTOM,0);
        constraintSetScrol.constrainHeight(mLaughStrengthBanerView.getId(),mLaughStrengthBanerView.height());

        constraintSetScrol.connect(mBreakStrengthBanerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraintSetScrol.connect(mBreakStrengthBanerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraintSetScrol.connect(mBreakStrengthBanerView.getId(), ConstraintSet.TOP, mLaughStrengthBanerView.getId(), ConstraintSet.BOTTOM,0);
        constraintSetScrol.constrainHeight(mBreakStrengthBanerView.getId(),mBreakStrengthBanerView.height());

        constraintSetScrol.connect(mVoiceSpeedBannerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraintSetScrol.connect(mVoiceSpeedBannerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraintSetScrol.connect(mVoiceSpeedBannerView.getId(), ConstraintSet.TOP, mBreakStrengthBanerView.getId(), ConstraintSet.BOTTOM,0);
        constraintSetScrol.constrainHeight(mVoiceSpeedBannerView.getId(), mVoiceSpeedBannerView.height());

        constraintSetScrol.connect(mTemperatureBannerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,0);
        constraintSetScrol.connect(mTemperatureBannerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
        constraintSetScrol.connect(mTemperatureBannerView.getId(), ConstraintSet.TOP, mVoiceSpeedBannerView.getId(), ConstraintSet.BOTTOM,0);
        constraintSetScrol.constrainHeight(mTemperatureBannerView.getId(),mTemperatureBannerView.height());

        // The submit button spans the full width, 15 dp below the temperature banner and 40 dp
        // tall.
        constraintSetScrol.connect(mSubmitTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT,ConstraintTool.dpToPx(0,getContext()));
        constraintSetScrol.connect(mSubmitTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,ConstraintTool.dpToPx(0,getContext()));
        constraintSetScrol.connect(mSubmitTextView.getId(), ConstraintSet.TOP, mTemperatureBannerView.getId(), ConstraintSet.BOTTOM,ConstraintTool.dpToPx(15,getContext()));
        constraintSetScrol.constrainHeight(mSubmitTextView.getId(),ConstraintTool.dpToPx(40, ctx));

        constraintSetScrol.applyTo(mScrollConstraintLayout);
    }

    /**
     * Sets the flag first, because the activity's makeConstraint runs inside this method and lays
     * the panel out from the current state.
     */
    public void setHiddenToolView(boolean mHiddenToolView) {
        this.mHiddenToolView = mHiddenToolView;
        float startDegrees=0.0f;
        float endDegrees=180.0f;
        // Hiding rotates the arrow from 0 to 180 degrees and showing rotates it from 180 to 360.
        // Because 360 is the same visual angle as 0, each state always ends at the same
        // orientation.
        if(mHiddenToolView)
        {
            startDegrees=0.0f;
            endDegrees=180.0f;
        }else
        {
            startDegrees=180.0f;
            endDegrees=360.0f;
        }
        AutoTransition transition = new AutoTransition();
        transition.setDuration(300);
        // The transition has to begin before makeConstraint changes the layout, so that the change
        // animates over 300 ms instead of jumping.
        TransitionManager.beginDelayedTransition(mAIAudioActivity.mConstraintLayout, transition);
        mAIAudioActivity.makeConstraint();

        // The arrow's background is cleared during the rotation and restored in onAnimationEnd.
        mArrowView.setBackgroundColor(Color.TRANSPARENT);
        RotateAnimation rotateAnimation = new RotateAnimation(startDegrees,endDegrees,
                RotateAnimation.RELATIVE_TO_SELF,0.5f,
                RotateAnimation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                mArrowView.setBackgroundColor(ColorMagager.BackgroundColor);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Fill-after keeps the arrow at its end angle once the animation stops. Without it, the
        // arrow would snap back to its unrotated image.
        rotateAnimation.setFillAfter(true);
        mArrowView.startAnimation(rotateAnimation);
    }
    public void startGenerateAudio()
    {
        // Collapses the panel before the values are read. The controls keep their values while
        // hidden, so the reads below are unaffected.
        mAIAudioActivity.mAIAudioToolView.setHiddenToolView(true);

        String m_audio_text = mInputAudioTextBannerView.mEditText.getText().toString();
        // The casts truncate slider values. For example, 2.8 becomes 2.
        int laughStrength = (int)mLaughStrengthBanerView.mSliderView.getCurrentValue();
        int breakStrength = (int)mBreakStrengthBanerView.mSliderView.getCurrentValue();
        // With laugh 1 and break 3, audio_prompt becomes "[laugh_1][break_3]".
        String laugh = "[laugh_"+laughStrength+"]";
        String breakStr = "[break_"+breakStrength+"]";
        String audio_prompt = laugh + breakStr;
        String voice_id = mVoiceValueBannerView.getCurrentVoiceKey();
        int voice_speed = (int)mVoiceSpeedBannerView.mSliderView.getCurrentValue();
        float temperature = mTemperatureBannerView.mSliderView.getCurrentValue();
        // These sampling and length values are fixed here and are not taken from any control.
        float top_p = 0.7f;
        float repetition_penalty = 20.0f;
        float min_length = 384;
        int max_merged_length = 2048;
        // Math.random() is in [0, 1), so the fallback seed falls in 0 to 4294967294.
        long seed = (long)(Math.random()*4294967295L);
        String seedstr = mSeedBannerView.seedInput.getText().toString();
        if(null!=seedstr&&seedstr.length()>0)
        {
            // A typed seed replaces the random one. Text that is not a whole number keeps
            // the random seed.
            try {
                seed=Long.parseLong(seedstr);
            } catch (NumberFormatException e) {
            }
        }
        // A selected refine button sends 0 and an unselected one sends 1.
        int m_should_refine_audio_text = mRefineButton.getSelected()?0:1;
        String reference_wav_path = "";
        // The request id comes from the activity, which receives it together with every collected
        // value.
        long request_id = mAIAudioActivity.generate_request_id();
        mAIAudioActivity.startGenerateAudio(request_id, m_audio_text, laughStrength, breakStrength,
                audio_prompt, voice_id, voice_speed, temperature,
                top_p, repetition_penalty, min_length, max_merged_length,
                seed, m_should_refine_audio_text, reference_wav_path);
    }
}
