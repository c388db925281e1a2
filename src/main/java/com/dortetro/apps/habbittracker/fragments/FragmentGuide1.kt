/*
 * Shows the first guide page by inflating fragment_guide1, and init() builds an instance with no
 * arguments.
 */
package com.dortetro.apps.habbittracker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.habit.listdaily.R

class FragmentGuide1 : Fragment() {

    internal var forwardBtn: ImageButton? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_guide1, container, false)
    }


    companion object {
        fun init():FragmentGuide1{
            return FragmentGuide1()
        }
    }
}
