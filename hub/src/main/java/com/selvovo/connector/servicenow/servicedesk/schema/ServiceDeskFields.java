/*
 * Artifact-level Field constants shared by Service Desk types, mostly produced through the
 * ServiceDeskFieldBuilder factories with explicit required and read-only flags, then finished with
 * create().
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

public class ServiceDeskFields {

	public static final Field<Revision> REVISION = ServiceDeskFieldBuilder
			.createRevisionFieldBuilder(true, true)//
			.create();

	public static final Field<String> SYS_ID = ServiceDeskFieldBuilder
			.createSystemIdFieldBuilder(true, true)//
			.create();

	public static final Field<ValueWithLabel> TYPE = ServiceDeskFieldBuilder
			.createTypeValueWithLabelFieldBuilder(true, true)
			.label("Artifact Type")//
			.create();

	/**
	 * dependsOn reads the TYPE constant, which is already built. Java forbids a forward reference
	 * here, so this declaration must stay below TYPE.
	 */
	public static final Field<ValueWithLabel> FILTER = Fields.newValueWithLabelField()//
			.identity("$filter-id")//
			.label("Filter")//
			.required()//
			.dependsOn(TYPE)//
			.create();

	/**
	 * Only URLs with the https scheme are accepted for the artifact location.
	 */
	public static final Field<URI> ARTIFACT_URL = Fields.newUriField() //
			.mapsTo(ArtifactFields.LOCATION)//
			.identity("$location")//
			.readOnly()//
			.required()//
			.urlWithSchemes("https") //
			.create();

	/**
	 * Shares TYPE's "$type" identity and mapping, but is editable and has no label, for choosing a
	 * type when searching.
	 */
	public static final Field<ValueWithLabel> SEARCH_TYPE = ServiceDeskFieldBuilder
			.createTypeValueWithLabelFieldBuilder(true, false)
			.create();

	private ServiceDeskFields() {
	}
}
