/*
 * Registers the Windchill connector with the artifact framework. The constructor passes a fixed
 * kind, and the framework then hands three binders to the bind methods. Connector-wide classes
 * cover capabilities, repository schema and handle schema, and repository-level classes cover
 * validation. Per-artifact classes cover capabilities, schema scope, schema, creation schema,
 * field options, create/retrieve/delete/update, search, search types and container listing. Each
 * binding takes a class, not an instance. getConfiguratorClasses adds the REST client, SOAP client
 * and value-conversion configurators to this wiring.
 */
package com.selvovo.connector.ptc.windchill;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.artifacts.spi.ArtifactConnectorOperationBinder;
import com.selvovo.artifacts.spi.ArtifactServiceOperationBinder;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.RepositoryServiceOperationBinder;
import com.selvovo.connector.ptc.windchill.containment.WindchillListContainerOperationBinderOperation;
import com.selvovo.connector.ptc.windchill.convert.WindchillValueConversionConfigurator;
import com.selvovo.connector.ptc.windchill.crud.WindchillCreateArtifactOperation;
import com.selvovo.connector.ptc.windchill.crud.WindchillDeleteArtifactOperation;
import com.selvovo.connector.ptc.windchill.crud.WindchillRetrieveArtifactOperation;
import com.selvovo.connector.ptc.windchill.crud.WindchillUpdateArtifactOperation;
import com.selvovo.connector.ptc.windchill.options.WindchillListOptionsBinderOperation;
import com.selvovo.connector.ptc.windchill.repository.WindchillValidateRepositoryOperation;
import com.selvovo.connector.ptc.windchill.rest.WindchillRestClientConfigurator;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactCreationSchema;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactHandleSchema;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchema;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;
import com.selvovo.connector.ptc.windchill.search.WindchillListSearchTypesOperation;
import com.selvovo.connector.ptc.windchill.search.WindchillSearchArtifactOperationBinderOperation;
import com.selvovo.connector.ptc.windchill.soap.WindchillSoapClientConfigurator;

import java.util.Set;

public class WindchillConnector extends AbstractArtifactConnector {

	/**
	 * Kind identifier passed to the base constructor; it is the same string as this package's
	 * name.
	 */
	private static final String KIND = "com.selvovo.connector.ptc.windchill"; //$NON-NLS-1$

	public WindchillConnector() {
		super(KIND);
	}

	@Override
	public void bindConnectorOperations(ArtifactConnectorOperationBinder binder) {
		// These bindings describe the connector as a whole and do not depend on any one artifact
		// or repository.
		binder.bindConnectorCapabilitiesTo(WindchillArtifactConnectorCapabilities.class);
		binder.bindRepositorySchemaTo(WindchillRepositorySchema.class);
		binder.bindArtifactHandleSchemaTo(WindchillArtifactHandleSchema.class);
	}

	@Override
	public void bindRepositoryServiceOperations(
			RepositoryServiceOperationBinder binder) {
		// Validation is the only repository-level operation bound here.
		binder.bindValidationTo(WindchillValidateRepositoryOperation.class);
	}

	@Override
	public void bindArtifactServiceOperations(ArtifactServiceOperationBinder binder) {
		// Capabilities and schema scope are bound first, ahead of the schema, creation-schema and
		// option bindings that work per scope.
		binder.bindArtifactServiceCapabilitiesTo(WindchillArtifactServiceCapabilities.class);
		binder.bindArtifactSchemaScopeTo(WindchillArtifactSchemaScope.class);
		binder.bindArtifactSchemaRetrievalTo(WindchillArtifactSchema.class);
		binder.bindCreationSchemaTo(WindchillArtifactCreationSchema.class);
		binder.bindListFieldOptionsTo(WindchillListOptionsBinderOperation.class);

		// CRUD
		binder.bindArtifactCreationTo(WindchillCreateArtifactOperation.class);
		binder.bindArtifactRetrievalTo(WindchillRetrieveArtifactOperation.class);
		binder.bindArtifactDeletionTo(WindchillDeleteArtifactOperation.class);
		binder.bindArtifactUpdateTo(WindchillUpdateArtifactOperation.class);

		// search
		binder.bindSearchArtifactTo(WindchillSearchArtifactOperationBinderOperation.class);
		binder.bindListSearchTypesTo(WindchillListSearchTypesOperation.class);
		
		// containers
		binder.bindListContainersTo(WindchillListContainerOperationBinderOperation.class);
	}

	@Override
	protected Set<Class<? extends Configurator<?>>> getConfiguratorClasses() {
		// Guava's ImmutableSet keeps the listed order and cannot be modified by the caller.
		return ImmutableSet.of(WindchillRestClientConfigurator.class, WindchillSoapClientConfigurator.class,
				WindchillValueConversionConfigurator.class);
	}

	@Override
	public String getLabel() {
		// Human-readable name, kept separate from the KIND identifier.
		return "PTC Windchill";
	}
}
