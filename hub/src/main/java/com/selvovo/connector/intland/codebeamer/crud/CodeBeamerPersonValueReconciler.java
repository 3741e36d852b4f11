/*
 * Keeps role entries on person-valued fields when an item is written back. The constructor keeps
 * the identities of the changed fields whose SUPPORTS_GROUP_OR_ROLE property is TRUE.
 * needsReconciliation tells the caller whether any such field exists. reconcile then fetches the
 * stored item and appends every stored entry whose uri starts with /role/ to the new value of each
 * of those fields.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItem;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldPropertyKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerPersonValueReconciler {

	/**
	 * Holds field identities, which are also the keys into the converted value map and into the
	 * item's other properties.
	 */
	private final Set<String> idsOfChangedFieldsSupportingGroupOrRole;

	CodeBeamerPersonValueReconciler(Set<Field<?>> changedFields) {
		idsOfChangedFieldsSupportingGroupOrRole = FieldIterable.from(changedFields).
			filter(FieldPredicates.withPropertyValue(CodeBeamerFieldPropertyKeys.SUPPORTS_GROUP_OR_ROLE, Boolean.TRUE)).
			stream().map(field -> field.getIdentity()).
			collect(Collectors.toSet());
	}

	boolean needsReconciliation() {
		return !idsOfChangedFieldsSupportingGroupOrRole.isEmpty();
	}

	/**
	 * Returns a new unmodifiable map and leaves the input map untouched. Fields outside the set
	 * pass through as they are. Example: a new value of [{uri:/user/1}] and a stored value of
	 * [{uri:/user/2},{uri:/role/3}] give [{uri:/user/1},{uri:/role/3}].
	 */
	Map<String, Object> reconcile(Map<String, Object> convertedValues, RestClient restClient) {
		Map<String, Object> reconciledValues = new HashMap<>(convertedValues);
		// The current item is fetched on every call, so callers should check needsReconciliation
		// first to avoid a needless request.
		CodeBeamerItem item = restClient.doGet("/item/{#$formattedid}", CodeBeamerItem.class);

		for (String fieldId : idsOfChangedFieldsSupportingGroupOrRole) {
			Object convertedValue = convertedValues.get(fieldId);
			Object retrievedValue = item.getOtherProperty(fieldId);

			// A tracked field that is absent from convertedValues is put with a null value here.
			reconciledValues.put(fieldId, replaceIfNeeded(convertedValue, retrievedValue));
		}
		return Collections.unmodifiableMap(reconciledValues);
	}

	@SuppressWarnings("unchecked")
	private Object replaceIfNeeded(Object convertedValue, @Nullable Object retrievedValue) {
		// Appending is only done when both sides are lists. A null stored value, or a null
		// converted value (null is never an instanceof List), leaves the converted value as it is.
		if (retrievedValue == null ||
			!(convertedValue instanceof List)
				|| !(retrievedValue instanceof List)) {
			return convertedValue;
		}
		return replace((List<Map<String, String>>) convertedValue, (List<Map<String, String>>) retrievedValue);
	}

	private Object replace(List<Map<String, String>> convertedValue, List<Map<String, String>> retrievedValue) {
		List<Map<String, String>> reconciledList = new ArrayList<>(convertedValue);
		for (Map<String, String> value : retrievedValue) {
			// Only role entries are carried over from the stored value. User and group entries
			// come solely from the new value, so removing them still works.
			if (value.containsKey("uri") && value.get("uri").startsWith("/role/")) {
				reconciledList.add(value);
			}
		}
		return Collections.unmodifiableList(reconciledList);
	}
}
