/*
 * One tag's text, size and delete option, which TagView reads once when the tag is added.
 */
package com.dortetro.apps.habbittracker.views.tagview1

class Tag(val text: String) {
    var tagTextSize = 14f
    var isDeletable = false
}
