/*
 * Maps a single-change lookup response. Its record values are gathered from arbitrary child
 * elements into a RemedyField list.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_Query_ServiceResponse", namespace = "urn:Tasktop_ChangeInterface_WS")
public class ChangeQueryResponse extends AbstractQueryResponse {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	@Override
	public List<RemedyField> getFields() {
		// An empty immutable list stands in when no fields were unmarshalled.
		return MoreObjects.firstNonNull(fields, ImmutableList.<RemedyField> of());
	}
}
