package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.FieldConstraint;

import java.io.File;

/**
 * Builds fields of files of the file system.
 */
public class FileFieldBuilder extends FieldBuilder<File, FileFieldBuilder> {

	/**
	 * Key of a constraint specific to file fields, told apart from other constraints by this name.
	 */
	static final FieldConstraint<String> NAME_SUFFIX = FieldConstraint.create("file.nameSuffix");

	static final FieldConstraint<Boolean> DIRECTORY = FieldConstraint.create("file.directory");

	FileFieldBuilder() {
		super(File.class, null, false);
	}

	/**
	 * The name of the file ends with the given text, for example an extension such as {@code p12}.
	 */
	public FileFieldBuilder endsWith(String suffix) {
		// The suffix is stored as given, so "p12" gets no leading dot added.
		return constraint(NAME_SUFFIX, suffix);
	}

	/**
	 * Values are directories rather than files.
	 */
	public FileFieldBuilder directory() {
		return constraint(DIRECTORY, Boolean.TRUE);
	}
}
