package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One field of a Remedy web service request or response: an element with the field's name in the
 * form's namespace, whose text is the value.
 */
@XmlJavaTypeAdapter(RemedyFieldAdapter.class)
public class RemedyField {

	private final String name;

	private final String namespace;

	/**
	 * Only the value can change. The element name and namespace stay fixed, so a field can be
	 * given a new value and still serialize to the same element.
	 */
	private String value;

	public RemedyField(String name, String namespace, String value) {
		this.name = name;
		this.namespace = namespace;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("name", name).add("namespace", namespace).add("value", value)
				.toString();
	}
}
