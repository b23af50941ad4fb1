/*
 * Rx subscriber base whose onCompleted does nothing; subclasses supply onNext and onError.
 */
package de.fenvonia.flinkster.utils;

import rx.Subscriber;

/**
 * @see rx.Subscriber
 */

public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

}
