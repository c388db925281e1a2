/*
 * Input guide page with back and check button fields, shown from the fragment_input_guide4 layout;
 * init() returns a fresh instance.
 */
package com.dortetro.apps.habbittracker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.habit.listdaily.R

class FragmentInputGuide4 : Fragment() {

    internal var backWardBtn: ImageButton? = null
    internal var checkBtn: ImageButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_input_guide4, container, false)
    }


    companion object {
        fun init(): FragmentInputGuide4 {
            // A new object is made on each call, so callers never share one fragment between
            // transactions.
            return FragmentInputGuide4()
        }
    }
}
