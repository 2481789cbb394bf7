/*
 * Builds a RecyclerView in code and pages through materials from ProMaterialHomeViewModel's
 * materialListResult. Each response either starts or extends the shared items list. The loading
 * flag is set before a request and cleared on every response, so scrolling cannot start a second
 * request while one is pending.
 */
package com.ai.material.pro.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.router.Router

/**
 * The pro editor's home: the material list, page by page; a tap opens the material's edit screen.
 */
class ProMaterialHomeActivity : AppCompatActivity() {

    private lateinit var viewModel: ProMaterialHomeViewModel
    private val items = ArrayList<MaterialItem>()
    private var page = 0
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recyclerView = RecyclerView(this)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        val adapter = MaterialAdapter()
        recyclerView.adapter = adapter
        setContentView(recyclerView)

        viewModel = ViewModelProvider(this).get(ProMaterialHomeViewModel::class.java)
        viewModel.materialListResult.observe(this, Observer { rsp ->
            loading = false
            val data = rsp?.data?.data ?: return@Observer
            // Page 1 replaces the list (a fresh load); later pages append.
            if (data.page == 1) items.clear()
            // The current page comes from the response, not from the request, so the next scroll
            // asks for the page after the one actually received.
            page = data.page
            data.list?.let { items.addAll(it) }
            adapter.notifyDataSetChanged()
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls that reach the last row trigger a load: with 20 items, a
                // last visible position of 19 loads page + 1.
                if (!loading && dy > 0 && layoutManager.findLastVisibleItemPosition() >= items.size - 1) {
                    loadPage(page + 1)
                }
            }
        })
        loadPage(1)
    }

    private fun loadPage(p: Int) {
        loading = true
        viewModel.loadData(p)
    }

    private inner class MaterialAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_1, parent, false)
            // Each row is the single TextView of simple_list_item_1, so the holder needs no extra
            // fields.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            (holder.itemView as TextView).text = item.biName
            holder.itemView.setOnClickListener { openMaterial(it, item) }
        }
    }

    private fun openMaterial(view: View, item: MaterialItem) {
        // The edit screen is opened by route, identified only by the material's biId.
        Router.open(view.context, "mvmaker://material?action=material/edit&bi_id=${item.biId}")
    }

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, ProMaterialHomeActivity::class.java)
            // Starting an activity from a context that is not an activity needs a new task, so the
            // flag is added only in that case.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
