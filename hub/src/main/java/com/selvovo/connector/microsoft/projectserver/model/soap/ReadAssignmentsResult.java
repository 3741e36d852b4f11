package com.selvovo.connector.microsoft.projectserver.model.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The ReadAssignmentsResult element of the Statusing service: an inline schema, which is not read,
 * followed by the diffgram holding the data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
class ReadAssignmentsResult {

	/**
	 * Only the diffgram is mapped. The inline schema before it has no field, so unmarshalling
	 * skips it.
	 */
	@XmlElement(name = "diffgram", namespace = ProjectServerNamespaces.DIFFGRAM)
	private Diffgram diffgram;

	/**
	 * Null when the result carries no diffgram.
	 */
	Diffgram getDiffgram() {
		return diffgram;
	}
}
