/*
 * Defines metric names for transfer work: a base name derived from
 * ExternalDatabaseTransferService, with metadata, select, insert and delete names beneath it.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.selvovo.hub.sql.configuration.ExternalDatabaseTransferService;
import com.selvovo.metrics.MetricsName;

class DatabaseTransferMetrics {
    /**
     * Built from the public service class, so these names sit under that service's name rather
     * than this internal class.
     */
    static final MetricsName BASE_METRICS_NAME = MetricsName.name(ExternalDatabaseTransferService.class);
    static final MetricsName METRICS_NAME_METADATA = MetricsName.name(BASE_METRICS_NAME, "metadata");
    static final MetricsName METRICS_NAME_SELECT = MetricsName.name(BASE_METRICS_NAME, "select");
    static final MetricsName METRICS_NAME_INSERT = MetricsName.name(BASE_METRICS_NAME, "insert");
    static final MetricsName METRICS_NAME_DELETE = MetricsName.name(BASE_METRICS_NAME, "delete");

    private DatabaseTransferMetrics() {
        // static only
    }

}
