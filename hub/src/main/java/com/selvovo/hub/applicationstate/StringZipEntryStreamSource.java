/*
 * Zip entry source whose text comes from a supplier and is written as UTF-8. The result is cached,
 * so each write of the same source gives the same bytes.
 */
package com.selvovo.hub.applicationstate;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import lombok.NonNull;

public class StringZipEntryStreamSource extends ZipEntryStreamSource {

    /**
     * Holds the supplier's result after the first write.
     */
    private final AtomicReference<String> cachedContent = new AtomicReference<String>();
	private final Supplier<String> content;

	public StringZipEntryStreamSource(String category, String name, Supplier<String> content) {
        // With no parent categories, the entry sits in a single folder named after its category.
        this( category, name, content, ImmutableList.of() );
    }

    public StringZipEntryStreamSource(String category, String name, @NonNull Supplier<String> content, List<String> parentCategories) {
		super(category, name, parentCategories);
		this.content = content;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		os.write(getContent().getBytes(StandardCharsets.UTF_8));
	}

	private String getContent() {
		// Locking on the cache lets the supplier run only on the first call, even when writes come
		// from several threads; later calls return the stored string.
		synchronized (cachedContent) {
			if (cachedContent.get() == null) {
				cachedContent.set(content.get());
			}
			return cachedContent.get();
		}
	}
}
