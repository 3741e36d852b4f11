/*
 * Read-only schema for existing web links, mapping the Trello keys id, url, name, date and
 * idMember onto the common web link fields. Only ID and LOCATION are required, so label, creation
 * time and creator may be absent. TrelloWebLinkCreationSchema uses the same url and name keys, but
 * there they are writable and validated.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;
import java.util.Date;

public class TrelloWebLinkSchema extends DefineArtifactWebLinkSchemaOperation {

	public static final Field<String> ID = Fields.newStringField().mapsTo(WebLinkFields.ID).identity("id").readOnly()
			.required().create();

	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(WebLinkFields.LOCATION).identity("url")
			.label("URL").readOnly().required().create();

	public static final Field<String> LABEL = Fields.newStringField().mapsTo(WebLinkFields.LABEL).identity("name")
			.label("Link Label").readOnly().create();

	public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(WebLinkFields.CREATED).identity("date")
			.label("Added").readOnly().create();

	/**
	 * Holds a PersonHandle, not a full Person.
	 */
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(WebLinkFields.CREATOR)
			.identity("idMember").label("Added by").readOnly().create();
}
