package com.selvovo.hub.configuration;

import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;

/**
 * Generic interface to store, retrieve, modify and delete configuration elements of a specific class. Each "type" of
 * configuration (like each encapsulated package within the configuration package structure) will provide this as a
 * means to perform necessary management actions.
 * <p>
 * All of these methods should be transactional.
 * 
 * @param <T>
 *            the configuration class
 */
public interface ConfigurationPersistenceService<T> {

	/**
	 * Retrieves the configuration element, if any, that matches all of the given predicates.
	 * 
	 * @param predicate
	 *            to satisfy
	 * @return the configuration element with the given id, if any
	 * @throws NotFoundException
	 */
	T retrieve(ConfigurationPredicate<T> predicate) throws NotFoundException;

	/**
	 * Creates the given configuration element if there is no existing element that matches all of the given predicates.
	 * 
	 * @param predicate
	 *            predicates
	 * @param configuration
	 *            the configuration element to create
	 * @throws DuplicateEntityException
	 */
	void create(ConfigurationPredicate<T> predicate, T configuration) throws DuplicateEntityException;

	/**
	 * Updates the given configuration element if there is an existing element that matches all of the given predicates.
	 * 
	 * @param predicate
	 *            predicates
	 * @param configuration
	 *            the configuration element to update
	 * @throws NotFoundException
	 */
	void update(ConfigurationPredicate<T> predicate, T configuration) throws NotFoundException;

	/**
	 * Deletes the configuration element with the given id if there is an existing element matches all of the given
	 * predicates.
	 * 
	 * @param predicate
	 *            predicates
	 * @throws NotFoundException
	 */
	void delete(ConfigurationPredicate<T> predicate) throws NotFoundException;

	/**
	 * Deletes all configuration elements matching all of the given predicates.
	 *
	 * @param predicate
	 *            predicates
	 */
	void deleteAll(ConfigurationPredicate<T> predicate);

	/**
	 * @return all configuration elements of the given class
	 */
	List<T> list();

	/**
	 * Controlled version of {@link #retrieve(ConfigurationPredicate)} that returns all matching element.
	 *
	 * @param predicate
	 *            to satisfy
	 * @return List of all matching elements
	 */
	List<T> list(ConfigurationPredicate<T> predicate);

}
