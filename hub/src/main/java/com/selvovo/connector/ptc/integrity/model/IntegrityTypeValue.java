/*
 * Holds one field value from the generic schema, read from whichever typed child element the field
 * carries: int, datetime, string, boolean, double, a single Item, a ValueList of strings or a list
 * of ItemList work items. Absent elements stay null. The scalar getters return null in that case,
 * while the list getters return empty lists. getDateValue hands out a copy instead of the stored
 * Date.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * JAXBean for holding a field value. Any one of the typed elements may be set.
 * 
 */

public class IntegrityTypeValue {

	@XmlElement(name = "int", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private Integer intValue;

	@XmlElement(name = "datetime", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private Date datetimeValue;

	@XmlElement(name = "string", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private String stringValue;

	@XmlElement(name = "boolean", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private Boolean booleanValue;

	@XmlElement(name = "double", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private Double doubleValue;

	@XmlElement(name = "Item", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private IntegrityWorkItem workItem;

	@XmlElement(name = "ValueList", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private ValueList valueList;

	/**
	 * There is no wrapper annotation, so each repeated ItemList element becomes one work item in
	 * this list.
	 */
	@XmlElement(name = "ItemList", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private List<IntegrityWorkItem> workItems;

	public @NonNull
	List<String> getItemIds() {
		if (workItems == null) {
			return ImmutableList.of();
		}
		// Work items without an Id element are dropped. For three items where one has no Id, the
		// result holds two ids while getWorkItems still returns three.
		return workItems.stream().map(IntegrityWorkItem::getId).filter(Objects::nonNull).collect(Collectors.toList());
	}

	public @NonNull
	List<String> getStringValues() {
		if (valueList != null && valueList.stringValues != null) {
			// The strings are copied into an immutable list, so callers cannot change the
			// unmarshalled values.
			return ImmutableList.copyOf(valueList.stringValues);
		}
		return ImmutableList.of();
	}

	public @Nullable
	IntegrityWorkItem getWorkItem() {
		return workItem;
	}

	public List<IntegrityWorkItem> getWorkItems() {
		if (workItems == null) {
			return ImmutableList.of();
		}
		// The result is an immutable copy, unlike the list from getFields on a work item.
		return ImmutableList.copyOf(workItems);
	}

	/**
	 * List of values
	 */
	private static class ValueList {

		/**
		 * Each string child of ValueList becomes one entry in this list.
		 */
		@XmlElement(name = "string", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
		private List<String> stringValues;
	}

	public @Nullable
	Integer getIntValue() {
		return intValue;
	}

	/* some fields are marked boolean */
	public @Nullable
	Boolean getBooleanValue() {
		return booleanValue;
	}

	/* some fields are marked double */
	public @Nullable
	Double getDoubleValue() {
		return doubleValue;
	}

	public @Nullable
	String getStringValue() {
		return stringValue;
	}

	public @Nullable
	Date getDateValue() {
		if (datetimeValue == null) {
			return null;
		}
		// Date is mutable, so a new Date with the same time is returned and changing it leaves
		// this value unchanged.
		return new Date(datetimeValue.getTime());
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("intValue", intValue).add("doubleValue", doubleValue)
				.add("booleanValue", booleanValue).add("dateTimeValue", datetimeValue).add("stringValue", stringValue)
				.add("workItem", workItem).add("itemList", workItems).add("valueList", valueList).toString();
	}
}
