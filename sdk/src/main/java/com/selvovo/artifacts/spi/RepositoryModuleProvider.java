package com.selvovo.artifacts.spi;

import com.google.inject.Module;
import com.selvovo.artifacts.ArtifactRepository;

/**
 * Contributes bindings to the injector of every repository, such as the clients of a transport (REST, SOAP) built
 * from the configuration that the connector's configurators set up. Found with {@link java.util.ServiceLoader}
 * (a {@code META-INF/services/com.selvovo.artifacts.spi.RepositoryModuleProvider} file names the implementations).
 * <p>
 * The repository injector already binds the {@link ArtifactRepository}, the connector, its services, the state
 * providers and {@link OperationContext} (per call); a configuration class that configurators configure is created
 * once per repository when it is bound as a singleton here (or has a public no-argument constructor).
 */
public interface RepositoryModuleProvider {

	Module createModule(ArtifactRepository repository);
}
