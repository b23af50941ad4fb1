/*
 * Singleton bus that carries toolbar change requests as the boolean passed to
 * emitToolbarChangeRequest. Each request reaches only the subscribers attached at that moment,
 * since the PublishSubject keeps no history.
 */
package de.fenvonia.flinkster.events.rxbus

import rx.Observable
import rx.subjects.PublishSubject

class ToolbarChangeRequestedBus private constructor() {

    private val subject = PublishSubject.create<Boolean>()

    fun emitToolbarChangeRequest(show: Boolean) {
        subject.onNext(show)
    }

    fun getEvents(): Observable<Boolean> {
        return subject
    }

    private object Holder {
        val INSTANCE = ToolbarChangeRequestedBus()
    }

    companion object {
        val instance: ToolbarChangeRequestedBus by lazy {
            ToolbarChangeRequestedBus.Holder.INSTANCE
        }
    }

}
