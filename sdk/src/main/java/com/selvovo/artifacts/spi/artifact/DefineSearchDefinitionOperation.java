package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;

/**
 * Defines the fields of the search definition of a search type: the criteria a user fills in for that search.
 */
public abstract class DefineSearchDefinitionOperation implements Operation {

	/**
	 * The search definition fields; by default the public static {@link Field} constants the subclass declares.
	 */
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// The search type is ignored by default, so every search type gets the same declared
		// constants.
		return DeclaredFields.declaredBy(getClass(), DefineSearchDefinitionOperation.class);
	}

	/**
	 * Called by the runtime: the schema of the search definition built from {@link #defineSearchDefinition}.
	 */
	public Schema execute(SearchType searchType) {
		// Passes the search type unchanged to defineSearchDefinition; a new Schema is built on
		// every call.
		return new Schema(defineSearchDefinition(searchType));
	}
}
