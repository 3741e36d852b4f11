/*
 * Reads a getItemsByCustomQueryResponse. The return element holds repeated Item elements in the
 * Integrity schema namespace, and each Item becomes an IntegrityQueryItem. getItems reaches
 * through the nested return wrapper and gives an empty list when either the return element or its
 * items are absent, so callers need no null checks.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;

/**
 *  XML <em>response</em> class for PTC getItemsByCustomQuery API call.
 * 
 */
@XmlRootElement(name = "getItemsByCustomQueryResponse", namespace = IntegrityNamespaceConstants.INTEGRITY)
public class IntegrityQuerySearchResponse extends SoapBody {

	/**
	 * This is null when the response has no return element.
	 */
	@XmlElement(name = "return")
	private IntegrityQuerySearchResponseReturn returnedPayload;

	public @NonNull
	List<IntegrityQueryItem> getItems() {
		if (returnedPayload == null) {
			return ImmutableList.of();
		}

		// When items are present, the unmarshalled list itself is returned, not a copy.
		return returnedPayload.getItems();
	}

	/**
	 * Jaxb Element.
	 * 
	 * Expected XML for returns looks like:
	 * <return>
	 * <TotalCount>1</TotalCount>
	 * <Item ItemId="1111" xmlns="http://webservice.mks.com/10/2/Integrity/schema">
	 * <ItemField EncryptedValue="false" Name="Active">true</ItemField>
	 * <ItemField EncryptedValue="false" Name="Type">Defect</ItemField>
	 * <ItemField EncryptedValue="false" Name="Reproducible Y/N">Yes</ItemField>
	 * </Item>
	 * </return>
	 * 
	 */

	private static class IntegrityQuerySearchResponseReturn {

		/**
		 * Only Item children are bound. Other children, such as TotalCount in the sample, are
		 * ignored when the XML is read.
		 */
		@XmlElement(name = "Item", namespace = IntegrityNamespaceConstants.INTEGRITY_SCHEMA)
		private List<IntegrityQueryItem> items;

		@NonNull
		List<IntegrityQueryItem> getItems() {
			if (items == null) {
				return ImmutableList.of();
			}

			return items;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("items", items).toString();

		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("returnedPayload", returnedPayload).toString();
	}

}
