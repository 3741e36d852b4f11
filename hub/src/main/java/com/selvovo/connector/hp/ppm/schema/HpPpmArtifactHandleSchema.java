/*
 * Declares the fields that identify an artifact handle (id, type and project) as a fixed immutable
 * list returned on every call.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

import java.util.List;

public class HpPpmArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
	@Override
	@Blocking
	protected List<Field<?>> defineSchema() {
		return ImmutableList.of(HpPpmFields.ID, HpPpmFields.TYPE, HpPpmFields.PROJECT);
	}
}
