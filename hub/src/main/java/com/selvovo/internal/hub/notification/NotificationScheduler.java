/*
 * Keeps at most one pending notification task on the executor, due at the stored last-sent instant
 * plus the frequency in the current email settings. A processing start event calls restart, which
 * cancels any pending task and schedules a new one if the executor is running and notifications
 * are active. Each task sends the email, stores the send time and schedules the next run itself,
 * or retries after EXCEPTION_RECOVERY_DELAY on an EmailException. scheduledFuture is the shared
 * state, guarded by schedulingLock, and a finishing task reschedules only if no restart replaced
 * its future meanwhile.
 */
package com.selvovo.internal.hub.notification;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;
import com.selvovo.hub.notification.state.NotificationState;
import com.selvovo.hub.notification.state.NotificationStateStorageService;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.internal.hub.notification.mail.EmailException;
import com.selvovo.internal.hub.notification.mail.NotificationEmailSender;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class NotificationScheduler implements ProcessingLifecycleListener<ProcessingLifecycleStartEvent> {

    /**
     * Wait before retrying after a send fails with EmailException, used instead of the normal
     * frequency.
     */
    static final Duration EXCEPTION_RECOVERY_DELAY = Duration.ofMinutes(5);

    private final Logger logger = LoggerFactory.getLogger(NotificationScheduler.class);

    private final EmailSettingsService emailSettingsService;

    private final NotificationEmailSender notificationEmailSender;

    private final HubExecutorService executorService;

    /**
     * Guards scheduledFuture; Java monitors are reentrant, so schedule can take it again while
     * restart or rescheduleIfCurrent already holds it.
     */
    private final Object schedulingLock = new Object();

    private final NotificationStateStorageService notificationStateService;

    /**
     * All access to this variable must be in a synchronized block using schedulingLock
     */
    @Nullable
    private Future<?> scheduledFuture = null;

    @Inject
    public NotificationScheduler(@ProcessingScope HubExecutorService executorService,
            EmailSettingsService emailSettingsService, NotificationEmailSender notificationEmailSender,
            NotificationStateStorageService notificationStateService) {
        this.emailSettingsService = checkNotNull(emailSettingsService);
        this.notificationEmailSender = checkNotNull(notificationEmailSender);
        this.executorService = checkNotNull(executorService);
        this.notificationStateService = checkNotNull(notificationStateService);
    }

    /**
     * Cancel any existing notification and start a new one using the current settings.
     */
    void restart() {
        // Held across both steps so no other thread sees the gap where scheduledFuture is null.
        synchronized (schedulingLock) {
            cancelScheduledNotification();
            scheduleNewNotification();
        }
    }

    private void scheduleNewNotification() {
        if (canSchedule()) {
            Instant whenToSend = calculateWhenToSend();
            // Example: last sent at 10:00, frequency one hour, now 10:20 gives 40 minutes; with no
            // stored state lastSent is Instant.MIN, so the delay is hugely negative and schedule
            // clamps it to zero, sending at once.
            Duration delay = Duration.between(Instant.now(), whenToSend);
            schedule(delay);
        }
    }

    private void cancelScheduledNotification() {
        if (scheduledFuture != null) {
            // false lets a send already in progress finish; that task then finds a different
            // future and does not reschedule.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    private Instant calculateWhenToSend() {
        Instant lastSent = retrieveLastSent();
        return lastSent.plus(getFrequency());
    }

    private Duration getFrequency() {
        return Duration.ofMillis(currentSettings().getFrequency().getAsMilliseconds());
    }

    private EmailSettings currentSettings() {
        return emailSettingsService.retrieve();
    }

    private void schedule(Duration delay) {
        synchronized (schedulingLock) {
            // A negative delay means the send time has passed, so it becomes zero and the task
            // runs right away.
            Duration effectiveSendDelay = delay.isNegative() ? Duration.ofMillis(0) : delay;
            try {
                scheduledFuture = executorService.schedule(this::sendNotificationAndReschedule,
                        effectiveSendDelay.toMillis(), TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                // Can happen during shutdown
                logger.debug("Can't schedule notification, shutting down", e);
            }
        }
    }

    void sendNotificationAndReschedule() {
        Future<?> current;
        // Taking the lock also waits for schedule to finish assigning scheduledFuture, so even a
        // zero-delay task captures its own future.
        synchronized (schedulingLock) {
            current = scheduledFuture;
        }
        try {
            sendNotification();
            // The delay is recomputed from the just-stored send time, so normally it equals the
            // current frequency.
            rescheduleIfCurrent(current, Duration.between(Instant.now(), calculateWhenToSend()));
        } catch (EmailException e) {
            rescheduleIfCurrent(current, EXCEPTION_RECOVERY_DELAY);
            // Rethrown after the retry is scheduled, so the failure still reaches this task's
            // future.
            throw e;
        }
    }

    private void rescheduleIfCurrent(@Nullable Future<?> current, Duration delay) {
        synchronized (schedulingLock) {
            // A restart while this task ran has replaced or cleared the future and owns scheduling.
            if (scheduledFuture == current) {
                schedule(delay);
            }
        }
    }

    boolean canSchedule() {
        return !executorService.isShutdown() && currentSettings().isNotificationsActive();
    }

    private void sendNotification() {
        notificationEmailSender.sendNotification();
        updateLastSent(Instant.now());
    }

    void updateLastSent(Instant lastSent) {
        notificationStateService.store(new NotificationState(lastSent));
    }

    Instant retrieveLastSent() {
        // Instant.MIN for a missing state makes the first notification due immediately.
        return notificationStateService.retrieve().map(NotificationState::getLastSent).orElse(Instant.MIN);
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleStartEvent event) {
        // Schedule notification every time the processing scope is started
        restart();
    }

}
