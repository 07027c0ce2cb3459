/*
 * Checks that TaskDispatcher.instance runs blocks on SharedScheduler's workers and that its
 * limitedParallelism keeps the limit; waits have timeouts, so a stuck dispatcher fails instead of
 * hanging.
 */
package dispatch.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import coroutines.BaseDispatcher;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskDispatcherTest {

    @Test
    public void blocksRunOnTheSchedulersThreads() throws Exception {
        final CompletableFuture<String> thread = new CompletableFuture<>();
        TaskDispatcher.instance.dispatch(null, () -> thread.complete(Thread.currentThread().getName()));
        // Worker threads are named SharedScheduler-worker-N.
        assertTrue(thread.get(5, TimeUnit.SECONDS).startsWith("SharedScheduler-worker-"));
    }

    @Test
    public void limitedParallelismRunsAllButAtMostNAtOnce() throws Exception {
        final BaseDispatcher limited = TaskDispatcher.instance.limitedParallelism(2);
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger most = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(8);
        for (int i = 0; i < 8; i++) {
            limited.dispatch(null, () -> {
                // most keeps the highest overlap seen; 50 ms sleeps make overlap all but certain,
                // so exactly 2 is expected, not merely at most 2.
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                running.decrementAndGet();
                done.countDown();
            });
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(2, most.get());
    }

    @Test
    public void parallelismIsChecked() {
        // A limit of maxPoolSize adds nothing, so the same dispatcher is expected back; 0 must
        // fail the check.
        assertSame(TaskDispatcher.instance, TaskDispatcher.instance.limitedParallelism(SchedulerConstants.maxPoolSize));
        assertThrows(IllegalArgumentException.class, () -> TaskDispatcher.instance.limitedParallelism(0));
    }
}
