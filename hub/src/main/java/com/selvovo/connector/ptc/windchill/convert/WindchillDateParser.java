/*
 * Parses Windchill date strings into Dates by trying two patterns in turn, both read in the US
 * locale with UTC as the default zone. The dash-separated "yyyy-MM-dd HH:mm:ss zzz" is tried
 * first, then the slash-separated form. A string matching neither pattern raises a
 * ConnectorException that wraps the last ParseException.
 */
package com.selvovo.connector.ptc.windchill.convert;

import com.selvovo.artifacts.exceptions.ConnectorException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindchillDateParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindchillDateParser.class);

    public Date parseDate(String dateStr) {
        try {
            // A new formatter is built on each call, so no SimpleDateFormat instance, which holds
            // mutable parse state, is shared between callers.
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US);
            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simple.parse(dateStr);
        } catch (ParseException e) {
            // A failure here is only logged at debug level, because the alternate pattern may
            // still succeed.
            LOGGER.debug("Could not parse using default Windchill date format: {}. Attempting to use alternate date format.",
                    e.getMessage());
            return tryAlternateDateFormat(dateStr);
        }
    }

    private Date tryAlternateDateFormat(String dateStr) {
        try {
            // Same layout as the primary pattern, but with slashes between the date parts.
            SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz", Locale.US);
            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simple.parse(dateStr);
        } catch (ParseException e1) {
            throw new ConnectorException("Could not parse date string: " + dateStr, e1);
        }
    }
}
