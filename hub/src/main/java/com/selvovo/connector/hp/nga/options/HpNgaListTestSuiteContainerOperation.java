/*
 * Lists every test suite as a container link so the user can navigate into it. listContainers
 * fetches all test-suite entities page by page, with only name and id selected, and maps each one
 * to a link. Each link has the suite name as its summary and, as its target, an artifact handle
 * built from the current context's shared space and project plus the entity's type and id. The
 * context must hold both the shared space and the project attributes, or building a handle fails.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactHandleSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaListTestSuiteContainerOperation extends ListContainerOperation {

	@Inject
	private RestClient client;
	
	@Nullable
    @Override
    protected List<ContainerLink> listContainers(Field<?> parentField, @Nullable ContainerLink parent) {
        // Each getPaginationStrategy call builds a new strategy from the same URL; the function
        // pulls the entity list out of each page, and the returned list feeds the mapping below.
        List<HpNgaEntity> entities = client.doGetPaged(getPaginationStrategy().getPath(), HpNgaEntityCollection.class, getPaginationStrategy(),
                (Function<HpNgaEntityCollection, List>) HpNgaEntityCollection::getEntities);
        return entities.stream().map(this::buildContainerLink).collect(Collectors.toList());
    }

    private HpNgaPaginationStrategy getPaginationStrategy() {
        return new HpNgaPaginationStrategy(getUrl());
    }

    private String getUrl() {
        String baseUrl = HpNgaUrlBuilder.buildEntityCollectionUrl(HpNgaEntityType.HpNgaSupportedEntityType.TEST_SUITE.getId());
        return new HpNgaQueryUrlBuilder(baseUrl).select("name", "id").toUrl();
    }

    /**
     * A suite with a null name makes checkNotNull throw a NullPointerException, which stops the
     * whole listing.
     */
    private ContainerLink buildContainerLink(HpNgaEntity entity) {
        return newContainerLinkBuilder()
	                    .summary(Preconditions.checkNotNull(entity.getName()))
	                    .target(buildHandle(entity))
	                    .create();
    }
    
    /**
     * The handle carries enough attributes to locate the suite: shared space, original workspace
     * taken from the context's project, type and id.
     */
    private ArtifactHandle buildHandle(HpNgaEntity entity) {
    	// ContainerLink is used as a navigator to child entities, so building an artifact handle.
    	ArtifactHandleBuilder handleBuilder = newHandleBuilder();
    	handleBuilder.setAttribute(HpNgaFieldTemplates.SHARED_SPACE, getContext().<ValueWithLabel>getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE));
    	handleBuilder.setAttribute(HpNgaArtifactHandleSchema.ORIGINAL_WORKSPACE, getContext().<ValueWithLabel>getAttributeChecked(ArtifactFields.PROJECT));
    	// A null entity type throws here, and fromIdChecked is given the entity's type id to
    	// resolve a supported type.
    	handleBuilder.setAttribute(ArtifactFields.TYPE, HpNgaEntityType.HpNgaSupportedEntityType.fromIdChecked(Preconditions.checkNotNull(entity.getType())).toValueWithLabel());
    	handleBuilder.setAttribute(HpNgaFieldTemplates.ID, entity.getId());
    	return handleBuilder.create();
    }
}
