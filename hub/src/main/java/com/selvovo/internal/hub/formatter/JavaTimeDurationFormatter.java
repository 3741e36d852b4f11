/*
 * Formats java.time.Duration values by handing them to the hub's static DurationFormatter, which
 * is separate from the artifact Duration formatter in this package.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.hub.formatter.ValueFormatter;

import org.springframework.stereotype.Component;

@Component
class JavaTimeDurationFormatter extends ValueFormatter<java.time.Duration> {

    JavaTimeDurationFormatter() {
        super(java.time.Duration.class);
    }

    @Override
    public String format(java.time.Duration value) {
        return com.selvovo.hub.DurationFormatter.format(value);
    }

}
