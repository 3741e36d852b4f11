/*
 * Plain value object built from a ServiceDeskVariable and the sys_id of a variable option,
 * optionally carrying a value. Construction copies the variable's name and sys_id as given. It
 * throws ConnectorException when the variable lacks a sys name or a type, so display name and type
 * are set on every instance. Identity rests on the variable name alone: equals and hashCode ignore
 * display name, type, option, value and sys_id.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.Objects;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskCatalogVariable {
	private final String variableName;
	private final String displayName;
	private final String variableOptionSysId;
	private final String type;
	private final String variableSysId;

	/**
	 * The only non-final field; it is set only by the three-argument constructor and stays null
	 * otherwise.
	 */
	@Nullable
	private String value;

	public ServiceDeskCatalogVariable(@NonNull ServiceDeskVariable variable,
			@NonNull String variableOptionSysId) {
		this.variableName = variable.getName();
		this.variableSysId = variable.getSysId();

		// The variable's sys name, not its name, becomes the display name.
		String sysName = variable.getSysName();
		if (sysName == null) {
			throw new ConnectorException("Display name is required");
		}
		this.displayName = sysName;

		String variableType = variable.getType();
		if (variableType == null) {
			throw new ConnectorException("Type is required");
		}
		this.type = variableType;
		this.variableOptionSysId = variableOptionSysId;
	}

	public ServiceDeskCatalogVariable(@NonNull ServiceDeskVariable variable,
			@NonNull String variableOptionSysId, @NonNull String value) {
		// Delegates first, so the same required-field checks run before the value is stored.
		this(variable, variableOptionSysId);
		this.value = value;
	}

	public @Nullable String getKey() {
		return this.variableName;
	}

	public @NonNull String getDisplayName() {
		return this.displayName;
	}

	public @NonNull String getVariableOptionSysId() {
		return this.variableOptionSysId;
	}

	public @NonNull String getType() {
		return this.type;
	}

	public @Nullable String getValue() {
		return this.value;
	}

	public @Nullable String getVariableSysId() {
		return this.variableSysId;
	}

	@Override
	public String toString() {
		// type is not included in this output.
		return MoreObjects.toStringHelper(this)
				.add("variableName", this.variableName)
				.add("displayName", getDisplayName())
				.add("variableOptionSysId", getVariableOptionSysId())
				.add("value", getValue())
				.add("variableSysId", getVariableSysId())
				.toString();
	}

	@Override
	public int hashCode() {
		// Hashes only the variable name, matching equals. Two instances with the same name but
		// different options or values count as one element in a set.
		return Objects.hash(this.variableName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ServiceDeskCatalogVariable other = (ServiceDeskCatalogVariable) obj;
		// A null name equals only another null name.
		if (this.variableName == null) {
			if (other.variableName != null) {
				return false;
			}
		} else if (!this.variableName.equals(other.variableName)) {
			return false;
		}
		return true;
	}
}
