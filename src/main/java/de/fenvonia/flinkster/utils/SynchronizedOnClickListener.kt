/*
 * Drops clicks that come too fast. A single TimedSemaphore shared by all instances hands out one
 * permit per 750 ms period, so across every such listener only the first click in a period reaches
 * click.
 */
package de.fenvonia.flinkster.utils

import android.view.View

import java.util.concurrent.TimeUnit

import org.apache.commons.lang3.concurrent.TimedSemaphore

abstract class SynchronizedOnClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (canClick())
            click(v)
    }

    private fun canClick(): Boolean {
        synchronized(semaphore) {
            if (semaphore.availablePermits != 0) {
                try {
                    semaphore.acquire()
                    return true
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }
            return false
        }
    }

    protected abstract fun click(v: View)

    companion object {
        private val semaphore = TimedSemaphore(750L, TimeUnit.MILLISECONDS, 1)
    }
}
