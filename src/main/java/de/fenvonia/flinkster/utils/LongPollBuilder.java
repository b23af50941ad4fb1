/*
 * Static helper with no state that turns a one-shot RxJava 1 request observable into a repeating
 * poll.
 */
package de.fenvonia.flinkster.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Turns a single request into a poll: the request runs on the io scheduler, is sent again a pause
 * after each answer, and every answer arrives on the main thread. Polling goes on until the
 * subscriber unsubscribes (e.g. through takeUntil) or the request fails.
 */
public final class LongPollBuilder {

    static final long PAUSE_MILLIS = 2000;

    private LongPollBuilder() {
    }

    public static <T> Observable<T> addPausingAndRunningThread(Observable<T> request) {
        return request
                .subscribeOn(Schedulers.io())
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> completions) {
                        return completions.delay(PAUSE_MILLIS, TimeUnit.MILLISECONDS, Schedulers.io());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
}
