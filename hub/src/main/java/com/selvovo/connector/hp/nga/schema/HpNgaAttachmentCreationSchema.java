/*
 * Declares the fields accepted when creating an attachment, built from the HpNgaAttachmentFields
 * builders. Name is VOLATILE and creation time is VOLATILE_WHEN_EMPTY, while description and
 * author keep the builders' settings. None of them is marked read-only here, unlike the matching
 * fields in HpNgaAttachmentSchema.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class HpNgaAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<String> NAME = HpNgaAttachmentFields.name().volatility(Volatility.VOLATILE).create();

	public static final Field<String> DESCRIPTION = HpNgaAttachmentFields.description().create();

	public static final Field<PersonHandle> AUTHOR = HpNgaAttachmentFields.creator().create();

	public static final Field<Date> CREATION_TIME = HpNgaAttachmentFields.creationTime().volatility(Volatility.VOLATILE_WHEN_EMPTY).create();

}
