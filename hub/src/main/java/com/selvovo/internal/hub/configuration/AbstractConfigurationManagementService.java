/*
 * Holds the lazily loaded mutable configuration behind a reentrant read-write lock and serves
 * readers a cached immutable snapshot. Taking the write lock through acquireWriteLock drops that
 * snapshot, so the next read after a write rebuilds it. Writes go through the abstract write
 * method with the lock callbacks. applyWriteWithConstraints runs the operation and passes the
 * resulting delta to every integrity constraint. Persistence services created here call back into
 * this object as their operation context.
 */
package com.selvovo.internal.hub.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractConfigurationManagementService
		implements ConfigurationManagementService, ConfigurationServiceOperationContext {

	protected final ConfigurationTypeService configurationTypes;
	protected final ConfigurationIntegrityConstraints integrityConstraints;

	/**
	 * Mutable working copy, null until first loaded or set.
	 */
	@Nullable
	private Configuration configuration;

	/**
	 * Cached read-only snapshot of configuration. It is null after any write lock is taken and
	 * rebuilt on the next read.
	 */
	@Nullable
	private Configuration immutableConfiguration;

	private final Lock readLock;
	/**
	 * Both locks come from one ReentrantReadWriteLock, so a thread holding the write lock may also
	 * take the read lock.
	 */
	private final ReentrantReadWriteLock.WriteLock writeLock;

	AbstractConfigurationManagementService(ConfigurationTypeService configurationTypes,
			ConfigurationIntegrityConstraints integrityConstraints) {
		this.configurationTypes = Preconditions.checkNotNull(configurationTypes);
		this.integrityConstraints = Preconditions.checkNotNull(integrityConstraints);

		ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
		this.readLock = readWriteLock.readLock();
		this.writeLock = readWriteLock.writeLock();
	}

	@Override
	public <T> ConfigurationPersistenceService<T> getConfigurationPersistenceService(Class<T> classOfConfiguration) {
		ConfigurationType configurationType = configurationPersistenceServiceConfigurationType(classOfConfiguration);
		return new DefaultConfigurationPersistenceService<>(this, configurationType);
	}

	@Override
	public <P, T extends P> ConfigurationPersistenceService<P> getEffectiveConfigurationPersistenceService(
			Class<T> classOfConfiguration) {
		ConfigurationType configurationType = effectiveConfigurationPersistenceServiceConfigurationType(
				classOfConfiguration);
		return new DefaultConfigurationPersistenceService<>(this, configurationType);
	}

	/**
	 * Always resolves to the least specific type, so the returned service covers the whole type
	 * hierarchy.
	 */
	ConfigurationType effectiveConfigurationPersistenceServiceConfigurationType(Class<?> classOfConfiguration) {
		return configurationTypes.getLeastSpecificConfigurationType(classOfConfiguration);
	}

	ConfigurationType configurationPersistenceServiceConfigurationType(Class<?> classOfConfiguration) {
		ConfigurationType configurationType = configurationTypes.getConfigurationType(classOfConfiguration);
		ConfigurationType effectiveConfigurationType = configurationTypes
				.getLeastSpecificConfigurationType(classOfConfiguration);
		// Direct access is allowed only when the class already is its least specific type. For a
		// subtype class this throws IllegalStateException, naming the class to use instead.
		Preconditions.checkState(configurationType.equals(effectiveConfigurationType),
				"Illegal access to persistence service: should use %s instead of %s",
				effectiveConfigurationType.getConfigurationClass().getName(), classOfConfiguration.getName());
		return configurationType;
	}

	@Override
	public ConfigurationManagementService createReadOnlyCopy() {
		// The copy is built from the current snapshot, so later writes here do not reach it.
		return new ReadOnlyConfigurationManagementService(configurationTypes, integrityConstraints,
				getConfiguration());
	}

	protected Configuration getConfiguration() {
		readLock.lock();
		try {
			// A thread in the middle of a write gets a fresh copy of the live data, because the
			// cached snapshot would miss its uncommitted changes.
			if (writeLock.getHoldCount() > 0) {
				// directly access mutable configuration
				return getMutableConfiguration().immutableCopy();
			} else {

				// Outside writes the snapshot is built once and reused until the next
				// acquireWriteLock clears it.
				if (immutableConfiguration == null) {
					immutableConfiguration = getMutableConfiguration().immutableCopy();
				}
				return Preconditions.checkNotNull(immutableConfiguration);
			}
		} finally {
			readLock.unlock();
		}
	}

	private Configuration getMutableConfiguration() {
		boolean loaded = false;
		readLock.lock();
		try {
			// The configuration loads on first access only. The loaded flag makes the hook below
			// run once per load.
			if (configuration == null) {
				configuration = loadConfiguration();
				loaded = true;
			}
			return Preconditions.checkNotNull(configuration);
		} finally {
			readLock.unlock();
			// The hook runs after the read lock is released, so it does not run while this method
			// holds the lock.
			if (loaded) {
				configurationLoaded();
			}
		}
	}

	/**
	 * Subclasses override this to react after a lazy load.
	 */
	void configurationLoaded() {
		// by default, nothing to do
	}

	protected abstract Configuration loadConfiguration();

	void setConfiguration(Configuration values) {
		Preconditions.checkNotNull(values);
		acquireWriteLock();
		try {
			// A mutable copy is stored, so the caller's object is never changed by later writes.
			// The snapshot is primed at once so readers need not rebuild it.
			configuration = values.mutableCopy();
			immutableConfiguration = configuration.immutableCopy();
		} finally {
			releaseWriteLock();
		}
	}

	@Override
	@NonNull
	public <T> T read(ReadOperation<T> operation) {
		Preconditions.checkNotNull(operation);
		readLock.lock();
		try {
			// getConfiguration takes the read lock again, which the reentrant lock allows.
			return operation.perform(getConfiguration());
		} finally {
			readLock.unlock();
		}
	}

	@Override
	public void write(WriteOperation operation) {
		Preconditions.checkNotNull(operation);
		write(this::acquireWriteLock, this::releaseWriteLock, operation);
	}

	/**
	 * Implementations must call acquireLock before and releaseLock after the operation; these
	 * callbacks also clear the snapshot.
	 */
	abstract void write(Runnable acquireLock, Runnable releaseLock, WriteOperation operation);

	/**
	 * Applies the caller-supplied {@code WriteOperation} followed by any
	 * additional actions dictated by {@code ConfigurationIntegrityConstraint}s.
	 * 
	 * @param writeOperation
	 *            the caller-supplied {@code WriteOperation}
	 */
	void applyWriteWithConstraints(WriteOperation writeOperation) {
		boolean isDelete = writeOperation instanceof DeleteOperation;
		Configuration configuration = getMutableConfiguration();
		// For deletes the delta is built from the configuration before the change, so constraints
		// see the elements still present before the operation runs. Other writes run first and the
		// constraints receive the delta they return.
		if (isDelete) {
			// create delta with original configuration
			ConfigurationDelta delta = writeOperation.createDelta(configuration);

			// apply referential constraints (i.e. whether allowed to delete)
			applyIntegrityConstraints(delta);

			// perform the operation on current configuration
			writeOperation.perform(getMutableConfiguration());
		} else {
			// perform the operation, returning a delta
			ConfigurationDelta delta = writeOperation.perform(configuration);

			// apply any actions per other ConfigurationIntegrityConstraints
			applyIntegrityConstraints(delta);
		}
	}

	public void reloadConfiguration() {
		reloadConfiguration(writeLock);
	}

	@Override
	public boolean isPartial() {
		// A configuration is partial when any types were excluded from it. This call loads the
		// configuration if it is not loaded yet.
		return !getMutableConfiguration().getProhibitedTypes().isEmpty();
	}

	/**
	 * Reload the configuration while holding this service's write lock. The
	 * given lock is not used.
	 * 
	 * @param writeLock
	 *            the write lock associated with {@code this.writeLock}
	 */
	void reloadConfiguration(Lock writeLock) {
		// setConfiguration takes the write lock again, which is reentrant. Its snapshot stays
		// cached after both locks are released.
		acquireWriteLock();
		try {
			setConfiguration(loadConfiguration());
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Apply all required {@link ConfigurationIntegrityConstraint} for the given
	 * delta
	 * 
	 * @param delta
	 *            the delta representing the changes.
	 */
	protected void applyIntegrityConstraints(ConfigurationDelta delta) {
		// Constraints run for removed, then created, then updated elements, and each element meets
		// every constraint in turn.
		for (Object element : delta.getRemovedElements()) {
			for (ConfigurationIntegrityConstraint constraint : integrityConstraints.getIntegrityConstraints()) {
				constraint.entityDeleted(this, element);
			}
		}
		for (Object element : delta.getCreatedElements()) {
			for (ConfigurationIntegrityConstraint constraint : integrityConstraints.getIntegrityConstraints()) {
				constraint.entityCreated(this, element);
			}
		}
		for (ConfigurationUpdateDelta element : delta.getUpdatedElements()) {
			for (ConfigurationIntegrityConstraint constraint : integrityConstraints.getIntegrityConstraints()) {
				constraint.entityUpdated(this, element.getUpdatedElement(), element.getOriginalElement());
			}
		}
	}

	protected void acquireWriteLock() {
		writeLock.lock();
		// Clearing the snapshot right after locking means readers outside this write rebuild it
		// from the new data once the lock is released.
		immutableConfiguration = null;
	}

	protected void releaseWriteLock() {
		writeLock.unlock();
	}
}
