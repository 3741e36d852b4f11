/*
 * Converts rich-text transformation configurations between the service and REST models. On the way
 * in, it checks that each named markup language is one the discovery service knows.
 */
package com.selvovo.internal.services.rest.converters.transformations;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.services.rest.model.RestRichTextTransformationConfiguration;
import com.selvovo.services.rest.model.RestValueTransformationConfiguration;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RichTextTransformationConfigurationConverter {

    private final MarkupLanguageDiscoveryService languageDiscoveryService;

    @Inject
    public RichTextTransformationConfigurationConverter(MarkupLanguageDiscoveryService languageDiscoveryService) {
        this.languageDiscoveryService = languageDiscoveryService;
    }

    /**
     * An absent source or target language name becomes null in the REST object.
     */
    public RestValueTransformationConfiguration convertToRest(RichTextTransformationConfiguration configuration) {
        return new RestRichTextTransformationConfiguration(configuration.getSourceMarkupLanguageName().orElse(null),
                configuration.getTargetMarkupLanguageName().orElse(null));

    }

    /**
     * Both names are validated before the configuration is built, so an unknown name in either
     * field throws ValidationException and nothing is constructed. Null names pass and become
     * empty Optionals.
     */
    public RichTextTransformationConfiguration convertToService(RestRichTextTransformationConfiguration configuration) {
        validateMarkupLanguage(configuration.getSourceMediaType());
        validateMarkupLanguage(configuration.getTargetMediaType());

        return new RichTextTransformationConfiguration(Optional.ofNullable(configuration.getSourceMediaType()),
                Optional.ofNullable(configuration.getTargetMediaType()));
    }

    /**
     * A null media type is allowed and skipped. Otherwise it must exactly equal, case-sensitively,
     * the name of one of the discovered markup languages. The language list is fetched again on
     * every call.
     */
    private void validateMarkupLanguage(@Nullable String mediaType) {
        if (mediaType == null) {
            return;
        }
        if (languageDiscoveryService.getMarkupLanguages().stream()
                .noneMatch(markupLanguage -> markupLanguage.getName().equals(mediaType))) {
            throw new ValidationException(ValidationStatus.builder()
                    .add("Unsupported markup language: {0}", mediaType)
                    .create()
            );
        }
    }

}
