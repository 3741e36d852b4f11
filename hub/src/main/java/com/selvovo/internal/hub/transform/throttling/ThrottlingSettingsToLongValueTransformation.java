/*
 * Spring component that converts ThrottlingSettings to a Long holding its rate, passing null
 * through.
 */
package com.selvovo.internal.hub.transform.throttling;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ThrottlingSettingsToLongValueTransformation
        extends AbstractValueTransformation<ThrottlingSettings, Long> {

    ThrottlingSettingsToLongValueTransformation() {
        super("throttling-settings-to-long", "Copy", ValueType.create(ThrottlingSettings.class),
                ValueType.create(Long.class));
    }

    @Override
    @Nullable
    public Long transform(ValueTransformationContext context, @Nullable ThrottlingSettings value)
            throws ValidationException {
        // A null settings value yields null; otherwise the rate is widened to long, which cannot
        // lose any value.
        return Optional.ofNullable(value)
                .map(ThrottlingSettings::getRate)
                .map(Integer::longValue)
                .orElse(null);
    }
}
