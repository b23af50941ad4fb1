/*
 * Singleton bus that tells subscribers which part of the search panel changed: the timeframe or
 * the location. The instance is built once, on first access, through the lazy Holder. Edits
 * emitted before a subscriber attaches are not replayed.
 */
package de.fenvonia.flinkster.events.rxbus

import rx.Observable
import rx.subjects.PublishSubject

class SearchPanelEditedBus private constructor() {

    private val subject = PublishSubject.create<EditType>()

    fun emitSearchPanelEdited(type: EditType) {
        subject.onNext(type)
    }

    fun getEvents(): Observable<EditType> {
        return subject
    }

    enum class EditType { TIMEFRAME, LOCATION }

    private object Holder { val INSTANCE = SearchPanelEditedBus() }

    companion object {
        val instance: SearchPanelEditedBus by lazy {
            Holder.INSTANCE
        }
    }

}
