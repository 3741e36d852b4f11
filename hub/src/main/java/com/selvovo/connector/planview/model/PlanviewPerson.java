/*
 * Holds a Planview person's string attributes keyed by person schema field, then copies them onto
 * an entity. The constructor stores username and resource code, display name and email are added
 * later by setters, and applyAllAttributesTo writes every stored entry to the given entity.
 */
package com.selvovo.connector.planview.model;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.planview.schema.PlanviewPersonSchema;

import java.util.HashMap;
import java.util.Map;

public class PlanviewPerson {
	private final Map<Field<String>, String> attributes = new HashMap<Field<String>, String>();

	public PlanviewPerson(String username, String code) {
		attributes.put(PlanviewPersonSchema.USERNAME, username);
		attributes.put(PlanviewPersonSchema.RESOURCE_CODE, code);
	}

	public String getCode() {
        return attributes.get(PlanviewPersonSchema.RESOURCE_CODE);
	}

	public void setDisplayName(String displayName) {
		attributes.put(PlanviewPersonSchema.DISPLAY_NAME, displayName);
	}

	public void setEmail(String email) {
		attributes.put(PlanviewPersonSchema.EMAIL, email);
	}

	/**
	 * Only fields that were put are written, in no fixed order; display name and email are skipped
	 * unless their setters ran, and a setter given null still stores a null entry.
	 */
	public void applyAllAttributesTo(MutableEntity builder) {
        for (Map.Entry<Field<String>, String> entry : attributes.entrySet()) {
            builder.setAttribute(entry.getKey(), entry.getValue());
        }
	}
}
