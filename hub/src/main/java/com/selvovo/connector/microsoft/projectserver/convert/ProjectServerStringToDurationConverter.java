/*
 * Converts Project Server duration strings to Duration values and back. Reading parses the text
 * into whole seconds. Writing renders the Duration as decimal hours with an h suffix.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.connector.microsoft.projectserver.model.soap.ProjectServerDuration;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerStringToDurationConverter implements ToEntityValueConverter<String, Duration>,
        ToModelValueConverter<Duration, String> {

    @Inject
    private ArtifactRepository repository;

    @Override
    public @Nullable Duration toEntityValue(Entity entity, Field<Duration> entityField, String fromValue) {
        // A new ProjectServerDuration is built on each call from the injected repository, so that
        // field must be set before this runs; the result is a count of seconds.
        long s = new ProjectServerDuration(repository).toSeconds(fromValue);
        return Duration.create(s, TimeUnit.SECONDS);
    }

    @Override
    public @Nullable String toModelValue(Entity entity, Field<Duration> entityField, Duration fromValue) {
        double minutes = fromValue.getAsSeconds() / 60.0;
        double hours = fromValue.getAsHours() + minutes % 60 / 60.0;
        // The #.## pattern rounds to at most two decimals and drops trailing zeros, so 1.5 prints
        // as 1.5h and 2.0 prints as 2h.
        return MessageFormat.format("{0, number,#.##}h", hours);
    }

}
