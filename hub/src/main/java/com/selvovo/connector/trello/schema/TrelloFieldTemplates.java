/*
 * Declares four shared field templates, each pairing a key with a display label. The generic type
 * fixes the kind of value: a string ID, lists of web links for attached links, and lists of
 * artifact links for related items and children.
 */
package com.selvovo.connector.trello.schema;

import static com.selvovo.artifacts.schema.FieldTemplate.newFieldTemplate;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;

import java.util.List;

public class TrelloFieldTemplates {

	public static final FieldTemplate<String> ID = newFieldTemplate("id", "ID");

	public static final FieldTemplate<List<WebLink>> WEBLINKS = newFieldTemplate("attached_links", "Links");

	public static final FieldTemplate<List<ArtifactLink>> RELATED_TO = newFieldTemplate("attached_trello_items",
			"Related to");

	public static final FieldTemplate<List<ArtifactLink>> CHILDREN = newFieldTemplate("hello_epic.children",
			"Children");

}
