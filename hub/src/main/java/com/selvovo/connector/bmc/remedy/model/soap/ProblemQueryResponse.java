/*
 * Holds the unmarshalled reply to a single-problem query and exposes the record's returned fields
 * as RemedyField values.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Problem_Query_ServiceResponse", namespace = "urn:Tasktop_ProblemInterface_WS")
public class ProblemQueryResponse extends AbstractQueryResponse {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	@Override
	public List<RemedyField> getFields() {
		// Falls back to an empty immutable list, so callers never receive null.
		return MoreObjects.firstNonNull(fields, ImmutableList.<RemedyField> of());
	}

}
