package com.selvovo.connector.hp.ppm.model.soap;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A properly namespaced soap bean for a resource. All the fields in this object are expected to be considered in the
 * domain of the SOAP namespace.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmSoapResource {
	/**
	 * The only identifying field; equality and hashing depend on it alone.
	 */
	@XmlElement(name = "resourceId", namespace = "http://mercury.com/ppm/pm/1.0")
	private Long resourceId;

	public HpPpmSoapResource() {
	}

	public Long getResourceId() {
		return resourceId;
	}

	/**
	 * Compares exact classes, so a subclass instance never equals a base instance. Two resources
	 * with null ids are equal.
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HpPpmSoapResource referenceToCompare = (HpPpmSoapResource) obj;
		return Objects.equals(resourceId, referenceToCompare.resourceId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(resourceId);
	}

	public HpPpmSoapResource(Long resourceId) {
		this.resourceId = resourceId;
	}
}
