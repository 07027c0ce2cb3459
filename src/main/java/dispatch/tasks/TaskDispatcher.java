/*
 * A singleton dispatcher that hands every block to the shared scheduler under the blocking
 * context. dispatch and dispatchYield differ only in the final flag they pass. limitedParallelism
 * validates its argument, then returns this same dispatcher or a limited view from the base class.
 */
package dispatch.tasks;

import context.ExecutionContext;
import coroutines.BaseDispatcher;
import validation.ParallelismCheck;

final class TaskDispatcher extends BaseDispatcher {

    public static final TaskDispatcher instance = new TaskDispatcher();

    private TaskDispatcher() {}

    @Override
    public void dispatch(ExecutionContext context, Runnable block) {
        SharedScheduler.instance.dispatchTask(block, SchedulerConstants.blockingContext, false);
    }

    @Override
    public void dispatchYield(ExecutionContext context, Runnable block) {
        SharedScheduler.instance.dispatchTask(block, SchedulerConstants.blockingContext, true);
    }

    @Override
    public BaseDispatcher limitedParallelism(int parallelism) {
        ParallelismCheck.check(parallelism);
        // A request at or above maxPoolSize cannot narrow the pool, so the unlimited dispatcher
        // itself is returned.
        if (parallelism >= SchedulerConstants.maxPoolSize) return this;
        return super.limitedParallelism(parallelism);
    }
}
