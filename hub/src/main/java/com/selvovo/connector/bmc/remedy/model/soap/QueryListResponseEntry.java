/*
 * One row of a query-list reply, holding that row's child elements as RemedyField values. A
 * missing list reads as empty.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;

import org.eclipse.jdt.annotation.Nullable;

public class QueryListResponseEntry {
	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	public List<RemedyField> getFields() {
		return MoreObjects.firstNonNull(fields, ImmutableList.<RemedyField> of());
	}
}
