/*
 * Serves one read-only endpoint that lists integration styles in REST form, and hides any style
 * whose feature is restricted and not licensed. The style service supplies the styles, the
 * licensed feature service decides licensing, and the converter produces the response items.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.integration.IntegrationStyleService;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.internal.services.rest.converters.IntegrationStyleConverter;
import com.selvovo.services.rest.model.RestIntegrationStyle;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(IntegrationStyleWebService.BASE_PATH)
public class IntegrationStyleWebService {
    static final String BASE_PATH = "/api/integrations/styles";

    private final IntegrationStyleConverter integrationStyleConverter;
    private final IntegrationStyleService integrationStyleService;
    private final LicensedFeatureService licensedFeatureService;

    @Inject
    IntegrationStyleWebService(IntegrationStyleConverter integrationStyleConverter,
            IntegrationStyleService integrationStyleService, LicensedFeatureService licensedFeatureService) {
        // A null dependency fails at construction with a NullPointerException instead of at the
        // first request.
        this.integrationStyleConverter = checkNotNull(integrationStyleConverter);
        this.integrationStyleService = checkNotNull(integrationStyleService);
        this.licensedFeatureService = checkNotNull(licensedFeatureService);
    }

    @GetMapping
    public List<RestIntegrationStyle> listIntegrationStyles() {
        return integrationStyleService.list().stream()
                .filter(s -> licensedFeatureService.isLicensed(s.getLicencedFeature())
                        || !s.getLicencedFeature().isRestricted())
                .map(integrationStyleConverter::toRestIntegrationStyle)
                .collect(Collectors.toList());
    }
}
