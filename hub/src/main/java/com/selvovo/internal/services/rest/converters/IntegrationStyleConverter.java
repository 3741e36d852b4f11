/*
 * Converts integration styles between service and REST forms. Outward conversion reads the style's
 * fields and asks the licensed-feature service whether the style's feature is licensed. It also
 * converts the constraints through the constraints converter and lists the accepted field flows.
 * Inward conversion copies no fields; it fetches the stored style by id from the integration style
 * service.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowOptions;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.IntegrationStyleService;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.services.rest.model.RestFieldFlow;
import com.selvovo.services.rest.model.RestIntegrationStyle;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class IntegrationStyleConverter {

    private final IntegrationStyleService integrationStyleService;
    private final LicensedFeatureService licensedFeatureService;
    private final IntegrationStyleConstraintsConverter integrationStyleConstraintsConverter;

    @Inject
    public IntegrationStyleConverter(
            IntegrationStyleService integrationStyleService,
            LicensedFeatureService licensedFeatureService,
            IntegrationStyleConstraintsConverter integrationStyleConstraintsConverter) {
        this.integrationStyleService = integrationStyleService;
        this.licensedFeatureService = licensedFeatureService;
        this.integrationStyleConstraintsConverter = integrationStyleConstraintsConverter;

    }

    @Nullable
    public RestIntegrationStyle toRestIntegrationStyle(@Nullable IntegrationStyle integrationStyle) {
        // A null style maps to null, so callers may pass an absent style without checking it
        // first.
        if (integrationStyle == null) {
            return null;
        }
        boolean licensed = licensedFeatureService.isLicensed(integrationStyle.getLicencedFeature());
        return new RestIntegrationStyle(
                integrationStyle.getId(),
                integrationStyle.getLabel(),
                integrationStyleConstraintsConverter.toRest(integrationStyle.getConstraints()),
                integrationStyle.getArtifactFlowDirectionality(),
                toRestFieldFlow(integrationStyle.getFieldFlowOptions()),
                licensed);
    }

    @Nullable
    public IntegrationStyle toServiceIntegrationStyle(@Nullable RestIntegrationStyle restIntegrationStyle) {
        // Although the parameter is marked nullable, a null REST style is rejected by the
        // precondition helper, and a null id then fails checkNotNull with NullPointerException.
        // Only the id is used, so any other field the client sends is ignored.
        RestIntegrationStyle restStyle = WebServicePreconditions.validateNotNull(restIntegrationStyle,
                "Must provide an integration style.");
        return integrationStyleService.retrieve(Preconditions.checkNotNull(restStyle.getId()));
    }

    // Lists every flow that the given options accept
    private List<RestFieldFlow.Flow> toRestFieldFlow(FieldFlowOptions fieldFlowOptions) {
        ImmutableList.Builder<RestFieldFlow.Flow> builder = ImmutableList.builder();

        // Walking every enum value keeps the result in declaration order and keeps only the flows
        // the options accept; if none are accepted the list is empty.
        for (FieldFlow.Flow flow : FieldFlow.Flow.values()) {
            if (fieldFlowOptions.isValidOption(flow)) {
                builder.add(RestFieldFlow.Flow.of(flow));
            }
        }
        return builder.build();
    }
}
