/*
 * Lists the habits due on a chosen day as a swipeable, reorderable list and records their
 * completions. prepareData rebuilds habitList from the HabitItem rows and the MonthItem rows for
 * dateSelected. setAdapter attaches a new adapter and gesture handling over that list. Later
 * refreshes call setData with a HabitDiffCallback, then notifyDataSetChanged 250 ms later. A swipe
 * runs updateHabitItem, which either lowers the day's remaining count in place or hands the card
 * to removeHabit, whose snackbar commits the completion only when it times out or is replaced.
 * Broadcasts registered in onViewCreated drive reloads, the calendar toggle and the tooltip.
 */
package com.dortetro.apps.habbittracker.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dortetro.apps.habbittracker.adapters.TodayAdapter
import com.dortetro.apps.habbittracker.gesturerecycler.GestureAdapter
import com.dortetro.apps.habbittracker.gesturerecycler.GestureManager
import com.dortetro.apps.habbittracker.gesturerecycler.HabitDiffCallback
import com.dortetro.apps.habbittracker.pojos.HabitItem
import com.dortetro.apps.habbittracker.pojos.MonthItem
import com.dortetro.apps.habbittracker.utils.Constants
import com.dortetro.apps.habbittracker.utils.NotificationHelper
import com.dortetro.apps.habbittracker.utils.Utils
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.material.snackbar.Snackbar
import com.habit.listdaily.R
import com.reactiveandroid.query.Select
import kotlinx.android.synthetic.main.fragment_today.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TodayFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated; the receiver, the calendar listener and every method that touches
     * views read it, so none of them may run before that.
     */
    lateinit var mView: View

    /**
     * Cleared and refilled in place by prepareData and never replaced; TodayAdapter is built over
     * this instance, and removeHabit removes cards from it directly.
     */
    private var habitList = ArrayList<HabitItem>()

    /**
     * Starts as the current moment and changes only on a calendar day tap; it selects the per-day
     * key, the MonthItem rows and the day that completions are recorded for.
     */
    private var dateSelected: Date = Date()

    /**
     * Reset to false on every onViewCreated to match the calendar, which is collapsed below; the
     * HIDE_SHOW_CALENDAR branch flips it.
     */
    private var isCalShown = false

    /**
     * Built in setAdapter with left and right swipe plus long-press drag up and down, and rebuilt
     * each time setAdapter runs.
     */
    protected var gestureManager: GestureManager? = null

    /**
     * Null until setAdapter gets past construction; refresh paths check it and fall back to
     * setAdapter when it is null.
     */
    var todayAdapter:TodayAdapter?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_today, container, false)

    }

    /**
     * Undoes the registration made in onViewCreated; the two must stay paired, because Android
     * throws IllegalArgumentException when unregistering a receiver that is not registered.
     */
    override fun onDestroyView() {
        activity.unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    /**
     * Registers the receiver, resets the calendar to collapsed with the current month as title,
     * installs the day listener, then loads and shows the list. prepareData must run before
     * setAdapter so the adapter starts with the filtered items.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mView = view

        val filter = IntentFilter()
        filter.addAction("UPDATE_LIST")
        filter.addAction(Constants.UPDATE_DATA)
        filter.addAction("HIDE_SHOW_CALENDAR")
        filter.addAction("SHOW_HIDE_HABIT_TOOLTIP")
        // Registered on the activity rather than the view, so it keeps receiving until
        // onDestroyView unregisters it.
        activity.registerReceiver(broadcastReceiver, filter)


        isCalShown = false
        mView.textViewCalendarMonthYear.visibility = View.GONE
        // The title is built from the current date, not dateSelected; onMonthScroll replaces it as
        // the user pages through months.
        mView.textViewCalendarMonthYear.text = getCorrectMonthName(Utils.getMonthName(Calendar.getInstance().time), Utils.getYearName(Calendar.getInstance().time))

        mView.compact_calendar_view.shouldScrollMonth(true)
        mView.compact_calendar_view.setUseThreeLetterAbbreviation(true)
        mView.compact_calendar_view.hideCalendar()
        // Paging to another month leaves dateSelected unchanged; only a day tap changes it.
        mView.compact_calendar_view.shouldSelectFirstDayOfMonthOnScroll(false)
        mView.compact_calendar_view.setListener(object : CompactCalendarView.CompactCalendarViewListener {
            override fun onDayClick(dateClicked: Date) {
                // A tap reloads the list for the tapped day. If the adapter already holds items,
                // the change goes through the diff and then a full rebind 250 ms later. If the
                // adapter is missing or empty, setAdapter rebuilds the adapter and gesture manager
                // from scratch.
                dateSelected = dateClicked
                prepareData()
                if (todayAdapter != null && todayAdapter!!.getData().size > 0) {
                    todayAdapter?.setData(habitList, HabitDiffCallback(todayAdapter!!.getData(), habitList))
                    Handler().postDelayed({ todayAdapter?.notifyDataSetChanged() }, 250)

                } else {
                    setAdapter()
                }
            }

            override fun onMonthScroll(firstDayOfNewMonth: Date) {
                mView.textViewCalendarMonthYear.text = getCorrectMonthName(Utils.getMonthName(firstDayOfNewMonth), Utils.getYearName(firstDayOfNewMonth))

            }
        })

        prepareData()
        setAdapter()

    }

    /**
     * Dispatches on the action. UPDATE_LIST only toggles the empty-state view from the current
     * habitList without reloading. Constants.UPDATE_DATA reloads from the database.
     * HIDE_SHOW_CALENDAR toggles the calendar. SHOW_HIDE_HABIT_TOOLTIP retries the card tooltip.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "UPDATE_LIST") {
                if (habitList.size == 0) {
                    // The null check lets this branch do nothing when the layout has no ll_no_data
                    // view.
                    if (mView.findViewById<LinearLayout>(R.id.ll_no_data) != null) {
                        mView.findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
                    }
                } else {
                    if (mView.findViewById<LinearLayout>(R.id.ll_no_data) != null) {
                        mView.findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
                    }
                }

            } else if (intent.action == Constants.UPDATE_DATA) {
                prepareData()
                if (todayAdapter != null) {
                    todayAdapter?.setData(habitList, HabitDiffCallback(todayAdapter!!.getData(), habitList))
                    Handler().postDelayed({ todayAdapter?.notifyDataSetChanged() }, 250)
                } else {
                    setAdapter()
                }
            } else if (intent.action == "HIDE_SHOW_CALENDAR") {
                try {
                    if (mView.findViewById<CompactCalendarView>(R.id.compact_calendar_view) != null) {
                        if (isCalShown) {
                            isCalShown = false
                            // Hiding starts the collapse at once, but the calendar and the month
                            // title are set GONE only 540 ms later, so the collapse started by
                            // hideCalendar can play before the views disappear.
                            mView.findViewById<CompactCalendarView>(R.id.compact_calendar_view).clearAnimation()
                            mView.findViewById<CompactCalendarView>(R.id.compact_calendar_view).hideCalendar()
                            mView.findViewById<CompactCalendarView>(R.id.compact_calendar_view).postDelayed({
                                mView.findViewById<CompactCalendarView>(R.id.compact_calendar_view).visibility = View.GONE
                                mView.textViewCalendarMonthYear.visibility = View.GONE
                            }, 540)
                        } else {
                            // Showing makes the calendar visible right away; the month title is
                            // shown on the view's next message-loop pass through post.
                            isCalShown = true
                            mView.findViewById<CompactCalendarView>(R.id.compact_calendar_view).clearAnimation()
                            mView.findViewById<CompactCalendarView>(R.id.compact_calendar_view).showCalendar()
                            mView.findViewById<CompactCalendarView>(R.id.compact_calendar_view).visibility = View.VISIBLE
                            mView.findViewById<CompactCalendarView>(R.id.compact_calendar_view).post {
                                mView.textViewCalendarMonthYear.visibility = View.VISIBLE
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (intent.action == "SHOW_HIDE_HABIT_TOOLTIP") {
                showHabitCardTargetView()
            }
        }
    }

    /**
     * Rebuilds habitList for dateSelected in three passes. First it restores each unfinished
     * habit's remaining daily count for that day, then it collects that day's MonthItem rows, then
     * it keeps the habits tagged or scheduled for the day that still have count left. It also sets
     * the empty-state view and may append a review card. Exceptions are only printed.
     */
    private fun prepareData() {
        try {
            habitList.clear()
            // Ordered by orderPosition, which onItemReorder swaps between items, so a saved
            // reorder shows up on the next reload.
            val habitItems = Select.from(HabitItem::class.java)
                    .orderBy("orderPosition ASC")
                    .fetch()

            // the remaining daily target of a habit is stored per day under "<habitId>_dd_MM_yyyy"
            for (i in 0 until habitItems.size) {
                val monthKey = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH).format(dateSelected)
                val keyMonth = habitItems[i].id.toString() + "_" + monthKey
                // A stored -1 is treated as no saved remainder for that day, so the habit falls
                // back to storeDailyTarget; otherwise the saved remainder is used. In both cases
                // the value is written to the database, and only while progress is below target,
                // so habits that reached target keep their current dailyTarget.
                if (storeUserData.getInt(keyMonth) == -1) {
                    if (habitItems[i].progress < habitItems[i].target) {
                        habitItems[i].dailyTarget = habitItems[i].storeDailyTarget
                        habitItems[i].save()
                    }
                } else {
                    if (habitItems[i].progress < habitItems[i].target) {
                        habitItems[i].dailyTarget = storeUserData.getInt(keyMonth)
                        habitItems[i].save()
                    }
                }

            }

            val dayAndMonth = SimpleDateFormat("d MMM", Locale.ENGLISH).format(dateSelected)
            // With the English locale, "d MMM" gives a form like "5 Mar" for tag matching, and the
            // weekday abbreviation cut to two letters gives, for example, "Tu" for Tuesday.
            val dayOfTheWeekInitial = SimpleDateFormat("EEE", Locale.ENGLISH).format(dateSelected).substring(0, 2)

            val monthName = Utils.getMonthSign(dateSelected)
            val date = Utils.getDateSign(dateSelected)

            // Fetches every MonthItem recorded for the selected day, across all habits.
            val monthofCurrentYearArr = Select.from(MonthItem::class.java)
                    .where("date='$date' AND " +
                            "monthName='$monthName'")
                    .fetch()
            // Ids of habits that have any MonthItem on the selected day; tagged habits found here
            // are dropped in the loop below.
            val itemIdsMonth = ArrayList<Long>()
            for (i in 0 until monthofCurrentYearArr.size) {
                itemIdsMonth.add(monthofCurrentYearArr[i].habitItemId)
            }


            for (i in habitItems) {
                var isAlreadyMarked = false
                for (k in 0 until monthofCurrentYearArr.size) {
                    // A habit counts as already marked only when it has a MonthItem for this date
                    // and its dailyTarget is 0; a habit with a MonthItem but count left can still
                    // be listed.
                    if (i.id == monthofCurrentYearArr[k].habitItemId && date == monthofCurrentYearArr[k].date && i.dailyTarget == 0) {
                        isAlreadyMarked = true
                    }
                }
                if (!isAlreadyMarked) {
                    // Habits with tags are matched against the "d MMM" day string, and are dropped
                    // once any MonthItem exists for them on that date. Habits without tags are
                    // matched by the first two letters of the English weekday against the start
                    // of each day in schedule, ignoring case.
                    if (i.tags.length > 0) {
                        for (s in i.tags.split(",").map { it.trim() }) {
                            // Each tag is compared exactly, after trimming, with the day string.
                            // The break makes a habit with repeated matching tags go into the list
                            // once. In both branches a habit needs dailyTarget above 0 to be
                            // listed.
                            if (s == dayAndMonth && !itemIdsMonth.contains(i.id) && i.dailyTarget > 0) {
                                habitList.add(i)
                                break
                            }
                        }
                    } else {
                        // Spaces and square brackets are stripped from each entry, so a schedule
                        // stored as "[Mo, Tu]" yields Mo and Tu. On a Tuesday the initials are
                        // "Tu" and the second entry matches; because this is a case-insensitive
                        // prefix test, "Tuesday" would match too.
                        if (i.schedule.split(",").any { it.trim(' ', '[', ']').startsWith(dayOfTheWeekInitial, true) }
                                && i.dailyTarget > 0) {
                            habitList.add(i)
                        }
                    }
                }
            }
            // The empty-state view is shown only when no habit matched; the review card below is
            // appended only to a non-empty list.
            if (habitList.size == 0) {
                mView.findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
            } else {
                // every 20th app open, a review card is appended until a review is chosen
                if (storeUserData.getInt(Constants.APP_OPEN_COUNT) > 0 &&
                        storeUserData.getInt(Constants.APP_OPEN_COUNT) % Constants.APP_RATING_POPUP_LIMIT == 0) {
                    if (!storeUserData.getBoolean(Constants.REVIEW_SELECTED) && !storeUserData.getBoolean(Constants.TEMP_REVIEW_SELECTED)) {
                        // The review card is a blank HabitItem typed TYPE_AD. It is never saved
                        // here, and updateHabitItem returns early when it is swiped.
                        val habitItemNew = HabitItem()
                        habitItemNew.type=Constants.TYPE_AD
                        habitList.add(habitItemNew)
                    }
                }
                mView.findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Creates a new layout manager, a new TodayAdapter over habitList and a new GestureManager
     * each time it runs, replacing whatever was attached. The finally block tries the tooltip even
     * if setup failed; showHabitCardTargetView applies its own checks.
     */
    private fun setAdapter() {
        try {
            val recyclerViewLayoutManager = LinearLayoutManager(context)
            mView.findViewById<RecyclerView>(R.id.recyclerViewToday).setHasFixedSize(true)
            mView.findViewById<RecyclerView>(R.id.recyclerViewToday).layoutManager = recyclerViewLayoutManager
            todayAdapter = TodayAdapter(activity, habitList).apply {
                setData(habitList)
                setDataChangeListener(object : GestureAdapter.OnDataChangeListener<HabitItem> {
                    // Swaps orderPosition between the moved item and the item at toPos in
                    // habitList and saves both, so the next ordered query keeps the move. Moving
                    // an item with orderPosition 2 onto one with 5 leaves them at 5 and 2; no
                    // other rows change.
                    override fun onItemReorder(item: HabitItem, fromPos: Int, toPos: Int) {
                        val orderPosition = item.orderPosition
                        item.orderPosition=habitList[toPos].orderPosition
                        habitList[toPos].orderPosition=orderPosition

                        item.save()
                        habitList[toPos].save()

                    }

                    // A swipe in either direction counts as one completion step; the bounds check
                    // ignores positions that habitList no longer has.
                    override fun onItemRemoved(position: Int, direction: Int) {
                        if (position < habitList.size) {
                            val habitItem = habitList.get(position)
                            updateHabitItem(position, habitItem)
                        }
                    }
                })
            }
            mView.findViewById<RecyclerView>(R.id.recyclerViewToday).adapter = todayAdapter
            gestureManager = GestureManager.Builder(mView.findViewById<RecyclerView>(R.id.recyclerViewToday))
                    .setSwipeEnabled(true)
                    .setSwipeFlags(ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT)
                    .setDragFlags(ItemTouchHelper.DOWN or ItemTouchHelper.UP)
                    .setLongPressDragEnabled(true)
                    .setHeaderEnabled(false)
                    .setFooterEnabled(false)
                    .build()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            showHabitCardTargetView()
        }
    }

    /**
     * Handles one swipe. Review cards are ignored. progress is raised by one on a local copy and
     * compared with target. When dailyTarget is above 1 and target is not reached, dailyTarget
     * drops by one, is saved and stored under the per-day key, and the list reloads with the card
     * still in it. Otherwise removeHabit takes the card out. With dailyTarget 3, progress 4 and
     * target 10, the result is dailyTarget 2 and progress still 4, since progress is not written
     * on this path.
     */
    private fun updateHabitItem(position: Int, habitItem: HabitItem) {
        try {
            if(habitList.get(position).type==Constants.TYPE_AD){
                return
            }
            // The progress overlay is hidden 250 ms later on the decrement path, or at once by the
            // exception handler.
            mView.findViewById<LinearLayout>(R.id.layoutProgressBar).visibility = View.VISIBLE

            val monthName = Utils.getMonthSign(dateSelected)
            var progress = habitItem.progress
            progress++

            var isProgComplete = progress >= habitItem.target

            val calendar = Calendar.getInstance()
            calendar.time = dateSelected
            // The calendar starts at the day before dateSelected; calculateStreak walks backward
            // from there looking for the previous scheduled day.
            calendar.add(Calendar.DATE, -1)

            if (habitItem.dailyTarget > 1) {
                if (isProgComplete) {
                    removeHabit(habitItem, calendar, monthName, position, progress, isProgComplete)
                    return
                } else {
                    habitItem.dailyTarget--
                    habitItem.save()
                    Handler().postDelayed(object: Runnable {
                        override fun run() {
                            mView.findViewById<LinearLayout>(R.id.layoutProgressBar).visibility = View.GONE
                        }
                    }, 250)
                }
                val sdf = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
                val keyMonth = habitItem.id.toString() + "_" + sdf.format(dateSelected)
                // The stored remainder is what prepareData reads back for this day, so the lowered
                // count survives a reload.
                storeUserData.setInt(keyMonth, habitItem.dailyTarget)

                prepareData()
                if (todayAdapter != null) {
                    todayAdapter?.setData(habitList, HabitDiffCallback(todayAdapter!!.getData(), habitList))
                }
                Handler().postDelayed(object: Runnable {
                    override fun run() {
                        if (todayAdapter != null) {
                            todayAdapter?.notifyDataSetChanged()
                        }
                    }
                }, 250)
            } else {
                removeHabit(habitItem, calendar, monthName, position, progress, isProgComplete)
            }
        } catch (e: Exception) {
            mView.findViewById<LinearLayout>(R.id.layoutProgressBar).visibility = View.GONE
            e.printStackTrace()
        }
    }

    /**
     * Walks back day by day to the nearest scheduled day. If a MonthItem exists for this habit on
     * that day, the streak grows by one; otherwise it restarts at 1. Habits with tags are skipped.
     * The result is saved only by a later save() call.
     */
    private fun calculateStreak(currentHabitItem: HabitItem, calendar: Calendar, monthName: String) {
        try {
            if (currentHabitItem.tags.length == 0) {
                while (true) {
                    // This is a substring test on schedule, unlike the case-insensitive prefix
                    // test that prepareData uses.
                    if (currentHabitItem.schedule.contains(Utils.getDayInitials(calendar.time))) {
                        // The query already filters by this habit's id, so the id list built next
                        // contains it exactly when at least one row came back.
                        val monthofCurrentYearArrForCalculation = Select.from(MonthItem::class.java)
                                .where("itemId=? AND date=? AND monthName=?", currentHabitItem.id, Utils.getDateSign(calendar.time), Utils.getMonthSign(calendar.time))
                                .fetch()
                        val itemIdsMonth = ArrayList<Long>()
                        for (i in 0 until monthofCurrentYearArrForCalculation.size) {
                            itemIdsMonth.add(monthofCurrentYearArrForCalculation[i].habitItemId)
                        }
                        if (itemIdsMonth.contains(currentHabitItem.id)) {
                            currentHabitItem.streaks++
                        } else {
                            currentHabitItem.streaks = 1
                        }

                        break
                    }
                    // The caller's Calendar is moved in place, so after the loop it points at the
                    // scheduled day that was checked.
                    calendar.add(Calendar.DATE, -1)
                }
                // Keeps the larger of the stored best and the new streak, with a stored best of 0
                // treated as unset. A best of 4 with a streak of 5 gives 5; a best of 4 with a
                // streak of 2 keeps 4.
                var bestStreaks = currentHabitItem.streaks
                if (currentHabitItem.bestStreaks > 0) {
                    bestStreaks = currentHabitItem.bestStreaks
                }
                currentHabitItem.bestStreaks = if (bestStreaks < currentHabitItem.streaks) currentHabitItem.streaks else bestStreaks
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Takes the card off the list at once and shows a 1700 ms snackbar with undo. Undo restores
     * one daily step and reloads. A timeout, or replacement by a newer snackbar, commits the
     * completion; other dismissals commit nothing. Until then dailyTarget is lowered in memory
     * only.
     */
    private fun removeHabit(currentHabitItem: HabitItem, calendar: Calendar, monthName: String, position: Int, prog: Int, isProgComplete: Boolean) {
        try {
            currentHabitItem.dailyTarget--
            val sb = Snackbar.make(mView.findViewById(R.id.recyclerViewToday), activity.getString(R.string.today_done), 1700)
            sb.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.cardColor3_))
            sb.setAction(activity.getString(R.string.today_undo)) {
                try {
                    try {
                        mView.findViewById<LinearLayout>(R.id.layoutProgressBar).visibility = View.VISIBLE
                        // dailyTarget was lowered only in memory, so adding one back and saving
                        // writes the same value the database held before the swipe.
                        currentHabitItem.dailyTarget++

                        currentHabitItem.save()

                        val sdf = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
                        val keyMonth = currentHabitItem.id.toString() + "_" + sdf.format(dateSelected)
                        storeUserData.setInt(keyMonth, currentHabitItem.dailyTarget)

                        prepareData()
                        if (todayAdapter != null) {
                            todayAdapter?.setData(habitList, HabitDiffCallback(todayAdapter!!.getData(), habitList))
                            Handler().postDelayed({ todayAdapter?.notifyDataSetChanged() }, 250)
                        } else {
                            setAdapter()
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                } finally {
                Handler().postDelayed({
                    mView.findViewById<LinearLayout>(R.id.layoutProgressBar).visibility = View.GONE
                }, 250)
                }
            }
            sb.setActionTextColor(ContextCompat.getColor(activity, R.color.snackbar_text_color))
            sb.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar?, event: Int) {
                    super.onDismissed(snackbar, event)
                    // DISMISS_EVENT_CONSECUTIVE fires when a newer snackbar replaces this one, so
                    // swiping several cards quickly commits each earlier card; undo and a
                    // swipe-away fall outside this check.
                    if (event == DISMISS_EVENT_TIMEOUT || event == DISMISS_EVENT_CONSECUTIVE) {
                        try {
                            mView.findViewById<LinearLayout>(R.id.layoutProgressBar).visibility = View.VISIBLE
                            val monthItem = MonthItem()
                            monthItem.habitItemId = currentHabitItem.id
                            monthItem.monthName = Utils.getMonthSign(dateSelected)
                            monthItem.date = Utils.getDateSign(dateSelected)
                            // The saved MonthItem is what prepareData and calculateStreak later
                            // look up for this habit and day.
                            monthItem.added = 1
                            monthItem.save()
                            // Progress and the streak are written only here, so a completion that
                            // is undone changes neither.
                            calculateStreak(currentHabitItem, calendar, monthName)
                            // prog was computed before the snackbar was shown. calculateStreak
                            // changes fields only in memory, so this save persists the streaks
                            // together with progress.
                            currentHabitItem.progress = prog
                            currentHabitItem.save()

                            val sdf = SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH)
                            val keyMonth = currentHabitItem.id.toString() + "_" + sdf.format(dateSelected)
                            storeUserData.setInt(keyMonth, currentHabitItem.dailyTarget)

                            val notificationHelper = NotificationHelper(activity)
                            val notificationManager = notificationHelper.manager
                            // The notification is cancelled using the habit id converted to Int as
                            // its id.
                            notificationManager!!.cancel(currentHabitItem.id.toInt())

                            Handler().postDelayed({
                                mView.findViewById<LinearLayout>(R.id.layoutProgressBar).visibility = View.GONE
                            }, 250)
                        } catch (e: Exception) {
                            mView.findViewById<LinearLayout>(R.id.layoutProgressBar).visibility = View.GONE
                            e.printStackTrace()
                        }

                    }

                }
            })
            // When called from updateHabitItem, currentHabitItem is the same object as
            // habitList[position], so this keeps the decremented value.
            currentHabitItem.dailyTarget=habitList.get(position).dailyTarget
            habitList.removeAt(position)
            if (habitList.size == 0) {
                mView.findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
            } else {
                mView.findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
            }
            sb.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Lowercases an English month name, maps it to its string resource, and appends a space and
     * the year. "MARCH" with year Y gives the statistic_march text, a space and Y. An unknown name
     * yields a space and the year, and any exception yields an empty string.
     */
    private fun getCorrectMonthName(monthName: String, yearName: String): String {
        try {
            val monthNameLcCase = monthName.toLowerCase()
            return StringBuilder().append(
                    when (monthNameLcCase) {
                        "january" -> {
                            getString(R.string.statistic_january)
                        }
                        "february" -> {
                            getString(R.string.statistic_february)
                        }
                        "march" -> {
                            getString(R.string.statistic_march)
                        }
                        "april" -> {
                            getString(R.string.statistic_april)
                        }
                        "may" -> {
                            getString(R.string.statistic_may)
                        }
                        "june" -> {
                            getString(R.string.statistic_june)
                        }
                        "july" -> {
                            getString(R.string.statistic_july)
                        }
                        "august" -> {
                            getString(R.string.statistic_august)
                        }
                        "september" -> {
                            getString(R.string.statistic_september)
                        }
                        "october" -> {
                            getString(R.string.statistic_october)
                        }
                        "november" -> {
                            getString(R.string.statistic_november)
                        }
                        "december" -> {
                            getString(R.string.statistic_december)
                        }
                        else -> ""
                    }).append(" ").append(yearName).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }


    /**
     * Shows the habit-card tooltip at most once. It is skipped if it was already shown, if the
     * list is empty, or while TOOLTIP_TODAY_SCREEN is not set. The flag is set before drawing, so
     * a run that finds no first row after 100 ms still counts as shown.
     */
    fun showHabitCardTargetView() {
        try {
            if (storeUserData.getBoolean("TOOLTIP_HABIT_CARD")) {
                return
            }
            if (habitList.size == 0) {
                return
            }
            if (!storeUserData.getBoolean("TOOLTIP_TODAY_SCREEN")) {
                return
            }
            storeUserData.setBoolean("TOOLTIP_HABIT_CARD", true)

            // The 100 ms delay lets the RecyclerView lay out its rows before position 0 is looked
            // up; the run returns early if that row still has no view.
            mView.findViewById<RecyclerView>(R.id.recyclerViewToday).postDelayed(object: Runnable {
                override fun run() {

                    val rview = mView.findViewById<RecyclerView>(R.id.recyclerViewToday)
                    val rviewManager = rview.layoutManager as LinearLayoutManager

                    val firstViewChild = rviewManager.findViewByPosition(0) ?: return

                    val location = IntArray(2)
                    firstViewChild.getLocationInWindow(location)
                    val offsetToolbar = activity.findViewById<Toolbar>(R.id.toolbarMain).height
                    // The bounds start at the first row's window position, and the toolbar height
                    // is added to the bottom edge only. A row at top 300 with height 200 and a
                    // 150-tall toolbar gives a bottom of 650.
                    val listCardRect = Rect(location[0], location[1], location[0] + firstViewChild.width, location[1] + firstViewChild.height + offsetToolbar)
                    TapTargetView.showFor(activity,
                            TapTarget.forBounds(listCardRect, activity.getString(R.string.target_8))
                                    .cancelable(true)
                                    .drawShadow(true)
                                    .transparentTarget(true)
                                    .tintTarget(false),
                            object : TapTargetView.Listener() {})
                }
            }, 100)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
