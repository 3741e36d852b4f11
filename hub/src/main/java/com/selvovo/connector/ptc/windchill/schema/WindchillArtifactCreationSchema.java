/*
 * Supplies the fields offered when creating an artifact. It does this by handing the injected SOAP
 * client and artifact service to the schema retriever in creation mode.
 */
package com.selvovo.connector.ptc.windchill.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class WindchillArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private ArtifactService artifactService;

	/**
	 * Marked blocking because the retriever makes a SOAP call and may list type options.
	 */
	@Blocking
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return WindchillSchemaRetriever.getCreationSchemaFields(soapClient, scope, artifactService);
	}

}
