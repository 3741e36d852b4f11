/*
 * Oracle variant of the tracking statements, using the shared Oracle/Derby update and delete SQL.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class OracleArtifactTrackingStatements extends OracleAndDerbyArtifactTrackingStatements {
    public OracleArtifactTrackingStatements() {
        super(DataSourceMatchers.oracle());
    }
}
