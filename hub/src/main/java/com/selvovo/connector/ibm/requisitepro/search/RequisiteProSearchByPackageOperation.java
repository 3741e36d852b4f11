/*
 * Searches inside a selected package. It loads the project's whole package tree once and filters
 * it with an ancestor predicate. For package searches, the filtered packages are the result. For
 * requirement searches, it collects requirement references from the selected package (and, if
 * recursive, from every nested one), resolves them for the chosen type, sorts them newest first
 * and sends them to the visitor.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProTree.Node;
import com.selvovo.connector.ibm.requisitepro.RequisiteProTree.Tree;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackageWithReqs;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProParentPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirement;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementInView;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProListRecursiveOptionsOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class RequisiteProSearchByPackageOperation extends RequisiteProAbstractSearchOperation {
    @Inject
    protected RestClient client;

    @Override
    @Blocking
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        // The package id is a string holding a numeric key, so non-numeric input throws
        // NumberFormatException.
        long pkgId = Long.parseLong((searchDefinition.getAttributeChecked(RequisiteProSearchByPackageDefinition.PACKAGE)).getId());
        boolean recursive = (searchDefinition.getAttributeChecked(RequisiteProSearchByPackageDefinition.RECURSIVE))
                .equals(RequisiteProListRecursiveOptionsOperation.YES);

        final RequisiteProClient reqProClient = RequisiteProClient.create(client, getProject(searchDefinition));
        Tree<RequisiteProParentPackage> allNodes = reqProClient.getAllPackagesAsTree();
        // Filter and transform are lazy views, so the predicate runs again each time filteredPkgs
        // is iterated. The selected package is never its own ancestor, so it is never in
        // filteredPkgs.
        Iterable<Node<RequisiteProParentPackage>> filteredNodes = Iterables.filter(allNodes, nodeHasAncestorWithKey(pkgId, recursive));
        Iterable<RequisiteProParentPackage> filteredPkgs = Iterables.transform(filteredNodes, getData());

        if (RequisiteProTypes.isPackage(searchDefinition)) {
            acceptPackages(visitor, filteredPkgs, searchDefinition);
            return;
        }

        Collection<RequisiteProRequirementInView> reqsInView = new ArrayList<RequisiteProRequirementInView>();
        // The selected package's own requirements are fetched separately, because the filtered
        // list leaves that package out.
        RequisiteProPackageWithReqs packageWithReqs = reqProClient.getPackageAndContainedReqs(pkgId);
        reqsInView.addAll(packageWithReqs.getRequirements());

        // Without recursion, only the selected package's requirements are used, even though
        // filteredPkgs would hold its direct children.
        if (recursive) {
            for (RequisiteProParentPackage nestedPkg : filteredPkgs) {
                packageWithReqs = reqProClient.getPackageAndContainedReqs(nestedPkg.getKey());
                reqsInView.addAll(packageWithReqs.getRequirements());
            }
        }

        // The collected references are resolved into full requirements of the chosen type, in one
        // call after all packages have been visited.
        List<RequisiteProRequirement> reqs = reqProClient.getRequirements(getType(searchDefinition), reqsInView);
        sortByVersionDateTime(reqs);
        acceptRequirements(visitor, reqs, searchDefinition);
    }

    /**
     * Matches a node whose direct parent has the key, or, when recursive, any ancestor up to the
     * root. For the tree root > A(1) > B(2) > C(3) with key 1: non-recursive matches only B, and
     * recursive matches B and C.
     */
    private static Predicate<Node<RequisiteProParentPackage>> nodeHasAncestorWithKey(final long key,
            final boolean recursive) {
        return new Predicate<Node<RequisiteProParentPackage>>() {
            @Override
            public boolean apply(@Nullable Node<RequisiteProParentPackage> input) {
                Node<RequisiteProParentPackage> parent = Preconditions.checkNotNull(input).getParent();
                while (parent != null) {
                    if (key == parent.getData().getKey()) {
                        return true;
                    }
                    // A null here ends the loop after checking only the direct parent when not
                    // recursive.
                    parent = recursive ? parent.getParent() : null;
                }
                return false;
            }
        };
    }

    /**
     * Unwraps each tree node into its package, so the filtered nodes can be passed to
     * acceptPackages.
     */
    private static Function<Node<RequisiteProParentPackage>, RequisiteProParentPackage> getData() {
        return new Function<Node<RequisiteProParentPackage>, RequisiteProParentPackage>() {
            @Override
            public RequisiteProParentPackage apply(@Nullable Node<RequisiteProParentPackage> input) {
                return Preconditions.checkNotNull(input).getData();
            }
        };
    }

}
