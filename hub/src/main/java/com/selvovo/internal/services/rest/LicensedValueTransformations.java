/*
 * Reports which source-control-matching value transformations the license blocks, and describes
 * every one of them with a shared note for REST consumers. Both public methods draw on one fixed
 * list of four transformation ids. The unlicensed list is empty only when both required features
 * are licensed; otherwise it is the full list. The described list always covers all four, whatever
 * the license.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.scm.ScmFeatures;

import java.util.List;
import java.util.stream.Collectors;

public class LicensedValueTransformations {
    private final LicensedFeatureService licensedFeatureService;

    /**
     * When the features are unlicensed this immutable list itself is handed to callers, so they
     * cannot modify it.
     */
    private static final List<String> SCM_VALUE_TRANSFORMATION_IDS = ImmutableList
            .of("formatted-id-string-to-artifact-link", "formatted-id-rich-text-to-multi-artifact-link",
                    "formatted-id-string-to-multi-artifact-link", "formatted-id-rich-text-to-artifact-link");
    /**
     * Holds HTML markup, so consumers receive paragraph and emphasis tags rather than plain text;
     * every described transformation carries this same text.
     */
    private static final String SCM_TRANSFORMATION_MESSAGE = "<p class=\"text-muted\"> Note: This transform can negatively impact integration performance."
            + " If the string format is known and consistent, we recommend writing an extension instead.</p>"

            + "<p class=\"text-muted\">The intent of this transform is to match SCM artifacts (e.g. Git commits) to a work item. "
            + "It will scan <em>all</em> artifacts of <em>any</em> type within the collection and cache them within Tasktop Integration"
            + " Hub\u2019s operational database.</p>";

    public LicensedValueTransformations(LicensedFeatureService licensedFeatureService) {
        this.licensedFeatureService = licensedFeatureService;
    }

    public List<String> getUnlicensedValueTransformationIds() {
        return scmValueTransformationIds();
    }

    public List<RestLicensedValueTransformation> getAllLicensedTransformations() {
        return scmLicensedValueTransformations();
    }

    private List<String> scmValueTransformationIds() {
        // Licensing is all or nothing: either all four ids are blocked or none are, with no per-id
        // decision.
        return isScmLicensed() ? ImmutableList.of() : SCM_VALUE_TRANSFORMATION_IDS;
    }

    private List<RestLicensedValueTransformation> scmLicensedValueTransformations() {
        // Builds a fresh list on each call, one entry per id in the constant's order.
        return SCM_VALUE_TRANSFORMATION_IDS.stream()
                .map(id -> RestLicensedValueTransformation.create(id, SCM_TRANSFORMATION_MESSAGE))
                .collect(Collectors.toList());
    }

    private boolean isScmLicensed() {
        // Both features must be licensed; if the first check fails, the second is skipped and the
        // transformations count as unlicensed.
        return licensedFeatureService.isLicensed(ScmFeatures.SCM_INTEGRATION_FEATURE)
                && licensedFeatureService.isLicensed(ScmFeatures.OUTBOUND_COLLECTION);
    }
}
