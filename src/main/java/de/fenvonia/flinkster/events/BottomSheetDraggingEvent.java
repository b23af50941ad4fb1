/*
 * Process-wide bus for the bottom sheet's drag state. setDragging pushes each flag through an
 * RxJava PublishSubject, and subscribers from getEvents see only the values sent after they
 * subscribe.
 */
package de.fenvonia.flinkster.events;

import rx.Observable;
import rx.subjects.PublishSubject;

public class BottomSheetDraggingEvent {

    private static BottomSheetDraggingEvent instance;

    public static BottomSheetDraggingEvent instanceOf() {
        if (instance == null) {
            instance = new BottomSheetDraggingEvent();
        }
        return instance;
    }

    private PublishSubject<Boolean> subject = PublishSubject.create();


    public void setDragging(Boolean isDragging) {
        subject.onNext(isDragging);
    }

    public Observable<Boolean> getEvents() {
        return subject;
    }
}
