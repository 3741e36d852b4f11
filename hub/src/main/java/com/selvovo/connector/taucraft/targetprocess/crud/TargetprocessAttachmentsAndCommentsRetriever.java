/*
 * Loads an artifact's attachments or comments from Targetprocess as a list of T. The
 * retrieveAndConvert method reads the ID from the handle, asks the subclass for a URL through
 * getRetrieveUrl, and fetches raw results through retrieveResults. It then converts them to the
 * list type given by template. Subclasses supply only the URL and the fetch.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.CreatableEntity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class TargetprocessAttachmentsAndCommentsRetriever<T extends CreatableEntity> {

	private final ArtifactHandle handle;
	protected RestClient client;
	protected ToEntityValueConversion conversion;
	protected FieldTemplate<List<T>> template;

	protected TargetprocessAttachmentsAndCommentsRetriever(ArtifactHandle handle, RestClient client, ToEntityValueConversion conversion,
			FieldTemplate<List<T>> template) {
		this.handle = handle;
		this.client = client;
		this.conversion = conversion;
		this.template = template;
	}

	protected List<T> retrieveAndConvert() {
        Long id = handle.getAttributeChecked(TargetprocessArtifactHandleSchema.ID);
		List<T> results = conversion.convert(retrieveResults(getRetrieveUrl(id))).toTypeOf(template);
		// Both a null fetch and a null conversion end here as an empty immutable list, so callers
		// can iterate without null checks.
		return results == null ? ImmutableList.of() : results;
	}

	protected abstract String getRetrieveUrl(Long id);

	@Nullable
	protected abstract List<?> retrieveResults(String url);
}
