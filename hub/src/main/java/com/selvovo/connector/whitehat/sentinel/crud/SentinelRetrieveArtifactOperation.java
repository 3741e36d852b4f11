package com.selvovo.connector.whitehat.sentinel.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.whitehat.sentinel.convert.SentinelToEntityValueConverter;
import com.selvovo.connector.whitehat.sentinel.model.SentinelConvertableModel;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelArtifactHandleSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelArtifactSchemaScope;

import javax.inject.Inject;

/**
 * Reads one Sentinel object by the id of the handle and fills every field of its schema from it.
 */
public abstract class SentinelRetrieveArtifactOperation<M extends SentinelConvertableModel>
		extends RetrieveArtifactOperation {

	/**
	 * Both are set by injection, so subclasses must be created by the injector.
	 */
	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	private final String path;

	private final Class<M> modelType;

	/**
	 * @param path
	 *            the path of one object, with an {id} variable, e.g. "/site/{id}"
	 */
	protected SentinelRetrieveArtifactOperation(String path, Class<M> modelType) {
		this.path = path;
		this.modelType = modelType;
	}

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		// The handle's id fills the {id} variable, e.g. "/site/{id}" with id 12 requests /site/12.
		M model = client.createGet(path, handle.getAttributeChecked(SentinelArtifactHandleSchema.ID))
				.execute(modelType).getPayload();
		// The type is set on the scope before the working copy is created, because the schema, and
		// so the fields that are filled, depend on the type.
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		scope.setAttribute(SentinelArtifactSchemaScope.TYPE,
				handle.getAttributeChecked(SentinelArtifactHandleSchema.TYPE));
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope, handle);
		// Fields are filled from the model by their identities or by the model property they name.
		return SentinelToEntityValueConverter.convert(conversions, model, workingCopy).toArtifact();
	}
}
