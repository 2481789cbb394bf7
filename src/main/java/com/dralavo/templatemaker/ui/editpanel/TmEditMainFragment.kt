package com.dralavo.templatemaker.ui.editpanel

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.biz.base.BizBaseFragment
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.ui.TemplateMakerViewModel

/**
 * The edit panel of the template maker: it carries out what the effect panel asks of the video
 * (an effect to put on, play or pause, auto cut) on the shared [TemplateMakerViewModel].
 */
class TmEditMainFragment : BizBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = TmEditMainFragment()
    }

    private lateinit var templateMakerViewModel: TemplateMakerViewModel

    override fun getRootLayoutId() = R.layout.fragment_tm_edit_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        templateMakerViewModel = ViewModelProviders.of(requireActivity()).get(TemplateMakerViewModel::class.java)
    }

    override fun initListener() {
        with(templateMakerViewModel) {
            // A downloaded effect the panel chose is put on like a tapped one.
            selectEffectResult.observe(this@TmEditMainFragment, Observer { effectToApply.value = it })
            effectToApply.observe(this@TmEditMainFragment, Observer { item ->
                item ?: return@Observer
                selectedEffect.value = item
                currentEffectItem.value = item
            })
            playRequest.observe(this@TmEditMainFragment, Observer { playingState.value = it })
            autoCutClick.observe(this@TmEditMainFragment, Observer {
                if (it == true) autoCutState.value = autoCutState.value != true
            })
        }
    }
}
