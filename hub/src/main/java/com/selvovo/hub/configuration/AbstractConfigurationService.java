/*
 * Implements the generic create, retrieve, update, delete and list contract for one configuration
 * class. It does this on top of a persistence service that it looks up from a
 * ConfigurationManagementService. Subclasses supply only getId. Every id-based call wraps the id
 * in an IdPredicate, which matches stored elements whose getId equals that id. Create and update
 * first run every invariant that applies to the element, and they throw ValidationException on an
 * error before persistence is touched.
 */
package com.selvovo.hub.configuration;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Abstract {@link ConfigurationService} implementation. Sub-classes must only provide id-related functions.
 * 
 * @param <S>
 *            the type of the identifier
 * @param <T>
 *            the configuration class
 */
public abstract class AbstractConfigurationService<S, T> implements ConfigurationService<S, T> {
	/**
	 * The lookup is deferred to each get() call, so a null management service fails with
	 * NullPointerException on first use rather than at construction.
	 */
	private final Supplier<ConfigurationPersistenceService<T>> configurationService;
	@Inject
	private Set<ConfigurationInvariant<?>> configurationInvariants;
	private final Class<T> configurationClass;

	/**
	 * Rejects a null id at once. The description uses MessageFormat, so a numeric id follows the
	 * default locale's number format; for example, 1234 may read as "with id 1,234".
	 */
	class IdPredicate extends ConfigurationKeyPredicate<S, T> {
		IdPredicate(S id) {
			super(Preconditions.checkNotNull(id, "The id must not be null"), MessageFormat.format(
					"with id {0}", id));
			// Only String ids are checked for emptiness; ids of any other type pass once they are
			// non-null.
			if (id instanceof String) {
				Preconditions.checkArgument(!Strings.isNullOrEmpty(String.class.cast(id)),
						"The id must not be empty");
			}
		}

		@Override
		protected @NonNull
		S getKey(T configuration) {
			// Matching therefore relies on the id type's equals.
			return getId(configuration);
		}
	}

	/**
	 * Starts with an empty set of invariants, so validation merges nothing.
	 */
	protected AbstractConfigurationService(ConfigurationManagementService configurationManagementService,
			Class<T> clazz) {
		this(ImmutableSet.of(), configurationManagementService, clazz);
	}

	AbstractConfigurationService(Set<ConfigurationInvariant<?>> configurationInvariants,
			ConfigurationManagementService configurationManagementService, Class<T> clazz) {
		configurationService = () -> Preconditions.checkNotNull(configurationManagementService)
				.getConfigurationPersistenceService(clazz);
		// The copy is immutable, and a null set fails here rather than during validation.
		this.configurationInvariants = ImmutableSet
				.copyOf(Preconditions.checkNotNull(configurationInvariants));
		configurationClass = clazz;
	}

	/**
	 * Create and update pass this result to IdPredicate, so a null id fails with
	 * NullPointerException and an empty String id fails with IllegalArgumentException.
	 */
	protected abstract S getId(T configuration);

	protected ValidationStatus validate(final T configuration) {
		Preconditions.checkNotNull(configuration, "Must provide a configuration");
		final ValidationStatus status = new ValidationStatus();
		for (ConfigurationInvariant<?> invariant : configurationInvariants) {
			apply(invariant, status, configuration);
		}
		return status;
	}

	/**
	 * The type parameter captures the invariant's wildcard so that the cast and validate calls
	 * typecheck; isAssignableFrom lets an invariant declared for a supertype or interface apply to
	 * subclasses.
	 */
	private <V> void apply(ConfigurationInvariant<V> invariant, ValidationStatus status,
			final T configuration) {
		if (invariant.getConfigurationClass().isAssignableFrom(configuration.getClass())) {
			final V configurationElement = invariant.getConfigurationClass().cast(configuration);
			status.merge(invariant.validate(configurationElement));
		}
	}

	@Override
	public void create(T configuration) throws DuplicateEntityException, ValidationException {
		Preconditions.checkNotNull(configuration, "Must provide a configuration");

		checkValid(configuration);

		// Duplicate detection is left to the persistence service, which receives the id predicate.
		configurationService.get().create(createIdPredicate(getId(configuration)), configuration);
	}

	@Override
	public @NonNull
	T retrieve(S id) throws NotFoundException {
		Preconditions.checkNotNull(id, "Must provide an id");

		return retrieve(createIdPredicate(id));
	}

	/**
	 * Lets subclasses look elements up by predicates other than the id.
	 */
	protected T retrieve(ConfigurationPredicate<T> predicate) throws NotFoundException {
		Preconditions.checkNotNull(predicate, "Must provide a predicate");

		return configurationService.get().retrieve(predicate);
	}

	@Override
	public void update(T configuration) throws NotFoundException, ValidationException {
		Preconditions.checkNotNull(configuration, "Must provide a configuration");

		checkValid(configuration);

		// The target is found by the element's own id, so update cannot move an element to a
		// different id.
		configurationService.get().update(createIdPredicate(getId(configuration)), configuration);
	}

	@Override
	public void delete(S id) throws NotFoundException {
		Preconditions.checkNotNull(id, "Must provide an id");

		configurationService.get().delete(createIdPredicate(id));
	}

	@Override
	public List<T> list() {
		return configurationService.get().list();
	}

	private ConfigurationPredicate<T> createIdPredicate(S id) {
		return new IdPredicate(id);
	}

	/**
	 * Only an error status throws; subclasses may override this to change what counts as valid.
	 */
	protected void checkValid(T configuration) {
		final ValidationStatus validationStatus = validate(configuration);
		if (validationStatus.isError()) {
			throw new ValidationException(validationStatus);
		}
	}

	@Override
	public Class<T> getConfigurationClass() {
		return configurationClass;
	}
}
