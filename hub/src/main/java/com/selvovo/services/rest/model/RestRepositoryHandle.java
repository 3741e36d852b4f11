/*
 * Immutable holder pairing a repository location string with a handle string.
 */
package com.selvovo.services.rest.model;

public class RestRepositoryHandle {

  private final String location;
  private final String handle;

  public RestRepositoryHandle(String location, String handle) {
    this.location = location;
    this.handle = handle;
  }

  public String getLocation() {
    return location;
  }

  public String getHandle() {
    return handle;
  }
}
