package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.RepositoryService;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.UnsupportedConnectorOperationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.RepositoryRuntime.CallContext;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.validation.ValidationStatus;

/**
 * The repository service of a repository: runs the validation and metadata operations the connector bound.
 */
final class DefaultRepositoryService extends RepositoryService {

	private final RepositoryRuntime runtime;

	DefaultRepositoryService(RepositoryRuntime runtime) {
		this.runtime = runtime;
	}

	@Override
	public ArtifactRepository getRepository() {
		return runtime.getRepository();
	}

	@Override
	public ArtifactConnector getConnector() {
		return runtime.getConnector();
	}

	/**
	 * Authenticates anew and runs the validation; a failed authentication is reported in the status, on the fields
	 * the validation operation names.
	 */
	@Override
	public ValidationStatus validate() {
		ArtifactRepository repository = runtime.getRepository();
		// The repository's own validation runs first, and its errors are returned before any
		// connector operation is called.
		ValidationStatus status = repository.validate();
		if (status.isError()) {
			return status;
		}
		if (!runtime.getBindings().has(ValidateRepositoryOperation.class)) {
			// This is only reached when the repository's own validation found no error.
			throw new UnsupportedConnectorOperationException("The connector does not validate repositories");
		}
		// Dropping the session state makes the validation authenticate anew instead of reusing a
		// session.
		runtime.invalidateSessionState();
		Class<? extends ValidateRepositoryOperation> operationClass;
		try {
			// choosing among validations bound on conditions may read the repository's state, which needs credentials
			operationClass = runtime.getBindings().select(ValidateRepositoryOperation.class, repository,
					runtime.getInjector());
		} catch (AuthenticationFailedException e) {
			// The message may be null, which valueOf turns into the text "null".
			status.addError(String.valueOf(e.getMessage()), e);
			return status;
		}
		try {
			status.merge(runtime.run(operationClass, new CallContext(repository, null, null),
					operation -> operation.execute(repository)));
		} catch (AuthenticationFailedException e) {
			// A new instance of the operation maps the authentication failure onto its fields.
			// That status is merged into the result instead of the exception propagating.
			status.merge(runtime.create(operationClass, new CallContext(repository, null, null)).authenticationFailed(e));
		}
		return status;
	}

	@Override
	public RepositoryMetadata retrieveRepositoryMetadata() {
		ArtifactRepository repository = runtime.getRepository();
		return runtime.call(RetrieveRepositoryMetadataOperation.class, repository,
				operation -> operation.execute(repository));
	}

	@Override
	public void invalidateCache() {
		runtime.invalidateCache();
	}

	@Override
	public void invalidateCache(Field<?> field) {
		runtime.invalidateCache(field);
	}

	@Override
	public void invalidateSessionState() {
		runtime.invalidateSessionState();
	}
}
