/*
 * Declares the connector-specific field templates that the field builders map to, each with an
 * identity and a display label.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.RichText;

import java.util.List;

/**
 * Holds only constants; the builders refer to them through mapsTo().
 */
public class ProCloudServerFieldTemplates {

	public static final FieldTemplate<String> AUTHOR_TEMPLATE = FieldTemplate.newFieldTemplate("author",
			"Author");
	public static final FieldTemplate<String> IDENTIFIER = FieldTemplate.newFieldTemplate("identifier", 
			"Identifier");
	public static final FieldTemplate<List<ArtifactLink>> NESTED_RESOURCES = FieldTemplate.newFieldTemplate("nestedResources",
			"Nested Resources");
	/**
	 * PARENT and TITLE also pass a standard field constant as the first argument, ahead of their
	 * identity and label.
	 */
	public static final FieldTemplate<ContainerLink> PARENT = FieldTemplate.newFieldTemplate(StandardFields.PARENT_ARTIFACT,
			"parentresourceidentifier", "Parent");
	public static final FieldTemplate<String> STEREOTYPE = FieldTemplate.newFieldTemplate("stereotype",
			"Stereotype");
	public static final FieldTemplate<String> TITLE = FieldTemplate.newFieldTemplate(StandardFields.SUMMARY,
			"title", "Title");	
	/**
	 * Typed as RichText so that it can back the rich-text builder returned by diagram().
	 */
	public static final FieldTemplate<RichText> DIAGRAM = FieldTemplate.newFieldTemplate("$diagram",
			"Diagram");

}
