/*
 * Registers the Bugzilla connector's value converters with a value conversion configuration when
 * configure is called. Nine converter classes are registered by class. They cover bug and
 * attachment location URIs, product labels, person handles, single and multiple artifact links,
 * multi-select values, the first new comment of a list, and date formatting. Several of them
 * depend on injected fields.
 */
package com.selvovo.connector.mozilla.bugzilla.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.connector.mozilla.bugzilla.convert.values.BugzillaArtifactLinkConverter;
import com.selvovo.connector.mozilla.bugzilla.convert.values.BugzillaCommentListToFirstNewCommentConverter;
import com.selvovo.connector.mozilla.bugzilla.convert.values.BugzillaDateTimeConverter;
import com.selvovo.connector.mozilla.bugzilla.convert.values.BugzillaIdToLocationUriConversion;
import com.selvovo.connector.mozilla.bugzilla.convert.values.BugzillaMultiLinkConverter;
import com.selvovo.connector.mozilla.bugzilla.convert.values.BugzillaMultiValueWithLabelConverter;
import com.selvovo.connector.mozilla.bugzilla.convert.values.BugzillaProductLabelConverter;
import com.selvovo.connector.mozilla.bugzilla.convert.values.BugzillaStringToPersonHandleConverter;

/**
 * Registers the value converters used by the Bugzilla connector.
 * 
 */
public class BugzillaValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(final ValueConversionConfiguration configurable) {
		// The two location converters are nested classes of BugzillaIdToLocationUriConversion,
		// which itself implements no converter interface.
		configurable.registerConverter(BugzillaIdToLocationUriConversion.BugzillaBugLocationConverter.class);
		configurable.registerConverter(BugzillaIdToLocationUriConversion.BugzillaAttachmentLocationConverter.class);
		configurable.registerConverter(BugzillaProductLabelConverter.class);
		configurable.registerConverter(BugzillaStringToPersonHandleConverter.class);
		configurable.registerConverter(BugzillaArtifactLinkConverter.class);
		configurable.registerConverter(BugzillaMultiLinkConverter.class);
		configurable.registerConverter(BugzillaMultiValueWithLabelConverter.class);
		// Turns a comment list into the payload of its first comment not yet created.
		configurable.registerConverter(BugzillaCommentListToFirstNewCommentConverter.class);
		configurable.registerConverter(BugzillaDateTimeConverter.class);
	}
}
