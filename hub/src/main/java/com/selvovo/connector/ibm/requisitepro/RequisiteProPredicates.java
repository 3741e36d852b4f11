/*
 * Supplies Guava predicates that filter RequisitePro model objects by id, key, tag, name, prefix,
 * label, emptiness or exclusion. Each factory captures its argument in an anonymous class and
 * compares it with one getter of the input, using equals or ==. Most of them reject a null input
 * through Preconditions.checkNotNull, which throws NullPointerException; hasLabel and
 * hasAttributeId return false instead.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProAttribute;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProAttributeMetadata;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProProject;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementInView;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementTypeMetadata;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProViewMetadata;
import com.selvovo.connector.ibm.requisitepro.model.RequsiteProValueWithTextAndLabel;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProPredicates {

    public static Predicate<RequsiteProValueWithTextAndLabel> hasId(final String identity) {
        return new Predicate<RequsiteProValueWithTextAndLabel>() {
            @Override
            public boolean apply(@Nullable RequsiteProValueWithTextAndLabel input) {
                // Calling equals on the captured argument means a null getter value yields false,
                // while a null argument throws NullPointerException on first use.
                return identity.equals(Preconditions.checkNotNull(input).getLabel());
            }
        };
    }

    public static Predicate<RequisiteProPackage> hasKey(final long key) {
        return new Predicate<RequisiteProPackage>() {
            @Override
            public boolean apply(@Nullable RequisiteProPackage input) {
                return key == Preconditions.checkNotNull(input).getKey();
            }
        };
    }

    public static Predicate<RequisiteProRequirementInView> hasTag(final String tag) {
        return new Predicate<RequisiteProRequirementInView>() {
            @Override
            public boolean apply(@Nullable RequisiteProRequirementInView input) {
                return tag.equals(Preconditions.checkNotNull(input).getPre());
            }
        };
    }

    public static Predicate<RequisiteProPackage> empty() {
        return new Predicate<RequisiteProPackage>() {
            @Override
            public boolean apply(@Nullable RequisiteProPackage input) {
                return Preconditions.checkNotNull(input).getCount() == 0;
            }
        };
    }

    public static Predicate<RequisiteProViewMetadata> hasName(final String name) {
        return new Predicate<RequisiteProViewMetadata>() {
            @Override
            public boolean apply(@Nullable RequisiteProViewMetadata input) {
                return name.equals(Preconditions.checkNotNull(input).getName());
            }
        };
    }

    public static Predicate<RequisiteProRequirementTypeMetadata> hasPrefix(final String reqTypeId) {
        return new Predicate<RequisiteProRequirementTypeMetadata>() {
            @Override
            public boolean apply(@Nullable RequisiteProRequirementTypeMetadata input) {
                // Matches the metadata's prefix against the given string exactly, including case.
                return reqTypeId.equals(Preconditions.checkNotNull(input).getPrefix());
            }
        };
    }

    public static Predicate<RequisiteProProject> excluded() {
        return new Predicate<RequisiteProProject>() {
            @Override
            public boolean apply(@Nullable RequisiteProProject input) {
                // The property is read on every call, so changing it at run time affects later
                // tests; when it is unset nothing is excluded, not even a null input.
                String property = System.getProperty(RequisiteProConstants.SYSTEM_PROPERTY_EXCLUDED_PROJECTS);
                if (null == property) {
                    return false;
                }
                // Names must match exactly, with no trimming: the value "Alpha|Beta" excludes
                // projects named "Alpha" and "Beta", but "Alpha | Beta" yields the entries "Alpha
                // " and " Beta", which match neither.
                return Splitter.on(RequisiteProConstants.EXCLUDED_PROJECTS_SEPARATOR).splitToList(property)
                        .contains(Preconditions.checkNotNull(input).getName());
            }
        };
    }

    public static Predicate<RequisiteProAttributeMetadata> hasLabel(final String label) {
        return new Predicate<RequisiteProAttributeMetadata>() {
            @Override
            public boolean apply(@Nullable RequisiteProAttributeMetadata input) {
                // Unlike the checkNotNull predicates above, a null input here is simply not a
                // match.
                if (input == null) {
                    return false;
                }
                return label.equals(input.getLabel());
            }
        };
    }

    public static Predicate<RequisiteProAttribute> hasAttributeId(final String identity) {
        return new Predicate<RequisiteProAttribute>() {
            @Override
            public boolean apply(@Nullable RequisiteProAttribute input) {
                if (input == null) {
                    return false;
                }
                return identity.equals(input.getId());
            }
        };
    }

    private RequisiteProPredicates() {
        // Prevent instantiation
    }
}
