package com.ai.fly.view

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A "back to top" button for a list: shown while the first visible item is past
 * [showAfterPosition], a tap jumps the list to its top. It stops listening when the fragment is
 * destroyed.
 */
class FastScrollUpController(
    fragment: Fragment,
    private val recyclerView: RecyclerView,
    private val scrollUpView: ImageView,
    private val showAfterPosition: Int
) {

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val first = layoutManager.findFirstVisibleItemPosition()
            scrollUpView.visibility = if (first > showAfterPosition) View.VISIBLE else View.GONE
        }
    }

    init {
        scrollUpView.visibility = View.GONE
        scrollUpView.setOnClickListener {
            recyclerView.stopScroll()
            recyclerView.scrollToPosition(0)
            scrollUpView.visibility = View.GONE
        }
        recyclerView.addOnScrollListener(scrollListener)
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                recyclerView.removeOnScrollListener(scrollListener)
            }
        })
    }
}
