package com.selvovo.internal.services.rest;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMapping;
import com.selvovo.hub.collection.mapping.RepositoryCollectionModelMappingService;
import com.selvovo.services.rest.model.RestStateTransitionConfiguration;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class StateTransitionsWebServiceTest {

	@Test
	void updateTakesOnlyAConfigurationListedInTheCollectionsMapping() {
		RepositoryCollectionService collections = mock(RepositoryCollectionService.class);
		RepositoryCollectionModelMappingService mappings = mock(RepositoryCollectionModelMappingService.class);
		StateTransitionsController controller = mock(StateTransitionsController.class);
		RepositoryCollection alpha = mock(RepositoryCollection.class);
		when(collections.retrieve("alpha")).thenReturn(alpha);
		when(mappings.getModelMapping(alpha)).thenReturn(
				Optional.of(RepositoryCollectionModelMapping.builder().stateTransitionConfigurationId("a1").create()));
		StateTransitionsWebService service = new StateTransitionsWebService(collections, null, mappings, null, null,
				controller, null);

		RestStateTransitionConfiguration own = configuration("a1");
		service.updateStateTransition("alpha", "a1", own);
		verify(controller).update("alpha", own);

		// "b1" belongs to another collection's mapping.
		assertThatThrownBy(() -> service.updateStateTransition("alpha", "b1", configuration("b1")))
				.isInstanceOf(ValidationException.class).hasMessageContaining("not found in collection");
		verifyNoMoreInteractions(controller);
	}

	private static RestStateTransitionConfiguration configuration(String id) {
		RestStateTransitionConfiguration configuration = new RestStateTransitionConfiguration();
		configuration.setId(id);
		return configuration;
	}
}
