/*
 * Base model holding a Targetprocess id, with equality and hashing by that id.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

public class TargetprocessEntity {
	@SerializedName("Id")
	private Long id;

	public Long getId() {
		return id;
	}

	public TargetprocessEntity setId(Long id) {
		this.id = id;
		return this;
	}

	/**
	 * Uses Long.parseLong, so "17" sets id 17 and a non-numeric string throws
	 * NumberFormatException.
	 */
	public TargetprocessEntity setId(String id) {
		return setId(Long.parseLong(id));
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Classes must match exactly, so a named entity and a plain entity with the same id are
		// not equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final TargetprocessEntity other = (TargetprocessEntity) obj;
		return Objects.equal(getId(), other.getId());
	}
}
