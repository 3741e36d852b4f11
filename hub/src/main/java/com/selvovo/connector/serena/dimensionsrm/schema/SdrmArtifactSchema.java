package com.selvovo.connector.serena.dimensionsrm.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;

import java.util.List;

import javax.inject.Inject;

/**
 * Retrieve field definitions for an existing artifact instance. There are no constraints relating to whether the
 * artifact exists in the repository.
 */
public class SdrmArtifactSchema extends DefineArtifactSchemaOperation {

	/**
	 * Property names for the class-level title and description attribute settings; the text must
	 * match the names used by whatever reads these properties.
	 */
	public static final String TITLE_ATTRIBUTE_FOR_CLASS_PROPERTY = "Title Field for Class";
	public static final String DESCRIPTION_ATTRIBUTE_FOR_CLASS_PROPERTY = "Description Field for Class";

	@Inject
	private SoapClient client;

	@Inject
	private ArtifactRepository repository;

	/**
	 * Non-creation mode, so relationship fields from the link-class query are appended after the
	 * standard and custom fields.
	 */
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return new SdrmArtifactSchemaRetriever(client, repository, false).defineSchema(scope);
	}
}
