/*
 * Converts ProxySettings to RestProxySettings for the REST layer as a registered
 * ValueTransformation. A null input gives null. Otherwise the whole settings object goes to the
 * RestProxySettings factory that creates the REST form with its secret password handling.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.RestProxySettings;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ProxySettingsToRestProxySettingsValueTransformation extends
        ValueTransformation<ProxySettings, RestProxySettings> {

    ProxySettingsToRestProxySettingsValueTransformation() {
        // Registers the transformation by id and display name, from ProxySettings to
        // RestProxySettings.
        super("proxy-settings-to-rest-proxy-settings", "Proxy Settings to Rest Proxy Settings",
                ValueType.create(ProxySettings.class), ValueType.create(RestProxySettings.class));

    }

    @Override
    public @Nullable
    RestProxySettings transform(ValueTransformationContext context, @Nullable ProxySettings proxySettings)
            throws ValidationException {
        if (proxySettings == null) {
            return null;
        }
        return RestProxySettings.createWithSecretPassword(proxySettings);
    }

    @Override
    public ValueTransformationBuilder<?, ProxySettings, RestProxySettings> copy() {
        // copy returns a builder seeded from this transformation, through which a changed variant
        // can be made.
        return ValueTransformationBuilder.of(this);
    }

}
