package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.types.PersonHandle;

import java.util.List;

/**
 * Builds fields of several people.
 */
public class PersonHandleCollectionFieldBuilder
		extends FieldBuilder<List<PersonHandle>, PersonHandleCollectionFieldBuilder> {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	PersonHandleCollectionFieldBuilder() {
		// A generic type has no class literal, hence the raw cast; PersonHandle is passed
		// separately.
		super((Class) List.class, PersonHandle.class, false);
	}
}
