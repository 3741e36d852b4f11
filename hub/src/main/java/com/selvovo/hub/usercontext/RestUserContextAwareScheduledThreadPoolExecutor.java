/*
 * Scheduled executor variant for REST work that overrides nothing, so submitted tasks are handled
 * exactly as by its parent executor.
 */
package com.selvovo.hub.usercontext;

import java.util.concurrent.ThreadFactory;

public class RestUserContextAwareScheduledThreadPoolExecutor extends UserContextAwareScheduledThreadPoolExecutor {

    public RestUserContextAwareScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory,
            UserContextAwareTaskWrapper userContextAwareTaskWrapper) {
        super(corePoolSize, threadFactory, userContextAwareTaskWrapper);
    }
}
