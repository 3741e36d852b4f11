/*
 * Reads a commandResponse in the generic namespace. Its work items and return status are reached
 * through the nested return wrapper, which gives an empty list or null when the wrapper is absent.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * XMl <em>response</em> for PTC command API calls.
 * 
 */

@XmlRootElement(name = "commandResponse", namespace = IntegrityNamespaceConstants.GENERIC)
public class IntegrityWorkItemsResponse extends SoapBody {

	@XmlElement(name = "return")
	private IntegrityWorkItemsResponseReturn returnedPayload;

	public @NonNull
	List<IntegrityWorkItem> getWorkItems() {
		if (returnedPayload == null) {
			return ImmutableList.of();
		}
		// Callers get an immutable list that they cannot change, whether or not the response held
		// any items.
		return ImmutableList.copyOf(returnedPayload.getWorkItems());
	}

	public @Nullable
	String getReturnStatus() {
		if (returnedPayload == null) {
			return null;
		}
		// This is still null when the wrapper has no return status element.
		return returnedPayload.getReturnStatus();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("returnedPayload", returnedPayload).toString();
	}
}
