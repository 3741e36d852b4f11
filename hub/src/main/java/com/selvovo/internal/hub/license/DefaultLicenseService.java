/*
 * Stores licenses as their original text in LicenseModel records and parses them back into License
 * objects on demand. The text-based create and update deserialize the text, reject it if
 * License.validate reports an error, and store the raw text under the license's id. create also
 * first removes stored licenses whose text no longer parses. Reads pass through the one-entry
 * cache modelToLicense. list drops models whose parsing throws ValidationException, and retrieve()
 * returns the first model that remains.
 */
package com.selvovo.internal.hub.license;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.license.License;
import com.selvovo.hub.license.LicenseSerializer;
import com.selvovo.hub.license.LicenseService;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultLicenseService implements LicenseService {

	private final LicenseModelService licenseModelService;

	private final LicenseSerializer licenseSerializer;

	/**
	 * Holds at most one entry, because createLicense clears the map before each put. A lookup hits
	 * only for a model equal, by LicenseModel.equals, to the last one parsed.
	 */
	private final Map<LicenseModel, License> modelToLicense;

	@Inject
	public DefaultLicenseService(LicenseModelService licenseModelService, LicenseSerializer licenseSerializer) {
		this.modelToLicense = new ConcurrentHashMap<>();
		this.licenseModelService = checkNotNull(licenseModelService);
		this.licenseSerializer = checkNotNull(licenseSerializer);
	}

	@Override
	public void create(License configuration) {
		// Only the text-based create and update are supported; both License-object overloads
		// always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void update(License configuration) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void create(String licenseText) throws DuplicateEntityException, ValidationException {
		License license = licenseSerializer.deserialize(licenseText);
		validate(license);
		// Runs after validation, so an invalid new license throws before any stored license is
		// removed.
		deleteInvalidLicenses();
		licenseModelService.create(new LicenseModel(license.getId(), licenseText));
	}

	@Override
	public void update(String licenseText) throws NotFoundException, ValidationException {
		License license = licenseSerializer.deserialize(licenseText);
		validate(license);
		licenseModelService.update(new LicenseModel(license.getId(), licenseText));
	}

	@Override
	public License retrieve() throws NotFoundException {
		List<License> licenses = list();
		// The list is empty when no models are stored or when none of them parse.
		if (licenses.isEmpty()) {
			throw new NotFoundException("No license available.");
		}
		// The order follows licenseModelService.list(); when several licenses parse, the first one
		// wins.
		return licenses.get(0);
	}

	@Override
	public License retrieve(String id) throws NotFoundException {
		// Unlike list, this passes on a ValidationException for stored text that no longer parses
		// instead of hiding it.
		return createLicense(licenseModelService.retrieve(id));
	}

	@Override
	public void delete(String id) throws NotFoundException {
		licenseModelService.delete(id);
		// Empties the whole cache, not just the deleted entry, so the next read parses the text
		// again.
		modelToLicense.clear();
	}

	@Override
	public List<License> list() {
		List<LicenseModel> models = licenseModelService.list();

		ImmutableList.Builder<License> builder = ImmutableList.builder();
		for (LicenseModel model : models) {
			createValidLicense(model).ifPresent(builder::add);
		}
		return builder.build();
	}

	public Class<License> getConfigurationClass() {
		return License.class;
	}

	private void deleteInvalidLicenses() {
		List<LicenseModel> models = licenseModelService.list();
		for (LicenseModel model : models) {
			Optional<License> license = createValidLicense(model);
			if (!license.isPresent()) {
				// Goes through this class's delete, so the cache is cleared as well.
				delete(model.getId());
			}
		}
	}

	private Optional<License> createValidLicense(LicenseModel model) {
		try {
			return Optional.of(createLicense(model));
		} catch (ValidationException ex) {
			return Optional.empty();
		}
	}

	private License createLicense(LicenseModel model) {
		License license = modelToLicense.get(model);
		if (license == null) {
			license = licenseSerializer.deserialize(model.getEncodedLicense());
			// Clearing before the put caps the cache at one license. For example, reading model A,
			// then B, then A again parses three times, because B's entry evicts A's.
			modelToLicense.clear();
			modelToLicense.put(model, license);
		}
		return license;
	}

	private void validate(License license) {
		// A status that is not an error passes; only an error status throws.
		ValidationStatus status = license.validate();
		if (status.isError()) {
			throw new ValidationException(status);
		}
	}

}
