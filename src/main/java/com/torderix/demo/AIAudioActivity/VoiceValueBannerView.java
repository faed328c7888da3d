/*
 * Shows a selectable list of voice names at the top of a ConstraintLayout and maps each name to a
 * value string through a static map that every instance shares. The constructor fills the map and
 * the list, selects the first name and pins the list to the parent. A pre-draw listener reapplies
 * those constraints whenever the layout size changes. The getters read the name the list shows and
 * translate it through the map.
 */
package com.torderix.demo.AIAudioActivity;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoiceValueBannerView extends ConstraintLayout
{
    /**
     * Static, so every instance and the static getVoiceValue share one map. It stays empty until
     * the first instance is built, and each later constructor puts the same pairs again,
     * overwriting them with identical values.
     */
    public static Map<String, String> m_name_value_dict = new HashMap<>();


    public SelectListView mSelectVoiceView;


    /**
     * Builds a fresh set on each call, pinning the list to the parent's left, right and top edges.
     * The height comes from the list's own height() at the moment of the call, so calling this
     * again after a size change picks up a new height.
     */
    private void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mSelectVoiceView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mSelectVoiceView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mSelectVoiceView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mSelectVoiceView.getId(), mSelectVoiceView.height());

        constraintSet.applyTo(this);
        // Clears any set stored on the layout; the constraints applied just above stay in the
        // child's layout params.
        setConstraintSet(null);
    }

    /**
     * Last size seen by the pre-draw listener; starting at 0 means the first draw of a non-empty
     * view always runs makeConstraint.
     */
    public int mPreWidth=0,mPreHeight=0;
    public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener=null;



    public VoiceValueBannerView(Context context)
    {
        super(context);

        mSelectVoiceView = new SelectListView(context);
        mSelectVoiceView.setId(View.generateViewId());

        addView(mSelectVoiceView);

        // Each name goes both into keyList, whose order is the order shown in the list, and into
        // the shared map together with its value string.
        ArrayList<String> keyList = new ArrayList<>();
        KeyValue keyValue;
        keyValue = new KeyValue("男1", "11.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女1", "3333.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男2", "9999.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男3", "1234.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男4", "16.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女2", "4099.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女3", "seed_1518_restored_emb.pt");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女4", "1111.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女5", "13.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女6", "2279.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男5", "4751.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男6", "6653.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女7", "14.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女8", "5099.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男8", "6666.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女9", "5.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男9", "7869.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女10", "seed_1983_restored_emb.pt");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女11", "5555.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男10", "7777.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男11", "12.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男12", "2222.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("男13", "4444.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey, keyValue.mValue);
        keyValue = new KeyValue("女12", "8888.csv");
        keyList.add(keyValue.mKey);
        m_name_value_dict.put(keyValue.mKey,keyValue.mValue);


        // The first name added becomes the initial selection, so reordering the entries above
        // changes the default.
        mSelectVoiceView.setNameList(keyList, keyList.get(0));

        makeConstraint();

        // Example: the view is first drawn at 1080x200, which differs from 0x0, so the constraints
        // are rebuilt and that size is saved; later draws at 1080x200 skip the rebuild. Returning
        // true lets each draw go ahead.
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener=new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                int width=getWidth();
                int height=getHeight();
                if(mPreWidth!=width || mPreHeight!=height)
                {
                    makeConstraint();
                    mPreWidth=width;
                    mPreHeight=height;
                }

                return true;
            }
        });

    }

    /**
     * Falls back to the name itself when no mapping exists: 男1 gives 11.csv, but an unknown name
     * comes back unchanged. Before any instance is constructed, every name comes back unchanged.
     */
    public static String getVoiceValue(String voice_name){
        String voice_value = m_name_value_dict.get(voice_name);
        if(voice_value==null)
        {
            return voice_name;
        }
        return voice_value;
    }

    /**
     * Reads the name currently shown in the list's text view, so the result follows the selection
     * made there.
     */
    public String getCurrentVoiceKey(){
        String voice_name = mSelectVoiceView.mNameTextView.getText().toString();
        return voice_name;
    }
    /**
     * Same lookup and fallback as getVoiceValue, applied to the name the list currently shows.
     */
    public String getCurrentVoiceValue()
    {
        String voice_name = mSelectVoiceView.mNameTextView.getText().toString();
        String voice_value = m_name_value_dict.get(voice_name);
        if(voice_value==null)
        {
            return voice_name;
        }
        return voice_value;
    }


    /**
     * Delegates to the list, the same height used for its constraint in makeConstraint.
     */
    public int height()
    {
        return mSelectVoiceView.height();
    }
}
