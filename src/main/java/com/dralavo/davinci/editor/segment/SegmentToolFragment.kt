/*
 * A fragment for the segment tools: undo and redo buttons, a paint/eraser toggle, a seek bar with
 * a numeric label, and a header. Each tap and each finished seek is forwarded to a
 * SegmentOperateListener. That listener must be set through setListener before the first
 * interaction, because it is a lateinit field read only when a handler fires. Every control state
 * lives in the views' selected flags and the seek bar progress. getToolMode reads that state,
 * onSaveInstanceState stores it, and onViewCreated restores it before initListeners attaches the
 * handlers.
 */
package com.dralavo.davinci.editor.segment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R
import markers.StaticFactory

class SegmentToolFragment: Fragment(),UndoRedoStateView {
    private lateinit var listener: SegmentOperateListener

    companion object{
         @StaticFactory
         fun newInstance(): SegmentToolFragment {
          return SegmentToolFragment()
        }

    }

    /**
     * This reads the view through requireView, so it throws if called before the view is created
     * or after it is destroyed.
     */
    fun getToolMode(): Int {
        // 1 while the eraser is active, 0 while the paint brush is active
        return if (!requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected) {
            1
        } else {
            0
        }
    }

    fun setListener(listener: SegmentOperateListener) {
        this.listener = listener
    }

    /**
     * Undo and redo availability is kept as each button's selected flag, and a flag is written
     * only when its value changes.
     */
    override fun setUndoRedoState(canUndo: Boolean, canRedo: Boolean) {
        val undoBtn = requireView().findViewById<LinearLayout>(R.id.undoBtn)
        if (undoBtn.isSelected != canUndo) {
            undoBtn.isSelected = canUndo
        }
        val redoBtn = requireView().findViewById<LinearLayout>(R.id.redoBtn)
        if (redoBtn.isSelected != canRedo) {
            redoBtn.isSelected = canRedo
        }
    }

    /**
     * This is called from onViewCreated. Each handler looks its views up again through requireView
     * when it runs.
     */
    fun initListeners(){
        requireView().findViewById<LinearLayout>(R.id.undoBtn).setOnClickListener{listener.onUndo()}
        requireView().findViewById<LinearLayout>(R.id.redoBtn).setOnClickListener{listener.onRedo()}
        // Paint and eraser exclude each other: one is selected and the other cleared before the
        // listener is told.
        requireView().findViewById<LinearLayout>(R.id.segmentPaint).setOnClickListener{
            requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected = true
            requireView().findViewById<LinearLayout>(R.id.segmentEraser).isSelected = false
            listener.onPaintSelected()
        }
        requireView().findViewById<LinearLayout>(R.id.segmentEraser).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected = false
            requireView().findViewById<LinearLayout>(R.id.segmentEraser).isSelected = true
            listener.onEraserSelected()
        }
        requireView().findViewById<SeekBar>(R.id.segmentSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // The label follows every change, including a drag in progress, while the listener
            // gets only the final value when tracking stops.
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                requireView().findViewById<TextView>(R.id.progressTv).text = i.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                listener.onProgressCommitted(seekBar?.progress as Int)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.segmentHeader).setOnClickListener { listener.onHeaderClick()}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.de_fragment_segment_tool,
        container,
        false
    )

    /**
     * The view can already be gone when state is saved. In that case nothing is written, and the
     * next onViewCreated falls back to selecting paint.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (view == null) return
        outState.putInt("save_key_seek_bar_num", requireView().findViewById<SeekBar>(R.id.segmentSeekBar).progress)
        outState.putBoolean("save_key_segment_paint_selected", requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected)
        outState.putBoolean("save_key_can_undo", requireView().findViewById<LinearLayout>(R.id.undoBtn).isSelected)
        outState.putBoolean("save_key_can_redo", requireView().findViewById<LinearLayout>(R.id.redoBtn).isSelected)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no saved progress this counts as a fresh start: paint is selected and the other
        // controls keep their layout defaults.
        if(savedInstanceState?.containsKey("save_key_seek_bar_num") != true) {
            requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected = true
        }else{
            val progress=savedInstanceState.getInt("save_key_seek_bar_num")
            requireView().findViewById<SeekBar>(R.id.segmentSeekBar).progress=progress
            // The label is set here by hand, because the seek bar's change listener is attached
            // only later, in initListeners.
            requireView().findViewById<TextView>(R.id.progressTv).text=progress.toString()
            if(savedInstanceState.getBoolean("save_key_segment_paint_selected")){
                requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected=true
                requireView().findViewById<LinearLayout>(R.id.segmentEraser).isSelected=false
            }else{
                requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected=false
                requireView().findViewById<LinearLayout>(R.id.segmentEraser).isSelected=true
            }
            // A missing boolean reads as false, so the buttons come back unselected if the key is
            // absent.
            requireView().findViewById<LinearLayout>(R.id.undoBtn).isSelected = savedInstanceState.getBoolean("save_key_can_undo")
            requireView().findViewById<LinearLayout>(R.id.redoBtn).isSelected = savedInstanceState.getBoolean("save_key_can_redo")
        }
        // Handlers are wired after the restore, so the restored progress does not pass through the
        // seek bar listener.
        initListeners()

    }





    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * These are the callbacks for the tool actions. onProgressCommitted receives the seek bar
     * value once the user lets go of the seek bar.
     */
    interface SegmentOperateListener {
        fun onUndo()
        fun onRedo()
         fun onPaintSelected()
         fun onEraserSelected()
         fun onHeaderClick()
         fun onProgressCommitted(progress: Int)
    }

}
