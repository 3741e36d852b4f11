/*
 * Creates and matches filters that suppress recurring errors on artifact events. A filter records
 * an event's artifact handle, its integration id, any migrated associated handle found through the
 * artifact association, and the error message. It also keeps lowercase search text built from
 * handle summaries, and the storage service persists it. Matching checks the integration id first,
 * then whether the handle equals the filter's source or associated handle, then whether the
 * messages are exactly equal. Creating a filter also removes the underlying application error,
 * unless that error blocks or suspends services.
 */
package com.selvovo.internal.hub.artifactevent.storage;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifactevent.ActivityErrorFilterArtifactHandleWithSummaryProvider;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactEventErrorFilterService implements ArtifactEventErrorFilterService {

    private final ArtifactEventErrorFilterStorageService artifactEventErrorFilterStorageService;

    private final ArtifactAssociationStorageService artifactAssociationStorageService;

    private final IntegrationService integrationService;

    private final ActivityErrorFilterArtifactHandleWithSummaryProvider activityErrorFilterArtifactHandleWithSummaryProvider;

    private final ApplicationErrorService errorService;

    @Inject
    public DefaultArtifactEventErrorFilterService(
            ArtifactEventErrorFilterStorageService artifactEventErrorFilterStorageService,
            ArtifactAssociationStorageService artifactAssociationStorageService,
            IntegrationService integrationService,
            ActivityErrorFilterArtifactHandleWithSummaryProvider activityErrorFilterArtifactHandleWithSummaryProvider,
            ApplicationErrorService errorService) {
        // Each checkNotNull throws NullPointerException during construction if a dependency is
        // missing, so the methods below can use the fields without checks.
        this.artifactEventErrorFilterStorageService = Preconditions.checkNotNull(artifactEventErrorFilterStorageService);
        this.artifactAssociationStorageService = Preconditions.checkNotNull(artifactAssociationStorageService);
        this.integrationService = Preconditions.checkNotNull(integrationService);
        this.activityErrorFilterArtifactHandleWithSummaryProvider = Preconditions
                .checkNotNull(activityErrorFilterArtifactHandleWithSummaryProvider);
        this.errorService = Preconditions.checkNotNull(errorService);
    }

    @Override
    public ArtifactEventErrorFilterEntry createFilterForErrorOnEvent(ArtifactEventStorageEntry artifactEventStorageEntry) {
        // Validation must come before the unchecked Optional.get calls below, which would
        // otherwise fail with NoSuchElementException instead of an IllegalArgumentException that
        // carries a message.
        validateEventHasHandleAndError(artifactEventStorageEntry);

        ApplicationError error = artifactEventStorageEntry.getError().get();
        ArtifactEventErrorFilterEntry filter = createErrorFilter(getHandleFromEventEntry(artifactEventStorageEntry),
                artifactEventStorageEntry.getIntegrationId(), error);

        // The filter is stored before the error is removed, so if storing throws, the application
        // error stays in place.
        artifactEventErrorFilterStorageService.store(filter);
        // Errors whose impact is BLOCKS_SERVICES or SUSPENDS_SERVICES stay in the error list even
        // though a filter now exists; errors with any other impact are dropped.
        if (!blocksOrSuspendsServices(error)) {
            // silently remove from the ApplicationError list
            errorService.removeApplicationError(error.getId());
        }
        return filter;
    }

    @Override
    public boolean eventErrorMatchesFilter(ArtifactEventStorageEntry artifactEventStorageEntry,
            ArtifactEventErrorFilterEntry filter) {
        checkArtifactEventStorageEntryNotNull(artifactEventStorageEntry);
        Preconditions.checkNotNull(filter, "must provide filter");
        // An event without a handle can never match; returning early also keeps
        // getHandleFromEventEntry from calling get on an empty Optional.
        if (!artifactEventStorageEntry.getArtifactEvent().getArtifactHandle().isPresent()) {
            return false;
        }
        // The checks run from cheapest to costliest, and any mismatch short-circuits to false.
        if (!artifactEventStorageEntry.getIntegrationId().equals(filter.getIntegrationId())) {
            return false;
        }
        if (!artifactHandlesMatch(getHandleFromEventEntry(artifactEventStorageEntry), filter)) {
            return false;
        }
        // An event with no error gives an empty Optional and so false; otherwise the messages must
        // be exactly equal, case included, so "Timeout" does not match "timeout".
        return artifactEventStorageEntry.getError() //
                .filter(error -> filterMatchesError(error, filter)) //
                .isPresent();
    }

    @Override
    public boolean eventErrorMatchesAnyPersistedFilter(ArtifactEventStorageEntry artifactEventStorageEntry) {
        checkArtifactEventStorageEntryNotNull(artifactEventStorageEntry);
        if (!artifactEventStorageEntry.getArtifactEvent().getArtifactHandle().isPresent()) {
            return false;
        }
        // Without an error no filter could match, so the storage lookup is skipped.
        if (!artifactEventStorageEntry.getError().isPresent()) {
            return false;
        }

        // Only filters stored for this handle and integration are fetched, and each is checked
        // again with eventErrorMatchesFilter, which repeats the id and handle tests and adds the
        // message test.
        List<ArtifactEventErrorFilterEntry> filters = artifactEventErrorFilterStorageService //
                .listByIntegrationAndHandle(getHandleFromEventEntry(artifactEventStorageEntry),
                        artifactEventStorageEntry.getIntegrationId());
        return filters.stream().anyMatch(filter -> eventErrorMatchesFilter(artifactEventStorageEntry, filter));
    }

    private boolean artifactHandlesMatch(ArtifactHandle handle, ArtifactEventErrorFilterEntry filter) {
        // A filter matches the handle it was created from or, when present, its associated handle,
        // so events on either side of an association are caught.
        return handle.equals(filter.getArtifactHandle()) ||
                (filter.getAssociatedHandle().isPresent() && filter.getAssociatedHandle().get().equals(handle));
    }

    private boolean filterMatchesError(ApplicationError error, ArtifactEventErrorFilterEntry filter) {
        return filter.getErrorMessage().equals(error.getMessage());
    }

    private ArtifactEventErrorFilterEntry createErrorFilter(ArtifactHandle sourceHandle, String integrationId,
            ApplicationError error) {

        // The integration is looked up by id to fetch the association for the source handle; an
        // association whose associated handle is unmigrated is discarded, which leaves
        // associatedHandle empty.
        Optional<ArtifactHandle> associatedHandle = artifactAssociationStorageService //
                .retrieve(integrationService.retrieve(integrationId), sourceHandle) //
                .filter(Predicates.not(ArtifactAssociation::isAssociatedHandleUnmigrated)) //
                .map(ArtifactAssociation::getAssociatedHandle);
        String searchText = createSearchText(integrationId, sourceHandle, associatedHandle, error.getMessage());
        // Each filter gets a new random UUID string as its id, so calling this twice for the same
        // error gives two separate filters.
        return new ArtifactEventErrorFilterEntry(UUID.randomUUID().toString(), sourceHandle, associatedHandle,
                integrationId, error.getMessage(), searchText);
    }

    private void validateEventHasHandleAndError(ArtifactEventStorageEntry artifactEventStorageEntry) {
        checkArtifactEventStorageEntryNotNull(artifactEventStorageEntry);
        Preconditions.checkArgument(artifactEventStorageEntry.getArtifactEvent().getArtifactHandle().isPresent(),
                "artifactEventStorageEntry must have artifactHandle");
        Preconditions.checkArgument(artifactEventStorageEntry.getError().isPresent(),
                "artifactEventStorageEntry must have error");
    }

    private void checkArtifactEventStorageEntryNotNull(@Nullable ArtifactEventStorageEntry artifactEventStorageEntry) {
        Preconditions.checkNotNull(artifactEventStorageEntry, "must provide artifactEventStorageEntry");
    }

    private ArtifactHandle getHandleFromEventEntry(ArtifactEventStorageEntry artifactEventStorageEntry) {
        return artifactEventStorageEntry.getArtifactEvent().getArtifactHandle().get();
    }

    private String createSearchText(String integrationId, ArtifactHandle sourceHandle,
            Optional<ArtifactHandle> associatedHandle, String errorMessage) {
        StringBuilder searchText = new StringBuilder();

        // Summaries the provider cannot supply are skipped without notice; the source handle's
        // summary always comes before the associated one.
        activityErrorFilterArtifactHandleWithSummaryProvider.getHandleWithSummary(integrationId, sourceHandle)
                .ifPresent(summary -> appendHandle(summary, searchText));
        if (associatedHandle.isPresent()) {
            activityErrorFilterArtifactHandleWithSummaryProvider
                    .getHandleWithSummary(integrationId, associatedHandle.get())
                    .ifPresent(summary -> appendHandle(summary, searchText));
        }

        searchText.append(errorMessage);
        // Example: a source summary with formatted id "ABC-1" and label "Login", no associated
        // handle and the message "Sync Failed" give "abc-1 login sync failed"; Locale.ENGLISH
        // makes the lowercasing independent of the default locale.
        return searchText.toString().toLowerCase(Locale.ENGLISH);
    }

    private void appendHandle(ArtifactHandleWithSummary handle, StringBuilder builder) {
        builder.append(handle.getFormattedId()).append(" ");
        // When the label is null, only the formatted id and its trailing space are appended.
        if (handle.getLabel() != null) {
            builder.append(handle.getLabel()).append(" ");
        }
    }

    private boolean blocksOrSuspendsServices(ApplicationError error) {
        // Any other impact counts as neither; EnumSet.contains returns false for null, so a null
        // impact also lets the error be removed.
        return EnumSet.of(ErrorImpact.BLOCKS_SERVICES, ErrorImpact.SUSPENDS_SERVICES).contains(error.getImpact());
    }
}
