/*
 * Checks the JDBC location of external database settings. When a location is present, its string
 * form must start with one of the URI prefixes in ExternalDatabaseJdbcConstants; otherwise one
 * error listing the allowed prefixes is recorded against the location field. When a prefix
 * matches, the driver class names mapped to that prefix decide which injected JdbcUriValidator
 * instances run, and each chosen validator's result is merged into the returned status. Settings
 * without a location yield an empty status.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields;
import com.selvovo.hub.sql.validation.JdbcUriValidator;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ExternalDatabaseSettingsValidator {
    private final Set<JdbcUriValidator> uriValidators;

    @Inject
    ExternalDatabaseSettingsValidator(Set<JdbcUriValidator> uriValidators) {
        this.uriValidators = ImmutableSet.copyOf(uriValidators);
        // Construction fails with IllegalArgumentException when the injected set of URI validators
        // is empty.
        Preconditions.checkArgument(!uriValidators.isEmpty());
    }

    public ValidationStatus validate(ExternalDatabaseSettings settings) {
        ValidationStatus status = new ValidationStatus();

        settings.getLocation().ifPresent(location -> {
            String jdbcUrl = location.toString();
            Set<String> validPrefixes = ExternalDatabaseJdbcConstants.URI_PREFIX_TO_DRIVER_CLASS_NAME.keySet();
            Optional<String> match = validPrefixes.stream().filter(e -> jdbcUrl.startsWith(e)).findAny();
            if (!match.isPresent()) {
                // Prefixes are sorted so the message lists them in a stable order, each wrapped in
                // double quotes and joined with commas.
                String expectedPrefixesMessage = ExternalDatabaseJdbcConstants.URI_PREFIX_TO_DRIVER_CLASS_NAME.keySet()
                        .stream().sorted().map(s -> MessageFormat.format("\"{0}\"", s))
                        .collect(Collectors.joining(", "));
                status.addError(
                        MessageFormat.format("{0} must start with one of the following: {1}",
                                ExternalDatabaseSettingsFields.LOCATION.getLabel(), expectedPrefixesMessage),
                        ExternalDatabaseSettingsFields.LOCATION);
            } else {
                validateUri(status, ExternalDatabaseJdbcConstants.URI_PREFIX_TO_DRIVER_CLASS_NAME.get(match.get()),
                        jdbcUrl);
            }
        });

        return status;
    }

    private void validateUri(ValidationStatus status, List<String> driverClassNames, String location) {
        // A validator runs only if its applicable driver class names include every driver mapped
        // to the prefix. A validator covering only some of them is skipped, and if none qualify
        // the status is left unchanged.
        uriValidators.stream().filter(v -> v.getApplicableJdbcDriverClassNames().containsAll(driverClassNames))
                .forEach(v -> status.merge(v.validate(location)));
    }
}
