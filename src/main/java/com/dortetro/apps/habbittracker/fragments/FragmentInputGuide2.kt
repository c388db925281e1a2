/*
 * Input guide page that holds back and forward button fields and fragVal, an Int starting at 0;
 * its view comes from fragment_input_guide2.
 */
package com.dortetro.apps.habbittracker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.habit.listdaily.R

class FragmentInputGuide2 : Fragment() {

    internal var backWardBtn: ImageButton? = null
    internal var forwardBtn: ImageButton? = null
    internal var fragVal: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated unattached, as the fragment framework inserts the returned view
        // into the container.
        return inflater.inflate(R.layout.fragment_input_guide2, container, false)
    }


    companion object {
        fun init(): FragmentInputGuide2 {
            return FragmentInputGuide2()
        }
    }
}
