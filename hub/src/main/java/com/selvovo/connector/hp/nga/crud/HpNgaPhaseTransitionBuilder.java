/*
 * Turns a transition into the entity body for a phase change, nesting the transition ID under
 * "phase" with type "phase". For example, transition ID 1234 gives attributes {"phase": {"type":
 * "phase", "id": "1234"}}. Both maps are Guava ImmutableMaps, which reject null keys and values.
 */
package com.selvovo.connector.hp.nga.crud;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;

import java.util.Map;

public class HpNgaPhaseTransitionBuilder {

	public static HpNgaEntity build(Transition transition) {
		// a transition is sent as a change of the phase reference
		Map<String, String> entry = ImmutableMap.of("type", "phase", "id",
				transition.getAttributeChecked(TransitionFields.ID));
		Map<String, Object> attributes = ImmutableMap.of("phase", entry);

		final HpNgaEntity entity = new HpNgaEntity();
		entity.setAttributes(attributes);
		return entity;
	}
}
