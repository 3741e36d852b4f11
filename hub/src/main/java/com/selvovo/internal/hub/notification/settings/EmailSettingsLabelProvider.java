/*
 * Labels configuration elements whose type is EmailSettings or a subtype by returning the
 * settings' own label.
 */
package com.selvovo.internal.hub.notification.settings;

import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.notification.settings.EmailSettings;

import org.springframework.stereotype.Component;

@Component
public class EmailSettingsLabelProvider extends LabelProvider {

    @Override
    protected String createLabel(Object element) {
        // The cast assumes callers pass only elements of a supported type; anything else throws
        // ClassCastException.
        EmailSettings settings = (EmailSettings) element;
        return settings.getLabel();
    }

    @Override
    public boolean supportsConfigurationType(Class<?> configurationType) {
        return EmailSettings.class.isAssignableFrom(configurationType);
    }

}
