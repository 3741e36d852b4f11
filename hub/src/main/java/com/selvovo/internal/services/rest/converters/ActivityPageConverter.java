/*
 * Converts Activity domain objects, and pages of them, into REST models. toRestActivity builds
 * each RestActivity from the activity's own fields and delegates the error, hub context, artifact
 * changes and computed activity context to injected converters. toRest maps every item of a page
 * through toRestActivity, and ActivityErrorFilterConverter calls toRestActivity directly for
 * single activities. Optional values such as archival time, integration style, error and last
 * attempt become null in the REST model.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityState;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.model.Page;
import com.selvovo.services.rest.model.RestActivity;
import com.selvovo.services.rest.model.RestActivityPage;
import com.selvovo.services.rest.model.RestActivityState;
import com.selvovo.services.rest.model.RestApplicationError;
import com.selvovo.services.rest.model.RestArtifactChange;
import com.selvovo.services.rest.model.RestHubContext;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ActivityPageConverter {

    private final ApplicationErrorModelConverter errorConverter;

    private final HubContextConverter contextConverter;

    private final ArtifactChangeConverter artifactChangeConverter;

    private final RestActivityContextComputer restActivityContextComputer;

    @Inject
    ActivityPageConverter(ApplicationErrorModelConverter errorConverter, HubContextConverter contextConverter,
            ArtifactChangeConverter artifactChangeConverter, RestActivityContextComputer restActivityContextComputer) {
        this.errorConverter = errorConverter;
        this.contextConverter = contextConverter;
        this.artifactChangeConverter = artifactChangeConverter;
        this.restActivityContextComputer = restActivityContextComputer;
    }

    public RestActivityPage toRest(Page<Activity> page) {
        // Only the page itself is checked; a null item would fail later, inside toRestActivity.
        Preconditions.checkNotNull(page);

        return new RestActivityPage(page.getTotal(), page.getOffset(),
                page.getItems().stream().map(a -> toRestActivity(a)).collect(Collectors.toList()));
    }

    public RestActivity toRestActivity(Activity a) {

        // Arguments are positional and must follow RestActivity's constructor order. An absent
        // last attempt becomes null, and restActivityContextComputer derives one more value from
        // the whole activity.
        return new RestActivity(a.getId(), a.getCreationTime(), toRestHubContext(a), toRestApplicationError(a),
                a.getScheduleTime(), a.getProcessingCount(), toRestActivityState(a.getState()),
                toRestIntegrationStyleId(a.getIntegrationStyle()),
                toRestArchival(a.getArchival()), a.isCancelled(),
                toRestArtifactChanges(a.getArtifactChanges()), a.getEventType(),
                restActivityContextComputer.computeActivityContext(a), a.getLastAttempt().orElse(null));
    }

    private Instant toRestArchival(Optional<Instant> archival) {
        return archival.orElse(null);
    }

    private RestHubContext toRestHubContext(Activity a) {
        HubContext sourceContext = a.getSourceContext();
        // When the activity has an error, the REST context is the error's participant context
        // unioned with the source context, so it covers elements from both. Without an error, only
        // the source context is used.
        HubContext context = a.getError().map(e -> e.getParticipantContext().union(sourceContext))
                .orElse(sourceContext);
        return contextConverter.toRest(context);
    }

    private @Nullable RestApplicationError toRestApplicationError(Activity a) {
        // Gives null when the activity has no error; otherwise the error goes through
        // ApplicationErrorModelConverter.
        return a.getError().isPresent() ? errorConverter.toRestApplicationError(a.getError().get()) : null;
    }

    private RestActivityState toRestActivityState(ActivityState state) {
        // Maps by constant name. A state with no RestActivityState constant of the same name makes
        // valueOf throw IllegalArgumentException.
        return RestActivityState.valueOf(state.name());
    }

    private @Nullable String toRestIntegrationStyleId(Optional<IntegrationStyle> style) {
        // Only the style's id is exposed; no style gives null.
        return style.isPresent() ? style.get().getId() : null;
    }

    private List<RestArtifactChange> toRestArtifactChanges(List<ArtifactChange> artifactChange) {
        // Converts each change in list order; an empty list gives an empty list.
        return artifactChange.stream().map(change -> artifactChangeConverter.toRest(change)).collect(Collectors.toList());
    }
}
