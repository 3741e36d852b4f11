/*
 * Supplies the full field list for an existing artifact of the scope's type. It delegates to the
 * schema retriever outside creation mode, which keeps every server property and adds read-only
 * identifiers, location and revision.
 */
package com.selvovo.connector.ptc.windchill.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;

import java.util.List;

import javax.inject.Inject;

public class WindchillArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private ArtifactService artifactService;

	@Blocking
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return WindchillSchemaRetriever.getSchemaFields(soapClient, scope, artifactService);
	}

}
