/*
 * Maps the RDF root document of a tagged-value response to its list of members, which JAXB reads
 * from member elements nested inside a taggedvalues wrapper element.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RDF", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
public class ProCloudServerTaggedValueMembersWrapper {

	@XmlElementWrapper(name = "taggedvalues", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	@XmlElement(name = "member", namespace = "http://www.w3.org/2000/01/rdf-schema#")
	private @Nullable List<ProCloudServerTaggedValueMember> taggedValueMembers;

	public @NonNull List<ProCloudServerTaggedValueMember> getTaggedValueMembers() {
		// A missing wrapper leaves the field null, so callers get an empty list instead.
		// checkNotNull cannot fail here because the branch already excludes null; it only turns
		// the nullable field into the non-null return type.
		return taggedValueMembers == null ? Collections.emptyList() : Preconditions.checkNotNull(taggedValueMembers);
	}
}
