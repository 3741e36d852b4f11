package com.selvovo.internal.services.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.integration.Integration;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.cache.interceptor.KeyGenerator;

/**
 * Generates as compact as possible a unique key of an ArtifactHandle, accounting for the artifact handle's schema: only
 * class types that the schema declares are included in the key.
 */
public class IntegrationAndArtifactHandleCacheKeyGenerator implements KeyGenerator {

	/**
	 * Cache key whose equality and hash cover the whole attribute array element by element, so
	 * nested char[] values compare by content rather than identity.
	 */
	static class IntegrationAndArtifactHandleKey {
		Object[] attributes;

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof IntegrationAndArtifactHandleKey)) {
				return false;
			}
			IntegrationAndArtifactHandleKey other = (IntegrationAndArtifactHandleKey) o;
			// The canEqual check keeps equality symmetric if a subclass narrows what it can equal.
			if (!other.canEqual((Object) this)) {
				return false;
			}
			if (!Arrays.deepEquals(this.attributes, other.attributes)) {
				return false;
			}
			return true;
		}

		protected boolean canEqual(Object other) {
			return other instanceof IntegrationAndArtifactHandleKey;
		}

		@Override
		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			result = result * PRIME + Arrays.deepHashCode(this.attributes);
			return result;
		}

		/**
		 * The array is kept as given, not copied; mutating it after the key is in a cache would
		 * change its hash and strand the entry.
		 */
		public IntegrationAndArtifactHandleKey(Object[] attributes) {
			this.attributes = attributes;
		}
	}

	@Override
	public Object generate(@Nullable Object target, @Nullable Method method, @Nullable Object... params) {

		// Takes the first Integration and the first ArtifactHandle found anywhere among the
		// arguments, so argument order in the cached method does not matter.
		Optional<Integration> integration = getFirstFromParams(Optional.ofNullable(params), Integration.class);
		Optional<ArtifactHandle> artifactHandle = getFirstFromParams(Optional.ofNullable(params), ArtifactHandle.class);

		// Both an Integration and an ArtifactHandle must be among the arguments; a null or empty
		// argument list fails here too.
		if (!integration.isPresent() || !artifactHandle.isPresent()) {
			throw new IllegalArgumentException("Cache key generator used with incorrect parameters.");
		}

		return buildCompactUniqueKey(integration.get(), artifactHandle.get());
	}

	private <T> Optional<T> getFirstFromParams(Optional<Object[]> params, Class<T> clazz) {
		return params.flatMap(array -> Arrays.stream(array).flatMap(TypedStream.instancesOf(clazz)).findFirst());
	}

	private Object buildCompactUniqueKey(Integration integration, ArtifactHandle handle) {
		return new IntegrationAndArtifactHandleKey(asCompactArray(integration.getId(), handle.getRepositoryHandle()
				.getId(), handle));
	}

	/**
	 * Returns object[] containing raw values of each field, with some extra intelligence for value with label
	 * attributes.
	 */
	private Object[] asCompactArray(final String integrationId, final String repositoryId, ArtifactHandle handle) {
		List<Object> attributes = new ArrayList<>();

		// Keep the integration and repository ids as separate slots so their boundary is preserved.
		attributes.add(integrationId);
		attributes.add(repositoryId);

		// One slot per schema field in schema order, nulls included, so handles with different
		// schemas yield arrays of different shape.
		for (Field<?> field : handle.getSchema().getFields()) {
			attributes.add(fieldToKeyPart(handle, field));
		}
		return attributes.toArray();
	}

	@Nullable
	private Object fieldToKeyPart(ArtifactHandle handle, Field<?> field) {
		Object value = handle.getAttribute((Field) field);

		// A missing attribute is kept as a null slot, which deepEquals and deepHashCode both
		// accept.
		if (value == null) {
			return null;
		}
		if (field.getType() == URI.class) {
			// store as char[]
			return value.toString().toCharArray();
		} else if (field.getType() == ValueWithLabel.class) {
			// store id only
			return ValueWithLabel.class.cast(value).getId().intern();
		} else {
			// use native value
			return value;
		}
	}

}
