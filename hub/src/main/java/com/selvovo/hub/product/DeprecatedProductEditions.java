/*
 * Declares retired licensed editions as constants and returns them as a list found by reflection,
 * so getDeprecatedEditions picks up any new public static edition field with no other change. Each
 * constant is built once at class initialization through the edition builder, and most of them
 * share the feature chain in addCommonFeatures.
 */
package com.selvovo.hub.product;

import static com.selvovo.hub.executor.CheckedExecutor.call;
import static com.selvovo.internal.hub.product.LicensedFeatureGroupBuilderDecorator.createEdition;
import static java.lang.reflect.Modifier.isStatic;
import static java.util.Arrays.stream;

import com.selvovo.hub.license.LicensedFeatureGroup;
import com.selvovo.internal.hub.product.LicensedFeatureGroupBuilderDecorator;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/**
 * These editions have been deprecated.
 */
public class DeprecatedProductEditions {
    public static final LicensedFeatureGroup ULTIMATE_WITH_GATEWAY_AND_EDS = addCommonFeatures(createEdition(
            "com.selvovo.ultimate", "Tasktop Ultimate with Gateway and Enterprise Data Stream")).addData().addGateway()
                    .addShowUnlicensedCapabilitiesFeatures().addAuthenticationCookieScript().create();
    /**
     * Unlike the non-cloud variant above, this one leaves out the show-unlicensed-capabilities and
     * authentication-cookie-script features.
     */
    public static final LicensedFeatureGroup CLOUD_ULTIMATE_WITH_GATEWAY_AND_EDS = addCommonFeatures(createEdition(
            "com.selvovo.cloud.ultimate", "Tasktop Cloud Ultimate with Gateway and Enterprise Data Stream")).addData()
                    .addGateway().create();
    /**
     * Skips addCommonFeatures, so its feature set comes from the calls chained here.
     */
    public static final LicensedFeatureGroup ENTERPRISE_REPORTING = createEdition("com.selvovo.enterprise_reporting",
            "Tasktop Enterprise Data Stream").addData().addShowUnlicensedCapabilitiesFeatures()
                    .addAuthenticationCookieScript().create();
    public static final LicensedFeatureGroup DEVOPS_TOOLS_INTEGRATIONS = createEdition(
            "com.selvovo.devops_tools_integrations", "Tasktop DevOps Tools Integrations").addGateway()
                    .addShowUnlicensedCapabilitiesFeatures().addAuthenticationCookieScript().create();

    /**
     * Class.getFields returns public fields in no guaranteed order, so callers should not rely on
     * the list matching declaration order.
     */
    public static List<LicensedFeatureGroup> getDeprecatedEditions() {
        return stream(DeprecatedProductEditions.class.getFields()).filter(DeprecatedProductEditions::isAcceptableField)
                .map(field -> call(() -> ((LicensedFeatureGroup) field.get(null))))
                .collect(Collectors.toList());
    }

    private static boolean isAcceptableField(Field field) {
        // Accepts static fields whose declared type is LicensedFeatureGroup or a supertype of it.
        return isStatic(field.getModifiers()) && field.getType().isAssignableFrom(LicensedFeatureGroup.class);
    }

    private DeprecatedProductEditions() {
    }

    /**
     * Same chain as ProductEditions.addCommonFeatures minus workitem treatment for containers and
     * the HTTP client API; it returns the builder unfinished, so the caller must still call
     * create().
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonFeatures(LicensedFeatureGroupBuilderDecorator builder) {
        return builder.addSynchronization().addIntegrationDiagram().addAllScripting().addPlainKeyValueStore()
                .addActivityMetricsFull().addFinalUpdate().addTroubleshootingUser().addFieldConflictResolution()
                .addConditionalFieldFlow().addHeterogeneousContainment().addTestStepSynchronization().addCron();

    }
}
