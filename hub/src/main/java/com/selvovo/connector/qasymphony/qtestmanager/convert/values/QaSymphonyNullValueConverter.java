/*
 * Supplies the values used in place of null when converting in either direction. Toward the
 * entity, multi-valued fields get an empty list. Toward the model, module fields get the root
 * folder ID, list-typed model values get an empty list, and everything else stays null.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateProvider;
import com.selvovo.connector.qasymphony.qtestmanager.repository.QaSymphonyRetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyNullValueConverter implements NullValueStrategy {

	@Inject
	private ArtifactSchemaScopeStateProvider artifactSchemaScopeStateProvider;

	@Override
	@Nullable
	public Object toEntityNullValue(Entity entity, Field<?> field) {
		// Multi-valued fields read as an empty list rather than null, so callers can iterate
		// without a null check.
		if (field.isMultiValue()) {
			return Collections.emptyList();
		}
		return null;
	}

	@Override
	@Nullable
	public Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
		// The module check runs before the list check, so a module field gets the root folder ID
		// whatever its model type.
		if (Objects.equals(QaSymphonyFieldTemplates.MODULE, field.getFieldTemplate())) {
			return getRootModuleId();
		}

		// Only a parameterized type whose raw type is exactly List qualifies; a raw List class or
		// another collection type falls through to null.
		if (modelType instanceof ParameterizedType) {
			ParameterizedType type = (ParameterizedType) modelType;
			if (type.getRawType().equals(List.class)) {
				return Collections.emptyList();
			}
		}

		return null;
	}

	/**
	 * Reads the root folder ID from the schema scope state held by the injected provider.
	 */
	private String getRootModuleId() {
		return QaSymphonyRetrieveArtifactSchemaScopeStateOperation
				.getRootFolderIdChecked(artifactSchemaScopeStateProvider);
	}
}
