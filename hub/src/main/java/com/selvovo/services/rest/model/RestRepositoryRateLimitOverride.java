/*
 * Immutable override for the cloud-host rate limit: a limiting style taken from
 * RestRepositorySettings' enum and a per-minute event rate. It carries only the cloud-host pair
 * and has no user-level counterpart.
 */
package com.selvovo.services.rest.model;

public class RestRepositoryRateLimitOverride {

  private final RestRepositorySettings.RestRepositoryRateLimitingStyle cloudHostRateLimitingStyle;

  private final int cloudHostPerMinuteEventRate;

  public RestRepositorySettings.RestRepositoryRateLimitingStyle getCloudHostRateLimitingStyle() {
    return cloudHostRateLimitingStyle;
  }

  public int getCloudHostPerMinuteEventRate() {
    return cloudHostPerMinuteEventRate;
  }

  public RestRepositoryRateLimitOverride(
      RestRepositorySettings.RestRepositoryRateLimitingStyle cloudHostRateLimitingStyle,
      int cloudHostPerMinuteEventRate) {
    this.cloudHostRateLimitingStyle = cloudHostRateLimitingStyle;
    this.cloudHostPerMinuteEventRate = cloudHostPerMinuteEventRate;
  }
}
