/*
 * Mutable per-repository settings covering search-based collections, outgoing concurrency, two
 * independent rate limits (user and cloud host, each a style plus a per-minute rate), the disabled
 * state and an optional change-detection override. Callers fill it through setters after the
 * public no-arg constructor and can take an independent shell with copy().
 */
package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

public class RestRepositorySettings {

  /**
   * Style values shared by the user-level and cloud-host rate limits here and by
   * RestRepositoryRateLimitOverride.
   */
  public enum RestRepositoryRateLimitingStyle {
    NONE,
    ALL,
    LOW_PRIORITY
  }

  /**
   * Boxed so a new instance starts with null here and in maximumConcurrency, unlike the int rates
   * below, which start at 0.
   */
  private Boolean searchBasedCollectionsEnabled;

  private Integer maximumConcurrency;

  private RestRepositoryRateLimitingStyle userRateLimitingStyle;
  private int userPerMinuteEventRate;

  private RestRepositoryRateLimitingStyle cloudHostRateLimitingStyle;
  private int cloudHostPerMinuteEventRate;

  /**
   * RestRepositoryDisabledState has only final fields and no setters, so sharing one instance
   * between copies cannot leak changes.
   */
  private RestRepositoryDisabledState repositoryDisabledState;

  private @Nullable RestChangeDetectionSettings changeDetectionOverride;

  public RestRepositorySettings(){}

  /**
   * Copies field by field, so the disabled state and the change-detection override objects are
   * shared with the source, not duplicated. A field added to the class must also be added here, or
   * copy() silently drops it.
   */
  private RestRepositorySettings(RestRepositorySettings repositorySettings){
    this.searchBasedCollectionsEnabled = repositorySettings.searchBasedCollectionsEnabled;
    this.maximumConcurrency = repositorySettings.maximumConcurrency;
    this.userRateLimitingStyle = repositorySettings.userRateLimitingStyle;
    this.userPerMinuteEventRate = repositorySettings.userPerMinuteEventRate;
    this.cloudHostRateLimitingStyle = repositorySettings.cloudHostRateLimitingStyle;
    this.cloudHostPerMinuteEventRate = repositorySettings.cloudHostPerMinuteEventRate;
    this.repositoryDisabledState = repositorySettings.repositoryDisabledState;
    this.changeDetectionOverride = repositorySettings.changeDetectionOverride;
  }

  /**
   * Setters on the copy leave the original unchanged, but mutating a shared nested object would
   * affect both.
   */
  public RestRepositorySettings copy(){
    return new RestRepositorySettings(this);
  }

  public Boolean getSearchBasedCollectionsEnabled() {
    return searchBasedCollectionsEnabled;
  }

  public Integer getMaximumConcurrency() {
    return maximumConcurrency;
  }

  public RestRepositoryRateLimitingStyle getUserRateLimitingStyle() {
    return userRateLimitingStyle;
  }

  public int getUserPerMinuteEventRate() {
    return userPerMinuteEventRate;
  }

  public RestRepositoryRateLimitingStyle getCloudHostRateLimitingStyle() {
    return cloudHostRateLimitingStyle;
  }

  public int getCloudHostPerMinuteEventRate() {
    return cloudHostPerMinuteEventRate;
  }

  public RestRepositoryDisabledState getRepositoryDisabledState() {
    return repositoryDisabledState;
  }

  @Nullable
  public RestChangeDetectionSettings getChangeDetectionOverride() {
    return changeDetectionOverride;
  }

  public void setSearchBasedCollectionsEnabled(Boolean searchBasedCollectionsEnabled) {
    this.searchBasedCollectionsEnabled = searchBasedCollectionsEnabled;
  }

  /**
   * Set the maximum concurrency of outgoing requests.
   */
  public void setMaximumConcurrency(Integer maximumConcurrency) {
    this.maximumConcurrency = maximumConcurrency;
  }

  public void setUserRateLimitingStyle(RestRepositoryRateLimitingStyle userRateLimitingStyle) {
    this.userRateLimitingStyle = userRateLimitingStyle;
  }

  public void setUserPerMinuteEventRate(int userPerMinuteEventRate) {
    this.userPerMinuteEventRate = userPerMinuteEventRate;
  }

  public void setCloudHostRateLimitingStyle(
      RestRepositoryRateLimitingStyle cloudHostRateLimitingStyle) {
    this.cloudHostRateLimitingStyle = cloudHostRateLimitingStyle;
  }

  public void setCloudHostPerMinuteEventRate(int cloudHostPerMinuteEventRate) {
    this.cloudHostPerMinuteEventRate = cloudHostPerMinuteEventRate;
  }

  public void setRepositoryDisabledState(RestRepositoryDisabledState repositoryDisabledState) {
    this.repositoryDisabledState = repositoryDisabledState;
  }

  public void setChangeDetectionOverride(@Nullable RestChangeDetectionSettings changeDetectionOverride) {
    this.changeDetectionOverride = changeDetectionOverride;
  }
}
