/*
 * Converts between Remedy date-time strings in XML Schema dateTime form and Date, through
 * XMLGregorianCalendar. The static reader is shared with the revision converter.
 */
package com.selvovo.connector.bmc.remedy.convert;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyDateTimeFieldConverter implements RemedyFieldValueConverter<Date> {

	@Override
	@Nullable
	public Date toArtifactValue(@Nullable RemedyField remedyField) {
		return remedyFieldToDateTime(remedyField);
	}

	@Nullable
	static Date remedyFieldToDateTime(@Nullable RemedyField remedyField) {
		// A missing field or an empty value reads as null. A malformed string makes the parser
		// throw IllegalArgumentException, which is not caught here.
		if (remedyField == null || Strings.isNullOrEmpty(remedyField.getValue())) {
			return null;
		}
		try {
			XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(
					remedyField.getValue());
			return xmlCal.toGregorianCalendar().getTime();
		} catch (DatatypeConfigurationException e) {
			throw new ConnectorException("Failed to convert date field", e);
		}

	}

	@Override
	@Nullable
	public String toRemedyValue(Field<?> field, @Nullable Date value) {
		if (value == null) {
			return null;
		}
		try {
			// Using UTC gives the output a Z offset, and clearing the fractional second drops
			// milliseconds: the epoch Date becomes 1970-01-01T00:00:00Z.
			GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			cal.setTime(value);
			XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
			xmlCal.setFractionalSecond(null);
			return xmlCal.toXMLFormat();
		} catch (DatatypeConfigurationException e) {
			throw new ConnectorException("Failed to convert date field", e);
		}
	}
}
