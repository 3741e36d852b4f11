/*
 * Supplies the SQL for migrating ARTIFACT_STATE rows that belong to a given list of integration
 * ids. The FROM/WHERE fragment built in the constructor is shared by the select and the count, and
 * both take the integration ids as parameters. The update and delete address rows by artifact
 * reference id.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.util.List;
import java.util.Optional;

class SqlArtifactStorageMigratorStatements implements SqlStorageServiceMigratorStatements {

    private final String artifactStateInnerJoinArtifactReferenceWhereIntegrationId;

    private final List<String> integrationIds;

    SqlArtifactStorageMigratorStatements(List<String> integrationIds) {
        // Guava's copyOf rejects null elements and detaches the stored list from later changes to
        // the caller's list.
        this.integrationIds = ImmutableList.copyOf(integrationIds);
        // The IN list is fixed at construction from the given ids, which is why selectParameters
        // and countParameters return that same list.
        this.artifactStateInnerJoinArtifactReferenceWhereIntegrationId = "ARTIFACT_STATE A INNER JOIN ARTIFACT_REFERENCE B ON A.ARTIFACT_REFERENCE_ID = B.ID WHERE B.INTEGRATION_ID IN "
                + SqlMultiParameterStringProvider.toParameterString(integrationIds);
    }

    // reads the artifact reference id, artifact handle, integration id and the serialized artifact data
    @Override
    public String select() {
        // Column order here is the order readEntry reads by index: reference id, handle,
        // integration id, then the small/large artifact pair and the small/large logical artifact
        // pair.
        return "SELECT A.ARTIFACT_REFERENCE_ID, B.ARTIFACT_HANDLE, B.INTEGRATION_ID, A.SMALL_ARTIFACT, A.LARGE_ARTIFACT, A.SMALL_LOGICAL_ARTIFACT, A.LARGE_LOGICAL_ARTIFACT FROM "
                + artifactStateInnerJoinArtifactReferenceWhereIntegrationId;
    }

    @Override
    public List<String> selectParameters() {
        return integrationIds;
    }

    @Override
    public String count() {
        return "SELECT COUNT(*) FROM " + artifactStateInnerJoinArtifactReferenceWhereIntegrationId;
    }

    @Override
    public List<String> countParameters() {
        return integrationIds;
    }

    @Override
    public String update() {
        // uses a dual column approach, where one column is "short" using in-line varchar, and
        // "long" using lob
        return "UPDATE ARTIFACT_STATE SET SMALL_ARTIFACT = ?, LARGE_ARTIFACT = ?, SMALL_LOGICAL_ARTIFACT = ?, LARGE_LOGICAL_ARTIFACT = ? WHERE ARTIFACT_REFERENCE_ID = ?";
    }

    /**
     * Always present, so matched rows can be deleted as well as updated.
     */
    @Override
    public Optional<String> delete() {
        return Optional.of("DELETE FROM ARTIFACT_STATE WHERE ARTIFACT_REFERENCE_ID = ?");
    }

}
