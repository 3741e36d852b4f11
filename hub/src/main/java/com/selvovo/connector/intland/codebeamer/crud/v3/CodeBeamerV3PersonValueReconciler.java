/*
 * Merges the server's current non-user entries into converted values of multi-person fields that
 * are flagged as supporting groups or roles. The constructor takes the changed fields and tracks
 * the person-list fields that carry that flag. reconcile then fetches the current item once. For
 * each converted value that belongs to a tracked field, it appends the item's current entries that
 * are not user references. Values for all other fields pass through unchanged.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3PersonValueConverter;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Item;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldPropertyKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3PersonValueReconciler {
	
	/**
	 * Keyed by field identity, which must equal the string form of a converted value's field id
	 * for that value to be reconciled.
	 */
	private Map<String, Field<List<PersonHandle>>> idsForMultiPersonFieldsNeedingReconciliation = new HashMap<>();

	CodeBeamerV3PersonValueReconciler(Set<Field<?>> changedFields) {
		// Collectors.toMap throws IllegalStateException if two fields share an identity.
		idsForMultiPersonFieldsNeedingReconciliation = FieldIterable.from(changedFields).componentType(PersonHandle.class)
				.filter(FieldPredicates.withPropertyValue(CodeBeamerFieldPropertyKeys.SUPPORTS_GROUP_OR_ROLE, Boolean.TRUE))
				.stream()
				.collect(Collectors.toMap(Field::getIdentity, Function.identity()));
	}

	/**
	 * reconcile fetches the item even when no field is tracked, so this check lets a caller skip
	 * that request.
	 */
	boolean needsReconciliation() {
		return !idsForMultiPersonFieldsNeedingReconciliation.isEmpty();
	}

	List<CodeBeamerV3FieldValue> reconcile(List<CodeBeamerV3FieldValue> convertedValues, RestClient restClient) {
		CodeBeamerV3Item retrievedItem = restClient.createGet("/items/{#$formattedid}").execute(CodeBeamerV3Item.class).getPayload();
		return convertedValues
				.stream()
				.map(converted -> replaceIfNeeded(converted, retrievedItem))
				.collect(Collectors.toList());
	}

	private CodeBeamerV3FieldValue replaceIfNeeded(CodeBeamerV3FieldValue converted, CodeBeamerV3Item retrievedItem) {
		if (!idsForMultiPersonFieldsNeedingReconciliation.containsKey(String.valueOf(converted.getFieldId()))) {
			return converted;
		}
		
		return replace(converted, retrievedItem);
	}

	private CodeBeamerV3FieldValue replace(CodeBeamerV3FieldValue converted, CodeBeamerV3Item retrievedItem) {
		Field<List<PersonHandle>> field = idsForMultiPersonFieldsNeedingReconciliation.get(String.valueOf(converted.getFieldId()));		
		Object modelValue = getValue(field, retrievedItem);
		
		if (hasValueToReconcile(modelValue)) {
			List<CodeBeamerV3Object> currentModelValues = toModelList(Preconditions.checkNotNull(modelValue));
			List<Object> newValues = new ArrayList<>(converted.getValues());
			// Keeps the current entries whose type is not a user reference; for example, with
			// converted [userA] and server [userB, roleX], the result is [userA, roleX].
			List<CodeBeamerV3Object> userValues = currentModelValues
					.stream()
					.filter(value -> !CodeBeamerV3PersonValueConverter.isUserReferenceType(value.getType()))
					.collect(Collectors.toList());
			
			newValues.addAll(userValues);
			converted.setFieldValues(newValues);
		}
		
		return converted;
	}

	/**
	 * A null or non-list server value leaves the converted value unchanged.
	 */
	private boolean hasValueToReconcile(@Nullable Object modelValue) {
		return modelValue != null && modelValue instanceof List;
	}
	
	@SuppressWarnings("unchecked")
	private List<CodeBeamerV3Object> toModelList(Object modelValue) {
		return (List<CodeBeamerV3Object>) modelValue;
	}

	@VisibleForTesting @Nullable 
	static Object getValue(Field<List<PersonHandle>> field, CodeBeamerV3Item newItem) {
		// A field with an API name is read as a named item property; any other field is read as a
		// custom field, whose identity must parse as an int or parseInt throws
		// NumberFormatException.
		if (field.hasProperty(CodeBeamerFieldPropertyKeys.API_NAME)) {
			return newItem.getOtherProperty(Preconditions.checkNotNull(field.getProperty(CodeBeamerFieldPropertyKeys.API_NAME)));
		}
		
		return newItem.getCustomFieldValue(Integer.parseInt(field.getIdentity()));
	}
}
