/*
 * Chooses which options operation supplies the values for each list field of a Remedy entity.
 * Schema scopes and artifact handles get only the type field bound. Artifacts, transitions and
 * both kinds of search definition pass every ValueWithLabel field through a chain of binders. Each
 * binder skips fields that already have a binding, so the first match in chain order wins. Company
 * fields bind two operations, a SOAP one tied to RemedyUseSoapApi and a REST one. Fields that
 * match nothing get the generic WSDL-based and REST field operations, also as a pair.
 */
package com.selvovo.connector.bmc.remedy.schema.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestCategorizationFields;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyRestCompanyFields;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestFieldOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListGenericCategorizationOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListGroupOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListManufacturerOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListOperationalCategorizationOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListOrganizationOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListProductCategorizationOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListProductModelVersionOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListProductNameOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListRegionOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListResolutionCategorizationOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListResolutionMethodOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListSiteGroupOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestListSiteOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestStandardCompanyOptionsOperation;
import com.selvovo.connector.bmc.remedy.rest.options.RemedyRestVendorCompanyOptionsOperation;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.schema.RemedyHierarchicalFieldConstants;
import com.selvovo.connector.bmc.remedy.search.RemedySearchFields;
import com.selvovo.connector.bmc.remedy.search.RemedySearchSinceOptionsOperation;

import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("unchecked")
public class RemedyListFieldOptionsOperationBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

	/**
	 * Unlike the entity overloads, this scope does no per-field walk, so only the type field
	 * receives an operation from this binder.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		// bind the well known fields
		binder.bind(RemedyTypeOptionsOperation.class, RemedyArtifactFields.TYPE);

	}

	/**
	 * Does the same single binding as the schema-scope overload.
	 */
	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
		// bind the well known fields
		binder.bind(RemedyTypeOptionsOperation.class, RemedyArtifactFields.TYPE);
	}

	/**
	 * Artifacts, transitions and both search-definition kinds share one field walk. Only an entity
	 * that is a SearchDefinition also gets the search-since binding, decided by the instanceof
	 * test in bindSearchOptionsField.
	 */
	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		listCommonFieldOptionsOperations(artifact, binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Transition transition, ListFieldOptionsOperationBinder binder) {
		listCommonFieldOptionsOperations(transition, binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		listCommonFieldOptionsOperations(searchDefinition, binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(QueryLanguageSearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		listCommonFieldOptionsOperations(searchDefinition, binder);

	}

	/**
	 * The order of the bind calls sets the priority. Each step skips fields that are already
	 * bound, so a field matched as type stops the search-since, company, categorization, product,
	 * location and resolution-method steps that follow. The final check adds the generic pair only
	 * when no step bound anything.
	 */
	private void listCommonFieldOptionsOperations(Entity entity, ListFieldOptionsOperationBinder binder) {
		for (Field<?> field : entity.getSchema().getFields()) {
			// skip fields which aren't enums
			if (!ValueWithLabel.class.equals(field.getType())) {
				continue;
			}

			bindTypeField(binder, field);
			bindSearchOptionsField(binder, field, entity);
			bindSupportFields(binder, field);
			bindCategorizationFields(binder, field);
			bindProductFields(binder, field);
			bindLocationFields(binder, field);
			bindResolutionMethodField(binder, field);

			// bind the default for everything else
			if (!binder.hasOperationBinding(field)) {
				// Both the WSDL-based SOAP operation and the REST operation are bound to the same
				// field.
				binder.bind(RemedyFieldOptionsOperation.class, field);
				binder.bind(RemedyRestFieldOptionsOperation.class, field);
			}
		}
	}

	private void bindTypeField(ListFieldOptionsOperationBinder binder, Field<?> field) {
		if (RemedyArtifactFields.TYPE.equals(field)) {
			bindField(binder, RemedyTypeOptionsOperation.class, field);
		}
	}

	/**
	 * The search-since field gets this operation only on search definitions. On an artifact, the
	 * same field falls through to the later binders.
	 */
	private void bindSearchOptionsField(ListFieldOptionsOperationBinder binder, Field<?> field, Entity entity) {
		if (entity instanceof SearchDefinition && RemedySearchFields.SEARCH_SINCE.equals(field)) {
			bindField(binder, RemedySearchSinceOptionsOperation.class, field);
		}
	}

	private void bindSupportFields(ListFieldOptionsOperationBinder binder, Field<?> field) {
		// Company fields get both the SOAP and the REST standard company operations. The binding
		// check is part of this first condition, so an already-bound company field falls through
		// to the later branches. Those branches then do nothing, because bindField skips bound
		// fields.
		if (isCompanyField(field) && !binder.hasOperationBinding(field)) {
			binder.bind(RemedyCompanyOptionsOperation.class, field);
			binder.bind(RemedyRestStandardCompanyOptionsOperation.class, field);
		} else if (isVendorCompanyField(field)) {
			bindField(binder, RemedyRestVendorCompanyOptionsOperation.class, field);
		} else if (isOrganizationField(field)) {
			bindField(binder, RemedyRestListOrganizationOptionsOperation.class, field);
		} else if (isGroupField(field)) {
			bindField(binder, RemedyRestListGroupOptionsOperation.class, field);
		} else if (isManufacturerField(field)) {
			bindField(binder, RemedyRestListManufacturerOptionsOperation.class, field);
		}
	}

	/**
	 * Public and static, so it can be called without an instance. A field without the
	 * hierarchical-type property passes null into isCompany.
	 */
	public static boolean isCompanyField(Field<?> field) {
		return RemedyHierarchicalFieldConstants.isCompany(getHierarchicalFieldProperty(field));
	}

	private boolean isVendorCompanyField(Field<?> field) {
		return RemedyHierarchicalFieldConstants.isVendorCompany(getHierarchicalFieldProperty(field));
	}

	private boolean isOrganizationField(Field<?> field) {
		return RemedyHierarchicalFieldConstants.isSupportOrganization(getHierarchicalFieldProperty(field));
	}

	private boolean isGroupField(Field<?> field) {
		return RemedyHierarchicalFieldConstants.isSupportGroup(getHierarchicalFieldProperty(field));
	}

	/**
	 * Checks that the name property exists before calling getPropertyChecked. The categorization
	 * and location checks instead read the name through the nullable getRemedyFieldName.
	 */
	private boolean isManufacturerField(Field<?> field) {
		return field.hasProperty(RemedyFieldProperties.REMEDY_FIELD_NAME)
				&& RemedyRestCompanyFields.isManufacturerField(field
						.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME));
	}

	/**
	 * Yields null when the property is absent instead of calling getProperty for it.
	 */
	private static @Nullable String getHierarchicalFieldProperty(Field<?> field) {
		return field.hasProperty(RemedyFieldProperties.REMEDY_HIERARCHICAL_FIELD_TYPE) ? field
				.getProperty(RemedyFieldProperties.REMEDY_HIERARCHICAL_FIELD_TYPE) : null;
	}

	/**
	 * Binds the fields representing categorizations.
	 */
	private void bindCategorizationFields(ListFieldOptionsOperationBinder binder, Field<?> field) {
		// Operational is tested first, so a name that appears in several categorization sets is
		// bound to the operational operation.
		if (isOperationalCategorizationField(field)) {
			bindField(binder, RemedyRestListOperationalCategorizationOptionsOperation.class, field);
		} else if (isGenericCategorizationField(field)) {
			bindField(binder, RemedyRestListGenericCategorizationOptionsOperation.class, field);
		} else if (isResolutionCategorizationField(field)) {
			bindField(binder, RemedyRestListResolutionCategorizationOptionsOperation.class, field);
		} else if (isProductCategorizationField(field)) {
			bindField(binder, RemedyRestListProductCategorizationOptionsOperation.class, field);
		}
	}

	/**
	 * Matches names from either the standard or the task-specific operational set. A field with no
	 * name passes null to contains.
	 */
	public static boolean isOperationalCategorizationField(Field<?> field) {
		return RemedyRestCategorizationFields.OPERATIONAL_CATEGORIZATION_FIELDS.contains(getRemedyFieldName(field))
				|| RemedyRestCategorizationFields.OPERATIONAL_CATEGORIZATION_FIELDS_TASK
						.contains(getRemedyFieldName(field));
	}

	public static boolean isGenericCategorizationField(Field<?> field) {
		return RemedyRestCategorizationFields.GENERIC_CATEGORIZATION_FIELDS.contains(getRemedyFieldName(field));
	}

	public static boolean isResolutionCategorizationField(Field<?> field) {
		return RemedyRestCategorizationFields.RESOLUTION_CATEGORIZATION_FIELDS.contains(getRemedyFieldName(field));
	}

	/**
	 * Four name sets feed this one test, so regular, resolution-product, second and task product
	 * names all bind the product categorization operation.
	 */
	public static boolean isProductCategorizationField(Field<?> field) {
		return RemedyRestCategorizationFields.PRODUCT_CATEGORIZATION_FIELDS.contains(getRemedyFieldName(field))
				|| RemedyRestCategorizationFields.RESOLUTION_PRODUCT_CATEGORIZATION_FIELDS
						.contains(getRemedyFieldName(field))
				|| RemedyRestCategorizationFields.PRODUCT_CATEGORIZATION_FIELDS_2.contains(getRemedyFieldName(field))
				|| RemedyRestCategorizationFields.PRODUCT_CATEGORIZATION_FIELDS_TASK.contains(getRemedyFieldName(field));
	}

	/**
	 * Runs after the categorization step, so a name that also sits in a categorization set keeps
	 * that earlier binding.
	 */
	private void bindProductFields(ListFieldOptionsOperationBinder binder, Field<?> field) {
		if (isProductNameField(field)) {
			bindField(binder, RemedyRestListProductNameOptionsOperation.class, field);
		} else if (isProductModelVersionField(field)) {
			bindField(binder, RemedyRestListProductModelVersionOptionsOperation.class, field);
		}
	}

	private boolean isProductNameField(Field<?> field) {
		return RemedyRestCategorizationFields.PRODUCT_NAME_FIELDS.contains(getRemedyFieldName(field));
	}

	private boolean isProductModelVersionField(Field<?> field) {
		return RemedyRestCategorizationFields.PRODUCT_MODEL_VERSION_FIELDS.contains(getRemedyFieldName(field));
	}

	/**
	 * Uses exact, case-sensitive whole-string matches on the Remedy field name. For example, "Site
	 * Group" matches only the second branch, not "Site".
	 */
	private void bindLocationFields(ListFieldOptionsOperationBinder binder, Field<?> field) {
		if (isField("Region", field)) {
			bindField(binder, RemedyRestListRegionOptionsOperation.class, field);
		} else if (isField("Site Group", field)) {
			bindField(binder, RemedyRestListSiteGroupOptionsOperation.class, field);
		} else if (isField("Site", field)) {
			bindField(binder, RemedyRestListSiteOptionsOperation.class, field);
		}
	}

	private void bindResolutionMethodField(ListFieldOptionsOperationBinder binder, Field<?> field) {
		if (isField("Resolution Method", field)) {
			bindField(binder, RemedyRestListResolutionMethodOptionsOperation.class, field);
		}

	}

	/**
	 * Calls equals on the literal, so a field with no name yields false instead of failing on
	 * null.
	 */
	private boolean isField(String remedyName, Field<?> field) {
		return remedyName.equals(getRemedyFieldName(field));
	}

	private static @Nullable String getRemedyFieldName(Field<?> field) {
		return field.getProperty(RemedyFieldProperties.REMEDY_FIELD_NAME);
	}

	/**
	 * Guards against double binding for every binder that binds a single operation.
	 */
	private void bindField(ListFieldOptionsOperationBinder binder,
			Class<? extends ListFieldOptionsOperation> operationClass, Field<?> field) {
		if (!binder.hasOperationBinding(field)) {
			binder.bind(operationClass, field);
		}
	}
}
