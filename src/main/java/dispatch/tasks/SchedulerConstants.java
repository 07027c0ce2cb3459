/*
 * Settings shared by the scheduler classes; the class cannot be instantiated.
 */
package dispatch.tasks;

import context.ExecutionContext;

final class SchedulerConstants {
    private SchedulerConstants() {}

    /** The task context of blocking work. */
    static final ExecutionContext blockingContext = new ExecutionContext() {};

    /** The most worker threads the shared scheduler starts. */
    static final int maxPoolSize = Math.max(64, Runtime.getRuntime().availableProcessors());
}
