/*
 * Binds one field of an item in the Integrity schema: the name comes from the Name attribute and
 * the value from a dateTime or a shorttext child, each of which wraps a value element. Each getter
 * returns the inner string of its own child and null when that child is absent, so a text field
 * gives null from getDate and a date field gives null from getText.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityItemField {

	@XmlAttribute(name = "Name")
	private String fieldName;

	@XmlElement(name = "dateTime", namespace = "http://webservice.mks.com/10/2/Integrity/schema")
	private DateValue dateTime;

	@XmlElement(name = "shorttext", namespace = "http://webservice.mks.com/10/2/Integrity/schema")
	private TextValue text;

	@Nullable
	public String getName() {
		return fieldName;
	}

	@Nullable
	public String getText() {
		if (text != null) {
			return text.getValue();
		}
		return null;
	}

	/**
	 * Returns the date as the raw string from the response, with no parsing here.
	 */
	@Nullable
	public String getDate() {
		if (dateTime != null) {
			return dateTime.getValue();
		}
		return null;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("fieldName", fieldName).add("dateTime", dateTime).add("text", text)
				.toString();
	}

	private static class TextValue {

		@XmlElement(name = "value", namespace = "http://webservice.mks.com/10/2/Integrity/schema")
		private String value;

		@Nullable
		String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("value", value).toString();
		}
	}

	private static class DateValue {

		@XmlElement(name = "value", namespace = "http://webservice.mks.com/10/2/Integrity/schema")
		private String value;

		@Nullable
		String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("value", value).toString();
		}
	}
}
