/*
 * Shows up to two recommended materials related to the material id passed in the arguments. In
 * initData, a list already cached in the arguments is displayed directly; otherwise the view model
 * is asked to fetch one. The observer registered in initListener feeds fetched lists into
 * showRecommended, which shuffles the list, binds the first two items and writes the list back
 * into the arguments so a recreated fragment can reuse it. Tapping either item opens
 * MaterialEditActivity for it and finishes the host activity.
 */
package com.ai.fly.biz.material.edit

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseFragment
import com.bi.basesdk.pojo.MaterialItem
import kotlinx.android.synthetic.main.activity_material_recommended.*
import java.util.ArrayList
import java.util.Collections

class MaterialRecommendedFragment : BizBaseFragment() {
    private val layoutId = R.layout.activity_material_recommended
    private val recommendedViewModel by lazy {
        ViewModelProviders.of(this).get(MaterialRecommendedViewModel::class.java)
    }
    private var materialId: String? = null


    companion object {
        private const val PARAM_KEY_MATERIAL_ID = "key_material_id"
        private const val MATERIAL_LIST_KEY = "key_material_list"

        fun newInstance(materialId: String): MaterialRecommendedFragment {
            val bundle = Bundle()
            bundle.putString(PARAM_KEY_MATERIAL_ID, materialId)
            val fragment = MaterialRecommendedFragment()
            fragment.arguments = bundle
            return fragment
        }

    }


    /**
     * An empty or null list hides the whole section. Otherwise the list is shuffled in place, so
     * each display can show a different pair. With a single item, only materialItemView1 is bound.
     */
    fun showRecommended(list: List<MaterialItem>?) {
        if (!list.isNullOrEmpty()) {
            recommendedRootLayout.visibility = View.VISIBLE
            Collections.shuffle(list)
            list[0].let {
                materialItemView1.bindData(it)
            }

            if (list.size > 1) {
                list[1].let {
                    materialItemView2.bindData(it)
                }
            }
            saveMaterialsToArguments(list)

        } else {
            recommendedRootLayout.visibility = View.GONE
        }
    }

    fun getViewModel(): MaterialRecommendedViewModel = recommendedViewModel

    /**
     * Returns the list stored by saveMaterialsToArguments, or null when there are no arguments or
     * no list. The cast to List<MaterialItem> is unchecked.
     */
    fun getArgumentMaterials(): List<MaterialItem>? {
        arguments?.let { args ->
            return when (val materials = args.getSerializable(MATERIAL_LIST_KEY)) {
                is List<*> -> {
                    materials as List<MaterialItem>
                }
                else -> null
            }
        }
        return null
    }

    /**
     * A fresh Bundle is only attached while the state is not saved, because Fragment.setArguments
     * throws after the state is saved. An existing arguments bundle is updated in place either
     * way.
     */
    fun saveMaterialsToArguments(list: List<MaterialItem>?) {
        val args = arguments ?: Bundle()
        args.putSerializable(MATERIAL_LIST_KEY, ArrayList(list))
        if (!isStateSaved) {
            arguments = args
        }
    }


    override fun getRootLayoutId(): Int = layoutId

    override fun initData() {
        arguments?.let {
            materialId = it.getString(PARAM_KEY_MATERIAL_ID)
        }

        // showRecommended returns Unit, which is non-null, so the request only runs when no cached
        // list exists and materialId is set.
        getArgumentMaterials()?.let(::showRecommended) ?: materialId?.let { getViewModel().requestRecommended(it) }

    }

    override fun initListener() {
        materialItemView1.setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(view: View?) {
                val act = activity
                act ?: return
                // The item is tagged with sourceFrom = 2 before launch, unlike the second view's
                // item.
                materialItemView1.materialItem?.let {
                    it.sourceFrom = 2
                    MaterialEditActivity.start(act, it, true)
                    act.finish()
                }
            }
        })

        materialItemView2.setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(view: View?) {
                val act = activity
                act ?: return
                materialItemView2.materialItem?.let {
                    MaterialEditActivity.start(act, it, true)
                    act.finish()
                }
            }
        })

        getViewModel().getMaterialsLiveData().observe(this) { it ->
            showRecommended(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
