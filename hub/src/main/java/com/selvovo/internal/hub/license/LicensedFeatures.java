/*
 * Holds the injected licensed features and feature groups as immutable lists sorted by label,
 * ignoring case. Before sorting, it checks that no two features, and no two groups, share a label.
 * The check runs first in the constructor, so a clash stops the component from being built. list
 * and listFeatureGroups return the same sorted lists on every call.
 */
package com.selvovo.internal.hub.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.license.LicensedFeatureGroup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class LicensedFeatures {
    private final List<LicensedFeature<?>> licensedFeatures;
    private final List<LicensedFeatureGroup> licensedFeatureGroups;

    @Inject
    LicensedFeatures(Set<LicensedFeature<?>> licensedFeatures, Set<LicensedFeatureGroup> licensedFeatureGroups) {
        // Runs before the copies, so null sets are rejected by the check's precondition rather
        // than by the list construction.
        checkLicensedFeatures(licensedFeatures, licensedFeatureGroups);
        this.licensedFeatures = createOrderedLicencedFeatures(licensedFeatures);
        this.licensedFeatureGroups = createOrderedLicensedFeatureGroups(licensedFeatureGroups);
    }

    private List<LicensedFeature<?>> createOrderedLicencedFeatures(Set<LicensedFeature<?>> licensedFeatures) {
        List<LicensedFeature<?>> features = new ArrayList<>(licensedFeatures);
        // Example: labels Beta, alpha, Gamma sort to alpha, Beta, Gamma; labels equal ignoring
        // case keep their set order, because List.sort is stable.
        features.sort((f1, f2) -> f1.getLabel().compareToIgnoreCase(f2.getLabel()));
        return ImmutableList.copyOf(features);
    }

    private List<LicensedFeatureGroup> createOrderedLicensedFeatureGroups(Set<LicensedFeatureGroup> licensedFeatureGroups) {
        List<LicensedFeatureGroup> featureGroups = new ArrayList<>(licensedFeatureGroups);
        featureGroups.sort((f1, f2) -> f1.getLabel().compareToIgnoreCase(f2.getLabel()));
        return ImmutableList.copyOf(featureGroups);
    }

    // a BiMap rejects a label already mapped to another id
    private void checkLicensedFeatures(Set<LicensedFeature<?>> licensedFeatures,
            Set<LicensedFeatureGroup> licensedFeatureGroups) {
        Preconditions.checkNotNull(licensedFeatures);
        Preconditions.checkNotNull(licensedFeatureGroups);
        // Features and groups are checked in separate maps, so a feature and a group may share a
        // label.
        BiMap<String, String> map = HashBiMap.create();
        for (LicensedFeature<?> feature : licensedFeatures) {
            try {
                // Example: features (x, Reports) then (y, Reports) throw on the second put, while
                // a repeated id with a new label would replace its entry instead.
                map.put(feature.getId(), feature.getLabel());
            }
            catch (IllegalArgumentException e) {
                // The message shows the feature's toString and keeps the BiMap error as its cause.
                throw new IllegalArgumentException(MessageFormat.format("Feature {0} label is not unique", feature), e);
            }
        }

        BiMap<String, String> featureGroupMap = HashBiMap.create();
        for (LicensedFeatureGroup featureGroup : licensedFeatureGroups) {
            try {
                featureGroupMap.put(featureGroup.getId(), featureGroup.getLabel());
            }
            catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(MessageFormat.format("Feature Group {0} label is not unique",
                        featureGroup), e);
            }
        }
    }

    public List<LicensedFeature<?>> list() {
        return licensedFeatures;
    }

    public List<LicensedFeatureGroup> listFeatureGroups() {
        return licensedFeatureGroups;
    }
}
