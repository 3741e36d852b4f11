/*
 * Chooses how email settings are converted based on the deployment environment, which is checked
 * again on every call. Outside hosted deployments, both directions go to the default converter. In
 * hosted deployments, only the fields of the user-facing hosted settings type cross the REST
 * boundary. Outgoing settings are copied into that type and marshalled without options, and
 * incoming values are merged onto the stored settings, so every other field keeps its stored
 * value.
 */
package com.selvovo.internal.hub.notifications.rest;

import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsBuilder;
import com.selvovo.hub.notification.settings.EmailSettingsFields;
import com.selvovo.hub.notification.settings.EmailSettingsService;
import com.selvovo.internal.hub.notifications.rest.model.RestEmailSettings;
import com.selvovo.internal.hub.notifications.rest.model.UserFacingHostedEmailSettings;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DeploymentAwareEmailSettingsConverter implements EmailSettingsConverter {

    private final DefaultEmailSettingsConverter defaultConverter;
    private final EmailSettingsService emailSettingsService;
    private final DeploymentEnvironmentService deploymentEnvironmentService;
    private final EntityMarshaller entityMarshaller;

    @Inject
    public DeploymentAwareEmailSettingsConverter(DefaultEmailSettingsConverter defaultConverter,
            EmailSettingsService emailSettingsService, DeploymentEnvironmentService deploymentEnvironmentService,
            EntityMarshaller entityMarshaller) {
        this.defaultConverter = defaultConverter;
        this.emailSettingsService = emailSettingsService;
        this.deploymentEnvironmentService = deploymentEnvironmentService;
        this.entityMarshaller = entityMarshaller;
    }

    @Override
    public RestEmailSettings convertFromEmailSettings(EmailSettings settings) {
        if (deploymentEnvironmentService.get().isHosted()) {
            UserFacingHostedEmailSettings hostedEmailSettings = new UserFacingHostedEmailSettings();
            // Only fields present in both types are copied, and fields the hosted type lacks are
            // skipped rather than failing, so the response holds just what that type declares.
            EntityAttributeCopier.from(settings).to(hostedEmailSettings).equivalentFieldsOnly()
                    .skipMissingTargetFields().copy();
            return RestEmailSettings.fromRestEntity(entityMarshaller.toRestEntity(hostedEmailSettings,
                    OptionsStrategy.withoutOptions()));
        } else {
            return defaultConverter.convertFromEmailSettings(settings);
        }
    }

    @Override
    public EmailSettings convertToEmailSettings(RestEntity restSettings) {
        EmailSettings fullSettings;
        if (deploymentEnvironmentService.get().isHosted()) {
            // Only the user-facing fields are taken from the request; the rest comes from the stored settings
            UserFacingHostedEmailSettings hostedEmailSettings = new UserFacingHostedEmailSettings();
            entityMarshaller.marshalToMutableEntity(restSettings, hostedEmailSettings,
                    new EmailSettingsFields.EmailSettingsProtocolOptionsProvider());
            // The stored settings form the base, so a hosted request cannot change fields the
            // hosted type does not declare. The default converter's stored-password handling is
            // not applied on this path.
            fullSettings = emailSettingsService.retrieve();
            EmailSettingsBuilder builder = fullSettings.copy();
            // The values are copied onto a builder made from the stored settings, and the merged
            // result is then created from it.
            EntityAttributeCopier.from(hostedEmailSettings).to(builder).equivalentFieldsOnly().copy();
            fullSettings = builder.create();
        } else {
            fullSettings = defaultConverter.convertToEmailSettings(restSettings);
        }
        return fullSettings;
    }
}
