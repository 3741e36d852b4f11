/*
 * Lists every Clarizen program as a candidate for the ancestor program field. One paged entity
 * query fetches programs with their Name and external id. Items without a summary are dropped, the
 * rest become links to handles carrying the PROGRAM type and the external id, and duplicates are
 * removed.
 */
package com.selvovo.connector.clarizen.container;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;
import com.selvovo.connector.clarizen.search.ClarizenPostRequestPaginationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenListProgramContainerOperation extends ListContainerOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ContainerLink> listContainers(Field<?> containerLinkField, @Nullable ContainerLink parent) {

		// Field and parent are ignored, so the same full program list is returned whatever parent
		// is passed.
		return fetchPrograms();
	}

	private List<ContainerLink> fetchPrograms() {
		// hasSummary runs before toContainerLink, so getSummaryChecked only sees items that have a
		// summary; distinct drops links that are equal under ContainerLink equality.
		return new ClarizenPostRequestPaginationHandler(client, createQueryForAllPrograms())
				.doPostPaged("/data/entityQuery") //
				.stream() //
				.filter(ClarizenItem::hasSummary) //
				.map(this::toContainerLink) //
				.distinct() //
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Protected so subclasses can change it; no where clause is added, so the query covers all
	 * programs.
	 */
	protected ClarizenQueryRequest createQueryForAllPrograms() {
		return new ClarizenQueryRequestBuilder().forTypeProgram() //
				.selectFields(
						ImmutableSet.of("Name", ClarizenFieldTemplates.EXTERNAL_ID.getIdentity())) //
				.create();
	}

	private ContainerLink toContainerLink(ClarizenItem item) {
		return newContainerLinkBuilder().summary(item.getSummaryChecked()) //
				.target(buildHandle(item)) //
				.create();
	}

	/**
	 * The handle identifies the program by type and external id, the same attribute
	 * ClarizenListProjectContainerOperation.getLinkValue reads when a program is the parent
	 * context.
	 */
	private ArtifactHandle buildHandle(ClarizenItem item) {
		return newHandleBuilder() //
				.setAttribute(ArtifactFields.TYPE, ClarizenTypes.PROGRAM.toValueWithLabel()) //
				.setAttribute(ClarizenFieldTemplates.EXTERNAL_ID, item.getExternalId()) //
				.create();
	}

}
