/*
 * Hooks external web-link associations into the V3 artifact update, and is active only where the
 * CodeBeamerSupportsV3 condition holds. From the delta's changed fields it keeps those whose
 * component type is WebLink and whose association type is external. For each of these it passes
 * the field's web-link delta, a V1 REST client and an entity conversion to
 * CodeBeamerAssociationUpdater, which adds and deletes the associations.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.intland.codebeamer.CodeBeamerSupportsV3;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerAssociationSchemaRetriever;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerAssociationUpdater;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import javax.inject.Inject;

@ConditionalOperation(CodeBeamerSupportsV3.class)
public class CodeBeamerV3UpdateArtifactOperation extends CodeBeamerAbstractV3UpdateArtifactOperation {
	@Inject
	private CodeBeamerV1RestClientProvider v1Provider;
	
	/**
	 * One updater instance per operation object, reused for every field and every call.
	 */
	private final CodeBeamerAssociationUpdater associationUpdater = new CodeBeamerAssociationUpdater();
	
	@Override
	protected void updateExternalAssociationFields(ArtifactDelta artifactDelta, ToModelValueConversion conversion) {
        // The V1 client is fetched once per call and shared by all matching fields in the loop
        // below.
        RestClient v1Client = v1Provider.getRestClient();
        FieldIterable.from(artifactDelta.getChangedFields())
        .componentType(WebLink.class)
        .filter(CodeBeamerAssociationSchemaRetriever.isAssociationTypeExternal())
        .stream().forEach(field -> { 
            // Each field gets its own conversion built from the delta, rather than the conversion
            // passed into this method.
            associationUpdater.addAndDeleteExternalAssociations(v1Client, 
                    artifactDelta.getWebLinksDelta(field),
                    field, conversions.forEntity(artifactDelta));
        });
	}
}
