/*
 * Narrows a mixed Iterable down to the elements of one type. The result comes either as a stream
 * from a wrapper or as a function for flatMap.
 */
package com.selvovo.hub;

import com.google.common.base.Preconditions;
import com.google.common.collect.Streams;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Allows to stream objects of arbitrary source into a Stream of given type.
 *
 */
public class TypedStream {

	public static <E> Function<Object, Stream<E>> instancesOf(Class<E> clazz) {
		return e -> {
			// Meant for flatMap: a matching object becomes a one-element stream and anything else
			// an empty one, so non-instances drop out.
			return clazz.isInstance(e) ? Stream.of(clazz.cast(e)) : Stream.empty();
		};
	}

	public static TypedStream from(Iterable<?> iterable) {
		Preconditions.checkNotNull(iterable, "Must provide an iterable");
		return new TypedStream(iterable);
	}

	private final Iterable<?> iterable;

	public <T> Stream<T> filter(Class<T> clazz) {
		Preconditions.checkNotNull(clazz, "Must provide a class");
		// isInstance is false for null, so null elements are dropped, and each call streams the
		// iterable afresh.
		return Streams.stream(iterable).filter(clazz::isInstance).map(clazz::cast);
	}

	private TypedStream(Iterable<?> iterable) {
		this.iterable = iterable;
	}

}
