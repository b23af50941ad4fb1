/*
 * Process-wide bus that sends each finished search's error list to its subscribers. A
 * PublishSubject keeps no history, so a late subscriber misses earlier lists.
 */
package de.fenvonia.flinkster.events.rxbus

import de.fenvonia.flinkster.error.ApingError
import rx.Observable
import rx.subjects.PublishSubject

object MapSearchCompletedBus {
    private val subject = PublishSubject.create<List<ApingError>>()
    fun emitSearchCompleted(errors: List<ApingError>) {
        subject.onNext(errors)
    }

    val events: Observable<List<ApingError>>
        get() = subject
}
