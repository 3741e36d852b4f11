package com.selvovo.hub.configuration.spi;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

/**
 * A collection of configuration elements.
 * <p>
 * Instances of this class provide a convenient access point for the elements so that clients may get/set/modify
 * without having to perform serialization manually.
 * <p>
 * Instances may be mutable, or immutable. Client
 * code should use {@link #mutableCopy()} to obtain an instance that can be modified.
 * <p>
 * The contents of a usable instance include:
 * <ul>
 * <li>An arbitrary set of element classes that are prohibited.</li>
 * <li>Instances of the element classes, grouped by class</li>
 * </ul>
 * <p>
 * A collection lacking some expected content should be presumed to be a valid collection that truly lacks that
 * content.
 */
public class Configuration {
	/**
	 * Mutability depends on the multimap supplied: an immutable multimap makes addEntity throw
	 * UnsupportedOperationException.
	 */
	private final ListMultimap<Class<?>, Object> entitiesByType;
	private final Set<Class<?>> prohibitedTypes;
	
	/**
	 * This flag only lets immutableCopy skip copying; it does not itself block writes.
	 */
	private boolean isImmutable = false;

	/**
	 * Create a new collection from the given prohibited configuration element classes and entities.
	 * 
	 * @param prohibitedTypes
	 *            set of prohibited configuration element classes
	 * @param entitiesByType
	 *            the configuration elements, keyed by their class
	 */
	public Configuration(Set<Class<?>> prohibitedTypes, ListMultimap<Class<?>, Object> entitiesByType) {
		// The public constructor always marks the instance as mutable, even when the multimap
		// passed in cannot be changed; immutableCopy will then still copy it.
		this(prohibitedTypes, entitiesByType, false);
	}

	private Configuration(Set<Class<?>> prohibitedTypes, ListMultimap<Class<?>, Object> entitiesByType, boolean isImmutable) {
		// The prohibited set is copied so it cannot change later, while the multimap is kept by
		// reference and shared with the caller.
		this.prohibitedTypes = ImmutableSet.copyOf(prohibitedTypes);
		this.entitiesByType = entitiesByType;
		this.isImmutable = isImmutable;
	}

	/**
	 * @return the configuration elements of a given type
	 * @throws ConfigurationUnavailableException
	 *             if the type is prohibited by this instance
	 * @throws NullPointerException
	 *             if type is {@code null}
	 */
	public <T> List<T> getEntities(Class<T> type) {
		checkType(type);
		// The cast is unchecked: the list only contains T if every addition used the matching
		// class key. The returned view is live, so changes to the configuration show up in it.
		return (List<T>) entitiesByType.get(type);
	}

	/**
	 * 
	 * @param type
	 * @return true if configuration elements of the given type can
	 *         be returned in this collection
	 */
	public boolean isAvailable(Class<?> type) {
		// This throws on null to match checkType, rather than reporting null as available.
		Preconditions.checkNotNull(type);
		return !prohibitedTypes.contains(type);
	}
	
	/**
	 * Add an entity to this collection.
	 * 
	 * @param type
	 *            type of the entity
	 * @param value
	 *            value to add
	 * @throws UnsupportedOperationException
	 *             if this instance does not permit the addition
	 * @throws ConfigurationUnavailableException
	 *             if the type is prohibited
	 * @throws NullPointerException
	 *             if type or value is {@code null}
	 */
	public <T> void addEntity(Class<T> type, T value) {
		// The type is checked before the value, so a prohibited type fails even when the value is
		// null.
		checkType(type);
		Preconditions.checkNotNull(value);
		entitiesByType.put(type, value);
	}

	/**
	 * Throws {@link ConfigurationUnavailableException} if the given type is prohibited.
	 */
	private void checkType(Class<?> type) {
		Preconditions.checkNotNull(type);
		if (prohibitedTypes.contains(type)) {
			throw new ConfigurationUnavailableException(MessageFormat.format("{0} is not available", type.getSimpleName()));
		}
	}
	
	/**
	 * Creates a copy of this object that contains the same configuration elements, but which
	 * is mutable
	 * @return a mutable copy of this object
	 */
	public Configuration mutableCopy() {
		// The prohibited types carry over, and the entities go into a fresh ArrayListMultimap, so
		// changes never reach the source instance.
		return new Configuration(prohibitedTypes, ArrayListMultimap.create(entitiesByType));
	}
	
	/**
	 * @return an immutable copy of this instance
	 */
	public Configuration immutableCopy() {
		// An instance built by this method is returned as is, since it cannot change.
		if (isImmutable) {
			return this;
		}
		
		return new Configuration(prohibitedTypes, ImmutableListMultimap.copyOf(entitiesByType), true);
	}

	/**
	 * This exposes the internal multimap directly; writes through it skip the prohibited-type
	 * check.
	 */
	public ListMultimap<Class<?>, Object> getEntitiesByType() {
		return entitiesByType;
	}

	public Set<Class<?>> getProhibitedTypes() {
		return prohibitedTypes;
	}

}
