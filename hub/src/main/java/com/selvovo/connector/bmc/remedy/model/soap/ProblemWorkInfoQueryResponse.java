/*
 * JAXB binding for the problem work-info query reply. Every child element of the root is collected
 * as a RemedyField and read through getFields.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Problem_WorkInfo_QueryResponse", namespace = RemedySoapNamespaces.NS_PROBLEM_WORKINFO_SERVICE)
public class ProblemWorkInfoQueryResponse extends AbstractQueryResponse {
	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	@Override
	public List<RemedyField> getFields() {
		// A reply with no field elements leaves the list null, so an empty list is returned in its
		// place.
		return MoreObjects.firstNonNull(fields, ImmutableList.<RemedyField> of());
	}

}
