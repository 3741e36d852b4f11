/*
 * Turns values into compressed strings and back: serialize runs the delegate serializer and then
 * compresses; deserialize decompresses first.
 */
package com.selvovo.hub.sql.serialization;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.serialization.Serializer;

public abstract class SerializationService<T> {
	private final StringCompressionService compressionService;
	private final Serializer<T> delegate;

	public SerializationService(StringCompressionService compressionService, Serializer<T> delegate) {
		this.compressionService = Preconditions.checkNotNull(compressionService);
		this.delegate = Preconditions.checkNotNull(delegate);
	}

	public String serialize(T value) {
		return compressionService.compress(delegate.serialize(value));
	}
	
	public T deserialize(String serializedForm) {
		// Undoes serialize in reverse order, so input must be text that a compress call produced.
		return delegate.deserialize(compressionService.decompress(serializedForm));
	}
}
