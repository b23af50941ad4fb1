/*
 * Checks LongPollBuilder.addPausingAndRunningThread. The wrapped request is made again until
 * takeUntil sees the final answer, and every answer arrives on the main looper's thread. An error
 * from the request reaches onError once and ends the polling without another request. drainUntil
 * drives the main looper from the test thread because results are delivered there. It stops once
 * the subscription is unsubscribed, which in RxJava happens after completion or an error.
 */
package de.fenvonia.flinkster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class LongPollBuilderTest {

    /** Runs the main looper until the subscription ends or the time is up. */
    private static void drainUntil(Subscription subscription, long millis) throws InterruptedException {
        // Wall-clock time rather than looper time bounds the wait, and the 20 ms sleep between
        // idles lets work on other threads progress before the looper is drained again.
        long end = System.currentTimeMillis() + millis;
        while (!subscription.isUnsubscribed() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void requestIsSentAgainUntilTheAnswerIsFinal() throws InterruptedException {
        final AtomicInteger requests = new AtomicInteger();
        // The first call answers CREATED and the second CONFIRMED, so the request count of 2 shows
        // polling stopped right at the final answer.
        Observable<String> request = Observable.fromCallable(() ->
                requests.incrementAndGet() < 2 ? "CREATED" : "CONFIRMED");
        final List<String> answers = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        Subscription subscription = LongPollBuilder.addPausingAndRunningThread(request)
                .takeUntil(status -> "CONFIRMED".equals(status))
                .subscribe(status -> {
                    answers.add(status);
                    threads.add(Thread.currentThread());
                });
        drainUntil(subscription, 10_000);

        assertEquals(List.of("CREATED", "CONFIRMED"), answers);
        assertEquals(2, requests.get());
        // Only the delivery thread is checked here, not the thread the request ran on.
        assertTrue(threads.stream().allMatch(t -> t == Looper.getMainLooper().getThread()));
    }

    @Test
    public void failedRequestEndsThePolling() throws InterruptedException {
        final AtomicInteger requests = new AtomicInteger();
        Observable<String> request = Observable.fromCallable(() -> {
            requests.incrementAndGet();
            throw new IOException("offline");
        });
        final List<Throwable> errors = new ArrayList<>();

        Subscription subscription = LongPollBuilder.addPausingAndRunningThread(request)
                .subscribe(status -> { }, errors::add);
        drainUntil(subscription, 5_000);

        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof IOException);
        // A count of 1 means the failed request was not repeated.
        assertEquals(1, requests.get());
    }
}
