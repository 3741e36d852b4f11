/*
 * Registers all Sentinel value converter classes with the framework's value conversion
 * configuration, which SentinelToEntityValueConverter and the update operations draw on through
 * Conversions. SentinelConnector.getConfiguratorClasses lists this class, so a converter class
 * written but not registered here never takes part in conversion. Registration is split into
 * vulnerability and asset groups; within each group, converters are passed by class.
 */
package com.selvovo.connector.whitehat.sentinel.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelCompositeProjectConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastAssetLocationConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastAssetRevisionConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastAssetValueWithLabelConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastDescriptionConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastLastCompletedScanCompositeConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastOpenVulnerabilitiesCompositeConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastScanStatusConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastSolutionConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastVulnerabilityCompositeRevisionConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastVulnerabilityLocationConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelDastVulnerabilityRatingConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelIntegerToBooleanConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelSastAssetLocationConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelSastAssetRevisionConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelSastAssetValueWithLabelConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelSastVulnerabilityCompositeRevisionConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelSastVulnerabilityLocationConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelStringToRichTextConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelVulnerabilityApplicationContainerLinkConverter;
import com.selvovo.connector.whitehat.sentinel.convert.values.SentinelVulnerabilitySiteContainerLinkConverter;

public class SentinelValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	/**
	 * Vulnerability converters are registered before asset converters; both groups go into the
	 * same configuration object.
	 */
	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configureVulnerabilityConverters(configurable);
		configureAssetConverters(configurable);

	}

	/**
	 * Converters for asset artifacts, covering SAST and DAST assets: labelled values, locations,
	 * revisions, DAST scan status, and the DAST composite values for last completed scan and open
	 * vulnerabilities. A new asset field needing custom conversion must have its converter listed
	 * here.
	 */
	private void configureAssetConverters(ValueConversionConfiguration configurable) {
		configurable.registerConverter(SentinelSastAssetValueWithLabelConverter.class);
		configurable.registerConverter(SentinelDastAssetValueWithLabelConverter.class);
		configurable.registerConverter(SentinelSastAssetLocationConverter.class);
		configurable.registerConverter(SentinelSastAssetRevisionConverter.class);
		configurable.registerConverter(SentinelDastAssetLocationConverter.class);
		configurable.registerConverter(SentinelDastAssetRevisionConverter.class);
		configurable.registerConverter(SentinelDastScanStatusConverter.class);
		configurable.registerConverter(SentinelDastLastCompletedScanCompositeConverter.class);
		configurable.registerConverter(SentinelDastOpenVulnerabilitiesCompositeConverter.class);

	}

	/**
	 * Converters for vulnerability artifacts: the composite project and revision values,
	 * integer-to-boolean and string-to-rich-text conversions, DAST description, solution and
	 * rating, locations for both kinds, and the application and site container links that match
	 * the fields bound in SentinelListContainerOperationBinderOperation.
	 */
	private void configureVulnerabilityConverters(ValueConversionConfiguration configurable) {
		configurable.registerConverter(SentinelCompositeProjectConverter.class);
		configurable.registerConverter(SentinelDastVulnerabilityCompositeRevisionConverter.class);
		configurable.registerConverter(SentinelSastVulnerabilityCompositeRevisionConverter.class);
		configurable.registerConverter(SentinelIntegerToBooleanConverter.class);
		configurable.registerConverter(SentinelDastDescriptionConverter.class);
		configurable.registerConverter(SentinelDastSolutionConverter.class);
		configurable.registerConverter(SentinelStringToRichTextConverter.class);
		configurable.registerConverter(SentinelDastVulnerabilityLocationConverter.class);
		configurable.registerConverter(SentinelSastVulnerabilityLocationConverter.class);
		configurable.registerConverter(SentinelVulnerabilityApplicationContainerLinkConverter.class);
		configurable.registerConverter(SentinelVulnerabilitySiteContainerLinkConverter.class);
		configurable.registerConverter(SentinelDastVulnerabilityRatingConverter.class);
	}

}
