package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * XMl Bean Result class that corresponds to an Item from a custom query.
 * 
 */
public class IntegrityQueryItem {

	/**
	 * ItemId is read as an attribute of Item, not as a child element: in the Integrity schema
	 * namespace, or unqualified with no namespace as in the expected response.
	 */
	@XmlAttribute(name = "ItemId", namespace = IntegrityNamespaceConstants.INTEGRITY_SCHEMA)
	private String itemId;

	@XmlAttribute(name = "ItemId")
	private String unqualifiedItemId;

	@XmlElement(name = "ItemField", namespace = IntegrityNamespaceConstants.INTEGRITY_SCHEMA)
	private List<IntegrityItemField> fields;

	public @Nullable
	String getItemId() {
		return itemId != null ? itemId : unqualifiedItemId;
	}

	/**
	 * A missing ItemField list yields an empty immutable list; otherwise the unmarshalled list
	 * itself is returned, not a copy.
	 */
	public @NonNull
	List<IntegrityItemField> getItemFields() {
		if (fields == null) {
			return ImmutableList.of();
		}
		return fields;
	}

	/**
	 * Returns the first field whose name equals the argument exactly; later fields with the same
	 * name are never reached. The name must not be null.
	 */
	public @NonNull
	Optional<IntegrityItemField> getItemFieldByName(String name) {
		if (fields == null) {
			return Optional.empty();
		}

		for (IntegrityItemField itemField : fields) {
			if (name.equals(itemField.getName())) {
				return Optional.of(itemField);
			}
		}
		return Optional.empty();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("itemId", itemId).add("fields", fields).toString();
	}
}
