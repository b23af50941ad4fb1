/*
 * Object-wide bus that signals a search request as a Unit event, which only subscribers already
 * attached receive.
 */
package de.fenvonia.flinkster.events.rxbus

import rx.Observable
import rx.subjects.PublishSubject

object SearchDurationEditedBus {
    private val subject = PublishSubject.create<Unit>()

    fun emitSearch() = subject.onNext(Unit)

    fun getEvents(): Observable<Unit> = subject
}
