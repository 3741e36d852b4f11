/*
 * Supplies the product's licensing setup to Spring. One bean holds every edition, deprecated
 * edition, add-on and OEM feature group, and another holds the kind strings of all licensable
 * connectors. As a bean factory post-processor, the class also walks every feature of those groups
 * before ordinary beans are created and registers each distinct connector toggle as a singleton
 * named by its id.
 */
package com.selvovo.internal.hub.product;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.license.LicensedFeatureGroup;
import com.selvovo.hub.product.DeprecatedProductEditions;
import com.selvovo.hub.product.LicensableConnectorKinds;
import com.selvovo.hub.product.ProductAddons;
import com.selvovo.hub.product.ProductEditions;
import com.selvovo.hub.product.ProductOems;
import com.selvovo.hub.repository.license.ConnectorFeatureToggle;
import com.selvovo.hub.repository.license.LicensableConnectors;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProductLicensingConfiguration implements BeanFactoryPostProcessor {

	@Bean
	public Set<LicensedFeatureGroup> licensedFeatureGroups() {
		// This set is both a bean and the direct source for registerConnectorToggleFeatures, so a
		// group left out of it gets no toggle registration here.
		return ImmutableSet.of(ProductEditions.ALL, ProductEditions.ULTIMATE, ProductEditions.ENTERPRISE,
				ProductEditions.PRO, ProductEditions.CLOUD_PRO, ProductEditions.CLOUD_ENTERPRISE,
				ProductEditions.CLOUD_ULTIMATE, DeprecatedProductEditions.DEVOPS_TOOLS_INTEGRATIONS,
				DeprecatedProductEditions.ENTERPRISE_REPORTING,
				DeprecatedProductEditions.ULTIMATE_WITH_GATEWAY_AND_EDS,
				DeprecatedProductEditions.CLOUD_ULTIMATE_WITH_GATEWAY_AND_EDS, ProductAddons.DATA_ADDON,
				ProductAddons.GATEWAY_ADDON, ProductAddons.SCM_ADDON, ProductAddons.TEST_MANAGEMENT_ADDON,
				ProductAddons.INTEGRATION_DIAGRAM_ADDON, ProductAddons.HTTP_CLIENT_API,
				ProductAddons.WORKITEM_TREATMENT_FOR_CONTAINERS, ProductAddons.FINAL_UPDATE,
				ProductAddons.TROUBLESHOOTING_USER, ProductAddons.CHANGE_DETECTION_CRON,
				ProductAddons.ACTIVITY_METRICS, ProductAddons.CONDITIONAL_FIELD_FLOW,
				ProductAddons.FIELD_CONFLICT_RESOLUTION, ProductAddons.HETEROGENEOUS_CONTAINMENT,
				ProductAddons.PAYLOAD_TRANSFORMATION, ProductAddons.PERSON_MAPPING,
				ProductAddons.PLAIN_KEY_VALUE_STORE, ProductAddons.COOKIE_SCRIPT_AUTHENTICATOR,
				ProductAddons.LICENSE_ALL_LICENSABLE, ProductAddons.TIME_TRACKING,
				ProductOems.BLUEPRINT, ProductOems.MICRO_FOCUS,
				ProductOems.MICRO_FOCUS_ALM_TO_OCTANE_SYNC, ProductOems.IRISE, ProductOems.JAMA, ProductOems.JAMA_PRO,
				ProductOems.JAMA_ENTERPRISE, ProductOems.PLANVIEW, ProductOems.PLANVIEW_WITH_JIRA_EDS,
				ProductOems.BROADCOM, ProductOems.MODERN_REQUIREMENTS4TFS, ProductOems.TAUCRAFT,
				ProductOems.TRICENTIS, ProductOems.WHITEHAT, ProductOems.IBM, ProductOems.IBM_WITH_TOKEN,
				ProductOems.IBM_TRIAL, ProductOems.UIPATH, ProductOems.CLOUD_JAMA, ProductOems.CLOUD_JAMA_PRO,
				ProductOems.CLOUD_JAMA_ENTERPRISE, ProductOems.CLOUD_TAUCRAFT,
				ProductOems.CLOUD_PLANVIEW, ProductOems.CLOUD_BROADCOM, ProductOems.CLOUD_UIPATH);
	}

	@Bean
	@LicensableConnectors
	public Set<String> licensableConnectors() {
		// Collects the distinct kind strings of every connector enum value, including the kinds
		// that editions restrict by default.
		return Arrays.stream(LicensableConnectorKinds.values()).map(LicensableConnectorKinds::kind).collect(
				Collectors.toSet());
	}

	@Override
	public void postProcessBeanFactory(@Nullable ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// The parameter is marked nullable, but a null factory fails fast here with a
		// NullPointerException.
		Preconditions.checkNotNull(beanFactory);
		registerConnectorToggleFeatures(beanFactory);
	}

	private void registerConnectorToggleFeatures(ConfigurableListableBeanFactory beanFactory) {
		// A toggle that appears in several groups is collapsed by distinct() before registration,
		// because Spring refuses a second singleton under a name that is already registered. Two
		// unequal toggles with the same id would therefore make registration throw.
		licensedFeatureGroups().stream().map(LicensedFeatureGroup::getLicensedFeatures).flatMap(
				Collection::stream).filter(ConnectorFeatureToggle::isConnectorToggle).distinct().forEach(
				f -> beanFactory.registerSingleton(f.getId(), f));
	}
}
