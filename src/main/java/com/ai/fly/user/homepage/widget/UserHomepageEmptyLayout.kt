/*
 * An empty-state view for a homepage tab: it shows a tip text and a "go" button. setTab picks the
 * text and the button's visibility from the tab index and whether the page belongs to the viewer.
 * The click listener reports the tab stored by the last setTab.
 */
package com.ai.fly.user.homepage.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ai.fly.user.R
import kotlinx.android.synthetic.main.user_homepage_empty_layout.view.*

class UserHomepageEmptyLayout : RelativeLayout {

    // Stays -1 until setTab is called, so an earlier click reports -1.
    private var tab = -1

    constructor(context: Context?) : super(context) {init()}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {init()}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {init()}

    fun init(){
        // Inflates the layout into this view, so the synthetic view fields can be used after this.
        View.inflate(context, R.layout.user_homepage_empty_layout, this)
    }

    fun setOnBtnGoClickListener(clickListener: OnBtnGoClickListener){
        // The tab is read when the click happens, not when the listener is set.
        mEmptyBtnGo.setOnClickListener{
            clickListener.onClick(tab)
        }
    }

    fun setTab(tab:Int, isMyself:Boolean){
        this.tab = tab
        // Tab values other than 0, 1 and 2 leave the text and button as they were.
        when(tab){
            0,1->{
                // This is the default for tabs 0 and 1. Another user's page replaces it below.
                mEmptyTipsTv.setText(R.string.user_homepage_video_empty_tips)
                if(isMyself){
                    mEmptyBtnGo.visibility = View.VISIBLE
                }else{
                    mEmptyTipsTv.setText(R.string.user_homepage_no_content)
                    mEmptyBtnGo.visibility = View.GONE
                }
            }
            // Tab 2 never shows the button. Only the tip text depends on isMyself.
            2->{
                mEmptyBtnGo.visibility = View.GONE
                if(isMyself){
                    mEmptyTipsTv.setText(R.string.user_homepage_favor_video_empty_tips)
                }else{
                    mEmptyTipsTv.setText(R.string.user_homepage_no_content)
                }
            }
        }
    }

    interface OnBtnGoClickListener{
        fun onClick(tab:Int)
    }
}
