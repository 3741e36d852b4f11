/*
 * Lists application modules as options labelled with their full path of ancestor names joined by
 * "/". The visitor first gathers names and parent ids from every page. getOptions then builds each
 * label by recursing up the parent chain, memoising labels in idsToLabels. A set of ids currently
 * being labelled detects parent loops, and modules caught in a loop fall back to plain names.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpNgaListApplicationModulesOperation extends HpNgaListReferencesOperation {

    private static final Logger LOGGER = LoggerFactory.getLogger(HpNgaListApplicationModulesOperation.class);

    @Override
    protected HpNgaReferenceVisitor createReferenceVisitor(Field<?> field) {
        return new HpNgaApplicationModulesVisitor();
    }

    @Override
    protected List<String> getFieldsToRetrieve() {
        // parent must be fetched so the visitor can read each module's parent id.
        return ImmutableList.of("name", "id", "parent");
    }

    @VisibleForTesting
    static class HpNgaApplicationModulesVisitor extends HpNgaReferenceVisitor {

        private final Map<String, String> idsToNames = new HashMap<>();
        private final Map<String, String> idsToParentIds = new HashMap<>();
        private final Map<String, String> idsToLabels = new HashMap<>();
        /**
         * Ids whose labels are under construction on the recursion stack, in entry order; meeting
         * one again means a parent loop.
         */
        private final Set<String> children = new LinkedHashSet<>();

        public HpNgaApplicationModulesVisitor() {
        }

        @Override
        public void acceptResponse(final HpNgaEntityCollection response) {
            for (HpNgaEntity entity : response.getEntities()) {
                String id = entity.getId();
                if (id != null) {
                    idsToNames.put(id, MoreObjects.firstNonNull(entity.getName(), id));
                    Object parent = entity.getAttributes().get("parent");
                    if (parent instanceof Map<?, ?>) {
                        // The id is stored as text via Objects.toString, so a parent without an id
                        // becomes the string "null", which normally matches no fetched module.
                        idsToParentIds.put(id, Objects.toString(((Map<?, ?>) parent).get("id")));
                    }
                }
            }
        }

        @Override
        protected List<ValueWithLabel> getOptions() {
            // Labels are built only here, after all pages are in, since a parent may arrive on a
            // later page than its child.
            buildLabels();
            return new ArrayList<>(labelsMapToValueWithLabels());
        }

        private void buildLabels() {
            for (String id : idsToNames.keySet()) {
                if (idsToLabels.get(id) == null) {
                    buildLabel(id);
                }
            }
        }

        private void buildLabel(String id) {
            if (children.contains(id)) {
                handleAncestorLoop(id);
            } else {
                String parentId = idsToParentIds.get(id);
                String name = idsToNames.get(id);
                // A module whose parent is absent or not among the fetched modules is labelled
                // with its own name alone.
                if (parentId == null || !idsToNames.containsKey(parentId)) {
                    idsToLabels.put(id, name);
                } else {
                    buildLabelRecursively(id, parentId, name);
                }
            }
        }

        private void buildLabelRecursively(String id, String parentId, String name) {
            children.add(id);
            String parentLabel = idsToLabels.get(parentId);
            if (parentLabel == null) {
                buildLabel(parentId);
                parentLabel = idsToLabels.get(parentId);
            }
            // putIfAbsent keeps a plain name already set by handleAncestorLoop. Example: parent
            // "Root" with child "Sub" gives the child the label "Root/Sub".
            idsToLabels.putIfAbsent(id, parentLabel + "/" + name);
            children.remove(id);
        }

        private void handleAncestorLoop(String id) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("Found Application Module {} in its own ancestor chain: {}. Labeling all modules in this "
                        + "loop with simple names rather than full path.", id, String.join(",", children));
            }
            // Every id still on the stack gets its plain name, including ancestors outside the
            // loop itself: for C -> A -> B -> A, C is also labelled by name alone.
            children.stream().forEach(child -> idsToLabels.put(child, idsToNames.get(child)));
        }

        private Set<ValueWithLabel> labelsMapToValueWithLabels() {
            // Going through a set leaves the returned options in no defined order.
            return idsToLabels.entrySet().stream()
                    .map(entry -> ValueWithLabel.create(entry.getKey(), entry.getValue()))
                    .collect(Collectors.toSet());
        }

    }

}
