/*
 * Defines the shared artifact field constants: read-only fields that describe an existing
 * artifact, and editable SCOPE_ counterparts that a caller fills in. Fields form chains through
 * dependsOn, from database to project and then to class or collection. The handle, scope, creation
 * and retriever code reuse these constants. Each dependsOn must name a field declared above it,
 * because a forward reference to a static field in an initializer does not compile.
 */
package com.selvovo.connector.serena.dimensionsrm.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SdrmFields {

	/**
	 * A plain identity string, not a field; the creation filter compares it against field
	 * identities.
	 */
	public static final String PUID_FIELD_NAME = "PUID";

	private SdrmFields() {
		// Constants only.
	}

	public static final Field<ValueWithLabel> DATABASE = Fields.newValueWithLabelField()
			.mapsTo(SdrmFieldTemplates.DATABASE).required().readOnly().create();

	public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField()
			.mapsTo(SdrmFieldTemplates.PROJECT).dependsOn(DATABASE).required().readOnly().create();

	/**
	 * Shares the identity CLASS_NAME with SCOPE_CLASS. The retriever reads its label for the
	 * attribute query and parses its id as an int for the link-class query.
	 */
	public static final Field<ValueWithLabel> CLASS = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.TYPE)
			.dependsOn(PROJECT).identity("CLASS_NAME").label("Class")
			.required()
			.readOnly()
			.create();

	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(SdrmFieldTemplates.ID)
			.identity("$id")
			.readOnly()
			.required()
			.create();

	public static final Field<String> FORMATTED_ID = Fields.newStringField()
			.mapsTo(ArtifactFields.FORMATTED_ID)
			.required()
			.readOnly()
			.create();

	public static final Field<Revision> REVISION = Fields.newRevisionField()
			.mapsTo(ArtifactFields.REVISION)
			.identity("$revision")
			.required()
			.readOnly()
			.create();

	/**
	 * Its identity, TIME_MODIFIED, is one of those the creation filter removes; the values are
	 * declared at whole-second precision.
	 */
	public static final Field<Date> MODIFIED = Fields.newDateTimeField()
			.mapsTo(ArtifactFields.MODIFIED)
			.identity("TIME_MODIFIED")
			.label("Time Modified")
			.required()
			.readOnly()
			.constrainPrecision(TimeUnit.SECONDS)
			.create();
	
	/**
	 * Accepts only http and https locations, and is not required, unlike the other read-only
	 * identifiers.
	 */
	public static final Field<URI> URL =
			Fields.newUriField()
			.mapsTo(ArtifactFields.LOCATION)
			.identity("$url")
			.readOnly()
			.urlWithSchemes("http", "https")
			.create();
	
	public static final Field<ValueWithLabel> COLLECTION = Fields.newValueWithLabelField()
			.mapsTo(SdrmFieldTemplates.COLLECTION)
			.dependsOn(PROJECT)
			.readOnly()
			.create();
	
	
	public static final Field<ValueWithLabel> SCOPE_DATABASE = Fields.newValueWithLabelField()
			.mapsTo(SdrmFieldTemplates.DATABASE)
			.required()
			.create();
	
	public static final Field<ValueWithLabel> SCOPE_PROJECT = Fields.newValueWithLabelField()
			.mapsTo(SdrmFieldTemplates.PROJECT)
			.dependsOn(SCOPE_DATABASE)
			.required()
			.create();
	
	public static final Field<ValueWithLabel> SCOPE_CLASS = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.TYPE)
			.dependsOn(SCOPE_PROJECT)
			.identity("CLASS_NAME")
			.label("Class")
			.required()
			.create();
	
	
	/**
	 * The only SCOPE_ field that is optional.
	 */
	public static final Field<ValueWithLabel> SCOPE_COLLECTION = Fields.newValueWithLabelField()
			.mapsTo(SdrmFieldTemplates.COLLECTION)
			.dependsOn(SCOPE_PROJECT)
			.create();

	/**
	 * An editable, required counterpart of FORMATTED_ID that maps to the same artifact field.
	 */
	public static final Field<String> SEARCH_FORMATTED_ID = Fields
			.newStringField()
			.mapsTo(ArtifactFields.FORMATTED_ID)
			.required()
			.create();
	
}
