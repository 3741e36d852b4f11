package com.selvovo.connector.serena.dimensionsrm;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmRepositorySchema;

import java.util.TimeZone;

public class SdrmTimeZone {
    private final ArtifactRepository repository;

    public SdrmTimeZone(ArtifactRepository repository) {
        this.repository = repository;
    }

    /**
     * Without a configured time zone the JVM default is used. TimeZone.getTimeZone falls back to
     * GMT for an unknown id, so a bad id silently becomes GMT.
     */
    public TimeZone getTimeZone() {
        ValueWithLabel timeZoneValue = repository.getAttribute(SdrmRepositorySchema.TIME_ZONE);
        TimeZone timeZone = timeZoneValue == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneValue.getId());
        return timeZone;
    }
}
