/*
 * Supplies SQL text for association pair storage; values are bound by position, so a statement
 * built from a list or filter needs one placeholder per bound value, in binding order.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.association.ArtifactAssociationPairFilter;
import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.List;

public interface SqlArtifactAssociationPairStorageStatements extends SqlStatements {

	String insert();

	String delete(final List<String> pairIds);

	String update();

	String count(ArtifactAssociationPairFilter filter);

	String select(int offset, int limit, final ArtifactAssociationPairFilter filter);

	String selectForExport(int offset, int limit, final ArtifactAssociationPairFilter filter);

	String removeAllInIntegrations(List<String> integrationIds);

	String removeAll();

}
