/*
 * Offers the three modified-since choices and turns a chosen one into a server timestamp.
 * listOptions supplies the choices, and getSinceDate maps one of them back to the current time
 * minus one, three or seven days as an XMLGregorianCalendar. The same three constants serve both
 * purposes, so a new choice must be added to the list and to the mapping together.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmRecentSearchSinceListOptionsOperation extends ListFieldOptionsOperation {

    /**
     * Matching in getSinceDate uses equals on these instances, so an option with a different id or
     * label is rejected.
     */
    static final ValueWithLabel LAST_24_HOURS = ValueWithLabel.create("last-24-hours", "Last 24 hours");
    static final ValueWithLabel LAST_3_DAYS = ValueWithLabel.create("last-3-days", "Last 3 days");
    static final ValueWithLabel LAST_7_DAYS = ValueWithLabel.create("last-7-days", "Last 7 days");

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        return ImmutableList.of(LAST_24_HOURS, LAST_3_DAYS, LAST_7_DAYS);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // OptionsOrdering.none() is returned instead of a sorting comparator, leaving the options
        // in the listed order from shortest to longest span.
        return OptionsOrdering.none();
    }

    /**
     * Uses a calendar set to the current time in the default time zone.
     */
    public static XMLGregorianCalendar getSinceDate(ValueWithLabel sinceOption) {
        Preconditions.checkNotNull(sinceOption);
        return getSinceDate(new GregorianCalendar(), sinceOption);
    }

    /**
     * Changes the given calendar in place and then converts it; callers that reuse the calendar
     * see the shifted value.
     */
    static XMLGregorianCalendar getSinceDate(GregorianCalendar calendar, ValueWithLabel sinceOption) {
        Preconditions.checkNotNull(sinceOption);

        if (sinceOption.equals(LAST_24_HOURS)) {
            // Subtracts calendar days, keeping the time of day: Wednesday 15:00 becomes Tuesday
            // 15:00, which differs from exactly 24 hours across a daylight-saving change.
            calendar.add(GregorianCalendar.DATE, -1);
        } else if (sinceOption.equals(LAST_3_DAYS)) {
            calendar.add(GregorianCalendar.DATE, -3);
        } else if (sinceOption.equals(LAST_7_DAYS)) {
            calendar.add(GregorianCalendar.DATE, -7);
        } else {
            // Null is rejected earlier by checkNotNull, so this branch covers only non-null values
            // other than the three options.
            throw new IllegalArgumentException(MessageFormat.format("Unknown since option found: {0}", sinceOption));
        }
        try {
            // A factory configuration failure is wrapped as a ConnectorException so the search
            // fails with the connector's own exception type.
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        } catch (DatatypeConfigurationException e) {
            throw new ConnectorException("An unexpected internal error occurred.", e);
        }
    }
}
