/*
 * Assembles a licensed feature group through a fluent wrapper. A static factory picks the starting
 * list of restricted connectors, and the chained add methods pass feature keys straight to the
 * underlying builder, some with a configuration value. create() then finishes the group. Editions
 * start from every connector kind whose isRestricted() is true, while add-ons start from an empty
 * list, so an add-on never receives a connector restriction feature. Besides the builder, the
 * restricted list is the only state held here: unrestrictConnectors narrows it and must run before
 * create(), which turns whatever remains into a single connector restriction feature.
 */
package com.selvovo.internal.hub.product;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.activity.metrics.ActivityMetricsFeatures;
import com.selvovo.hub.artifactmodel.ArtifactModelFeatures;
import com.selvovo.hub.artifactmodel.BuiltInArtifactModels;
import com.selvovo.hub.collection.CollectionFeatures;
import com.selvovo.hub.datastream.analytics.services.DataFeatures;
import com.selvovo.hub.gateway.LinkFeatures;
import com.selvovo.hub.integration.license.EndpointPair;
import com.selvovo.hub.integration.license.EndpointRestrictions;
import com.selvovo.hub.integration.license.EndpointRestrictionsBuilder;
import com.selvovo.hub.integration.license.IntegrationFeatures;
import com.selvovo.hub.license.LicensePermissionsFeatures;
import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.license.LicensedFeatureGroup;
import com.selvovo.hub.license.LicensedFeatureGroupBuilder;
import com.selvovo.hub.license.flexlm.FlexLMFeatures;
import com.selvovo.hub.product.LicensableConnectorKinds;
import com.selvovo.hub.repository.license.ConnectorFeatureToggle;
import com.selvovo.hub.repository.license.ConnectorRestrictions;
import com.selvovo.hub.repository.license.RepositoryFeatures;
import com.selvovo.hub.scm.ScmFeatures;
import com.selvovo.hub.scripting.license.ScriptingFeatures;
import com.selvovo.hub.sync.SyncFeatures;
import com.selvovo.internal.hub.product.built.in.models.ModelsWithTestSteps;
import com.selvovo.internal.hub.product.built.in.models.ModelsWithWorklogs;
import com.selvovo.services.license.CloudOemBranding;
import com.selvovo.services.license.HubFeatures;
import com.selvovo.services.license.IntegrationArtifactObserver;
import com.selvovo.services.license.InternalTypeConnectors;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Wraps a LicensedFeatureGroupBuilder with convenience methods for licensing features.
 *
 * Connector restrictions are collected and applied when the group is created.
 *
 */
public class LicensedFeatureGroupBuilderDecorator {
	/**
	 * Every add method licenses its features on this builder at once; only the connector
	 * restrictions wait until create().
	 */
	private final LicensedFeatureGroupBuilder builder;
	/**
	 * Not final because unrestrictConnectors replaces it with a filtered copy instead of editing
	 * it in place. That matters for add-ons, whose starting value is an immutable empty list.
	 */
	private List<LicensableConnectorKinds> restrictedConnectors;

	/**
	 * Editions begin with all restricted connector kinds locked; each one stays restricted unless
	 * unrestrictConnectors removes it before create().
	 */
	public static LicensedFeatureGroupBuilderDecorator createEdition(String id, String label) {
		return new LicensedFeatureGroupBuilderDecorator(LicensedFeatureGroup.builder(id, label),
				restrictedConnectorsByDefault());
	}

	/**
	 * With an empty starting list, addConnectorRestrictions finds nothing to license, and
	 * unrestrictConnectors can only remove entries, so an add-on never gets a connector
	 * restriction feature.
	 */
	public static LicensedFeatureGroupBuilderDecorator createAddon(String id, String label) {
		return new LicensedFeatureGroupBuilderDecorator(LicensedFeatureGroup.builder(id, label), ImmutableList.of());
	}

	private LicensedFeatureGroupBuilderDecorator(LicensedFeatureGroupBuilder builder,
			List<LicensableConnectorKinds> restrictedConnectors) {
		this.restrictedConnectors = restrictedConnectors;
		// A null builder fails here with a NullPointerException rather than at the first add call;
		// the connector list is not checked.
		this.builder = Preconditions.checkNotNull(builder);
	}

	public LicensedFeatureGroupBuilderDecorator addData() {
		// Shares the REST collection feature and both payload and person scripting with
		// addGateway, so a group built with both passes those keys to the builder twice.
		licenseFeatures(DataFeatures.DATA_FEATURE, LinkFeatures.REST_COLLECTION_FEATURE,
				ScriptingFeatures.PAYLOAD_TRANSFORMATION_FEATURE, ScriptingFeatures.PERSON_MAPPING_FEATURE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addGateway() {
		licenseFeatures(LinkFeatures.REST_COLLECTION_FEATURE, LinkFeatures.ARTIFACT_CREATION_FEATURE,
				LinkFeatures.ARTIFACT_UPDATE_FEATURE, ScriptingFeatures.PAYLOAD_TRANSFORMATION_FEATURE,
				ScriptingFeatures.PERSON_MAPPING_FEATURE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addSynchronization() {
		// Work-item and containment synchronization are always licensed together; two single calls
		// behave like one varargs call in this order.
		licenseFeatures(SyncFeatures.WORK_ITEM_SYNCHRONIZATION_FEATURE);
		licenseFeatures(SyncFeatures.CONTAINMENT_SYNCHRONIZATION_FEATURE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addHeterogeneousContainment() {
		licenseFeatures(SyncFeatures.HETEROGENEOUS_CONTAINMENT_FEATURE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addAllScripting() {
		// Person mapping is also licensed alone by addPersonScripting and by addData and
		// addGateway; payload transformation is not part of this set.
		licenseFeatures(ScriptingFeatures.PERSON_MAPPING_FEATURE, ScriptingFeatures.STATE_TRANSITION_FEATURE,
				ScriptingFeatures.VALUE_TRANSFORMATION_FEATURE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addPlainKeyValueStore() {
		licenseFeatures(ScriptingFeatures.PLAIN_KEY_VALUE_STORE_FEATURE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addPersonScripting() {
		licenseFeatures(ScriptingFeatures.PERSON_MAPPING_FEATURE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addIntegrationDiagram() {
		licenseFeatures(HubFeatures.INTEGRATION_LANDSCAPE_DIAGRAM);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addTestStepSynchronization() {
		licenseFeatures(SyncFeatures.TEST_STEP_SYNCHRONIZATION, CollectionFeatures.ARTIFACT_JOINTS);
		// The test-step models carry a value, so they go through the builder directly;
		// licenseFeatures accepts only Void-valued features.
		this.builder.licenseFeature(SyncFeatures.BUILT_IN_MODELS_WITH_TEST_STEPS, ModelsWithTestSteps.create());
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addPayloadScripting() {
		licenseFeatures(ScriptingFeatures.PAYLOAD_TRANSFORMATION_FEATURE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addHttpClientApi() {
		licenseFeatures(ScriptingFeatures.HTTP_CLIENT_API);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addTimeTracking() {
		licenseFeatures(SyncFeatures.TIME_TRACKING);
		// Like addTestStepSynchronization, pairs a plain feature with a valued built-in model
		// feature, which needs a direct builder call.
		this.builder.licenseFeature(SyncFeatures.BUILT_IN_MODELS_WITH_WORKLOGS, ModelsWithWorklogs.create());
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addWorkitemTreatmentForContainers() {
		licenseFeatures(HubFeatures.WORKITEM_TREATMENT_FOR_CONTAINERS);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addFinalUpdate() {
		licenseFeatures(HubFeatures.FINAL_UPDATE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addCron() {
		licenseFeatures(HubFeatures.CHANGE_DETECTION_CRON);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addFieldConflictResolution() {
		licenseFeatures(HubFeatures.FIELD_CONFLICT_RESOLUTION);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addConditionalFieldFlow() {
		licenseFeatures(HubFeatures.CONDITIONAL_FIELD_FLOW);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addTimeTrackingArtifactTypes() {
		licenseFeatures(HubFeatures.TIME_TRACKING_ARTIFACT_TYPES);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addTroubleshootingUser() {
		licenseFeatures(LicensePermissionsFeatures.TROUBLESHOOTING_USER);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addRepositoryCollectionInternalTypes(
			List<LicensableConnectorKinds> connectorKinds) {
		// Each connector enum is reduced to its kind string, so the feature value holds only
		// strings. An empty list still licenses the feature, with no connectors in it.
		this.builder.licenseFeature(HubFeatures.REPOSITORY_COLLECTION_INTERNAL_TYPES, new InternalTypeConnectors(
				connectorKinds.stream().map(LicensableConnectorKinds::kind).collect(Collectors.toList())));
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addCloudOemBranding(String oemFilename, String oemLogoFilename) {
		this.builder.licenseFeature(HubFeatures.CLOUD_OEM_BRANDING, new CloudOemBranding(oemFilename, oemLogoFilename));
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addFlexToken() {
		// Licensed without a value through the builder directly rather than through
		// licenseFeatures.
		this.builder.licenseFeature(FlexLMFeatures.FLEX_LM_TOKEN);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addConnectorToggle(String connectorKind, String toggleId,
			String label) {
		// The toggle is built from the three strings and licensed without a value.
		// ProductLicensingConfiguration later registers each toggle it finds in the groups as a
		// singleton bean under the toggle's id.
		licenseFeatures(ConnectorFeatureToggle.createConnectorToggle(connectorKind, toggleId, label));
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addEndpointRestrictions(List<LicensableConnectorKinds> necessaryEndpoints) {
		// Only necessary endpoints are set here; restricted and explicitly allowed pairs are not
		// touched.
		EndpointRestrictions endpointRestrictions = EndpointRestrictions.builder().necessaryEndpoints(
				toKindArray(necessaryEndpoints)).create();
		this.builder.licenseFeature(IntegrationFeatures.ENDPOINT_RESTRICTIONS, endpointRestrictions);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addEndpointRestrictions(List<LicensableConnectorKinds> necessaryEndpoints,
			Map<LicensableConnectorKinds, LicensableConnectorKinds> restrictedEndpoints) {
		// Unlike the three-argument form, restricted pairs are set here even when the map is
		// empty.
		EndpointRestrictions endpointRestrictions = EndpointRestrictions.builder().necessaryEndpoints(
				toKindArray(necessaryEndpoints)).restrictedEndpointPairs(toEndpointPairs(restrictedEndpoints)).create();
		this.builder.licenseFeature(IntegrationFeatures.ENDPOINT_RESTRICTIONS, endpointRestrictions);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addEndpointRestrictions(List<LicensableConnectorKinds> necessaryEndpoints,
			Map<LicensableConnectorKinds, LicensableConnectorKinds> restrictedEndpoints,
			Map<LicensableConnectorKinds, LicensableConnectorKinds> explicitlyAllowedEndpoints) {
		// Explicitly allowed pairs are always set, even from an empty map, but restricted pairs
		// are set only when their map has entries. All three overloads license the same
		// ENDPOINT_RESTRICTIONS key, so calling more than one on a decorator passes that key to
		// the builder more than once.
		EndpointRestrictionsBuilder endpointRestrictionsBuilder = EndpointRestrictions.builder().necessaryEndpoints(
				toKindArray(necessaryEndpoints)).explicitlyAllowedEndpointPairs(
				toEndpointPairs(explicitlyAllowedEndpoints));
		if (!restrictedEndpoints.isEmpty()) {
			endpointRestrictionsBuilder.restrictedEndpointPairs(toEndpointPairs(restrictedEndpoints));
		}
		this.builder.licenseFeature(IntegrationFeatures.ENDPOINT_RESTRICTIONS, endpointRestrictionsBuilder.create());
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addShowUnlicensedCapabilitiesFeatures() {
		// Unlicensed connectors and unlicensed integration styles are always switched on together.
		this.builder.licenseFeature(HubFeatures.SHOW_UNLICENSED_CONNECTORS);
		this.builder.licenseFeature(HubFeatures.SHOW_UNLICENSED_INTEGRATION_STYLES);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addConfigurationImport() {
		this.builder.licenseFeature(HubFeatures.CONFIGURATION_IMPORT);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addActivityMetricsLimited() {
		this.builder.licenseFeature(ActivityMetricsFeatures.ACTIVITY_METRICS_DASHBOARD_LIMITED);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addActivityMetricsFull() {
		// The full dashboard also licenses the limited one, so a group with the full level carries
		// both features.
		this.builder.licenseFeature(ActivityMetricsFeatures.ACTIVITY_METRICS_DASHBOARD_LIMITED);
		this.builder.licenseFeature(ActivityMetricsFeatures.ACTIVITY_METRICS_DASHBOARD_FULL);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addAuthenticationCookieScript() {
		this.builder.licenseFeature(HubFeatures.COOKIE_SCRIPT_AUTHENTICATOR);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addScm() {
		licenseFeatures(ScmFeatures.SCM_INTEGRATION_FEATURE, ScmFeatures.OUTBOUND_COLLECTION);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addCustomBuiltInArtifactModels(BuiltInArtifactModels builtInArtifactModels) {
		this.builder.licenseFeature(ArtifactModelFeatures.CUSTOM_BUILT_IN_ARTIFACT_MODELS, builtInArtifactModels);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addIntegrationArtifactObserver(
			Class<? extends IntegrationArtifactObserver> observerClass) {
		// The class object itself is the feature value; no observer instance is created here.
		this.builder.licenseFeature(HubFeatures.INTEGRATION_ARTIFACT_OBSERVER, observerClass);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addLicenseAllLicensable() {
		this.builder.licenseFeature(RepositoryFeatures.LICENSE_ALL_LICENSABLE);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator addDisableLicenseEdit() {
		this.builder.licenseFeature(LicensePermissionsFeatures.DISABLE_LICENSE_EDIT);
		return this;
	}

	public LicensedFeatureGroupBuilderDecorator unrestrictConnectors(
			List<LicensableConnectorKinds> unrestrictedConnectors) {
		// Entries are removed by enum equality, and kinds that are not in the list are ignored.
		// Example: if the restricted list is [A, B, C], unrestricting [B, D] leaves [A, C]. This
		// has an effect only if it is called before create().
		restrictedConnectors = restrictedConnectors.stream().filter(f -> !unrestrictedConnectors.contains(f)).collect(
				Collectors.toList());
		return this;
	}

	/* Applies the collected connector restrictions before building the group. */
	public LicensedFeatureGroup create() {
		// Restrictions are added on every call, so calling create() a second time licenses them
		// again on the same builder.
		addConnectorRestrictions();
		return builder.create();
	}

	private LicensedFeatureGroupBuilderDecorator addConnectorRestrictions() {
		// Skipped when nothing is left restricted, so a fully unrestricted edition carries no
		// CONNECTOR_RESTRICTIONS feature at all rather than an empty one.
		if (!restrictedConnectors.isEmpty()) {
			this.builder.licenseFeature(RepositoryFeatures.CONNECTOR_RESTRICTIONS, new ConnectorRestrictions(
					restrictedConnectors.stream().map(LicensableConnectorKinds::kind).collect(Collectors.toList())));
		}
		return this;
	}

	private static List<LicensableConnectorKinds> restrictedConnectorsByDefault() {
		// Scans all connector kinds and keeps those whose isRestricted() is true, in enum
		// declaration order; each edition gets a freshly built list.
		return Stream.of(LicensableConnectorKinds.values()).filter(f -> f.isRestricted()).collect(Collectors.toList());
	}

	private String[] toKindArray(List<LicensableConnectorKinds> necessaryEndpoints) {
		// Keeps the list's order; a kind that appears twice appears twice in the array.
		return necessaryEndpoints.stream().map(LicensableConnectorKinds::kind).toArray(String[]::new);
	}

	private EndpointPair[] toEndpointPairs(Map<LicensableConnectorKinds, LicensableConnectorKinds> restrictedEndpoints) {
		// Produces one pair per map entry, with the key as the first kind and the value as the
		// second, in the map's iteration order. Example: {X→Y, Z→Y} yields (X,Y) and (Z,Y).
		// Despite the parameter name, explicitly allowed endpoints use this too.
		return restrictedEndpoints.entrySet().stream().map(
				e -> new EndpointPair(e.getKey().kind(), e.getValue().kind())).toArray(EndpointPair[]::new);
	}

	/* CONVENIENCE VARARGS HELPER: */
	@SafeVarargs
	private final void licenseFeatures(LicensedFeature<Void>... licensedFeatures) {
		// Each feature is licensed without a value, in argument order.
		Arrays.stream(licensedFeatures).forEach(builder::licenseFeature);
	}
}
