/*
 * Holds the input fields that the Remedy search definitions declare and the search operations read
 * back with getAttributeChecked.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class RemedySearchFields {

	/**
	 * The field is required, so the recent search always has an option to convert into a cutoff
	 * date.
	 */
	public static final Field<ValueWithLabel> SEARCH_SINCE = Fields.newValueWithLabelField().identity("since")//$NON-NLS-1$
			.label("Last Modified On").required().create();//$NON-NLS-1$

	/**
	 * The field maps to the common ArtifactFields.TYPE and is shared by all three search
	 * definitions.
	 */
	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE)//
			.identity("type") //$NON-NLS-1$
			.required().create();

	/**
	 * The required text here is passed to Remedy as the qualification without any changes.
	 */
	public static final Field<String> QUERY_STRING = Fields.newStringField().identity("query-string") //$NON-NLS-1$
			.label("Server Query String") //$NON-NLS-1$
			.required().create();

	/**
	 * The private constructor stops instantiation, since the class only holds constants.
	 */
	private RemedySearchFields() {
		// Util
	}

}
