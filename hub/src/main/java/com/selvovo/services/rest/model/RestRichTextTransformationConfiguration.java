/*
 * Transformation configuration for rich text tagged with the RICH_TEXT type, carrying source and
 * target media types as plain strings that are stored without checking.
 */
package com.selvovo.services.rest.model;

public class RestRichTextTransformationConfiguration extends RestValueTransformationConfiguration {

  private final String sourceMediaType;
  private final String targetMediaType;

  public RestRichTextTransformationConfiguration(String sourceMediaType, String targetMediaType) {
    super(RestValueTransformationConfigurationType.RICH_TEXT);
    this.sourceMediaType = sourceMediaType;
    this.targetMediaType = targetMediaType;
  }

  public String getSourceMediaType() {
    return sourceMediaType;
  }

  public String getTargetMediaType() {
    return targetMediaType;
  }
}
