/*
 * One row per completed day of a habit, written by HabitDoneClickListener and looked up by its
 * streak code.
 */
package com.dortetro.apps.habbittracker.pojos;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;

public class MonthItem extends Model {
    /**
     * Stored as column itemId, which is the name queries must use.
     */
    @Column(name = "itemId")
    private long habitItemId;
    /**
     * monthName "MM_yyyy" and date "dd" together name one day, as produced by Utils.getMonthSign
     * and Utils.getDateSign.
     */
    private String monthName = "";
    private String date = "";
    /**
     * Always 1 when written by HabitDoneClickListener.
     */
    private int added;

    public long getHabitItemId() {
        return habitItemId;
    }

    public void setHabitItemId(long habitItemId) {
        this.habitItemId = habitItemId;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAdded() {
        return added;
    }

    public void setAdded(int added) {
        this.added = added;
    }
}
