package com.selvovo.internal.hub.gateway.rest.transform;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.collection.artifacts.search.ArtifactLookupService;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.gateway.rest.SearchDefinitionPopulator;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class MapToArtifactLinkValueTransformationTest {

    @Test
    void numericSearchValuesOfARequestBodyFindTheArtifact() {
        ArtifactRepositoryHandle repositoryHandle = new ArtifactRepositoryHandle("connector", "repository");
        ArtifactRepository repository = mock(ArtifactRepository.class);
        when(repository.toHandle()).thenReturn(repositoryHandle);
        ArtifactRepositoryRegistry repositories = mock(ArtifactRepositoryRegistry.class);
        when(repositories.retrieve(repositoryHandle)).thenReturn(repository);

        Field<String> id = Fields.newStringField().identity("id").label("ID").create();
        SearchDefinition searchDefinition = new SearchDefinition(SearchType.create("formattedId", "Formatted ID"),
                Schemas.schemaWithFields(id));
        ArtifactConnector connector = mock(ArtifactConnector.class);
        when(connector.getArtifactHandleSchema()).thenReturn(Schemas.schemaWithFields(id));
        ArtifactHandle artifact = ArtifactHandle.builder(connector, repositoryHandle).setAttribute(id, "42").create();
        ArtifactLookupService lookup = mock(ArtifactLookupService.class);
        when(lookup.getSearchDefinition(any())).thenReturn(Optional.of(searchDefinition));
        ArgumentCaptor<SearchDefinition> searched = ArgumentCaptor.forClass(SearchDefinition.class);
        when(lookup.findByFormattedId(any(), searched.capture())).thenReturn(Optional.of(artifact));

        SearchDefinitionPopulator populator = new SearchDefinitionPopulator(
                () -> new ValueTransformationRegistryBuilderFactory(null, Set.of(), Set.of()) {
                }.createBuilder().copyString().create());
        ArtifactServiceLocator services = mock(ArtifactServiceLocator.class);
        when(services.getArtifactService(repositoryHandle)).thenReturn(mock(ArtifactService.class));
        MapToArtifactLinkValueTransformation transformation = new MapToArtifactLinkValueTransformation(() -> lookup,
                repositories, new ModelFieldRepository("parent", repositoryHandle), populator, services);

        assertThat(transformation.transform(ValueTransformationContext.create(), Map.of("id", 42)).getTarget())
                .isEqualTo(artifact);
        assertThat(searched.getValue().getAttribute(id)).isEqualTo("42");
    }
}
