/*
 * Removes a tag when its × is tapped. A position of -1, which TagView passes for a tag it no
 * longer holds, is ignored by remove.
 */
package com.dortetro.apps.habbittracker.main

import com.dortetro.apps.habbittracker.views.tagview1.Tag
import com.dortetro.apps.habbittracker.views.tagview1.TagView

class TagDeleteListener : TagView.OnTagDeleteListener {
    override fun onTagDeleted(view: TagView, tag: Tag, position: Int) {
        view.remove(position)
    }
}
