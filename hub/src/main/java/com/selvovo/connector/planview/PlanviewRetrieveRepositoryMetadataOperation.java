/*
 * Reports the repository's Planview version as metadata. retrieveMetadata queries the release
 * column of the version table through the SOAP client, ordered so the newest sequence comes first.
 * It passes the rows to getPlanviewVersionFromUpdatesList, which picks the first release naming a
 * recognised edition, and wraps that string in the metadata builder.
 */
package com.selvovo.connector.planview;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlOrderDirection;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.Map;

import javax.inject.Inject;

public class PlanviewRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

    @Inject
    private SoapClient client;
    private static final String VERSION_TABLE = "pv_version";
    private static final String RELEASE = "release";

    @Override
    protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
        // Descending seq puts the latest update first, so the loop below returns the most recent
        // matching release.
        PlanviewSqlQueryResult versionQuery =
                PlanviewSqlQueries.select(RELEASE).from(PlanviewSqlQueries.table(VERSION_TABLE))
                        .orderBy(PlanviewSqlQueries.orderByColumn("seq", PlanviewSqlOrderDirection.DESC))
                        .process(new PlanviewSoapQueryProcessor(client));

        String version = getPlanviewVersionFromUpdatesList(versionQuery);

        return newBuilder().setVersion(version).create();

    }

    private String getPlanviewVersionFromUpdatesList(PlanviewSqlQueryResult versionQuery) {
        for (Map<String, Object> entry : versionQuery.getRows()) {
            // Rows whose release contains neither "PVE" nor "PRM" are skipped; e.g. rows "X1",
            // "PVE 17", "PRM 16" yield "PVE 17".
            if (entry.get(RELEASE).toString().contains("PVE")
                    || (entry.get(RELEASE).toString().contains("PRM"))) {
                return entry.get(RELEASE).toString();
            }
        }
        // Reached when there are no rows or none match, so an unknown version fails the operation
        // rather than storing no version.
        throw new ConnectorException(String
                .format("Connector could not determine Planview version because it could not be found in the table: %s",
                        VERSION_TABLE));
    }

}
