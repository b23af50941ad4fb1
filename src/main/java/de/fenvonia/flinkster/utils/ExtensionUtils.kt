/*
 * Markers keep a Pair of layer id and data in their tag. setData does nothing unless the tag
 * already holds a Pair with an Int layer id.
 */
package de.fenvonia.flinkster.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.google.android.gms.maps.model.Marker

import kotlin.Pair

fun <D> Marker.getData(): D? {
    return (tag as? Pair<*, *>)?.second as? D?
}

fun <D> Marker.setData(data: D?) {
    getLayerId()?.let {
        tag = Pair(it, data)
    }
}

fun Marker.getLayerId(): Int? {
    return (tag as? Pair<*, *>)?.first as? Int?
}

fun DialogFragment.showAllowingStateLoss(manager: FragmentManager?, tag: String) {
    manager?.beginTransaction()?.add(this, tag)?.commitAllowingStateLoss()
}
