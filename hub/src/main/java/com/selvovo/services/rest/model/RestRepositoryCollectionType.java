package com.selvovo.services.rest.model;

/**
 * Kind of collection a repository exposes; each constant's comment describes how it is
 * synchronized.
 */
public enum RestRepositoryCollectionType {

  /**
   * Default collection type. Handles processing of work items from a data source.
   *
   */
  WORK_ITEM,

  /**
   * Container collections do not strictly utilize a data source but rather hold containers for work items. Synthetic.
   * Synchronized via routing.
   *
   */
  CONTAINER,

  /**
   * Outbound collection handles synchronization of work items to an external data source via creation, completion, and
   * outbound callbacks. Container synchronization is handled by custom route setup.
   *
   */
  OUTBOUND

}
