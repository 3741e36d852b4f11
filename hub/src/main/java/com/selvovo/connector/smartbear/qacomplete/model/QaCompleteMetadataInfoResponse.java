/*
 * Holds the server's version details and current time from the metadata info response. Every
 * public getter turns an absent member into an empty string, so callers never see null. The time
 * zone has no member of its own, so getTimeZone derives it from the server time.
 */
package com.selvovo.connector.smartbear.qacomplete.model;

import com.google.gson.annotations.SerializedName;

import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents the metadata version response.
 */
public class QaCompleteMetadataInfoResponse {
    @Nullable
    @SerializedName("qac_version")
    private String repositoryVersion;

    @Nullable
    @SerializedName("server_time")
    private String serverTime;

    @Nullable
    @SerializedName("rest_version")
    private String restVersion;

    @Nullable
    @SerializedName("db_version")
    private String dbVersion;

    @Nullable
    @SerializedName("rest_build_date")
    private String restBuildTime;

    private String getServerTime() {
        return Optional.ofNullable(this.serverTime).orElse("");
    }

    public String getRepositoryVersion() {
        return Optional.ofNullable(this.repositoryVersion).orElse("");
    }

    public String getRestVersion() {
        return Optional.ofNullable(this.restVersion).orElse("");
    }

    public String getDbVersion() {
        return Optional.ofNullable(this.dbVersion).orElse("");
    }

    public String getRestBuildTime() {
        return Optional.ofNullable(this.restBuildTime).orElse("");
    }

    public String getTimeZone() {
        // Parse the time zone out of the server time
        try {
            // ZonedDateTime.parse expects ISO-8601 text with an offset, so a value ending in
            // +02:00 yields "+02:00" and one ending in Z yields "Z". An absent server time becomes
            // "", which fails to parse and lands in the catch.
            return ZonedDateTime.parse(getServerTime()).getOffset().toString();
        } catch (DateTimeParseException exception) {
            return "";
        }
    }
}
