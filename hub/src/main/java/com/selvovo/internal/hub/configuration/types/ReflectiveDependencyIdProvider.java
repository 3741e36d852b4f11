/*
 * Collects the ids an element refers to: each accessor annotated @References is invoked, and each
 * value it returns is paired with the ConfigurationType of the annotation's target. Results go
 * into an immutable set, so the same id and type reached through two accessors appear once.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.internal.hub.configuration.reflection.MethodDiscovery;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class ReflectiveDependencyIdProvider {

	private final ConfigurationTypeService typeService;

	@Inject
	ReflectiveDependencyIdProvider(ConfigurationTypeService typeService) {
		this.typeService = typeService;
	}

	public Set<Map.Entry<Object, ConfigurationType>> getImmediateDependencyIds(@NonNull Object element) {
		Preconditions.checkNotNull(element);

		ImmutableSet.Builder<Map.Entry<Object, ConfigurationType>> elementIdentifier = ImmutableSet.builder();
		for (Method accessor : new MethodDiscovery().discoverAccessors(element.getClass())) {
			References references = accessor.getAnnotation(References.class);
			if (references != null) {
				// The target type is looked up before the value is read, so it is resolved even
				// when the accessor returns null.
				ConfigurationType targetType = typeService.getConfigurationType(references.target());

				Object target;
				try {
					target = accessor.invoke(element);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					// An unchecked exception thrown by the accessor is rethrown as is; a checked
					// one is wrapped in RuntimeException.
					Throwables.throwIfUnchecked(e.getCause());
					throw new RuntimeException(e);
				}
				if (target != null) {
					elementIdentifier.addAll(identifiers(target, targetType));
				}
			}
		}
		return elementIdentifier.build();
	}

	private Iterable<Map.Entry<Object, ConfigurationType>> identifiers(Object target, ConfigurationType targetType) {
		List<Object> elementIds;
		// Only a List is expanded into separate ids, so ["a", "b"] gives two entries; a Set or any
		// other value counts as one id.
		if (target instanceof List<?>) {
			elementIds = (List<Object>) target;
		} else {
			elementIds = ImmutableList.of(target);
		}

		return elementIds.stream().map(id -> Maps.immutableEntry(id, targetType)).collect(Collectors.toList());
	}
}
