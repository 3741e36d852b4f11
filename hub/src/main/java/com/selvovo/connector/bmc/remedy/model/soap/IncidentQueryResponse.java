/*
 * Holds the unmarshalled reply to a single-incident query and exposes the returned record's fields
 * as a list of RemedyField values.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "HelpDesk_Query_ServiceResponse", namespace = "urn:Tasktop_IncidentInterface_WS")
public class IncidentQueryResponse extends AbstractQueryResponse {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	@Override
	public List<RemedyField> getFields() {
		// Falls back to an empty immutable list, so callers never receive null.
		return MoreObjects.firstNonNull(fields, ImmutableList.<RemedyField> of());
	}

}
