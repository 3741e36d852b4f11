/*
 * MySQL version that caps each delete by integration ID with LIMIT; for example, maxNumRows 5000
 * appends "LIMIT 5000".
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

public class MySqlArtifactReferenceStatements extends DefaultSqlArtifactReferenceStatements {

	public MySqlArtifactReferenceStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public String removeByIntegrationId(int maxNumRows) {
		return "DELETE FROM ARTIFACT_REFERENCE WHERE INTEGRATION_ID = ? LIMIT " + maxNumRows;
	}
}
