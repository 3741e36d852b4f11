/*
 * Exposes the directory named by the jdbc.libraries.path system property to the shared file-system
 * retrieval logic in the superclass.
 */
package com.selvovo.hub.sql.configuration;

import com.selvovo.hub.filesystem.AbstractFileSystemFileRetriever;
import com.selvovo.hub.filesystem.FileRetriever;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DatabaseDriverFileRetriever extends AbstractFileSystemFileRetriever {
	public static final String PATH_PROPERTY = "jdbc.libraries.path";

	/**
	 * A file-typed key for the same property as PATH_PROPERTY, visible only within this package.
	 */
	static final SystemPropertyKey<File> DIRECTORY = SystemPropertyKey.fileProperty(PATH_PROPERTY);

	@Inject
	DatabaseDriverFileRetriever(SystemProperties systemProperties, FileRetriever fileRetriever) {
		// The superclass gets the property name, not the key, so both must keep naming the same
		// property.
		super(PATH_PROPERTY, systemProperties, fileRetriever);
	}

}
