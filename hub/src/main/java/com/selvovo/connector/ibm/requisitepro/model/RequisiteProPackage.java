package com.selvovo.connector.ibm.requisitepro.model;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A package as read from and sent to the server. The key is left unset, and so not sent, when a
 * package is created.
 */
@XmlRootElement(name = "Package")
@XmlAccessorType(XmlAccessType.FIELD)
public class RequisiteProPackage implements RequisiteProIPackage {

	@XmlAttribute(name = "Name")
	private String name;

	@XmlAttribute(name = "Description")
	@Nullable
	private String description;

	/**
	 * Boxed so an unset key stays null and JAXB leaves the attribute out; a primitive would always
	 * write Key="0".
	 */
	@XmlAttribute(name = "Key")
	@Nullable
	private Long key;

	/**
	 * Number of elements in the package; 0 when the attribute is absent.
	 */
	@XmlAttribute(name = "Count")
	private long count;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Throws NullPointerException when the key is unset.
	 */
	@Override
	public long getKey() {
		return Preconditions.checkNotNull(key);
	}

	/**
	 * Passing null clears the key again, so it is not sent.
	 */
	public void setKey(Long key) {
		this.key = key;
	}

	public long getCount() {
		return count;
	}

}
