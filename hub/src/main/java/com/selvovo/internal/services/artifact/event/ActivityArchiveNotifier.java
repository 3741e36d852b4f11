/*
 * Tells each registered archive listener that an activity was archived. Each listener call is
 * submitted to the hub executor as its own task, so when and on which thread it runs depends on
 * that executor.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityArchiveListener;
import com.selvovo.hub.executor.HubExecutor;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ActivityArchiveNotifier {

    private final HubExecutor executor;
    private final Set<ActivityArchiveListener> archiveListeners;

    @Inject
    ActivityArchiveNotifier(HubExecutor executor, Set<ActivityArchiveListener> archiveListeners) {
        this.executor = checkNotNull(executor);
        this.archiveListeners = checkNotNull(archiveListeners);
    }

    public void notifyListeners(Activity activity) {
        // Listeners are submitted in the set's iteration order, and an empty set means nothing is
        // submitted.
        archiveListeners.forEach(listener -> notifyListenerSafely(listener, activity));
    }

    private void notifyListenerSafely(ActivityArchiveListener listener, Activity activity) {
        executor.execute(() -> listener.activityArchived(activity));
    }
}
