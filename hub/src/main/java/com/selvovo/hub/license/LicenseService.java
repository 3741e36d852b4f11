package com.selvovo.hub.license;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

/**
 * Licensing service
 */
public interface LicenseService extends ConfigurationService<String, License> {

	/**
	 * Retrieve the License for the current Application, or throw a NotFoundException
	 * 
	 * @throws NotFoundException
	 *             if the Application is not licensed.
	 * @return the configured {@link License}
	 */
	License retrieve() throws NotFoundException;

	/**
	 * Create a new License for the current application.
	 * 
	 * @param serializedLicense
	 *            the license to create, in serialized form.
	 * @throws DuplicateEntityException
	 *             if the Application already has a license.
	 * @throws ValidationException
	 *             if the license, as provided in the serializedLicense is invalid.
	 */
	void create(String serializedLicense) throws DuplicateEntityException, ValidationException;

	/**
	 * Update the existing license for the current application.
	 * 
	 * @param serializedLicense
	 *            the license to use, in serialized form.
	 * @throws NotFoundException
	 *             if the Application does not exist.
	 * @throws ValidationException
	 *             if the license, as provided in the serializedLicense is invalid.
	 */
	void update(String serializedLicense) throws NotFoundException, ValidationException;
}
