package com.selvovo.hub.configuration;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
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
 * @param <S>
 *            the id type
 * @param <T>
 *            the configuration class
 */
public interface ConfigurationService<S, T> {

	/**
	 * Creates the given configuration element if there is no existing element with the given id.
	 * 
	 * @param configuration
	 *            the configuration element to create
	 * @throws DuplicateEntityException
	 * @throws ValidationException
	 * @throws ConfigurationUnavailableException
	 */
	void create(T configuration) throws DuplicateEntityException, ValidationException,
			ConfigurationUnavailableException;

	/**
	 * Retrieves the configuration element with the given id.
	 * 
	 * @param id
	 *            the id
	 * @return the configuration element with the given id
	 * @throws NotFoundException
	 * @throws ConfigurationUnavailableException
	 */
	T retrieve(S id) throws NotFoundException, ConfigurationUnavailableException;

	/**
	 * Updates the given configuration element with the given id if there is an existing element with the given id.
	 * 
	 * @param configuration
	 *            the configuration element to update
	 * @throws NotFoundException
	 * @throws ValidationException
	 * @throws ConfigurationUnavailableException
	 */
	void update(T configuration) throws NotFoundException, ValidationException,
			ConfigurationUnavailableException;

	/**
	 * Deletes the configuration element with the given id if there is an existing element with the given id.
	 * 
	 * @param id
	 *            the id
	 * @throws NotFoundException
	 * @throws ConfigurationUnavailableException
	 */
	void delete(S id) throws NotFoundException, ConfigurationUnavailableException;

	/**
	 * @return all configuration elements of the given class
	 * @throws ConfigurationUnavailableException
	 */
	List<T> list() throws ConfigurationUnavailableException;

	/**
	 * @return the class of this configuration
	 */
	Class<T> getConfigurationClass();
}
