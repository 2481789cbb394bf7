/*
 * Hosts the two panels of the template editor: it inflates fragment_template_maker and, once its
 * view exists, puts TmEditMainFragment into editPanel and TmEffectMainFragment into effectPanel.
 * On first creation both children are created and added in one transaction with fixed tags. On
 * recreation the child fragment manager has already restored them, so they are looked up by those
 * same tags instead of being added twice.
 */
package com.dralavo.templatemaker.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.ui.editpanel.TmEditMainFragment
import com.dralavo.templatemaker.ui.effectpanel.TmEffectMainFragment

class TemplateMakerFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): TemplateMakerFragment {
            return TemplateMakerFragment()
        }
    }

    /**
     * These are public so callers can reach the panels. Both are assigned in onViewCreated, so
     * reading them before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var editMainFragment: TmEditMainFragment
    lateinit var effectMainFragment: TmEffectMainFragment

    private fun setupChildFragments(savedInstanceState: Bundle?) {
        val fm = this.childFragmentManager
        if (savedInstanceState == null) {
            editMainFragment = TmEditMainFragment.newInstance()
            effectMainFragment = TmEffectMainFragment.newInstance()
            fm.beginTransaction()
                    .add(R.id.editPanel, editMainFragment, "tm_edit_fragment_tag")
                    .add(R.id.effectPanel, effectMainFragment, "tm_effect_fragment_tag")
                    .show(editMainFragment).show(effectMainFragment)
                    .commitAllowingStateLoss()
        } else {
            editMainFragment = fm.findFragmentByTag("tm_edit_fragment_tag") as TmEditMainFragment
            effectMainFragment = fm.findFragmentByTag("tm_effect_fragment_tag") as TmEffectMainFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_template_maker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupChildFragments(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
