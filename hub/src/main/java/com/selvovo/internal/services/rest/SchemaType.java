/*
 * Lists the schema types with display names, resolves a request string to a constant, and maps
 * each constant to the entity type of the same name.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public enum SchemaType {
	ARTIFACT("Artifact"),
	TEST_STEP("Test Step"),
	WORKLOG("Worklog");

	private String humanReadableName;

	private SchemaType(String humanReadableName) {
		this.humanReadableName = humanReadableName;
	}

	public String humanReadableName() {
		return humanReadableName;
	}
	
	/**
	 * Resolution matches the constant name exactly and not the human-readable name: "TEST_STEP"
	 * resolves, "Test Step" fails. A null value fails the first check, and an unknown value fails
	 * with a message that lists all three names.
	 */
	public static SchemaType validateAndResolve(@Nullable String schemaType){
		WebServicePreconditions.validateNotNull(schemaType, "must provide a schema type");
		SchemaType[] values = values();
		Optional<SchemaType> match = Arrays.stream(values).filter(t -> t.name().equals(schemaType)).findFirst();
		WebServicePreconditions.validate(match.isPresent(),
				"unknown schema type {0}, known types are {1}",
				schemaType,
				Arrays.stream(values).map(Enum::toString).collect(Collectors.toList()));
		return match.get();
	}
	
	/**
	 * Converts this schema type to an entity type
	 * 
	 * @return {@link FieldDescriptor.Origin.EntityType}
	 */
	public FieldDescriptor.Origin.EntityType toEntityType(){
		// valueOf on the constant name needs an EntityType constant with the same name, and throws
		// IllegalArgumentException if there is none.
		return FieldDescriptor.Origin.EntityType.valueOf(name());
	}
}
