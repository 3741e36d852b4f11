/*
 * Defines the fields of an existing Bugzilla attachment, mapping each one to a generic
 * AttachmentFields slot and marking every field read-only. File name and summary come from two
 * package-private builder methods, so the creation schema can build the same base definitions
 * without the readOnly step. LOCATION is flagged synthetic, and its MODEL_VALUE_SOURCE names the
 * identity of the attachment ID field.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToEntityValueConverter;

import java.net.URI;
import java.util.Date;

public class BugzillaAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	public static final Field<Date> CREATION_TIME = Fields.newDateTimeField() //
			.mapsTo(AttachmentFields.CREATED)//
			.label("Creation Time")//
			.identity("creation_time") //
			.readOnly()//
			.create();

	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField() //
			.mapsTo(AttachmentFields.CREATOR)//
			.label("Creator")//
			.identity("creator") //
			.readOnly()//
			.create();

	public static final Field<String> FILE_NAME = fileNameBuilder()//
			.readOnly()//
			.create();

	/**
	 * Declared before LOCATION, which reads ID.getIdentity() during static initialization;
	 * attachment IDs are strings here, unlike the Long bug ID.
	 */
	public static final Field<String> ID = Fields.newStringField() //
			.mapsTo(AttachmentFields.ID)//
			.identity("id")//
			.readOnly()//
			.create();

	public static final Field<URI> LOCATION = Fields.newUriField() //
			.mapsTo(AttachmentFields.LOCATION) //
			.identity("$location") //
			.label("Location")//
			.property(BugzillaArtifactSchema.PROP_IS_SYNTHETIC, true)//
			.property(BugzillaToEntityValueConverter.MODEL_VALUE_SOURCE, ID.getIdentity())//
			.required()//
			.readOnly()//
			.urlWithSchemes("http", "https")//
			.create();

	public static final Field<Long> SIZE = Fields.newLongField() //
			.mapsTo(AttachmentFields.SIZE)//
			.identity("size")//
			.readOnly()//
			.create();

	public static final Field<String> SUMMARY = summaryBuilder()//
			.readOnly()//
			.create();

	/**
	 * Each call starts a builder from Fields.newStringField(), so callers can add settings before
	 * create(); backslash and forward slash are illegal in file names.
	 */
	static StringFieldBuilder fileNameBuilder() {
		return Fields.newStringField() //
				.mapsTo(AttachmentFields.FILENAME)//
				.identity("file_name") //
				.illegalCharacters("\\/")//
				.required();
	}

	/**
	 * Maps to AttachmentFields.DESCRIPTION while being labelled Summary; required, like the file
	 * name.
	 */
	static StringFieldBuilder summaryBuilder() {
		return Fields.newStringField() //
				.mapsTo(AttachmentFields.DESCRIPTION)//
				.label("Summary").identity("summary") //
				.required();
	}
}
