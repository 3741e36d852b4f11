/*
 * Splits the flat rate-limit fields of each repository settings element into two nested groups
 * during the upgrade from V_59 to V_60. The existing style and interval move unchanged into a user
 * group. A cloud-host group is built from the defaults in RepositorySettingsRateLimit, and the old
 * top-level fields are then removed.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;
import com.selvovo.hub.repository.RepositorySettingsRateLimit;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RepositorySettingsRateLimitConfigurationChange extends VersionedConfigurationChange {
    private static final String RATE_LIMITING_STYLE = "rateLimitingStyle";
    private static final String RATE_LIMITING_INTERVAL = "rateLimitingInterval";
    private static final String USER_RATE_LIMIT = "userRateLimit";
    private static final String CLOUD_HOST_RATE_LIMIT = "cloudHostRateLimit";

    public RepositorySettingsRateLimitConfigurationChange(ConfigurationModelService configurationModelService) {
        super(configurationModelService, ConfigurationVersion.V_59, ConfigurationVersion.V_60);
    }

    @Override
    protected void apply(ConfigurationModel configurationModel) {
        List<JsonObject> configSettings = configurationModel.getConfigurationElements("com.selvovo.services.repositorySettings");
        for(JsonObject configSetting: configSettings) {
            // A missing field yields null here, which Gson's add stores as JSON null inside the
            // user group.
            JsonPrimitive rateLimitingStyle = configSetting.getAsJsonPrimitive(RATE_LIMITING_STYLE);
            JsonObject rateLimitingInterval = configSetting.getAsJsonObject(RATE_LIMITING_INTERVAL);
            JsonObject userRateLimit = new JsonObject();
            userRateLimit.add(RATE_LIMITING_STYLE, rateLimitingStyle);
            userRateLimit.add(RATE_LIMITING_INTERVAL, rateLimitingInterval);
            JsonObject cloudHostRateLimit = new JsonObject();
            cloudHostRateLimit.addProperty(RATE_LIMITING_STYLE, RepositorySettingsRateLimit.DEFAULT_RATE_LIMITING_STYLE.name());
            JsonObject interval = new JsonObject();
            // The default interval is written in the seconds-and-nanos object form, with all of it
            // carried in the nanos field.
            interval.addProperty("seconds", 0);
            interval.addProperty("nanos", RepositorySettingsRateLimit.DEFAULT_RATE_LIMITING_INTERVAL.toNanos());
            cloudHostRateLimit.add(RATE_LIMITING_INTERVAL, interval);
            configSetting.add(USER_RATE_LIMIT, userRateLimit);
            configSetting.add(CLOUD_HOST_RATE_LIMIT, cloudHostRateLimit);
            // The old fields are dropped only after their values have been read into locals and
            // placed in the user group.
            configSetting.remove(RATE_LIMITING_STYLE);
            configSetting.remove(RATE_LIMITING_INTERVAL);
        }
    }
}
