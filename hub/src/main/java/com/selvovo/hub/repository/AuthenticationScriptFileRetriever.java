/*
 * Reads authentication script files as text. The base retriever is configured with the
 * authentication.scripts.path property key, and its retrieveFile turns a relative path into a
 * Path.
 */
package com.selvovo.hub.repository;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.filesystem.AbstractFileSystemFileRetriever;
import com.selvovo.hub.filesystem.FileRetriever;
import com.selvovo.hub.systemproperties.SystemProperties;

import java.nio.file.Path;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class AuthenticationScriptFileRetriever extends AbstractFileSystemFileRetriever {

	public static final String PATH_PROPERTY = "authentication.scripts.path";

	@Inject
	AuthenticationScriptFileRetriever(SystemProperties systemProperties, FileRetriever fileRetriever) {
		super(PATH_PROPERTY, systemProperties, fileRetriever);
	}

	public String getFileContent(String relativePath){
		Path filePath = retrieveFile(relativePath);
		// The Path is turned into a URL and read in full as a UTF-8 string, so the whole script is
		// returned at once.
		return CheckedExecutor.call(() -> Resources.toString(filePath.toUri().toURL(), Charsets.UTF_8));
	}
}
