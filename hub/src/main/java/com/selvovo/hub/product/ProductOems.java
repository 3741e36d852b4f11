/*
 * Defines a fixed set of licensed editions as static LicensedFeatureGroup constants, each built
 * once at class initialization by chaining feature calls on a LicensedFeatureGroupBuilderDecorator
 * and ending with create(). Every chain starts from createEdition with an edition id and a display
 * name. It then passes through addCommonFeatures, either directly or through one of the private
 * helpers, and adds its own endpoint restrictions, activity metrics level and extras. The helpers
 * return the unfinished decorator, so each constant chooses what to add before calling create().
 * The helpers read no static fields of this class, so the constants do not depend on their
 * declaration order.
 */
package com.selvovo.hub.product;

import static com.selvovo.hub.product.LicensableConnectorKinds.APPTIO_TARGETPROCESS;
import static com.selvovo.hub.product.LicensableConnectorKinds.ATLASSIAN_JIRA;
import static com.selvovo.hub.product.LicensableConnectorKinds.CA_AGILE;
import static com.selvovo.hub.product.LicensableConnectorKinds.CA_PPM;
import static com.selvovo.hub.product.LicensableConnectorKinds.CHERWELL_SERVICEMANAGEMENT;
import static com.selvovo.hub.product.LicensableConnectorKinds.IBM_CLEARQUEST;
import static com.selvovo.hub.product.LicensableConnectorKinds.IBM_DNG;
import static com.selvovo.hub.product.LicensableConnectorKinds.IBM_DOORS;
import static com.selvovo.hub.product.LicensableConnectorKinds.IBM_RTC;
import static com.selvovo.hub.product.LicensableConnectorKinds.MICROFOCUS_ALM;
import static com.selvovo.hub.product.LicensableConnectorKinds.MICROFOCUS_ALM_OCTANE;
import static com.selvovo.hub.product.LicensableConnectorKinds.MICROSOFT_TFS;
import static com.selvovo.hub.product.LicensableConnectorKinds.PLANVIEW_ADAPTIVEWORK;
import static com.selvovo.hub.product.LicensableConnectorKinds.PLANVIEW_AGILEPLACE;
import static com.selvovo.hub.product.LicensableConnectorKinds.PLANVIEW_PORTFOLIOS;
import static com.selvovo.hub.product.LicensableConnectorKinds.PLANVIEW_PPM_PRO;
import static com.selvovo.hub.product.LicensableConnectorKinds.QA_SYMPHONY;
import static com.selvovo.hub.product.LicensableConnectorKinds.TASKTOP_SQL;
import static com.selvovo.hub.product.LicensableConnectorKinds.TRICENTIS_TOSCA;
import static com.selvovo.hub.product.LicensableConnectorKinds.UIPATH_TESTMANAGER;
import static com.selvovo.hub.product.LicensableConnectorKinds.WHITEHAT_SENTINEL;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.license.LicensedFeatureGroup;
import com.selvovo.internal.hub.product.LicensedFeatureGroupBuilderDecorator;
import com.selvovo.internal.hub.product.broadcom.BroadcomIntegrationArtifactObserver;
import com.selvovo.internal.hub.product.built.in.models.JamaBuiltInArtifactModels;
import com.selvovo.internal.hub.product.built.in.models.PlanviewBuiltInArtifactModels;
import com.selvovo.internal.hub.product.built.in.models.TricentisBuiltInArtifactModels;
import com.selvovo.internal.hub.product.built.in.models.WhiteHatBuiltinArtifactModels;

/**
 * Editions come in on-premise and cloud forms. Each CLOUD_ constant has an id under
 * com.selvovo.cloud. and drops the addShowUnlicensedCapabilitiesFeatures and
 * addAuthenticationCookieScript calls that its on-premise counterpart makes.
 */
public class ProductOems {
    /**
     * Shared by JAMA_PRO, JAMA_ENTERPRISE and their CLOUD_ counterparts. It restricts endpoints to
     * the JAMA connector kind and attaches the same built-in artifact models as the basic JAMA
     * edition. It takes full activity metrics rather than the limited level the basic edition
     * uses.
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonJamaFeatures(
            LicensedFeatureGroupBuilderDecorator builder) {
        // Starts from addCommonFeatures and hands the chain back without calling create(), so the
        // calling constant can still add edition-specific features.
        return addCommonFeatures(builder)//
                .addEndpointRestrictions(ImmutableList.of(LicensableConnectorKinds.JAMA))//
                .addCustomBuiltInArtifactModels(JamaBuiltInArtifactModels.create())//
                .addIntegrationDiagram()//
                .addPlainKeyValueStore()//
                .addActivityMetricsFull()//
                .addFinalUpdate()//
                .addTroubleshootingUser()//
                .addFieldConflictResolution()//
                .addConditionalFieldFlow()//
                .addCron()//
                .addHttpClientApi();
    }

    /**
     * Combines the shared base with a plain list restriction to the four kinds from
     * getPlanviewNecessaryEndpoints. PLANVIEW and CLOUD_PLANVIEW both use it.
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonPlanviewFeatures(
            LicensedFeatureGroupBuilderDecorator builder) {
        return addCommonPlanviewFeaturesWithoutEndpointRestrictions(builder)//
                .addEndpointRestrictions(getPlanviewNecessaryEndpoints());
    }

    /**
     * Uses the same base as addCommonPlanviewFeatures but calls the three-argument
     * addEndpointRestrictions overload. It passes the same four kinds, an empty map in second
     * position and a one-entry map pairing ATLASSIAN_JIRA with TASKTOP_SQL in third position. Only
     * PLANVIEW_WITH_JIRA_EDS calls it.
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonPlanviewFeaturesWithJiraToEds(
            LicensedFeatureGroupBuilderDecorator builder) {
        return addCommonPlanviewFeaturesWithoutEndpointRestrictions(builder)//
                .addEndpointRestrictions(getPlanviewNecessaryEndpoints(), ImmutableMap.of(),
                        ImmutableMap.of(ATLASSIAN_JIRA, TASKTOP_SQL));
    }

    /**
     * Builds the four-kind list that both endpoint-restricting helpers above pass, so the two
     * variants stay restricted to the same kinds. A new immutable list is created on each call.
     */
    private static ImmutableList<LicensableConnectorKinds> getPlanviewNecessaryEndpoints() {
        return ImmutableList.of(//
                PLANVIEW_ADAPTIVEWORK,//
                PLANVIEW_AGILEPLACE,//
                PLANVIEW_PORTFOLIOS,//
                PLANVIEW_PPM_PRO);
    }

    /**
     * Holds everything the two endpoint-restricting variants share and leaves out
     * addEndpointRestrictions, so each variant can call a different overload. Besides the usual
     * set, it adds time tracking with its artifact types, plus data, gateway and scm. It also
     * lifts the restriction on CHERWELL_SERVICEMANAGEMENT through unrestrictConnectors.
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonPlanviewFeaturesWithoutEndpointRestrictions(
            LicensedFeatureGroupBuilderDecorator builder) {
        return addCommonFeatures(builder)//
                .addCustomBuiltInArtifactModels(PlanviewBuiltInArtifactModels.create())//
                .addTimeTracking()//
                .addIntegrationDiagram()//
                .addTimeTrackingArtifactTypes()//
                .addCron()//
                .addPlainKeyValueStore()//
                .addActivityMetricsFull()//
                .addFinalUpdate()//
                .addTroubleshootingUser()//
                .addFieldConflictResolution()//
                .addConditionalFieldFlow()//
                .addHttpClientApi()//
                .addData()//
                .addGateway()//
                .addScm()//
                .unrestrictConnectors(ImmutableList.of(CHERWELL_SERVICEMANAGEMENT));
    }

    /**
     * Restricts endpoints to CA_AGILE and CA_PPM and adds the full feature set, including data,
     * gateway and scm. BROADCOM and CLOUD_BROADCOM each attach BroadcomIntegrationArtifactObserver
     * themselves after this helper returns.
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonBroadcomFeatures(
            LicensedFeatureGroupBuilderDecorator builder) {
        return addCommonFeatures(builder)//
                .addEndpointRestrictions(ImmutableList.of(CA_AGILE, CA_PPM))//
                .addIntegrationDiagram()//
                .addCron()//
                .addPlainKeyValueStore()//
                .addActivityMetricsFull()//
                .addFinalUpdate()//
                .addTroubleshootingUser()//
                .addFieldConflictResolution()//
                .addConditionalFieldFlow()//
                .addHttpClientApi()//
                .addData()//
                .addGateway()//
                .addScm();
    }

    /**
     * Unlike the other helpers, this one also adds addShowUnlicensedCapabilitiesFeatures and
     * addLicenseAllLicensable, so IBM, IBM_WITH_TOKEN and IBM_TRIAL all receive them without
     * calling them. Endpoints are restricted to the four IBM_ connector kinds listed.
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonIBMFeatures(
            LicensedFeatureGroupBuilderDecorator builder) {
        return addCommonFeatures(builder)//
                .addData()//
                .addGateway()//
                .addIntegrationDiagram()//
                .addPlainKeyValueStore()//
                .addActivityMetricsFull()//
                .addFinalUpdate()//
                .addTroubleshootingUser()//
                .addFieldConflictResolution()//
                .addConditionalFieldFlow()//
                .addCron()//
                .addHttpClientApi()//
                .addEndpointRestrictions(ImmutableList.of(IBM_CLEARQUEST, IBM_DOORS, IBM_DNG, IBM_RTC))//
                .addAuthenticationCookieScript()//
                .addShowUnlicensedCapabilitiesFeatures()//
                .addLicenseAllLicensable();
    }

    /**
     * Only CLOUD_UIPATH calls this helper, so changes here do not reach UIPATH, which writes out
     * the same steps inline.
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonUipathFeatures(
            LicensedFeatureGroupBuilderDecorator builder) {
        return addCommonFeatures(builder)//
                .addData()//
                .addGateway()//
                .addIntegrationDiagram()//
                .addPlainKeyValueStore()//
                .addActivityMetricsFull()//
                .addFinalUpdate()//
                .addTroubleshootingUser()//
                .addFieldConflictResolution()//
                .addConditionalFieldFlow()//
                .addCron()//
                .addHttpClientApi()//
                .addEndpointRestrictions(ImmutableList.of(UIPATH_TESTMANAGER));
    }

    /**
     * Baseline that every edition in this class passes through, directly or via a helper:
     * synchronization, all scripting, container work-item treatment, heterogeneous containment and
     * test step synchronization.
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonFeatures(LicensedFeatureGroupBuilderDecorator b) {
        return b//
                .addSynchronization()//
                .addAllScripting()//
                .addWorkitemTreatmentForContainers()//
                .addHeterogeneousContainment()//
                .addTestStepSynchronization();
    }

    /**
     * Uses the two-argument addEndpointRestrictions overload, passing the allowed list of
     * MICROFOCUS_ALM and MICROFOCUS_ALM_OCTANE plus a map pairing the first with the second.
     * MICRO_FOCUS_ALM_TO_OCTANE_SYNC lists the same two kinds but has no map and no
     * addShowUnlicensedCapabilitiesFeatures.
     */
    public static final LicensedFeatureGroup MICRO_FOCUS = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.hpe_oem", "Micro Focus ALM Octane I/O"))//
                    .addEndpointRestrictions(//
                            ImmutableList.of(MICROFOCUS_ALM, MICROFOCUS_ALM_OCTANE),//
                            ImmutableMap.of(MICROFOCUS_ALM, MICROFOCUS_ALM_OCTANE)//
                    )//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addActivityMetricsLimited()//
                    .addAuthenticationCookieScript()//
                    .create();

    public static final LicensedFeatureGroup MICRO_FOCUS_ALM_TO_OCTANE_SYNC = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.hpe_alm_to_octane_sync",
                    "Tasktop Synchronizer for Micro Focus ALM and Micro Focus ALM Octane"))//
                            .addEndpointRestrictions(ImmutableList.of(MICROFOCUS_ALM, MICROFOCUS_ALM_OCTANE))//
                            .addActivityMetricsLimited()//
                            .addAuthenticationCookieScript()//
                            .create();

    /**
     * Follows the single-endpoint template that TAUCRAFT and IRISE also use: common features, one
     * endpoint kind, unlicensed capabilities shown, limited activity metrics and the
     * authentication cookie script. JAMA and WHITEHAT use the same template and add built-in
     * artifact models on top.
     */
    public static final LicensedFeatureGroup MODERN_REQUIREMENTS4TFS = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.modernrequirements_oem",
                    "Tasktop for Modern Requirements4TFS"))//
                            .addEndpointRestrictions(ImmutableList.of(MICROSOFT_TFS))//
                            .addShowUnlicensedCapabilitiesFeatures()//
                            .addActivityMetricsLimited()//
                            .addAuthenticationCookieScript()//
                            .create();

    public static final LicensedFeatureGroup TAUCRAFT = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.taucraft_oem",
                    "Tasktop for Targetprocess"))//
                            .addEndpointRestrictions(ImmutableList.of(APPTIO_TARGETPROCESS))//
                            .addShowUnlicensedCapabilitiesFeatures()//
                            .addActivityMetricsLimited()//
                            .addAuthenticationCookieScript()//
                            .create();

    /**
     * Basic edition with limited activity metrics and none of addCommonJamaFeatures' extra
     * features. JAMA_PRO and JAMA_ENTERPRISE go through that helper instead.
     */
    public static final LicensedFeatureGroup JAMA = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.jama_oem", "Tasktop for Jama"))//
                    .addEndpointRestrictions(ImmutableList.of(LicensableConnectorKinds.JAMA))//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addActivityMetricsLimited()//
                    .addAuthenticationCookieScript()//
                    .addCustomBuiltInArtifactModels(JamaBuiltInArtifactModels.create())//
                    .create();
    /**
     * Gets full activity metrics from the helper, which is why no addActivityMetricsLimited call
     * appears here.
     */
    public static final LicensedFeatureGroup JAMA_PRO = addCommonJamaFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.jama_oem_pro", "Tasktop Hub Pro for Jama"))//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addAuthenticationCookieScript()//
                    .create();
    /**
     * Equals JAMA_PRO plus addData and addGateway. The same two calls are the only difference
     * between CLOUD_JAMA_ENTERPRISE and CLOUD_JAMA_PRO.
     */
    public static final LicensedFeatureGroup JAMA_ENTERPRISE = addCommonJamaFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.jama_oem_enterprise",
                    "Tasktop Hub Enterprise for Jama"))//
                            .addShowUnlicensedCapabilitiesFeatures()//
                            .addAuthenticationCookieScript()//
                            .addData()//
                            .addGateway()//
                            .create();

    public static final LicensedFeatureGroup IRISE = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.irise_oem", "Tasktop for iRise"))//
                    .addEndpointRestrictions(ImmutableList.of(LicensableConnectorKinds.IRISE))//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addActivityMetricsLimited()//
                    .addAuthenticationCookieScript()//
                    .create();

    /**
     * Adds only the unlicensed-capabilities display and the cookie script to the
     * addCommonPlanviewFeatures base. CLOUD_PLANVIEW adds neither.
     */
    public static final LicensedFeatureGroup PLANVIEW = addCommonPlanviewFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.leankit_oem", "Planview OEM"))//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addAuthenticationCookieScript()//
                    .create();
    /**
     * Makes the same additions as PLANVIEW, but over the base whose endpoint restriction carries
     * the ATLASSIAN_JIRA to TASKTOP_SQL pairing. Its id uses a different prefix from PLANVIEW's.
     */
    public static final LicensedFeatureGroup PLANVIEW_WITH_JIRA_EDS = addCommonPlanviewFeaturesWithJiraToEds(
            LicensedFeatureGroupBuilderDecorator
                    .createEdition("com.selvovo.planview_oem.with_jira_eds",
                            "Planview OEM with Jira to Enterprise Data Stream"))//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addAuthenticationCookieScript()//
                    .create();

    /**
     * Among the editions built straight from addCommonFeatures with limited metrics, only this one
     * adds addGateway, and it calls it before its endpoint restriction.
     */
    public static final LicensedFeatureGroup BLUEPRINT = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.blueprint_oem", "Tasktop for Blueprint"))//
                    .addGateway()//
                    .addEndpointRestrictions(ImmutableList.of(LicensableConnectorKinds.BLUEPRINT))//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addActivityMetricsLimited()//
                    .addAuthenticationCookieScript()//
                    .create();

    /**
     * Passes TRICENTIS_TOSCA.kind() rather than the constant itself to addConnectorToggle,
     * together with a key string and a label string. The endpoint list also admits QA_SYMPHONY,
     * and TricentisBuiltInArtifactModels supplies the built-in models.
     */
    public static final LicensedFeatureGroup TRICENTIS = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.tricentis_oem", "Tricentis OEM"))//
                    .addConnectorToggle(TRICENTIS_TOSCA.kind(), "oem", "Tricentis OEM")//
                    .addEndpointRestrictions(ImmutableList.of(TRICENTIS_TOSCA, QA_SYMPHONY))//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addActivityMetricsLimited()//
                    .addAuthenticationCookieScript()//
                    .addCustomBuiltInArtifactModels(TricentisBuiltInArtifactModels.create())//
                    .create();
    /**
     * The observer is registered by class, not by instance. CLOUD_BROADCOM registers the same
     * class.
     */
    public static final LicensedFeatureGroup BROADCOM = addCommonBroadcomFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.broadcom_oem", "Broadcom OEM"))//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addAuthenticationCookieScript()//
                    .addIntegrationArtifactObserver(BroadcomIntegrationArtifactObserver.class)//
                    .create();
    /**
     * addDisableLicenseEdit is called on the new edition inside the argument, so it runs before
     * addCommonIBMFeatures chains the shared features. IBM_TRIAL omits this call.
     */
    public static final LicensedFeatureGroup IBM = addCommonIBMFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.ibm_oem", "IBM Engineering Integration Hub")//
                    .addDisableLicenseEdit())//
                            .create();
    /**
     * Like IBM, but it also calls addFlexToken, again on the edition before the shared IBM
     * features are chained.
     */
    public static final LicensedFeatureGroup IBM_WITH_TOKEN = addCommonIBMFeatures(
            LicensedFeatureGroupBuilderDecorator
                    .createEdition("com.selvovo.ibm_oem_with_token", "IBM Engineering Integration Hub With Token")//
                    .addFlexToken()//
                    .addDisableLicenseEdit())//
                            .create();

    /**
     * Takes only the shared IBM features, without addDisableLicenseEdit or addFlexToken.
     */
    public static final LicensedFeatureGroup IBM_TRIAL = addCommonIBMFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.ibm_oem_trial", "IBM Engineering Integration Hub Trial"))//
                    .create();
    public static final LicensedFeatureGroup WHITEHAT = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.whitehat_oem", "WhiteHat Integration Server"))//
                    .addEndpointRestrictions(ImmutableList.of(WHITEHAT_SENTINEL))//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .addActivityMetricsLimited()//
                    .addAuthenticationCookieScript()//
                    .addCustomBuiltInArtifactModels(WhiteHatBuiltinArtifactModels.create())//
                    .create();
    /**
     * Writes out the same steps as addCommonUipathFeatures, then adds the cookie script and the
     * unlicensed-capabilities display. A change to either chain must be repeated in the other for
     * the on-premise and cloud editions to keep the same base.
     */
    public static final LicensedFeatureGroup UIPATH = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.uipath_oem", "UiPath Hub OEM"))//
                    .addData()//
                    .addGateway()//
                    .addIntegrationDiagram()//
                    .addPlainKeyValueStore()//
                    .addActivityMetricsFull()//
                    .addFinalUpdate()//
                    .addTroubleshootingUser()//
                    .addFieldConflictResolution()//
                    .addConditionalFieldFlow()//
                    .addCron()//
                    .addHttpClientApi()//
                    .addEndpointRestrictions(ImmutableList.of(UIPATH_TESTMANAGER))//
                    .addAuthenticationCookieScript()//
                    .addShowUnlicensedCapabilitiesFeatures()//
                    .create();

    /**
     * Cloud counterpart of JAMA, with the same endpoint, metrics level and built-in models but
     * without the unlicensed-capabilities display and the cookie script.
     */
    public static final LicensedFeatureGroup CLOUD_JAMA = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.cloud.jama_oem", "Tasktop for Jama Cloud"))//
                    .addEndpointRestrictions(ImmutableList.of(LicensableConnectorKinds.JAMA))//
                    .addActivityMetricsLimited()//
                    .addCustomBuiltInArtifactModels(JamaBuiltInArtifactModels.create())//
                    .create();
    /**
     * Adds nothing beyond addCommonJamaFeatures. JAMA_PRO adds the unlicensed-capabilities display
     * and the cookie script on top of the same helper.
     */
    public static final LicensedFeatureGroup CLOUD_JAMA_PRO = addCommonJamaFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.cloud.jama_oem_pro", "Tasktop Hub Pro for Jama Cloud"))//
                    .create();
    public static final LicensedFeatureGroup CLOUD_JAMA_ENTERPRISE = addCommonJamaFeatures(
            LicensedFeatureGroupBuilderDecorator
                    .createEdition("com.selvovo.cloud.jama_oem_enterprise", "Tasktop Hub Enterprise for Jama Cloud"))//
                            .addData()//
                            .addGateway()//
                            .create();

    /**
     * Cloud counterpart of TAUCRAFT that keeps only its endpoint restriction and limited metrics.
     */
    public static final LicensedFeatureGroup CLOUD_TAUCRAFT = addCommonFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.cloud.taucraft_oem", "Tasktop for Targetprocess Hub Cloud"))//
                    .addEndpointRestrictions(ImmutableList.of(APPTIO_TARGETPROCESS))//
                    .addActivityMetricsLimited()//
                    .create();

    /**
     * The bare addCommonPlanviewFeatures result, which still includes the
     * CHERWELL_SERVICEMANAGEMENT unrestriction from the shared base.
     */
    public static final LicensedFeatureGroup CLOUD_PLANVIEW = addCommonPlanviewFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.cloud.planview_oem", "Planview OEM Cloud"))//
                    .create();

    /**
     * addCloudOemBranding takes a config file name and a logo file name. CLOUD_UIPATH makes the
     * same call with its own pair of file names.
     */
    public static final LicensedFeatureGroup CLOUD_BROADCOM = addCommonBroadcomFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.cloud.broadcom_oem", "Broadcom OEM Cloud"))//
                    .addCloudOemBranding("broadcom-config.json", "broadcom-logo.svg")//
                    .addIntegrationArtifactObserver(BroadcomIntegrationArtifactObserver.class)//
                    .create();

    /**
     * Built from addCommonUipathFeatures, so unlike UIPATH it has neither the cookie script nor
     * the unlicensed-capabilities display.
     */
    public static final LicensedFeatureGroup CLOUD_UIPATH = addCommonUipathFeatures(
            LicensedFeatureGroupBuilderDecorator.createEdition("com.selvovo.cloud.uipath_oem", "UiPath OEM Cloud"))//
                    .addCloudOemBranding("uipath-config.json", "uipath-logo.svg")//
                    .create();

    /**
     * Private so that the class, which holds only constants and static helpers, cannot be
     * instantiated.
     */
    private ProductOems() {
    }
}
