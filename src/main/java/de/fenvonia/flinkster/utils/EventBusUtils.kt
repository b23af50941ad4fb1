/*
 * Reads EventBus's private subscriber map by reflection and unregisters every subscriber whose
 * class equals the given one exactly, so subclasses are skipped.
 */
package de.fenvonia.flinkster.utils

import org.greenrobot.eventbus.EventBus

fun EventBus.unregisterAllOfType(unregisterClass: Class<*>) {
    EventBus::class.java.getDeclaredField("typesBySubscriber").apply {
        isAccessible = true
    }.let {
        it[this] as? MutableMap<Any, Any>
    }?.keys?.filter {
        it.javaClass == unregisterClass
    }?.forEach {
        unregister(it)
    }
}
