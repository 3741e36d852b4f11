/*
 * A page of entities read from the JSON key data together with total_count; getEntities yields an
 * empty list when data is missing.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class HpNgaEntityCollection {

	@SerializedName("data")
	private List<HpNgaEntity> entities;

	@SerializedName("total_count")
	private Integer totalCount;

	public HpNgaEntityCollection() {
	}

	public HpNgaEntityCollection(HpNgaEntity entity) {
		setEntities(Collections.singletonList(entity));
	}

	public List<HpNgaEntity> getEntities() {
		return MoreObjects.firstNonNull(entities, Collections.<HpNgaEntity> emptyList());
	}

	public final void setEntities(List<HpNgaEntity> entities) {
		this.entities = entities;
		// Keeps totalCount equal to the list size, or 0 for null, so the single-entity constructor
		// gives a count of 1.
		this.totalCount = entities != null ? entities.size() : 0;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

}
