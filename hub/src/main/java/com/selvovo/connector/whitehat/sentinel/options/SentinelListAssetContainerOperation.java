package com.selvovo.connector.whitehat.sentinel.options;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.whitehat.sentinel.model.SentinelCollection;
import com.selvovo.connector.whitehat.sentinel.model.SentinelConvertableModel;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelArtifactHandleSchema;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the assets of one kind as containers, each summarised by its name. Assets have no children, so a parent
 * gives no containers.
 */
public abstract class SentinelListAssetContainerOperation extends ListContainerOperation {

	@Inject
	private RestClient client;

	private final String path;

	private final Class<? extends SentinelCollection<? extends SentinelConvertableModel>> collectionType;

	private final ValueWithLabel type;

	protected SentinelListAssetContainerOperation(String path,
			Class<? extends SentinelCollection<? extends SentinelConvertableModel>> collectionType, ValueWithLabel type) {
		this.path = path;
		this.collectionType = collectionType;
		this.type = type;
	}

	@Override
	protected @Nullable List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
		// Any parent gives null rather than an empty list.
		if (parent != null) {
			return null;
		}
		// The list comes from a single request with no paging. A response without a collection
		// gives an empty list.
		return client.createGet(path).execute(collectionType).getPayload().getCollection().stream()
				.map(this::toContainerLink).collect(Collectors.toList());
	}

	private ContainerLink toContainerLink(SentinelConvertableModel asset) {
		ArtifactHandleBuilder handleBuilder = newHandleBuilder();
		// The type on the handle decides which conditional operations, such as retrieve and
		// update, apply to the container.
		handleBuilder.setAttribute(SentinelArtifactHandleSchema.TYPE, type);
		handleBuilder.setAttribute(SentinelArtifactHandleSchema.ID, asset.getId());
		String label = asset.getString("label");
		return newContainerLinkBuilder().target(handleBuilder.create())
				.summary(label == null ? String.valueOf(asset.getId()) : label).create();
	}
}
