/*
 * Shared base for the search operations, turning requirements and packages into partial artifacts
 * for a search visitor. Each result gets the searched project and type plus its key, a revision, a
 * name and a formatted ID. The project and type come from the search definition again for every
 * item, so they match what the user searched for. The sort helper orders requirement lists before
 * they are passed to acceptRequirements.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProPackageFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProRequirementFields;
import com.selvovo.connector.ibm.requisitepro.crud.RequisiteProArtifactConverter;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProParentPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirement;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

abstract class RequisiteProAbstractSearchOperation extends SearchArtifactOperation {

    protected ValueWithLabel getProject(SearchDefinition searchDefinition) {
        return searchDefinition.getAttributeChecked(RequisiteProFields.PROJECT);
    }

    protected ValueWithLabel getType(SearchDefinition searchDefinition) {
        return searchDefinition.getAttributeChecked(RequisiteProFields.TYPE);
    }

    /**
     * Sorts in place, newest first, by comparing the version date-time strings in reverse (r2
     * against r1). This is plain string order, not parsed time. A null date-time on either side
     * makes String.compareTo throw a NullPointerException.
     */
    protected static void sortByVersionDateTime(List<RequisiteProRequirement> reqs) {
        Collections.sort(reqs, new Comparator<RequisiteProRequirement>() {
            @Override
            public int compare(RequisiteProRequirement r1, RequisiteProRequirement r2) {
                String vdt1 = r1.getVersionDateTime();
                String vdt2 = r2.getVersionDateTime();

                return vdt2.compareTo(vdt1);
            }
        });
    }

    /**
     * Builds one partial artifact per requirement, in the collection's iteration order. An empty
     * collection sends nothing to the visitor.
     */
    protected void acceptRequirements(SearchResultVisitor visitor,
            Collection<RequisiteProRequirement> reqs, SearchDefinition searchDefinition) {
        for (RequisiteProRequirement req : reqs) {
            // The three fields named here are the ones this builder is set up for; each gets a
            // value a few lines below.
            PartialArtifactBuilder builder = partialArtifactBuilder(RequisiteProRequirementFields.VERSION_NUMBER,
                    RequisiteProRequirementFields.FULL_NAME, RequisiteProFields.FORMATTED_ID);
            builder.setAttribute(RequisiteProFields.PROJECT, getProject(searchDefinition));
            builder.setAttribute(RequisiteProFields.TYPE, getType(searchDefinition));
            builder.setAttribute(RequisiteProFields.KEY, req.getKey());
            // The double version number is turned into a whole-number revision by toRevision
            // below.
            builder.setAttribute(RequisiteProRequirementFields.VERSION_NUMBER, toRevision(req.getVersionNumber()));
            builder.setAttribute(RequisiteProRequirementFields.FULL_NAME, req.getFullName());
            builder.setAttribute(RequisiteProFields.FORMATTED_ID, req.getTag());
            visitor.accept(builder);
        }
    }

    /**
     * Multiplies by 10000 and rounds to the nearest long. For example, 2.5 gives 25000 and 1.0001
     * gives 10001. Rounding absorbs floating-point error such as 10000.9999, and any digits past
     * the fourth decimal place are lost.
     */
    private static Revision toRevision(double versionNumber) {
        // Scales the fractional version number to a whole revision number.
        return Revision.numberBased(Math.round(versionNumber * (10 * 10 * 10 * 10)));
    }

    /**
     * The package version of acceptRequirements: the revision comes from
     * RequisiteProArtifactConverter, and the name and key come from the package.
     */
    protected void acceptPackages(SearchResultVisitor visitor,
            Iterable<RequisiteProParentPackage> pkgs, SearchDefinition searchDefinition) {
        for (RequisiteProPackage pkg : pkgs) {
            PartialArtifactBuilder builder = partialArtifactBuilder(RequisiteProPackageFields.REVISION,
                    RequisiteProPackageFields.NAME, RequisiteProFields.FORMATTED_ID);
            builder.setAttribute(RequisiteProFields.PROJECT, getProject(searchDefinition));
            builder.setAttribute(RequisiteProFields.TYPE, getType(searchDefinition));
            builder.setAttribute(RequisiteProFields.KEY, pkg.getKey());
            builder.setAttribute(RequisiteProPackageFields.REVISION, RequisiteProArtifactConverter.toRevision(pkg));
            builder.setAttribute(RequisiteProPackageFields.NAME, pkg.getName());
            // A package's formatted ID is its numeric key in decimal. The formatted-ID search
            // parses the input back with Long.parseLong, so both sides must keep this format.
            builder.setAttribute(RequisiteProFields.FORMATTED_ID, Long.toString(pkg.getKey()));
            visitor.accept(builder);
        }
    }

}
