/*
 * Wraps the user items of a GetUsers reply.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.jdt.annotation.NonNull;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserList", namespace = "urn:rtmAdminService")
public class UserList {

	@XmlElement(name = "item")
	private List<User> items;

	public @NonNull List<User> getItems() {
		// A missing item list becomes an empty immutable list, and each call returns an immutable
		// copy, so callers never get null and cannot change the stored list.
		if (items == null) {
			items = ImmutableList.of();
		}
		return ImmutableList.copyOf(items);
	}

}
