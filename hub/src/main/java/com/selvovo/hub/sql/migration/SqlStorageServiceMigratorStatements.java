/*
 * Supplies the SQL texts and string parameters for a migration; parameters default to none, and an
 * absent delete statement skips deletion.
 */
package com.selvovo.hub.sql.migration;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

public interface SqlStorageServiceMigratorStatements {

	String select();

	default List<String> selectParameters() {
		return ImmutableList.of();
	}

	String count();

	default List<String> countParameters() {
		return ImmutableList.of();
	}

	String update();

	default Optional<String> delete() {
		return Optional.empty();
	}

}
