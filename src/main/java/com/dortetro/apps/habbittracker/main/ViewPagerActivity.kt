/*
 * Runs a three-page intro guide in a ViewPager, with back, forward and done buttons and three dot
 * indicators. When a page is selected, the page-change listener recolors the status bar, arrow
 * buttons and dots, and shows or hides buttons for that page. The arrow buttons step the pager one
 * page at a time through setPage. The done button and the back key both store the guide-done flag,
 * return RESULT_OK and close the screen. onCreate also stores that flag as soon as the screen
 * opens.
 */
package com.dortetro.apps.habbittracker.main

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dortetro.apps.habbittracker.fragments.FragmentGuide1
import com.dortetro.apps.habbittracker.fragments.FragmentGuide2
import com.dortetro.apps.habbittracker.fragments.FragmentGuide3
import com.dortetro.apps.habbittracker.utils.Constants
import com.habit.listdaily.R

class ViewPagerActivity : BaseActivity() {

    lateinit var guideAdapter : GuidePagerAdapter
    /**
     * Nullable, but assigned in onCreate before any listener can run, so the later !! uses rely on
     * onCreate having completed.
     */
    internal var mPager: ViewPager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager)

        val backBtn = findViewById<ImageButton>(R.id.back_arrow_btn)
        val fwdBtn = findViewById<ImageButton>(R.id.forward_arrow_btn)
        val doneBtn = findViewById<ImageButton>(R.id.check_btn)

        val dot1 = findViewById<CardView>(R.id.dot_1)
        val dot2 = findViewById<CardView>(R.id.dot_2)
        val dot3 = findViewById<CardView>(R.id.dot_3)

        guideAdapter = GuidePagerAdapter(supportFragmentManager)
        mPager = findViewById<ViewPager>(R.id.view_pager)
        mPager!!.adapter = guideAdapter

        mPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                val window: Window = this@ViewPagerActivity.window

                // Without this flag, setStatusBarColor has no visible effect on Lollipop and
                // later. Adding it again on every selection is harmless.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                // Each branch sets only the views that differ from the neighbouring page, because
                // both arrows and a swipe move one page at a time. For example, page 2 never sets
                // the back button visible; it is already visible from page 1. Page 0 hides back
                // but leaves done and forward as page 1 left them (done gone, forward shown).
                when (position) {
                    0 -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.setStatusBarColor(resources.getColor(R.color.guide_dark_1))
                        }

                        backBtn.setBackground(resources.getDrawable(R.drawable.circular_indicator_btn_blue))
                        fwdBtn.setBackground(resources.getDrawable(R.drawable.circular_indicator_btn_blue))

                        backBtn.setVisibility(View.GONE)

                        dot1.setCardBackgroundColor(resources.getColor(R.color.white))
                        dot2.setCardBackgroundColor(resources.getColor(R.color.guide_dark_1))
                        dot3.setCardBackgroundColor(resources.getColor(R.color.guide_dark_1))

                    }
                    1 -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.setStatusBarColor(resources.getColor(R.color.guide_dark_2))
                        }

                        backBtn.setBackground(resources.getDrawable(R.drawable.circular_indicator_btn_yellow))
                        fwdBtn.setBackground(resources.getDrawable(R.drawable.circular_indicator_btn_yellow))

                        backBtn.setVisibility(View.VISIBLE)
                        doneBtn.setVisibility(View.GONE)
                        fwdBtn.setVisibility(View.VISIBLE)

                        dot1.setCardBackgroundColor(resources.getColor(R.color.guide_dark_2))
                        dot2.setCardBackgroundColor(resources.getColor(R.color.white))
                        dot3.setCardBackgroundColor(resources.getColor(R.color.guide_dark_2))
                    }
                    2 -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.setStatusBarColor(resources.getColor(R.color.guide_dark_3))
                        }

                        backBtn.setBackground(resources.getDrawable(R.drawable.circular_indicator_btn))
                        fwdBtn.setBackground(resources.getDrawable(R.drawable.circular_indicator_btn))

                        doneBtn.setVisibility(View.VISIBLE)
                        fwdBtn.setVisibility(View.GONE)

                        dot1.setCardBackgroundColor(resources.getColor(R.color.guide_dark_3))
                        dot2.setCardBackgroundColor(resources.getColor(R.color.guide_dark_3))
                        dot3.setCardBackgroundColor(resources.getColor(R.color.white))
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        backBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // On page 0 the back button is hidden. ViewPager clamps an index of -1 to 0
                // anyway.
                setPage(mPager!!.currentItem-1)
            }
        })

        fwdBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Forward is hidden on page 2, so this never asks for index 3. The pager would
                // clamp it to the last page regardless.
                setPage(mPager!!.currentItem+1)
            }
        })

        doneBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                storeUserData.setBoolean(Constants.KEY_IS_GUIDE_DONE,true)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // Stored here as well as on done and back, so the guide counts as finished once it has
        // been opened, however the screen is left.
        storeUserData.setBoolean(Constants.KEY_IS_GUIDE_DONE,true)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1001 is handled. The child's result code is passed on unchanged and
        // this screen closes too; other codes are ignored.
        if(requestCode == 1001){
            setResult(resultCode)
            finish()
        }
    }

    class GuidePagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            // Must match the three branches in getItem and the three dots styled in
            // onPageSelected.
            return 3
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> FragmentGuide1.init()
                1 -> FragmentGuide2.init()
                2 -> FragmentGuide3.init()
                else -> {
                    return FragmentGuide1.init()
                }
            }
        }
    }

    fun setPage(page : Int){
        // Animates the move, and the page-change listener then restyles the screen for the new
        // position.
        mPager?.setCurrentItem(page, true)
    }

    /**
     * Leaving with the back key counts as completing the guide, the same as pressing done.
     */
    override fun onBackPressed() {
        storeUserData.setBoolean(Constants.KEY_IS_GUIDE_DONE,true)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
