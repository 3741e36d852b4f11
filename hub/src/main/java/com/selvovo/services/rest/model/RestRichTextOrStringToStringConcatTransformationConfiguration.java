/*
 * Transformation configuration that concatenates rich text or string values into one string using
 * the given format string, tagged with the RICH_TEXT_OR_STRING_CONCAT type.
 */
package com.selvovo.services.rest.model;

public class RestRichTextOrStringToStringConcatTransformationConfiguration extends RestValueTransformationConfiguration {

  private final String formatString;

  public RestRichTextOrStringToStringConcatTransformationConfiguration(String formatString) {
    super(RestValueTransformationConfigurationType.RICH_TEXT_OR_STRING_CONCAT);
    this.formatString = formatString;
  }

  public String getFormatString() {
    return formatString;
  }
}
