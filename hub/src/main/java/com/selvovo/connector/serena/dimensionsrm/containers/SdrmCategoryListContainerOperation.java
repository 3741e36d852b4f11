/*
 * Lists category containers from the remote requirements service. With no parent it asks for the
 * root categories; otherwise it asks for the children of the parent's id. Both paths send their
 * request through a shared helper, which runs a SOAP operation with the injected client, the
 * repository and this operation's context. Each returned item is then mapped to a container link,
 * and items with no id are dropped.
 */
package com.selvovo.connector.serena.dimensionsrm.containers;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ContainerNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.serena.dimensionsrm.model.Item;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ListCategoriesRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ListCategoriesResponse;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ListRootCategoriesRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ListRootCategoriesResponse;
import com.selvovo.connector.serena.dimensionsrm.model.soap.SdrmRequest;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmCategoryListContainerOperation extends ListContainerOperation {

	@Inject
	protected SoapClient client;

	@Inject
	protected ArtifactRepository repository;

	@Override
	@Nullable
	protected List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
		if (parent == null) {
			return getRootContainer();
		} else {
			// A parent without an id cannot be looked up remotely, so it is reported as a missing
			// container, named by its summary, and no request is sent.
			if (parent.getId() == null) {
				throw new ContainerNotFoundException(MessageFormat.format(
						"Could not find parent container with summary: {0}", parent.getSummary()));
			}
			return getChildCategories(parent);
		}
	}

	private List<ContainerLink> getRootContainer() {
		return retrieveOptions(new ListRootCategoriesRequest(), ListRootCategoriesResponse.class).getCategories()
				.stream().map(item -> convertToContainerLink(item)).filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	protected List<ContainerLink> getChildCategories(ContainerLink parent) {
		return retrieveOptions(new ListCategoriesRequest(parent.getId()), ListCategoriesResponse.class).getCategories()
				.stream().map(item -> convertToContainerLink(item)).filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	private <T extends SoapBody> T retrieveOptions(SdrmRequest request, Class<T> responseClass) {
		return new SdrmSoapOperation().execute(client, repository, getContext(), request, responseClass);
	}

	/**
	 * Returns null for an item with no id, and both callers filter these out. For example, a
	 * response of three items where one lacks an id yields two links. The numeric id becomes the
	 * link id as a decimal string, and the item name becomes its summary.
	 */
	@Nullable
	private ContainerLink convertToContainerLink(Item input) {
		Long id = input.getId();
		if (id == null) {
			return null;
		}
		return newContainerLinkBuilder().id(Long.toString(id)).summary(input.getName()).create();
	}
}
