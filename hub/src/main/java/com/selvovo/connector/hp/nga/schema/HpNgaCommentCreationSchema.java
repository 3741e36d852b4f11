/*
 * Declares the fields used to create a comment: text, author and creation time, each a copy of the
 * shared builder from HpNgaFieldBuilders. Only the creation time gets an extra setting,
 * VOLATILE_WHEN_EMPTY. None of them is made read-only, unlike the matching fields in
 * HpNgaCommentSchema.
 */
package com.selvovo.connector.hp.nga.schema;

import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getCommentAuthorBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getCommentCreationTimeBuilder;
import static com.selvovo.connector.hp.nga.schema.HpNgaFieldBuilders.getCommentTextBuilder;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

public class HpNgaCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> TEXT = getCommentTextBuilder().copy().create();
	public static final Field<PersonHandle> AUTHOR = getCommentAuthorBuilder().copy().create();
	public static final Field<Date> CREATION_TIME = getCommentCreationTimeBuilder().copy().volatility(Volatility.VOLATILE_WHEN_EMPTY).create();

}
