/*
 * Per-integration event channel that stores published events and hands processing to a
 * ChannelScheduler once a subscriber is attached. Both publish variants go through one private
 * path. It drops observe events the subscriber cannot take, or that duplicate a stored observe
 * event for the same artifact handle. Otherwise it writes the event to storage, reports it to the
 * monitor and requests processing. subscribe may be called once; it creates the scheduler,
 * registers the channel for error-resolution callbacks and requests a first run. Before
 * subscription, events are still stored, but scheduling and stopping do nothing.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.ArtifactEventDispatch;
import com.selvovo.hub.artifactevent.ArtifactEventSubscriber;
import com.selvovo.hub.artifactevent.ArtifactObserveEvent;
import com.selvovo.hub.artifactevent.ArtifactObserveEventSubscriber;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorResolverListener;
import com.selvovo.hub.error.ApplicationErrorResolverService;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DefaultArtifactEventChannel implements ArtifactEventChannel, ApplicationErrorResolverListener {

    private final Logger logger;

    /**
     * Guards subscriber and scheduler, which subscribe sets together and other threads read.
     */
    private final Object subscriberLock = new Object();

    @Nullable
    private ArtifactEventSubscriber subscriber;
    @Nullable
    private ChannelScheduler scheduler;
    private final ArtifactEventStorageService artifactEventStorageService;
    private final ArtifactEventMonitor artifactEventMonitor;
    private final ApplicationErrorResolverService errorResolverService;
    private final ChannelSchedulerFactory schedulerFactory;
    private final Integration integration;

    DefaultArtifactEventChannel(Integration integration, ArtifactEventStorageService eventStore,
            ArtifactEventMonitors artifactEventMonitor, ApplicationErrorResolverService errorResolverService,
            ChannelSchedulerFactory schedulerFactory) {
        // The logger is named after the ArtifactEventChannel interface rather than this class.
        this(integration, eventStore, artifactEventMonitor, errorResolverService, schedulerFactory,
                LoggerFactory.getLogger(ArtifactEventChannel.class));
    }

    DefaultArtifactEventChannel(Integration integration, ArtifactEventStorageService eventStore,
            ArtifactEventMonitor artifactEventMonitor, ApplicationErrorResolverService errorResolverService,
            ChannelSchedulerFactory schedulerFactory, Logger logger) {
        super();
        checkNotNull(integration);
        this.integration = integration;
        this.artifactEventStorageService = checkNotNull(eventStore);
        this.artifactEventMonitor = checkNotNull(artifactEventMonitor);
        this.errorResolverService = checkNotNull(errorResolverService);
        this.schedulerFactory = checkNotNull(schedulerFactory);
        this.logger = checkNotNull(logger);
    }

    @Override
    public String getId() {
        return integration.getId();
    }

    @Override
    public Integration getIntegration() {
        return this.integration;
    }

    @Override
    public void publish(ArtifactEvent event) {
        publish(event, this.artifactEventStorageService::add);
    }

    @Override
    public void publishWithPrioritization(ArtifactEvent event) {
        publish(event, this.artifactEventStorageService::addWithPriority);
    }

    private void publish(ArtifactEvent event, BiConsumer<Integration, ArtifactEvent> biconsumer) {
        checkNotNull(event, "Must provide an event");
        // Only ArtifactEventDispatch events are accepted; anything else fails with
        // IllegalArgumentException.
        checkArgument(event instanceof ArtifactEventDispatch);

        // If either check fails, the event is dropped silently, with no storage, no monitor call
        // and no scheduling.
        if (subscriberSuportsEvent(event) && shouldPublishEvent(getIntegration(), event)) {
            logger.trace("Publishing event {} on channel {}", event, getIntegration().getId());

            // The event is stored before processing is requested, so it is already in storage when
            // the scheduler is asked to run.
            biconsumer.accept(integration, event);
            artifactEventMonitor.eventPublished(this, event);

            scheduleProcessing();
        }
    }

    /**
     * True when no subscriber is attached yet, when the event is not an observe event, or when the
     * subscriber implements ArtifactObserveEventSubscriber. For example, a plain subscriber and an
     * observe event give false.
     */
    boolean subscriberSuportsEvent(ArtifactEvent event) {
        synchronized (this.subscriberLock) {
            return subscriber == null || !(event instanceof ArtifactObserveEvent)
                    || subscriber instanceof ArtifactObserveEventSubscriber;
        }
    }

    @Override
    public void subscribe(ArtifactEventSubscriber subscriber) {
        checkNotNull(subscriber, "Must provide a subscriber");
        synchronized (this.subscriberLock) {
            // A second subscribe throws IllegalStateException, and the first subscriber and its
            // scheduler stay in place.
            checkState(this.subscriber == null, "Cannot subscribe more than once");
            this.subscriber = subscriber;
            scheduler = this.schedulerFactory.create(this, subscriber);
            this.errorResolverService.addErrorResolverListener(this);
            // This call re-enters subscriberLock on the same thread, which Java monitors allow. It
            // starts a run for events stored before subscription.
            scheduleProcessing();
        }
    }

    Optional<ArtifactEventSubscriber> getSubscriber() {
        synchronized (this.subscriberLock) {
            return Optional.ofNullable(subscriber);
        }
    }

    @Override
    public void errorsResolved(List<ApplicationError> errors) {
        // Any resolved errors trigger a new run, whichever errors they are.
        scheduleProcessing();
    }

    @Override
    public void scheduleProcessing() {
        // Does nothing until subscribe has created a scheduler.
        getScheduler().ifPresent(ChannelScheduler::schedule);
    }

    @Override
    public void stop() {
        // Stops only the scheduler; the subscriber stays set, so subscribe still cannot be called
        // again.
        getScheduler().ifPresent(ChannelScheduler::stop);
    }

    Optional<ChannelScheduler> getScheduler() {
        synchronized (this.subscriberLock) {
            return Optional.ofNullable(scheduler);
        }
    }

    Logger getLogger() {
        return logger;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ArtifactEventChannel.class).add("id", getIntegration().getId()).toString();
    }

    /**
     * Non-observe events always pass. An observe event without a handle passes. With a handle, it
     * passes only if storage holds no observe event for this integration and handle, so a second
     * observe event for the same artifact is dropped while the first is still stored.
     */
    private boolean shouldPublishEvent(Integration integration, ArtifactEvent event) {
        if (!(event instanceof ArtifactObserveEvent)) {
            return true;
        }
        return event.getArtifactHandle().map(artifactHandle -> !hasExistingObserveEvent(integration, artifactHandle))
                .orElse(true);
    }

    private boolean hasExistingObserveEvent(Integration integration, ArtifactHandle newArtifactEventHandle) {
        return artifactEventStorageService.list(integration, newArtifactEventHandle).stream()
                .anyMatch(storedEvent -> isObserveEvent(storedEvent));
    }

    private boolean isObserveEvent(ArtifactEventStorageEntry storedEvent) {
        return storedEvent.getArtifactEvent() instanceof ArtifactObserveEvent;
    }

}
