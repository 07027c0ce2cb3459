/*
 * Base for dispatchers that run Runnable blocks; subclasses decide where dispatch sends them, and
 * dispatchYield defaults to dispatch. limitedParallelism wraps any dispatcher in one that keeps
 * its own queue and hands the base at most parallelism drain loops at a time.
 */
package coroutines;

import context.ExecutionContext;
import validation.ParallelismCheck;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class BaseDispatcher {

    public abstract void dispatch(ExecutionContext context, Runnable block);

    public void dispatchYield(ExecutionContext context, Runnable block) {
        dispatch(context, block);
    }

    /**
     * Runs at most parallelism blocks at once through this dispatcher; the others wait in order.
     */
    public BaseDispatcher limitedParallelism(int parallelism) {
        ParallelismCheck.check(parallelism);
        final BaseDispatcher base = this;
        return new BaseDispatcher() {
            private final Queue<Runnable> waiting = new ArrayDeque<>();
            private int running = 0;

            @Override
            public void dispatch(ExecutionContext context, Runnable block) {
                synchronized (waiting) {
                    waiting.add(block);
                    // With all slots busy the block only waits; a running drain will take it.
                    // Example with parallelism 2: the third block sees running 2 and returns.
                    if (running >= parallelism) return;
                    running++;
                }
                // Called outside the lock, so base.dispatch never runs while waiting is held.
                base.dispatch(context, this::drain);
            }

            // Each of the running slots takes waiting blocks one after another until none is left.
            private void drain() {
                while (true) {
                    final Runnable next;
                    synchronized (waiting) {
                        next = waiting.poll();
                        if (next == null) {
                            // The empty check and the decrement share one lock, so a dispatch that
                            // sees a free slot always starts a new drain and no block is stranded.
                            running--;
                            return;
                        }
                    }
                    next.run();
                }
            }
        };
    }
}
