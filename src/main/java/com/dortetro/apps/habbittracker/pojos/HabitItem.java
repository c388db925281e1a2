/*
 * The stored habit, read and written whole through ReactiveAndroid's Model. SaveClickListener
 * fills it from the dialog, and HabitDoneClickListener changes the counting fields on each
 * check-in and saves it again.
 */
package com.dortetro.apps.habbittracker.pojos;

import com.reactiveandroid.Model;

import java.util.Date;

public class HabitItem extends Model {
    private String title = "";
    /**
     * The number of completed days aimed for; Utils.calculateProgress turns progress into a
     * percent of it.
     */
    private int target;
    /**
     * Check-ins still open today, kept in step with the per-day value in StoreUserData.
     */
    private int dailyTarget;
    /**
     * The per-day goal as entered. Check-ins never lower it, and it restarts dailyTarget on a new
     * day.
     */
    private int storeDailyTarget;
    private String notes = "";
    /**
     * Comma-joined date tags in "d MMM" form. While this is not empty, streaks are not counted.
     */
    private String tags = "";
    /**
     * Comma-joined times of day, in 12- or 24-hour form depending on the setting when each was
     * picked.
     */
    private String dailyTime = "";
    private String cardColor = "";
    /**
     * The number n of the drawable badge_n that Utils.getResourceId looks up.
     */
    private int icon;
    /**
     * List text of the selected day titles, which the streak code searches with contains for short
     * day names.
     */
    private String schedule = "";
    /**
     * 1 when reminders are on, 0 when they are off.
     */
    public int isReminder;
    private Date reminderTime;
    /**
     * Days completed, raised by one only when a day's goal is met.
     */
    private int progress;
    private int streaks;
    private int bestStreaks;
    /**
     * Sort position, set to the row count when the habit was created.
     */
    private int orderPosition;
    /**
     * Constants.TYPE_AD marks the one row that is not a habit.
     */
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getDailyTarget() {
        return dailyTarget;
    }

    public void setDailyTarget(int dailyTarget) {
        this.dailyTarget = dailyTarget;
    }

    public int getStoreDailyTarget() {
        return storeDailyTarget;
    }

    public void setStoreDailyTarget(int storeDailyTarget) {
        this.storeDailyTarget = storeDailyTarget;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDailyTime() {
        return dailyTime;
    }

    public void setDailyTime(String dailyTime) {
        this.dailyTime = dailyTime;
    }

    public String getCardColor() {
        return cardColor;
    }

    public void setCardColor(String cardColor) {
        this.cardColor = cardColor;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public int isReminder() {
        return isReminder;
    }

    public void setReminder(int isReminder) {
        this.isReminder = isReminder;
    }

    public Date getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(Date reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStreaks() {
        return streaks;
    }

    public void setStreaks(int streaks) {
        this.streaks = streaks;
    }

    public int getBestStreaks() {
        return bestStreaks;
    }

    public void setBestStreaks(int bestStreaks) {
        this.bestStreaks = bestStreaks;
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
