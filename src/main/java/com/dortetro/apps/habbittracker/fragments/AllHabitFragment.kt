package com.dortetro.apps.habbittracker.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortetro.apps.alarm.configuration.globalInject
import com.dortetro.apps.alarm.interfaces.IAlarmsManager
import com.dortetro.apps.habbittracker.adapters.AllHabitAdapter
import com.dortetro.apps.habbittracker.main.MainActivity
import com.dortetro.apps.habbittracker.pojos.AlarmItem
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.pojos.MonthItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.habit.listdaily.R
import com.reactiveandroid.query.Delete
import com.reactiveandroid.query.Select
import kotlinx.android.synthetic.main.fragment_all_habit.view.*

class AllHabitFragment : BaseFragment() {
    lateinit var mView: View

    private val habitList = ArrayList<HabitItem>()

    private val alarms: IAlarmsManager by globalInject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_all_habit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView = view
        activity.registerReceiver(broadcastReceiver, IntentFilter(Constants.UPDATE_DATA))

        val adapter = AllHabitAdapter(activity, habitList)
        adapter.setItemClickListener(object : AllHabitAdapter.ItemClickListener {
            override fun onItemClick(position: Int) {
                if (position < habitList.size) (activity as MainActivity).habitCompleted(habitList[position])
            }

            override fun onEditClick(position: Int) {
                if (position < habitList.size) (activity as MainActivity).addEditHabit(habitList[position])
            }

            override fun onDeleteClick(position: Int) {
                if (position < habitList.size) confirmDelete(habitList[position])
            }
        })
        mView.recyclerViewAllHabit.layoutManager = LinearLayoutManager(activity)
        mView.recyclerViewAllHabit.adapter = adapter
        prepareData()
    }

    override fun onDestroyView() {
        activity.unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            prepareData()
        }
    }

    private fun prepareData() {
        try {
            habitList.clear()
            habitList.addAll(Select.from(HabitItem::class.java).orderBy("orderPosition ASC").fetch())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mView.recyclerViewAllHabit.adapter?.notifyDataSetChanged()
        mView.tv_no_habits.visibility = if (habitList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun confirmDelete(habitItem: HabitItem) {
        AlertDialog.Builder(activity)
            .setTitle(habitItem.title)
            .setMessage(R.string.list_delete_confirm)
            .setPositiveButton(R.string.list_delete) { _, _ -> deleteHabit(habitItem) }
            .setNegativeButton(R.string.label_cancel, null)
            .show()
    }

    private fun deleteHabit(habitItem: HabitItem) {
        try {
            for (alarmItem in Select.from(AlarmItem::class.java).where("habitId=?", habitItem.id).fetch()) {
                try {
                    alarms.getAlarm(alarmItem.alarmId)?.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Delete.from(AlarmItem::class.java).where("habitId=?", habitItem.id).execute()
            Delete.from(MonthItem::class.java).where("itemId=?", habitItem.id).execute()
            habitItem.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity.sendBroadcast(Intent(Constants.UPDATE_DATA))
    }
}
