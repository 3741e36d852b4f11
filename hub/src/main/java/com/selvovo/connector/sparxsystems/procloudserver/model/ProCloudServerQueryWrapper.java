package com.selvovo.connector.sparxsystems.procloudserver.model;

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

/**
 * Root RDF element of a query result: rdfs:member entries inside rdf:Description, each wrapping one resource.
 */
@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerQueryWrapper {

	/**
	 * rdf:Description is the wrapper, and each rdfs:member inside it becomes one list entry.
	 * Without a Description the field stays null.
	 */
	@XmlElementWrapper(name = "Description", namespace = ProCloudServerNamespaces.RDF)
	@XmlElement(name = "member", namespace = ProCloudServerNamespaces.RDFS)
	private @Nullable List<ProCloudServerMember> results;

	/**
	 * Returns an empty list when there are no results, never null.
	 */
	public @NonNull List<ProCloudServerMember> getResultList() {
		// checkNotNull cannot fail after the null test; it only narrows the type for null
		// analysis. The empty list is immutable, so callers must not modify the result.
		return results == null ? Collections.emptyList() : Preconditions.checkNotNull(results);
	}
}
