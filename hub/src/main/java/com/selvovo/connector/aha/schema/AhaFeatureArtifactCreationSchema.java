package com.selvovo.connector.aha.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.predicate.AhaIsFeaturePredicate;

import java.util.Date;
import java.util.List;

/**
 * Fields offered when creating a feature, the same definitions as the feature schema; product and
 * type come from the scope.
 */
@ConditionalOperation(AhaIsFeaturePredicate.class)
public class AhaFeatureArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	/**
	 * Each constant is the feature schema's own field object, so identity, label, limits and
	 * required flags stay the same on create. Progress, estimates and record links are not
	 * offered.
	 */
	public static final Field<ValueWithLabel> TYPE = AhaFeatureArtifactSchema.TYPE;
	public static final Field<ValueWithLabel> PRODUCT = AhaFeatureArtifactSchema.PRODUCT;
	/**
	 * Required in the feature schema, so a feature cannot be created without a release.
	 */
	public static final Field<ValueWithLabel> RELEASE = AhaFeatureArtifactSchema.RELEASE;
	public static final Field<String> NAME = AhaFeatureArtifactSchema.NAME;
	public static final Field<RichText> DESCRIPTION = AhaFeatureArtifactSchema.DESCRIPTION;
	public static final Field<ValueWithLabel> STATUS = AhaFeatureArtifactSchema.STATUS;
	public static final Field<ValueWithLabel> KIND = AhaFeatureArtifactSchema.KIND;
	public static final Field<PersonHandle> ASSIGNEE = AhaFeatureArtifactSchema.ASSIGNEE;
	public static final Field<Date> START_DATE = AhaFeatureArtifactSchema.START_DATE;
	public static final Field<Date> DUE_DATE = AhaFeatureArtifactSchema.DUE_DATE;
	public static final Field<List<ValueWithLabel>> TAGS = AhaFeatureArtifactSchema.TAGS;
}
