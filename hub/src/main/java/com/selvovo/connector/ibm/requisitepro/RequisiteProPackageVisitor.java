/*
 * Base for callbacks over RequisiteProPackageWithReqs objects: subclasses decide in visit() which
 * packages to keep and report through shouldContinue() whether to go on.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackageWithReqs;

import java.util.Collection;
import java.util.HashSet;

public abstract class RequisiteProPackageVisitor {

    /**
     * A HashSet, so equal packages are kept only once and no order is preserved.
     */
    private final Collection<RequisiteProPackageWithReqs> savedPackages = new HashSet<RequisiteProPackageWithReqs>();

    public abstract void visit(RequisiteProPackageWithReqs pkg);

    public abstract boolean shouldContinue();

    protected void savePackage(RequisiteProPackageWithReqs pkg) {
        savedPackages.add(pkg);
    }

    public Collection<RequisiteProPackageWithReqs> getSavedPackages() {
        return savedPackages;
    }

}
