/*
 * SQL Server version of the artifact reference statements, deleting one integration's references
 * in batches.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class SqlServerArtifactReferenceStatements extends DefaultSqlArtifactReferenceStatements {
	public SqlServerArtifactReferenceStatements() {
		super(DataSourceMatchers.sqlServer());
	}

	@Override
	public String removeByIntegrationId(int maxNumRows) {
		// TOP in the subquery limits each call to maxNumRows matching IDs.
		return "DELETE FROM ARTIFACT_REFERENCE "
				+ "WHERE ID IN (SELECT TOP " + maxNumRows + " ID FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID = ?)";
	}
}
