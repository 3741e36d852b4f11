/*
 * Chooses field identities for a schema by checking candidate names against the exemplar artifact
 * field ids, which the constructor reads once from the schema scope state. getBestIdMatch takes
 * candidates in priority order and returns the first one present. getBestProgramFieldMatch uses it
 * to pick between the primary-program and program fields, and falls back to the repository version
 * when the exemplar has neither.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.atlassian.jiraalign.repository.JiraAlignArtifactSchemaScopeStateKeys;
import com.selvovo.connector.atlassian.jiraalign.repository.JiraAlignRetrieveRepositoryStateOperation;

import java.util.List;
import java.util.Optional;

/**
 * Provides a single access point for determining which field identities (api names) should be used on a schema.
 */
public class JiraAlignFieldIdentityMatcher {

    private final List<String> exemplarArtifactFieldIds;

    JiraAlignFieldIdentityMatcher(ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider) {
        exemplarArtifactFieldIds = artifactSchemaScopeStateProvider
                .get()
                .get(JiraAlignArtifactSchemaScopeStateKeys.EXEMPLAR_ARTIFACT_FIELD_IDS);
    }

    /**
     * Argument order sets priority. With candidates ("developmentalStepId", "processStepId") and
     * an exemplar holding both, the first is returned; if it holds only "processStepId", that one
     * is returned; with neither, or with no candidates, the result is empty.
     */
    Optional<String> getBestIdMatch(String... idsAcrossApiVersions) {
        for (String id : idsAcrossApiVersions) {
            if (exemplarArtifactFieldIds.contains(id)) {
                return Optional.of(id);
            }
        }
        return Optional.empty();
    }

    Field<ContainerLink> getBestProgramFieldMatch(RepositoryStateProvider repositoryStateProvider) {
        Optional<String> programId = getBestIdMatch(
                JiraAlignFields.PRIMARY_PROGRAM.getIdentity(), JiraAlignFields.PROGRAM.getIdentity());

        if (!programId.isPresent()) {
            // no exemplar field found, so decide by repository version (10.94 and later use primary program)
            boolean onVersion10OrLater = JiraAlignRetrieveRepositoryStateOperation.repositoryVersionIsEqualToOrGreaterThan(
                    repositoryStateProvider.get(), ImmutableList.<Long> of(10l, 94l));
            return onVersion10OrLater ? JiraAlignFields.PRIMARY_PROGRAM : JiraAlignFields.PROGRAM;
        }

        // Only the two program identities can be matched, so any match other than PROGRAM's
        // identity means PRIMARY_PROGRAM.
        if (JiraAlignFields.PROGRAM.getIdentity().equals(programId.get())) {
            return JiraAlignFields.PROGRAM;
        }

        return JiraAlignFields.PRIMARY_PROGRAM;
    }

}
