/*
 * Finds branding files in the directory set by the brand.directory system property.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class BrandingFileProvider {

	private static final SystemPropertyKey<File> OEM_DIRECTORY = SystemPropertyKey.fileProperty("brand.directory");
	static final String OEM_FILE = "config.json";
	static final String OEM_LOGO_FILE = "logo.svg";

	private final SystemProperties systemProperties;

	@Inject
	BrandingFileProvider(SystemProperties systemProperties) {
		this.systemProperties = systemProperties;
	}

	Optional<File> getBrandFile() {
		return get(OEM_FILE);
	}

	Optional<File> getLogoFile() {
		return get(OEM_LOGO_FILE);
	}

	Optional<File> getFile(String filename) {
		return get(filename);
	}

	/**
	 * Empty when the property is not set or when the named file does not exist there; otherwise
	 * the file under that directory.
	 */
	private Optional<File> get(String filename) {
		return systemProperties.getProperty(OEM_DIRECTORY)
				.map(dir -> new File(dir, filename))
				.filter(File::exists);
	}
}
