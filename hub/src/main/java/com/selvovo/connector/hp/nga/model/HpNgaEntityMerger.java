/*
 * Combines several HpNgaEntity instances into one destination entity. The first non-empty ID is
 * adopted and later IDs must equal it; attributes are unioned, and a key seen twice must carry
 * equal values. Any conflict throws IllegalStateException from Preconditions.checkState. Typical
 * use chains calls, as in new HpNgaEntityMerger().mergeWith(a).mergeWith(b).get().
 */
package com.selvovo.connector.hp.nga.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class HpNgaEntityMerger {

	private final HpNgaEntity destEntity;

	public HpNgaEntityMerger() {
		this.destEntity = new HpNgaEntity();
		// A mutable map is required because getAttributes would otherwise return the immutable
		// empty map, and the put in mergeAttributes would fail.
		this.destEntity.setAttributes(new HashMap<String, Object>());
	}

	public HpNgaEntityMerger mergeWith(HpNgaEntity srcEntity) {
		// IDs are checked first, so an ID conflict throws before any attribute is copied.
		mergeIds(srcEntity);
		mergeAttributes(srcEntity);
		return this;
	}

	public HpNgaEntity get() {
		return destEntity;
	}

	private void mergeAttributes(HpNgaEntity srcEntity) {
		Map<String, Object> destAttributes = destEntity.getAttributes();
		for (Map.Entry<String, Object> srcAttribute : srcEntity.getAttributes().entrySet()) {
			String fieldId = srcAttribute.getKey();
			Object srcValue = srcAttribute.getValue();
			Object destValue = destAttributes.get(fieldId);

			// containsKey rather than a null check, so a stored null still conflicts: "name"→null
			// merged with "name"→"x" throws.
			if (destAttributes.containsKey(fieldId)) {
				Preconditions.checkState(Objects.equals(destValue, srcValue),
						"Attempting to merge value ('%s') from field '%s' but this repository model entity"
								+ " already has a value ('%s') for that field.", srcValue, fieldId, destValue);
			} else {
				destAttributes.put(fieldId, srcValue);
			}
		}
	}

	private void mergeIds(HpNgaEntity srcEntity) {
		String destId = destEntity.getId();
		String srcId = srcEntity.getId();
		// With destination ID null and source "7", "7" is adopted; with "7" and "8" it throws;
		// with "7" and a null source ID it also throws.
		Preconditions.checkState(Strings.isNullOrEmpty(destId) || Objects.equals(destId, srcId),
				"Attempting to merge a repository model entity with ID '%s' into this entity that has" + " ID '%s'.",
				srcId, destId);

		if (Strings.isNullOrEmpty(destId)) {
			destEntity.setId(srcId);
		}
	}

}
