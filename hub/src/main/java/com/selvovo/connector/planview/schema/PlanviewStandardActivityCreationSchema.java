/*
 * A creation schema that applies only when PlanviewIsStandardActivityPredicate holds, as its
 * ConditionalOperation annotation declares. It asks only for the artifact type.
 */
package com.selvovo.connector.planview.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.planview.PlanviewIsStandardActivityPredicate;

import java.util.List;

@ConditionalOperation(PlanviewIsStandardActivityPredicate.class)
public class PlanviewStandardActivityCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {

		// The immutable list stops callers from adding fields to this schema.
		return ImmutableList.of(PlanviewArtifactFields.TYPE);

	}

}
