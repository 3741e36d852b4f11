/*
 * Immutable set of flags describing which features a repository collection supports, plus the
 * per-artifact joint capabilities. Instances are made through the Lombok builder, whose build
 * method is named create(), or through toBuilder() to copy one and change a few flags. Any flag
 * the builder leaves unset is false.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@SuppressWarnings("NullableProblems")
@Builder(toBuilder = true, buildMethodName = "create")
@AllArgsConstructor
@Getter
public class RestRepositoryCollectionCapabilities {
  private final boolean supportsComments;
  private final boolean supportsEmittingAttachments;
  private final boolean supportsReceivingAttachments;
  private final boolean supportsEncryptedAttachments;
  private final boolean supportsArtifactCreation;
  private final boolean supportsTransitions;
  private final boolean supportsEmittingTestSteps;
  private final boolean supportsReceivingTestSteps;
  private final boolean supportsTestStepsWithStableIdentifier;
  private final boolean supportsCommentVisibility;
  private final boolean supportsWorklogFiltering;
  private final boolean supportsWorklogs;
  /**
   * When the builder does not set this list it becomes an empty immutable list rather than null;
   * the all-args constructor does not apply this default and stores whatever is passed.
   */
  @Builder.Default
  private final List<RestArtifactJointCapabilities> artifactJointCapabilities = ImmutableList.of();
}
