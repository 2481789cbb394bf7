/*
 * Shows a tappable music-input cell that opens a music picker and then displays the chosen track.
 * createView inflates the layout and binds the image, shadow and tips views; initView then wires
 * them, so createView must run first or the lateinit fields throw. A tap prepares for the pick,
 * starts the picker and logs a statistics event. updateMusicView switches between the add-music
 * icon and the track's cover with its overlays.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.mediapicker.MusicBean

class InputMusicCellComponent(
    context: Context,
    container: ViewGroup
) : InputMusicComponent(context, container) {
    private lateinit var rootView: View
    lateinit var imageView: ImageView
    lateinit var shadowView: View
    lateinit var tipsView: View

    private fun onMusicCellClick(view: View) {
        // Runs before the picker opens so the default music, lyric and segments are backed up
        // first; the picked result comes back later through serialNo.
        prepareForPick()
        // Only mp3 and aac files are offered, and inputBean.maxLength is passed as the picker's
        // limit.
        mediaPicker.startMusicPickerForResult(fragment, inputBean.maxLength, arrayOf("mp3", "aac"),
            serialNo)
        ServiceLocator.getInstance().getStatisticsService().onEvent("MaterialLocalVideoSelectMusic", materialId)
    }

    override fun updateMusicView(bean: MusicBean?) {
        // A null bean means no music is chosen, so the add-music icon returns and both overlays
        // are hidden.
        if (bean == null) {
            imageView.setImageResource(R.drawable.video_editor_ic_add_music)
            shadowView.visibility = View.GONE
            tipsView.visibility = View.GONE
        } else {
            // Glide loads the cover asynchronously into imageView, so the image may appear after
            // the overlays become visible.
            Glide.with(imageView).load(bean.imgUrl).into(imageView)
            shadowView.visibility = View.VISIBLE
            tipsView.visibility = View.VISIBLE
        }
    }

    override fun initView() {
        // One listener serves all three views, so a tap on either overlay or on the cell opens the
        // same picker.
        val clickListener = View.OnClickListener { onMusicCellClick(it) }
        tipsView.setOnClickListener(clickListener)
        shadowView.setOnClickListener(clickListener)
        rootView.setOnClickListener(clickListener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        rootView = inflater.inflate(R.layout.video_editor_3_music_cell, container, false)
        imageView = rootView.findViewById(R.id.image_view)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        return rootView
    }
}
