/*
 * Sends four blocks to TaskDispatcher.instance and four to a view of it limited to two at once,
 * each printing its thread. A latch counts all eight, and the await keeps main from returning
 * before they have printed.
 */
package dispatch.tasks;

import coroutines.BaseDispatcher;

import java.util.concurrent.CountDownLatch;

/**
 * Dispatches a few blocks through TaskDispatcher.instance and through limitedParallelism(2), and
 * prints what ran on which thread.
 */
public class DispatchExample {
    public static void main(String[] args) throws InterruptedException {
        final BaseDispatcher limited = TaskDispatcher.instance.limitedParallelism(2);
        final CountDownLatch done = new CountDownLatch(8);
        for (int i = 1; i <= 4; i++) {
            final String name = "block " + i;
            TaskDispatcher.instance.dispatch(null, () -> report("instance: " + name, done));
            limited.dispatch(null, () -> report("limitedParallelism(2): " + name, done));
        }
        done.await();
    }

    private static void report(String block, CountDownLatch done) {
        System.out.println(block + " ran on " + Thread.currentThread().getName());
        done.countDown();
    }
}
