/*
 * All state, the deque and the worker and idle counts, is guarded by the deque's monitor, which
 * dispatchTask notifies and idle workers wait on. Workers are daemons and loop until interrupted
 * while waiting.
 */
package dispatch.tasks;

import context.ExecutionContext;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs tasks on worker threads, started as needed up to SchedulerConstants.maxPoolSize; idle
 * workers wait for the next task.
 */
final class SharedScheduler {

    static final SharedScheduler instance = new SharedScheduler();

    private final Deque<Runnable> queue = new ArrayDeque<>();
    private int workers = 0;
    private int idle = 0;

    private SharedScheduler() {}

    /**
     * A yield (tailDispatch) goes behind the waiting tasks; a task that one of the workers sends
     * otherwise goes before them.
     */
    void dispatchTask(Runnable block, ExecutionContext context, boolean tailDispatch) {
        synchronized (queue) {
            // A worker's own follow-up work goes to the front and runs next.
            if (!tailDispatch && Thread.currentThread() instanceof Worker) queue.addFirst(block);
            else queue.addLast(block);
            // A thread starts only when queued tasks outnumber idle workers. Example: three
            // queued, one idle, five workers: a sixth, named worker-6, starts.
            if (queue.size() > idle && workers < SchedulerConstants.maxPoolSize) {
                workers++;
                new Worker(workers).start();
            }
            // One wake-up suffices, since any waiting worker takes any task.
            queue.notify();
        }
    }

    private final class Worker extends Thread {
        Worker(int number) {
            super("SharedScheduler-worker-" + number);
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                Runnable task;
                synchronized (queue) {
                    while ((task = queue.poll()) == null) {
                        // idle counts waiters for dispatchTask's check; finally undoes it on
                        // wake-up or interrupt.
                        idle++;
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            return;
                        } finally {
                            idle--;
                        }
                    }
                }
                // Runs outside the lock, so dispatching and other workers are not blocked
                // meanwhile.
                task.run();
            }
        }
    }
}
