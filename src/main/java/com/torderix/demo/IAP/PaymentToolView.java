/*
 * Builds the bottom payment panel in code as a ConstraintLayout. The constructor creates every
 * child once, and makeConstraint positions them. The Alipay and WeChat rows act as a two-way radio
 * pair: each click handler selects its own row, clears the other, and calls resetPayButtonTitle,
 * which words the pay button from the Alipay row's state. setPriceString feeds the price into that
 * title, and setIsAgency decides whether the promotion-code row is shown. The done mark, the code
 * field, both rows and the button are public, so the owning screen reads and wires them.
 */
package com.torderix.demo.IAP;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.R;
import com.torderix.demo.wxapi.WXPayEntryActivity;

/**
 * The bottom payment panel: a title row with a done mark that closes it, an optional promotion
 * code field, the Alipay and WeChat rows (one of the two is always selected) and the pay button
 * whose title shows the method and the price.
 */
public class PaymentToolView extends ConstraintLayout {

    private TextView mTitleTextView;
    /**
     * Public so the owner can attach the close action.
     */
    public DoneView mDoneView;
    private View mTopLineView;
    private TextView mPromotionCodeTextView;
    /**
     * Holds the optional promotion code for the owner to read. It is hidden together with its
     * label and divider when mIsAgency is true.
     */
    public CCEditText mPromotionCodeEditText;
    private View mPromotionLineView;
    public PaymentItemView mZFBPaymentView;
    public PaymentItemView mWeChatPaymentView;
    /**
     * Its title names the selected method and the price, and resetPayButtonTitle rewrites it
     * whenever either one changes.
     */
    public WXPayEntryActivity.TitleSubTitleButtonView mPayButtonView;

    /**
     * When true, makeConstraint hides the promotion label, the field and the divider under them.
     */
    private boolean mIsAgency = false;
    /**
     * Never null, because setPriceString turns null into "". That way the button title can never
     * read "null".
     */
    private String mPriceString = "";

    public PaymentToolView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("选择支付方式");
        mTitleTextView.setTextColor(Color.DKGRAY);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(View.generateViewId());
        mDoneView.setColor(Color.DKGRAY);
        mDoneView.setRotation(45);
        addView(mDoneView);

        mTopLineView = new View(context);
        mTopLineView.setId(View.generateViewId());
        mTopLineView.setBackgroundColor(0xFFEEEEEE);
        addView(mTopLineView);

        mPromotionCodeTextView = new TextView(context);
        mPromotionCodeTextView.setId(View.generateViewId());
        mPromotionCodeTextView.setText("推广码");
        mPromotionCodeTextView.setTextColor(Color.DKGRAY);
        mPromotionCodeTextView.setTextSize(14);
        mPromotionCodeTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(mPromotionCodeTextView);

        mPromotionCodeEditText = new CCEditText(context);
        mPromotionCodeEditText.setId(View.generateViewId());
        mPromotionCodeEditText.setHint("选填");
        mPromotionCodeEditText.setTextColor(Color.DKGRAY);
        mPromotionCodeEditText.setHintTextColor(Color.LTGRAY);
        mPromotionCodeEditText.setTextSize(14);
        mPromotionCodeEditText.setSingleLine(true);
        // The visible-password variation keeps the typed code readable while asking the keyboard
        // for a password-style layout, which normally has no word suggestions.
        mPromotionCodeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mPromotionCodeEditText.setBackgroundColor(Color.TRANSPARENT);
        mPromotionCodeEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // When the keyboard is dismissed, the field gives up focus so the cursor does not stay in
        // it.
        mPromotionCodeEditText.setOnKeyBoardHideListener(new CCEditText.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                mPromotionCodeEditText.clearFocus();
            }
        });
        addView(mPromotionCodeEditText);

        mPromotionLineView = new View(context);
        mPromotionLineView.setId(View.generateViewId());
        mPromotionLineView.setBackgroundColor(0xFFEEEEEE);
        addView(mPromotionLineView);

        mZFBPaymentView = new PaymentItemView(context);
        mZFBPaymentView.setId(View.generateViewId());
        mZFBPaymentView.setIcon(R.mipmap.pay_alipay);
        mZFBPaymentView.setTitle("支付宝支付");
        // Alipay starts selected so that exactly one row is selected before any click.
        // resetPayButtonTitle depends on this, because it only checks the Alipay row.
        mZFBPaymentView.setSelected(true);
        addView(mZFBPaymentView);
        mZFBPaymentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Selecting this row and clearing the other keeps exactly one row selected. The
                // button title is then rebuilt for the new choice.
                mZFBPaymentView.setSelected(true);
                mWeChatPaymentView.setSelected(false);
                resetPayButtonTitle();
            }
        });

        mWeChatPaymentView = new PaymentItemView(context);
        mWeChatPaymentView.setId(View.generateViewId());
        mWeChatPaymentView.setIcon(R.mipmap.pay_wechat);
        mWeChatPaymentView.setTitle("微信支付");
        mWeChatPaymentView.setSelected(false);
        addView(mWeChatPaymentView);
        mWeChatPaymentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirror of the Alipay handler: it selects WeChat, clears Alipay and rewords the
                // button.
                mWeChatPaymentView.setSelected(true);
                mZFBPaymentView.setSelected(false);
                resetPayButtonTitle();
            }
        });

        mPayButtonView = new WXPayEntryActivity.TitleSubTitleButtonView(context);
        mPayButtonView.setId(View.generateViewId());
        addView(mPayButtonView);

        // Both calls must come after every child is added. The title reads both payment rows and
        // the button, and makeConstraint needs every child's id.
        resetPayButtonTitle();
        makeConstraint();
    }

    /** Agency purchases send no promotion code, so the code row is hidden. */
    public void setIsAgency(boolean isAgency) {
        // Rebuilds the whole layout, because the visibility of the promotion row is applied at the
        // end of makeConstraint.
        mIsAgency = isAgency;
        makeConstraint();
    }

    public void setPriceString(String priceString) {
        // For example, "12.5" with Alipay selected gives the title 支付宝支付12.5元.
        mPriceString = priceString == null ? "" : priceString;
        resetPayButtonTitle();
    }

    /**
     * Only the Alipay row's state is read, and any other state falls to the WeChat wording. This
     * relies on the click handlers keeping the two rows mutually exclusive.
     */
    public void resetPayButtonTitle() {
        if (mZFBPaymentView.getSelected()) {
            mPayButtonView.setTitle("支付宝支付" + mPriceString + "元", false);
        } else {
            mPayButtonView.setTitle("微信支付" + mPriceString + "元", false);
        }
    }

    /**
     * Builds a fresh ConstraintSet on each call, so every constraint is stated again. Top to
     * bottom: a 50dp title, a 1dp line, a 50dp promotion row, a 1dp divider, a 50dp Alipay row and
     * a 50dp WeChat row. The pay button is placed on its own against the bottom edge.
     */
    private void makeConstraint() {
        Context context = getContext();
        ConstraintSet set = new ConstraintSet();

        set.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(50, context));

        // The done mark is a 30dp square, 10dp in from the right edge, centred vertically on the
        // title row.
        set.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, context));
        set.centerVertically(mDoneView.getId(), mTitleTextView.getId());
        set.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(30, context));
        set.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(30, context));

        set.connect(mTopLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mTopLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mTopLineView.getId(), ConstraintSet.TOP, mTitleTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mTopLineView.getId(), ConstraintTool.dpToPx(1, context));

        int promotionHeight = ConstraintTool.dpToPx(50, context);
        // The label width is the measured width of its text plus 2dp of slack, so the text is not
        // cut off at its exact width.
        int promotionLabelWidth = (int) (mPromotionCodeTextView.getPaint().measureText("推广码") + ConstraintTool.dpToPx(2, context));
        set.connect(mPromotionCodeTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, context));
        set.connect(mPromotionCodeTextView.getId(), ConstraintSet.TOP, mTopLineView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainWidth(mPromotionCodeTextView.getId(), promotionLabelWidth);
        set.constrainHeight(mPromotionCodeTextView.getId(), promotionHeight);

        // The field stretches from 20dp after the label to 15dp before the right edge, and has the
        // same height as the label.
        set.connect(mPromotionCodeEditText.getId(), ConstraintSet.LEFT, mPromotionCodeTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(20, context));
        set.connect(mPromotionCodeEditText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, context));
        set.connect(mPromotionCodeEditText.getId(), ConstraintSet.TOP, mTopLineView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mPromotionCodeEditText.getId(), promotionHeight);

        set.connect(mPromotionLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, context));
        set.connect(mPromotionLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // The divider hangs from the label's bottom, and the Alipay row hangs from the divider. In
        // agency mode all three promotion views are GONE, and ConstraintLayout treats gone views
        // as points, so the Alipay row moves up to sit right under the top line.
        set.connect(mPromotionLineView.getId(), ConstraintSet.TOP, mPromotionCodeTextView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mPromotionLineView.getId(), ConstraintTool.dpToPx(1, context));

        set.connect(mZFBPaymentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mZFBPaymentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mZFBPaymentView.getId(), ConstraintSet.TOP, mPromotionLineView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mZFBPaymentView.getId(), ConstraintTool.dpToPx(50, context));

        set.connect(mWeChatPaymentView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mWeChatPaymentView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(mWeChatPaymentView.getId(), ConstraintSet.TOP, mZFBPaymentView.getId(), ConstraintSet.BOTTOM, 0);
        set.constrainHeight(mWeChatPaymentView.getId(), ConstraintTool.dpToPx(50, context));

        set.connect(mPayButtonView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, context));
        set.connect(mPayButtonView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, context));
        // Unlike the rows, the pay button is not chained below the WeChat row. It is pinned 25dp
        // above the bottom edge, with 15dp side margins and a height of 45dp.
        set.connect(mPayButtonView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, context));
        set.constrainHeight(mPayButtonView.getId(), ConstraintTool.dpToPx(45, context));

        set.applyTo(this);

        // Visibility is set after applyTo, because applyTo also writes each constrained view's
        // visibility from the set, where the default is VISIBLE.
        mPromotionCodeTextView.setVisibility(mIsAgency ? View.GONE : View.VISIBLE);
        mPromotionCodeEditText.setVisibility(mIsAgency ? View.GONE : View.VISIBLE);
        mPromotionLineView.setVisibility(mIsAgency ? View.GONE : View.VISIBLE);
    }
}
