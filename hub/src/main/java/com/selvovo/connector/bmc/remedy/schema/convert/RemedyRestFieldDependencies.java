/*
 * Chooses, for one field being built from a REST schema, which other field its value list depends
 * on. The choice is keyed by the field's database name and by the artifact type given at
 * construction. setDependenciesForRestField runs the category-tier rules, then the
 * support-hierarchy rules, then the product rules, and finally falls back to the TYPE field for
 * ValueWithLabel fields. Every rule goes through addDependency, which records a dependency in the
 * shared ManagedFields only when the field has none yet, so the first matching rule wins and later
 * ones do nothing.
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

public class RemedyRestFieldDependencies<T> {
	/**
	 * Shared registry of dependencies; its hasDependency check is what stops a later rule from
	 * overriding an earlier one.
	 */
	private final ManagedFields managedFields;
	/**
	 * Fixed per instance; several rules pick a different parent field for the same database name
	 * depending on this type.
	 */
	private final ValueWithLabel artifactType;

	/**
	 * Package-private, so instances are made only within this package; both arguments are kept as
	 * given and used by every call.
	 */
	RemedyRestFieldDependencies(ManagedFields managedFields, ValueWithLabel artifactType) {
		this.managedFields = managedFields;
		this.artifactType = artifactType;
	}

	/**
	 * Applies at most one dependency to the field. A databaseName that matches no rule adds
	 * nothing from the rules, and that includes null, because each check calls equals on the
	 * literal. For example, an unmatched ValueWithLabel field ends up depending on TYPE, while an
	 * unmatched String field gets no dependency.
	 */
	public void setDependenciesForRestField(FieldBuilder<T, ?> field, String databaseName) {
		setDependenciesForCatTierFields(field, databaseName);
		setDependenciesForHierarchicalSupportFields(field, databaseName);
		setDependenciesForProductFields(field, databaseName);

		// Runs last, so it only covers value-list fields left without a parent; it checks
		// hasDependency itself because it calls dependsOn directly rather than addDependency.
		if (field.getType().equals(ValueWithLabel.class) && !managedFields.hasDependency(field)) {
			field.dependsOn(RemedyArtifactFields.TYPE);
		}
	}

	/**
	 * The five groups test disjoint names, so their order here does not change the outcome.
	 */
	private void setDependenciesForCatTierFields(FieldBuilder<T, ?> field, String databaseName) {
		setDependenciesForOperationalCatTierFields(field, databaseName);
		setDependenciesForResolutionCatTierFields(field, databaseName);
		setDependenciesForProductCatTierFields(field, databaseName);
		setDependenciesForResolutionProductCatTierFields(field, databaseName);
		setDependenciesForGenericCategorizationTierFields(field, databaseName);
	}

	/**
	 * Tier 1 depends on the company field for the artifact type, and each lower tier depends on
	 * the tier above it. For example, "Categorization Tier 3" gets "Categorization_Tier_2", and
	 * "Operational Cat Tier 2" gets "1000000063".
	 */
	private void setDependenciesForOperationalCatTierFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Categorization Tier 1".equals(databaseName) || "Operational Cat Tier 1".equals(databaseName)) {
			addDependencyToLocationCompanyField(field);
		} else if ("Categorization Tier 2".equals(databaseName)) {
			addDependency(field, "Categorization_Tier_1");
		} else if ("Categorization Tier 3".equals(databaseName)) {
			addDependency(field, "Categorization_Tier_2");
		} else if ("Operational Cat Tier 2".equals(databaseName)) {
			addDependency(field, "1000000063");
		} else if ("Operational Cat Tier 3".equals(databaseName)) {
			addDependency(field, "1000000064");
		}
	}

	private void setDependenciesForResolutionCatTierFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Resolution Category".equals(databaseName)) {
			addDependencyToLocationCompanyField(field);
		} else if ("Resolution Category Tier 2".equals(databaseName)) {
			addDependency(field, "Resolution_Category_Tier_1");
		} else if ("Resolution Category Tier 3".equals(databaseName)) {
			addDependency(field, "Resolution_Category_Tier_2");
		}
	}

	/**
	 * Three naming schemes share one chain pattern. Each tier 1 name depends on the company field,
	 * and each tier 2 or 3 name depends on the previous tier of its own scheme. So "Product Cat
	 * Tier 2 (2)" points at "Product_Cat_Tier_1", while "Product Cat Tier 2" points at
	 * "1000001270".
	 */
	private void setDependenciesForProductCatTierFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Product Categorization Tier 1".equals(databaseName) || "Product Cat Tier 1(2)".equals(databaseName)
				|| "Product Cat Tier 1".equals(databaseName)) {
			addDependencyToLocationCompanyField(field);
		} else if ("Product Categorization Tier 2".equals(databaseName)) {
			addDependency(field, "Product_Categorization_Tier_1");
		} else if ("Product Categorization Tier 3".equals(databaseName)) {
			addDependency(field, "Product_Categorization_Tier_2");
		} else if ("Product Cat Tier 2 (2)".equals(databaseName)) {
			addDependency(field, "Product_Cat_Tier_1");
		} else if ("Product Cat Tier 3 (2)".equals(databaseName)) {
			addDependency(field, "Product_Cat_Tier_2");
		} else if ("Product Cat Tier 2".equals(databaseName)) {
			addDependency(field, "1000001270");
		} else if ("Product Cat Tier 3".equals(databaseName)) {
			addDependency(field, "1000001271");
		}
	}

	/**
	 * Same chain pattern for closure product tiers: Tier1 on the company field, Tier2 on Tier1,
	 * Tier3 on Tier2.
	 */
	private void setDependenciesForResolutionProductCatTierFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Closure Product Category Tier1".equals(databaseName)) {
			addDependencyToLocationCompanyField(field);
		} else if ("Closure Product Category Tier2".equals(databaseName)) {
			addDependency(field, "Closure_Product_Category_Tier1");
		} else if ("Closure Product Category Tier3".equals(databaseName)) {
			addDependency(field, "Closure_Product_Category_Tier2");
		}
	}

	/**
	 * Only tier 1 is handled; other generic tiers match no rule here and, if ValueWithLabel, fall
	 * back to TYPE.
	 */
	private void setDependenciesForGenericCategorizationTierFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Generic Categorization Tier 1".equals(databaseName)) {
			addDependencyToLocationCompanyField(field);
		}
	}

	/**
	 * Problems and incidents are tested before tasks. Any type none of the checks recognise gets
	 * "Location_Company".
	 */
	private void addDependencyToLocationCompanyField(FieldBuilder<T, ?> field) {
		if (RemedyArtifactType.isProblem(artifactType) || RemedyArtifactType.isIncident(artifactType)) {
			addDependency(field, "Company");
		} else if (RemedyArtifactType.isTask(artifactType)) {
			addDependency(field, "1000000001");
		} else {
			addDependency(field, "Location_Company");
		}
	}

	/**
	 * Nine groups keyed on distinct names, each adding at most one dependency; in the vendor,
	 * support 2 and support groups the artifact type also selects the parent.
	 */
	private void setDependenciesForHierarchicalSupportFields(FieldBuilder<T, ?> field, String databaseName) {
		setDependenciesForAssignedSupportFields(field, databaseName);
		setDependenciesForAssigneeSupportFields(field, databaseName);
		setDependenciesForTaskAssigneeSupportFields(field, databaseName);
		setDependenciesForProblemSupportFields(field, databaseName);
		setDependenciesForVendorSupportFields(field, databaseName, artifactType);
		setDependenciesForSupport2Fields(field, databaseName, artifactType);
		setDependenciesForRequestorSupportFields(field, databaseName);
		setDependenciesForOwnerSupportFields(field, databaseName);
		setDependenciesForSupportFields(field, databaseName);
	}

	/**
	 * Group depends on organization, and organization depends on company.
	 */
	private void setDependenciesForAssignedSupportFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Assigned Group".equals(databaseName)) {
			addDependency(field, "Assigned_Support_Organization");
		} else if ("Assigned Support Organization".equals(databaseName)) {
			addDependency(field, "Assigned_Support_Company");
		}
	}

	private void setDependenciesForAssigneeSupportFields(FieldBuilder<T, ?> field, String databaseName) {
		// Passes field templates instead of string ids, so the FieldTemplate overload of
		// addDependency is used.
		if ("ASGRP".equals(databaseName)) {
			addDependency(field, RemedyArtifactFields.SUPPORT_ORGANIZATION_TEMPLATE);
		} else if ("ASORG".equals(databaseName)) {
			addDependency(field, RemedyArtifactFields.SUPPORT_COMPANY_TEMPLATE);
		}
	}

	private void setDependenciesForTaskAssigneeSupportFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Assignee Group".equals(databaseName)) {
			addDependency(field, "1000000014");
		} else if ("Assignee Organization".equals(databaseName)) {
			addDependency(field, "1000000251");
		}
	}

	private void setDependenciesForProblemSupportFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Support Organization Pblm Mgr".equals(databaseName)) {
			addDependency(field, "Problem_Coordinator_Support_Company");
		} else if ("Assigned Group Pblm Mgr".equals(databaseName)) {
			addDependency(field, "Problem_Coordinator_Support_Organiziation");
		}
	}

	/**
	 * The artifactType parameter shadows the field, and the only caller passes the field itself.
	 * For "Vendor Organization", an incident gets "Vendor_Name" and any other type gets
	 * "Vendor_Company".
	 */
	private void setDependenciesForVendorSupportFields(FieldBuilder<T, ?> field, String databaseName,
			ValueWithLabel artifactType) {
		if ("Vendor Group".equals(databaseName)) {
			addDependency(field, "Vendor_Organization");
		} else if ("Vendor Organization".equals(databaseName)) {
			if (RemedyArtifactType.isIncident(artifactType)) {
				addDependency(field, "Vendor_Name");
			} else {
				addDependency(field, "Vendor_Company");
			}
		}
	}

	/**
	 * For "Support Group Name2", only change and work-order types get a parent. For other types
	 * nothing is added here, and a ValueWithLabel field later falls back to TYPE.
	 */
	private void setDependenciesForSupport2Fields(FieldBuilder<T, ?> field, String databaseName,
			ValueWithLabel artifactType) {
		if ("Support Group Name2".equals(databaseName)) {
			if (RemedyArtifactType.isChange(artifactType)) {
				addDependency(field, "Req_By_Support_Organization");
			} else if (RemedyArtifactType.isWorkOrder(artifactType)) {
				addDependency(field, "Requester_Support_Organization");
			}
		} else if ("Support Organization2".equals(databaseName)) {
			addDependency(field, "Company");
		}
	}

	private void setDependenciesForRequestorSupportFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Support Organization Requestor".equals(databaseName)) {
			addDependency(field, "Contact_Company");
		} else if ("Support Group Name Requester".equals(databaseName)) {
			addDependency(field, "Support_Organization_Requestor");
		}
	}

	private void setDependenciesForOwnerSupportFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Owner Group".equals(databaseName)) {
			addDependency(field, RemedyArtifactFields.OWNER_ORGANIZATION_TEMPLATE);
		} else if ("Owner Support Organization".equals(databaseName)) {
			addDependency(field, RemedyArtifactFields.OWNER_COMPANY_TEMPLATE);
		}
	}

	/**
	 * Task is tested first, then work order, then change. For example, a change's "Support
	 * Organization" gets "Chg_Manager_Support_Company"; for any other type neither name gets a
	 * parent here.
	 */
	private void setDependenciesForSupportFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Support Group Name".equals(databaseName)) {
			if (RemedyArtifactType.isTask(artifactType)) {
				addDependency(field, "1000000342");
			} else if (RemedyArtifactType.isWorkOrder(artifactType)) {
				addDependency(field, "Manager_Support_Organization");
			} else if (RemedyArtifactType.isChange(artifactType)) {
				addDependency(field, "Chg_Manager_Support_Organization");
			}
		} else if ("Support Organization".equals(databaseName)) {
			if (RemedyArtifactType.isTask(artifactType)) {
				addDependency(field, "1000000082");
			} else if (RemedyArtifactType.isWorkOrder(artifactType)) {
				addDependency(field, "Request_Manager_Company");
			} else if (RemedyArtifactType.isChange(artifactType)) {
				addDependency(field, "Chg_Manager_Support_Company");
			}
		}
	}

	/**
	 * Product name depends on the third category tier, and model/version depends on product name.
	 * Tasks use ids such as "1000001272" instead, while the "(2)" and closure variants follow
	 * their own chains.
	 */
	private void setDependenciesForProductFields(FieldBuilder<T, ?> field, String databaseName) {
		if ("Product Name".equals(databaseName)) {
			if (RemedyArtifactType.isTask(artifactType)) {
				addDependency(field, "1000001272");
			} else {
				addDependency(field, "Product_Categorization_Tier_3");
			}
		} else if ("Product Model/Version".equals(databaseName)) {
			if (RemedyArtifactType.isTask(artifactType)) {
				addDependency(field, "1000002268");
			} else {
				addDependency(field, "Product_Name");
			}
		} else if ("Product Name (2)".equals(databaseName)) {
			addDependency(field, "Product_Cat_Tier_3");
		} else if ("Product Model/Version (2)".equals(databaseName)) {
			addDependency(field, "Product_Name");
		} else if ("Closure Product Name".equals(databaseName)) {
			addDependency(field, "Closure_Product_Category_Tier3");
		} else if ("Closure Product Model/Version".equals(databaseName)) {
			addDependency(field, "Closure_Product_Name");
		}
	}

	/**
	 * The first call for a field wins; later calls for the same field are ignored rather than
	 * replacing it or adding a second parent.
	 */
	private void addDependency(FieldBuilder<T, ?> field, String fieldId) {
		if (!managedFields.hasDependency(field)) {
			managedFields.addDependency(field, fieldId);
		}
	}

	/**
	 * Same guard as the string overload, but records a template reference instead of an id.
	 */
	private void addDependency(FieldBuilder<T, ?> field, FieldTemplate<?> fieldTemplate) {
		if (!managedFields.hasDependency(field)) {
			managedFields.addDependency(field, fieldTemplate);
		}
	}
}
