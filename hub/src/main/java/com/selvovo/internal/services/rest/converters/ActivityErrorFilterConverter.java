/*
 * Turns an ActivityErrorFilter into a RestActivityErrorFilter. The filter's activity is passed to
 * ActivityPageConverter. Its main artifact handle and its optional associated handle each go
 * through the same lookup, keyed by the filter's integration id: the provider finds a handle with
 * summary, and handleWithSummaryConverter maps it to REST. When the provider finds nothing, a
 * DeletedRestArtifactHandleWithSummary placeholder flagged as deleted takes its place. An absent
 * activity or an absent associated handle becomes null in the result.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.activity.ActivityErrorFilter;
import com.selvovo.hub.artifactevent.ActivityErrorFilterArtifactHandleWithSummaryProvider;
import com.selvovo.services.rest.model.RestActivity;
import com.selvovo.services.rest.model.RestActivityErrorFilter;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ActivityErrorFilterConverter {

    private final ActivityErrorFilterArtifactHandleWithSummaryProvider activityErrorFilterArtifactHandleWithSummaryProvider;
    private final ArtifactToRestArtifactHandleWithSummaryConverter handleWithSummaryConverter;
    private final ActivityPageConverter activityPageConverter;

    @Inject
    ActivityErrorFilterConverter(
        ActivityErrorFilterArtifactHandleWithSummaryProvider activityErrorFilterArtifactHandleWithSummaryProvider,
        ArtifactToRestArtifactHandleWithSummaryConverter handleWithSummaryConverter,
        ActivityPageConverter activityPageConverter) {
        // Each dependency is checked here, so a missing one fails with a NullPointerException when
        // the component is built rather than on first conversion.
        this.activityErrorFilterArtifactHandleWithSummaryProvider = Preconditions.checkNotNull(
            activityErrorFilterArtifactHandleWithSummaryProvider);
        this.handleWithSummaryConverter = Preconditions.checkNotNull(handleWithSummaryConverter);
        this.activityPageConverter = Preconditions.checkNotNull(activityPageConverter);

    }

    public RestActivityErrorFilter toRest(ActivityErrorFilter filter) {

        // An Optional activity is flattened to null for the REST model.
        RestActivity activity = filter.getActivity()
            .map(activityPageConverter::toRestActivity)
            .orElse(null);

        // The main handle is never null in the result: a lookup that finds nothing yields the
        // deleted placeholder.
        RestArtifactHandleWithSummary handle = getRestArtifactHandleWithSummary(filter.getIntegrationId(),
            filter.getArtifactHandle());
        // Two cases differ here. An absent associated handle gives null. A present handle that the
        // provider cannot resolve gives the deleted placeholder. This lets clients tell "no
        // associated artifact" from "artifact no longer available".
        RestArtifactHandleWithSummary associatedHandle = filter.getAssociatedHandle()
            .map(h -> getRestArtifactHandleWithSummary(filter.getIntegrationId(), h))
            .orElse(null);

        return new RestActivityErrorFilter(filter.getId(), filter.getErrorMessage(),
            filter.getIntegrationId(), handle, associatedHandle, activity);
    }

    private RestArtifactHandleWithSummary getRestArtifactHandleWithSummary(String integrationId,
        ArtifactHandle handle) {
        // Each miss builds a new placeholder through orElseGet, so placeholders are not shared
        // between results.
        return activityErrorFilterArtifactHandleWithSummaryProvider
            .getHandleWithSummary(integrationId, handle)
            .map(handleWithSummaryConverter::toRestArtifactHandleWithSummary)
            .orElseGet(DeletedRestArtifactHandleWithSummary::new);
    }

    /**
     * Placeholder used when no handle with summary can be provided for an artifact.
     */
    static class DeletedRestArtifactHandleWithSummary extends RestArtifactHandleWithSummary {
        private final boolean isDeleted;

        public DeletedRestArtifactHandleWithSummary() {
            // Passes an empty string, three nulls and an empty immutable map to the superclass;
            // apart from these values, only the isDeleted flag set below marks the instance as a
            // placeholder.
            super("", null, null, null, ImmutableMap.of());
            isDeleted = true;
        }

        /**
         * Always returns true, since the only constructor sets the flag.
         */
        public boolean getIsDeleted() {
            return isDeleted;
        }
    }
}
