/*
 * Immutable pair of a disabled flag and the date the connection is or was set to be disabled, with
 * from() deriving the flag by comparing that date against the current time.
 */
package com.selvovo.services.rest.model;

import java.time.Instant;
import java.util.Optional;

public class RestRepositoryDisabledState {

  private final boolean disabled;
  private final Instant date;

  public static RestRepositoryDisabledState from(Optional<Instant> connectionDisabledDate) {
    // An empty Optional falls back to Instant.MAX, which is never before now, so the result is not
    // disabled and the date is null. A date one hour ago gives true, and a date one hour ahead
    // gives false. The flag is fixed when from() runs and does not change as time passes.
    boolean disabled = connectionDisabledDate.orElse(Instant.MAX).isBefore(Instant.now());
    return new RestRepositoryDisabledState(disabled, connectionDisabledDate.orElse(null));
  }

  public boolean isDisabled() {
    return disabled;
  }

  public Instant getDate() {
    return date;
  }

  public RestRepositoryDisabledState(boolean disabled, Instant date) {
    this.disabled = disabled;
    this.date = date;
  }
}
