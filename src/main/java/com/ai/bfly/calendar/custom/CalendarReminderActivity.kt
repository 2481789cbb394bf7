/*
 * Lists the festivals whose 9:00 reminder is still ahead, grouped by month, with the switch for
 * their calendar reminders. initView loads the saved reminder choice into the switch and builds
 * the rows from FestivalManager's festival list, and initListener hooks up the switch. Flipping
 * the switch saves the choice first. Then, once the calendar permissions are granted, it adds or
 * removes the festival events on a background thread. The nested adapter shows each row as either
 * a month header or a festival line with its date and countdown.
 */
package com.ai.bfly.calendar.custom

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.bfly.calendar.custom.bean.FestivalSection
import com.ai.bfly.festival.FestivalManager
import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.view.AppToolbar
import com.dralavo.commonutil.thread.ThreadUtils
import festival.TimeCountdown
import festival.sections
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The festival reminders: the coming festivals by month, each with the time left until it, and
 * the switch that puts their reminders into the device calendar or takes them out.
 */
class CalendarReminderActivity : BizBaseActivity() {

    private lateinit var reminderSwitch: CompoundButton

    override fun getLayoutId(): Int = R.layout.calendar_reminder_activity

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<AppToolbar>(R.id.toolbarView)
        initToolbar(toolbar)
        toolbar.setTitle(getString(R.string.festival_reminder_title))
        reminderSwitch = findViewById(R.id.festivalReminderSwitch)
        // Reminders count as on until the user turns them off, so the switch starts checked when
        // nothing has been saved yet.
        reminderSwitch.isChecked = FestivalManager.isReminderOn()
        val list = findViewById<RecyclerView>(R.id.festivalRv)
        list.layoutManager = LinearLayoutManager(this)
        // A festival stays listed until 9:00 on its day. With its time at that day's midnight, it
        // still shows at 08:30 and is gone at 09:30.
        val festivals = FestivalManager.upcoming(FestivalManager.festivals(this), System.currentTimeMillis())
        // A null sections result shows an empty list instead of failing.
        list.adapter = FestivalAdapter(festivals.sections ?: mutableListOf())
    }

    override fun initListener() {
        reminderSwitch.setOnCheckedChangeListener { _, isChecked -> onReminderSwitched(isChecked) }
    }

    private fun onReminderSwitched(on: Boolean) {
        // This is saved before the permission request, so the choice stands even if permission is
        // refused. The order also matters because addFestivals returns 0 while the saved choice is
        // off, so turning reminders on must store true before adding.
        FestivalManager.setReminderOn(on)
        val permissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        requestPermission(permissions, REQUEST_CALENDAR, {
            // The calendar reads and writes go through the content resolver, so they run off the
            // main thread.
            ThreadUtils.runInBackground { if (on) FestivalManager.addFestivals() else FestivalManager.removeFestivals() }
        }, {
            showPermissionDialog(getString(R.string.festival_calendar_permission_tip))
        })
    }

    private class FestivalAdapter(private val rows: List<FestivalSection>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int = if (rows[position].isHeader) HEADER else ITEM

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == HEADER) R.layout.calendar_festival_header_item else R.layout.calendar_festival_item
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            val view: View = holder.itemView
            if (row.isHeader) {
                view.findViewById<TextView>(R.id.festivalHeaderTv).text = row.header
                return
            }
            val item = row.t ?: return
            view.findViewById<TextView>(R.id.festivalNameTv).text = item.name
            view.findViewById<TextView>(R.id.festivalDateTv).text =
                SimpleDateFormat("EEE, d MMM", Locale.US).format(Date(item.time))
            view.findViewById<TextView>(R.id.festivalCountdownTv).text = TimeCountdown.formatRemaining(item.time)
        }

        override fun getItemCount(): Int = rows.size
    }

    companion object {
        private const val REQUEST_CALENDAR = 925
        private const val HEADER = 0
        private const val ITEM = 1

        fun start(context: Context) {
            context.startActivity(Intent(context, CalendarReminderActivity::class.java))
        }
    }
}
