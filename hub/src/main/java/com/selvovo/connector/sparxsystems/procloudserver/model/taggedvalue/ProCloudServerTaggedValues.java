/*
 * Collects tagged-value members that appear as rdfs member elements inside an rdf Description
 * wrapper. Unlike the root wrapper it has no XmlRootElement, so it is bound only as a child, as
 * the taggedValues field of the description class does.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerTaggedValues {
	@XmlElementWrapper(name = "Description", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	@XmlElement(name = "member", namespace = "http://www.w3.org/2000/01/rdf-schema#")
	private @Nullable List<ProCloudServerTaggedValueMember> taggedValueMembers;

	public @NonNull List<ProCloudServerTaggedValueMember> getTaggedValueMembers() {
		// Follows the same null-to-empty rule as the root wrapper.
		return taggedValueMembers == null ? Collections.emptyList() : Preconditions.checkNotNull(taggedValueMembers);
	}

}
