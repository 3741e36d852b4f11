/*
 * Holds a list of field metadata entries; getEntries returns an empty immutable list instead of
 * null when none were read.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import static com.google.common.base.MoreObjects.firstNonNull;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestFieldMetadataList {

	@Nullable
	private List<RemedyRestFieldMetadata> entries;

	public List<RemedyRestFieldMetadata> getEntries() {
		return firstNonNull(entries, ImmutableList.<RemedyRestFieldMetadata> of());
	}

}
