/*
 * Builds the list of fields offered when creating an Integrity work item in a given schema scope.
 * defineSchema fetches schema metadata through the SOAP client and repository. It then works out
 * which fields are mandatory in the work item's default state and passes the metadata and those
 * field IDs to IntegritySchemaBuilder. The default state comes from the state transitions: none is
 * an error, one is used as is, and several are ranked by priority after a second retrieval of the
 * states. Each call builds fresh helpers, so nothing is kept between calls except the injected
 * services.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

public class IntegrityArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private SoapClient soapClient;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        IntegritySchemaMetadata schemaMetadata = new IntegritySchemaMetadataRetriever(repository,
                soapClient).retrieveMetadata(scope);

        // Must run before the builder, which marks fields required from this set; the set holds
        // only the fields mandatory in the chosen default state.
        Set<String> requiredFieldIds = getRequiredFieldIds(scope, schemaMetadata);

        return new IntegritySchemaBuilder(repository, repositoryStateProvider)
                .defineArtifactCreationSchema(scope, schemaMetadata, requiredFieldIds);
    }

    private Set<String> getRequiredFieldIds(ArtifactSchemaScope scope, IntegritySchemaMetadata schemaMetadata) {
        IntegrityStateTransitions stateTransitions = new IntegrityStateTransitions(schemaMetadata);

        String defaultStateId = getDefaultStateId(scope, stateTransitions);

        return new IntegrityMandatoryFields(schemaMetadata).getMandatoryFields(defaultStateId);
    }

    private String getDefaultStateId(ArtifactSchemaScope scope, IntegrityStateTransitions stateTransitions) {
        List<String> defaultStateIds = stateTransitions.getDefaultStateIds();

        checkValidDefaultStates(scope, defaultStateIds);

        // A list such as [S1] returns S1 without any remote call, while [S1, S2] triggers the
        // states retrieval and priority ranking.
        return defaultStateIds.size() == 1 ? defaultStateIds.get(0)
                : getHighestPriorityDefaultStateId(scope, defaultStateIds);
    }

    @VisibleForTesting
    void checkValidDefaultStates(ArtifactSchemaScope scope, List<String> defaultStateIds) {
        // Guava fills the %s placeholder with the scope, and an empty list ends schema definition
        // with an IllegalStateException.
        Preconditions.checkState(!defaultStateIds.isEmpty(),
                "Failed to determine the default state (status) for a "
                        + "PTC Integrity work item with schema scope %s. "
                        + "The default state is necessary to determine whether a field is mandatory or optional.",
                scope);
    }

    private String getHighestPriorityDefaultStateId(ArtifactSchemaScope scope, List<String> defaultStateIds) {
        // This extra remote retrieval happens only when more than one default state is a
        // candidate.
        IntegrityStates states = new IntegrityStatesRetriever(repository, soapClient).retrieveStates();

        Optional<String> selectedDefaultStateId = states.getHighestPriorityState(defaultStateIds);

        // An empty Optional, meaning no candidate appears among the retrieved states, ends in an
        // IllegalStateException naming the scope and the candidates.
        return selectedDefaultStateId
                .orElseThrow(() -> createMissingDefaultStateException(scope, defaultStateIds));
    }

    @VisibleForTesting
    IllegalStateException createMissingDefaultStateException(ArtifactSchemaScope scope, List<String> defaultStateIds) {
        // MessageFormat fills {0} with the scope and {1} with the candidates rendered by
        // Arrays.toString, for example [S1, S2].
        throw new IllegalStateException(MessageFormat.format("Failed to determine the highest priority default state "
                + "(status) for a PTC Integrity work item with schema scope {0}. Candidate default states: {1}. "
                + "The default state is necessary to determine whether a field is mandatory or optional.",
                scope, Arrays.toString(defaultStateIds.toArray())));
    }
}
