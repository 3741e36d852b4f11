/*
 * Merges bursts of configuration-change signals so that at most one notification job is registered
 * at any time; that job runs on the application executor and calls every listener. The shared
 * state is the job and the notificationsPending flag, both guarded by notificationLock.
 * configurationChanged sets the flag and submits a job only when none is registered. The job
 * clears the flag, notifies listeners, and repeats while new signals keep arriving.
 * awaitUntilConfigurationChanged blocks until no job remains, and it fails once the executor is
 * shut down.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationChangeListener;
import com.selvovo.hub.configuration.ConfigurationChangeService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.scope.ApplicationScope;

import java.util.Set;
import java.util.concurrent.CancellationException;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultConfigurationChangeService implements ConfigurationChangeService {

    private final HubExecutorService executorService;

    private class ConfigurationChangeNotificationJob implements Runnable {

        @Override
        public void run() {
            try {
                while (!executorService.isShutdown()) {
                    synchronized (notificationLock) {
                        // The flag is cleared before listeners run, so a signal that arrives
                        // during notifyListeners sets it again and forces one more round; for
                        // example, three signals during a round cause exactly one extra round.
                        notificationsPending = false;
                    }
                    Throwable notifyListenersThrowable = null;
                    try {
                        notifyListeners();
                    } catch (Throwable e) {
                        notifyListenersThrowable = e;
                    } finally {
                        synchronized (notificationLock) {
                            // When more signals are pending, the loop repeats and any throwable
                            // from this round is dropped; it is propagated only from the final
                            // round, after waiters have been woken.
                            if (!notificationsPending) {
                                // no further changes arrived: release the job and wake up waiters
                                job = null;
                                notificationLock.notifyAll();

                                if (notifyListenersThrowable != null) {
                                    CheckedExecutor.propagate(notifyListenersThrowable);
                                }
                                return;
                            }
                        }
                    }
                }
            } finally {
                // This covers exits through shutdown or an unexpected error, so waiters are not
                // left blocked. The job == this check stops it from clearing a newer job that was
                // registered after this one already released itself.
                synchronized (notificationLock) {
                    if (job == this) {
                        job = null;
                        notificationLock.notifyAll();
                    }
                }
            }
        }
    }

    private final Object notificationLock = new Object();
    @Nullable
    private ConfigurationChangeNotificationJob job;
    /**
     * True when a change arrived after the current job last began a round of notifications.
     */
    private boolean notificationsPending;
    private final Provider<Set<ConfigurationChangeListener>> listeners;

    @Inject
    DefaultConfigurationChangeService(@ApplicationScope HubExecutorService executorService,
            Provider<Set<ConfigurationChangeListener>> listeners) {
        this.executorService = Preconditions.checkNotNull(executorService);
        this.listeners = Preconditions.checkNotNull(listeners);
    }

    @Override
    public void configurationChanged() {
        synchronized (notificationLock) {
            notificationsPending = true;
            // The job is registered while the lock is still held, and the job only inspects it
            // under the same lock, so it never sees a stale null for itself.
            if (job == null) {
                ConfigurationChangeNotificationJob newJob = new ConfigurationChangeNotificationJob();
                executorService.submit(newJob);
                job = newJob;
            }
        }
    }

    void notifyListeners() {
        // The listener set is fetched from the Provider on every round, so each round uses the
        // current set of beans.
        for (ConfigurationChangeListener listener : listeners.get()) {
            listener.configurationChanged();
        }
    }

    @Override
    public void awaitUntilConfigurationChanged() {
        // wait() releases notificationLock, which lets the job clear itself and call notifyAll. If
        // no job is registered the loop is skipped, but the shutdown check still runs.
        synchronized (notificationLock) {
            CheckedExecutor.run(() -> {
                while (job != null) {
                    notificationLock.wait();
                }
            });
            if (executorService.isShutdown()) {
                throw new CancellationException("The system is shut down");
            }
        }

    }

}
