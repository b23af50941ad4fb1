/*
 * Lazily created singleton bus that passes clicked adapter positions to subscribers of getEvents.
 * Positions emitted before a subscriber attaches are lost, because a PublishSubject replays
 * nothing.
 */
package de.fenvonia.flinkster.events.rxbus

import rx.Observable
import rx.subjects.PublishSubject

class RentalItemClickedBus private constructor() {

    private val subject = PublishSubject.create<Int>()

    fun emitRentalItemClicked(adapterPosition: Int) {
        subject.onNext(adapterPosition)
    }

    fun getEvents(): Observable<Int> {
        return subject
    }

    private object Holder {
        val INSTANCE = RentalItemClickedBus()
    }

    companion object {
        val instance: RentalItemClickedBus by lazy {
            Holder.INSTANCE
        }
    }

}
