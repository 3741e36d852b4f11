package com.selvovo.connector.aha.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.predicate.AhaIsIdeaPredicate;

import java.util.List;

/**
 * Fields offered when creating an idea, the same definitions as the idea schema; product and type
 * come from the scope.
 */
@ConditionalOperation(AhaIsIdeaPredicate.class)
public class AhaIdeaArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	/**
	 * Each constant is the idea schema's own field object, so definitions cannot drift. Votes and
	 * the promoted feature are read-only there and are not offered here; neither is status.
	 */
	public static final Field<ValueWithLabel> TYPE = AhaIdeaArtifactSchema.TYPE;
	public static final Field<ValueWithLabel> PRODUCT = AhaIdeaArtifactSchema.PRODUCT;
	public static final Field<String> NAME = AhaIdeaArtifactSchema.NAME;
	public static final Field<RichText> DESCRIPTION = AhaIdeaArtifactSchema.DESCRIPTION;
	public static final Field<ValueWithLabel> VISIBILITY = AhaIdeaArtifactSchema.VISIBILITY;
	public static final Field<List<ValueWithLabel>> CATEGORIES = AhaIdeaArtifactSchema.CATEGORIES;
	public static final Field<List<ValueWithLabel>> TAGS = AhaIdeaArtifactSchema.TAGS;
}
