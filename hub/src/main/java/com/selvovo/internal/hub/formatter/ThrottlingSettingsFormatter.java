/*
 * Formats throttling settings as "{rate} requests per {unit}", with the unit duration rendered by
 * the hub's static DurationFormatter.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.hub.formatter.ValueFormatter;

import java.text.MessageFormat;

import org.springframework.stereotype.Component;

@Component
public class ThrottlingSettingsFormatter extends ValueFormatter<ThrottlingSettings> {

    ThrottlingSettingsFormatter() {
        super(ThrottlingSettings.class);
    }

    @Override
    public String format(ThrottlingSettings value) {
        return MessageFormat.format("{0} requests per {1}", value.getRate(),
                com.selvovo.hub.DurationFormatter.format(value.getUnit()));
    }

}
