/*
 * Returns a fixed list of four fields that identify an artifact: database, project, class and id,
 * in that order, all reused from the shared field constants.
 */
package com.selvovo.connector.serena.dimensionsrm.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

import java.util.List;

/**
 * Defines the fields that identify an artifact instance.
 */
public class SdrmArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema() {
		return ImmutableList.of(SdrmFields.DATABASE, SdrmFields.PROJECT, SdrmFields.CLASS, SdrmFields.ID);
	}

}
