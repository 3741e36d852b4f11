/*
 * Zip entry source that copies a file's bytes into the archive through a FileExportResource, and
 * names the entry after that resource.
 */
package com.selvovo.hub.applicationstate;

import com.google.common.io.ByteStreams;
import com.selvovo.internal.hub.applicationstate.FileExportResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;

import lombok.NonNull;

public class FileZipEntryStreamSource extends ZipEntryStreamSource {

	private final FileExportResource fileResource;

    public static FileZipEntryStreamSource create(String category, File f) {
        return new FileZipEntryStreamSource(category, new FileExportResource(f));
    }

    FileZipEntryStreamSource(String category, @NonNull FileExportResource fileResource) {
		// The entry name comes from the resource, not from the category.
		super(category, fileResource.getName());
		this.fileResource = fileResource;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		Optional<InputStream> inputStream = fileResource.createInputStream();
		// When the resource yields no stream, nothing is written and the archive keeps an empty
		// entry under this name.
		if (inputStream.isPresent()) {
			// Try-with-resources closes the file stream after the copy, even when the copy throws.
			try (InputStream input = inputStream.get()) {
				ByteStreams.copy(inputStream.get(), os);
			}
		}
	}

}
