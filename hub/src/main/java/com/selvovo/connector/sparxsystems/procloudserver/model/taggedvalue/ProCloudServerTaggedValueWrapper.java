package com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue;

import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerNamespaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Root RDF element around one sparx taggedvalue, posted to create or update a tag.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
public class ProCloudServerTaggedValueWrapper {

	/**
	 * Set this through setTaggedValue before posting. While it is null, JAXB writes the RDF root
	 * with no taggedvalue child.
	 */
	@XmlElement(name = "taggedvalue", namespace = ProCloudServerNamespaces.SPARX_OSLC)
	private @Nullable ProCloudServerTaggedValue taggedValue;

	public @Nullable ProCloudServerTaggedValue getTaggedValue() {
		return taggedValue;
	}

	/**
	 * The value is stored as given, so changes made to it before marshalling are the ones sent.
	 */
	public void setTaggedValue(ProCloudServerTaggedValue taggedValue) {
		this.taggedValue = taggedValue;
	}
}
