/*
 * Migration step for search definitions that changes nothing: migrate has an empty body, so it
 * writes nothing into migratedEntity.
 */
package com.selvovo.connector.planview.ppmpro.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;

/**
 * An operation that leaves attributes as they are
 */
public class PpmProNoopMigrateEntityOperation extends MigrateEntityOperation<SearchDefinition> {

	/**
	 * Neither argument is read or modified.
	 */
	@Override
	protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
	}

}
