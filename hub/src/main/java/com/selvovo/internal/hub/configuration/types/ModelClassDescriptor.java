/*
 * Describes how a configuration class is identified: its id accessor is found once at
 * construction, then used to read ids reflectively and to build predicates that match elements by
 * id. ArtifactRepository subtypes use toHandle with the property name "Handle". Other classes need
 * exactly one public String accessor annotated @Id, or construction throws IllegalStateException.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.ConfigurationKeyPredicate;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.internal.hub.configuration.reflection.MethodDiscovery;
import com.selvovo.internal.hub.configuration.reflection.Methods;

import java.lang.reflect.Method;
import java.text.MessageFormat;

public class ModelClassDescriptor<T> {
	private final Method idMethod;
	private final ConfigurationType configurationType;
	private final String idPropertyName;

	public ModelClassDescriptor(final ConfigurationType configurationType) {
		this.configurationType = Preconditions.checkNotNull(configurationType);
		// idMethod must be set before computeIdPropertyName runs, because that method reads it.
		this.idMethod = computeIdMethod(configurationType.getConfigurationClass());
		this.idPropertyName = computeIdPropertyName(configurationType.getConfigurationClass());
	}

	private String computeIdPropertyName(Class<?> anyClass) {
		if (ArtifactRepository.class.isAssignableFrom(anyClass)) {
			return "Handle";
		} else {
			// Drops the first three characters, so getName gives the property name "Name".
			return idMethod.getName().substring("get".length());
		}
	}

	@SuppressWarnings("unchecked")
	public Class<T> getModelClass() {
		return (Class<T>) configurationType.getConfigurationClass();
	}

	public Object getId(T element) {
		// Throws NullPointerException when the accessor returns null.
		return Preconditions.checkNotNull(Methods.invoke(idMethod, element));
	}

	public ConfigurationPredicate<T> getIdPredicate(final Object id) {
		Preconditions.checkNotNull(id, "Must provide an id");
		// The id's class must fit the accessor's return type: for a String id accessor, the
		// Integer 5 fails with IllegalArgumentException.
		Preconditions.checkArgument(idMethod.getReturnType().isAssignableFrom(id.getClass()));
		// The description reads, for example, "with Name foo" for the id "foo".
		return new ConfigurationKeyPredicate<Object, T>(id, MessageFormat.format("with {0} {1}",
				getIdPropertyName(), id)) {

			@Override
			protected Object getKey(T configuration) {
				return ModelClassDescriptor.this.getId(configuration);
			}
		};
	}

	String getIdPropertyName() {
		return idPropertyName;
	}

	public String getTypeLabel() {
		return configurationType.getTypeLabel();
	}

	private Method computeIdMethod(Class<?> anyClass) {
		if (ArtifactRepository.class.isAssignableFrom(anyClass)) {
			return CheckedExecutor.call(() -> ArtifactRepository.class.getDeclaredMethod("toHandle"));
		} else {
			Method accessor = new MethodDiscovery().stringAccessorWithAnnotation(anyClass, Id.class);
			if (accessor == null) {
				throw new IllegalStateException(MessageFormat.format(
						"Class does not have a public accessor " + "annotated with @{0}: {1}", Id.class
								.getSimpleName(), anyClass.getName()));
			}
			return accessor;
		}
	}

	public static boolean hasIdAnnotation(final Class<?> configurationClass) {
		for (Method method : new MethodDiscovery().discoverAccessors(configurationClass)) {
			if (method.getAnnotation(Id.class) != null) {
				return true;
			}
		}
		return false;
	}
}
