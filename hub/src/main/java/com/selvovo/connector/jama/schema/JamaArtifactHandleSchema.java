package com.selvovo.connector.jama.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

import java.util.List;

/**
 * Defines Jama artifact handle schema.
 * 
 * We need to override this to include Jama id field.
 * 
 */
public class JamaArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	@Blocking
	@Override
	protected List<Field<?>> defineSchema() {
		// The handle holds only the Jama id field; the inherited default is replaced entirely.
		return ImmutableList.<Field<?>> of(JamaFields.ID);
	}

}
