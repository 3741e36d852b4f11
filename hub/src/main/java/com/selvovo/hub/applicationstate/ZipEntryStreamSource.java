/*
 * Base class for one zip entry: its folder path and file name, plus the write that streams its
 * content.
 */
package com.selvovo.hub.applicationstate;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import lombok.NonNull;

public abstract class ZipEntryStreamSource {
	private final List<String> categories;

	private final String name;

    protected ZipEntryStreamSource(String category, String name) {
        this( category, name, ImmutableList.of() );
    }

    protected ZipEntryStreamSource(@NonNull String category, @NonNull String name, @NonNull List<String> parentCategories)
    {
		// Parent categories come first and the own category last. For example, parents ["System"]
		// with category "Logs" give ["System", "Logs"], which the writer turns into the folder
		// "system/logs/".
		categories = ImmutableList.<String> builder().addAll(parentCategories).add(category).build();
		this.name = name;
	}

	public List<String> getCategories() {
		return categories;
	}

	public String getName() {
		return name;
	}

	/**
	 * Receives the zip stream positioned inside this entry. It must not close the stream, since
	 * the writer closes the entry itself.
	 */
	public abstract void write(OutputStream os) throws IOException;
}
