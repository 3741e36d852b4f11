/*
 * Supplies the SQL used by the integration move persistence service: two queries read from .sql
 * resources beside this class, and a fixed delete by id.
 */
package com.selvovo.internal.services.sql.integration.move;

import com.google.common.io.Resources;
import com.selvovo.hub.executor.CheckedExecutor;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;

@Component
class SqlIntegrationMoveRoutesPersistenceServiceStatements {

    /**
     * Static fields, so each file is read only once, when the class is initialized, and the same
     * text is then returned on every call.
     */
    private static final String COUNT_CONFLICTING_RECORDS = readFromFile("count-conflicting-records");
    private static final String SELECT_RECORDS_TO_BE_OVERWRITTEN = readFromFile("select-records-to-be-overwritten");

    String countConflictingRecords() {
        return COUNT_CONFLICTING_RECORDS;
    }

    String selectRecordsToBeOverwritten() {
        return SELECT_RECORDS_TO_BE_OVERWRITTEN;
    }

    String deleteArtifactReference() {
        return "DELETE FROM ARTIFACT_REFERENCE WHERE ID = ?";
    }

    private static String readFromFile(String fileName) {
        String sqlFile = fileName + ".sql";
        // A relative name resolves against this class's package, e.g. "count-conflicting-records"
        // becomes count-conflicting-records.sql in the same package directory.
        URL url = SqlIntegrationMoveRoutesPersistenceServiceStatements.class.getResource(sqlFile);
        return CheckedExecutor.call(() -> Resources.toString(url, StandardCharsets.UTF_8));
    }

}
