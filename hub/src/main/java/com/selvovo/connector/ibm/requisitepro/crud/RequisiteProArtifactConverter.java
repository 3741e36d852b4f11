/*
 * Turns RequisiteProRequirement and RequisiteProPackageWithParent models into artifacts by filling
 * one shared ArtifactWorkingCopy and returning its toArtifact result. The working copy is both
 * target and source: every link is built from its PROJECT attribute and, unless a type is passed,
 * its TYPE attribute, so those must already be set when a convert method runs. Requirement
 * conversion sets fixed fields and asks the field profile before computing child, parent and trace
 * links. It then maps free-form field and list values onto schema fields by label through the
 * value conversion.
 */
package com.selvovo.connector.ibm.requisitepro.crud;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.CompositeRevisionBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProDateUtils;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProPackageFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProPredicates;
import com.selvovo.connector.ibm.requisitepro.RequisiteProRequirementFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProUtils;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProIPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProListValue;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackageWithParent;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirement;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProTracedRequirement;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProVersion;
import com.selvovo.connector.ibm.requisitepro.model.RequsiteProValueWithTextAndLabel;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactSchemaScopeOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProArtifactConverter {

	/**
	 * Version number that marks a requirement's first version; compared with Double.compare, so
	 * only an exact 1.0 counts.
	 */
	private static final double VERSION_ONE_IDENTIFIER = 1;

	private final ArtifactService service;
	/**
	 * Written by both convert methods and read back for PROJECT and TYPE when links are built;
	 * reusing one converter for several items writes into the same working copy.
	 */
	private final ArtifactWorkingCopy workingCopy;
	private final ArtifactFieldProfile artifactFieldProfile;
	private final ToEntityValueConversion conversion;

	public RequisiteProArtifactConverter(ArtifactService service, ArtifactWorkingCopy workingCopy,
			ArtifactFieldProfile artifactFieldProfile, ToEntityValueConversion conversion) {
		this.service = service;
		this.workingCopy = workingCopy;
		this.artifactFieldProfile = artifactFieldProfile;
		this.conversion = conversion;
	}

	public Artifact convert(RequisiteProRequirement req, @Nullable RequisiteProRequirement parentReq,
			List<RequisiteProRequirement> children) {
		// Only the package link uses the package type; every other link gets the working copy's
		// own TYPE.
		ArtifactLink pkgLink = toNullableArtifactLink(req, RequisiteProTypes.PACKAGE_TYPE);
		ArtifactLink parentReqLink = toNullableArtifactLink(parentReq);

		if (artifactFieldProfile.shouldRetrieve(RequisiteProRequirementFields.CHILD_REQUIREMENTS)) {
			workingCopy.setAttribute(RequisiteProRequirementFields.CHILD_REQUIREMENTS,
					toArtifactLinksFromChildren(children));
		}
		workingCopy.setAttribute(RequisiteProRequirementFields.CREATION_DATE_TIME, determineCreationDate(req));
		workingCopy.setAttribute(RequisiteProFields.FORMATTED_ID, req.getTag());
		workingCopy.setAttribute(RequisiteProRequirementFields.FULL_NAME, req.getFullName());
		workingCopy.setAttribute(RequisiteProRequirementFields.FULL_TEXT, req.getFullText());
		workingCopy.setAttribute(RequisiteProRequirementFields.HAS_CHILDREN, req.hasChildren());
		workingCopy.setAttribute(RequisiteProRequirementFields.HAS_RICH_TEXT, req.hasRichText());
		workingCopy.setAttribute(RequisiteProFields.KEY, req.getKey());
		workingCopy.setAttribute(RequisiteProRequirementFields.PACKAGE, pkgLink);

		if (RequisiteProArtifactFieldProfileClarifier.shouldRetrieveParent(artifactFieldProfile)) {
			// When the requirement has no parent requirement, the package link stands in as PARENT
			// while PARENT_REQUIREMENT stays null; both are null if there is no package key
			// either.
			workingCopy.setAttribute(RequisiteProRequirementFields.PARENT, parentReqLink != null ? parentReqLink
					: pkgLink);
			workingCopy.setAttribute(RequisiteProRequirementFields.PARENT_REQUIREMENT, parentReqLink);
		}

		workingCopy.setAttribute(RequisiteProRequirementFields.TAG, req.getTag());
		workingCopy.setAttribute(RequisiteProRequirementFields.TAG_PREFIX, req.getTagPrefix());

		if (RequisiteProArtifactFieldProfileClarifier.shouldRetrieveTraceLinks(artifactFieldProfile)) {
			workingCopy.setAttribute(RequisiteProRequirementFields.TRACED_FROM,
					toArtifactLinksFromTraces(req.getTracedFrom()));
			workingCopy.setAttribute(RequisiteProRequirementFields.TRACED_TO,
					toArtifactLinksFromTraces(req.getTracedTo()));
		}

		workingCopy.setAttribute(RequisiteProRequirementFields.VERSION_DATE_TIME,
				RequisiteProDateUtils.parse(req.getVersionDateTime()));
		workingCopy.setAttribute(RequisiteProRequirementFields.VERSION_LABEL, req.getVersionLabel());
		workingCopy.setAttribute(RequisiteProRequirementFields.VERSION_NUMBER, toRevision(req.getVersionNumber()));
		// The version user is stored as a person handle built from the user id alone.
		workingCopy.setAttribute(RequisiteProRequirementFields.VERSION_USER,
				service.newPersonHandleBuilder().id(req.getVersionUser()).create());

		// Runs after the fixed fields; labels that name no field in the working copy's schema are
		// skipped.
		setDynamicAttributes(req);

		return workingCopy.toArtifact();
	}

	private void setDynamicAttributes(RequisiteProRequirement req) {
		Map<String, Object> dynamicAttributes = determineDynamicAttributes(req);
		for (Map.Entry<String, Object> attribute : dynamicAttributes.entrySet()) {
			Field<?> field = workingCopy.getSchema().getFieldByIdentity(attribute.getKey());
			if (field != null) {
				conversion.convert(attribute.getValue()).applyTo(field);
			}
		}
	}

	private static Date determineCreationDate(RequisiteProRequirement req) {
		// A requirement still at version 1.0 was created when that version was made, so the
		// version time is reused; for any other version an empty getVersions list makes
		// Iterables.getLast throw NoSuchElementException.
		if (Double.compare(req.getVersionNumber(), VERSION_ONE_IDENTIFIER) == 0) {
			return RequisiteProDateUtils.parse(req.getVersionDateTime());
		}
		// otherwise the date of the last listed version is used as creation date
		return RequisiteProDateUtils.parse(Iterables.getLast(req.getVersions()).getDateTime());
	}

	/**
	 * Builds a label-to-value map: plain field values map label to text, then each list value's
	 * label maps to the texts of the list values matched by hasId on that label.
	 */
	private Map<String, Object> determineDynamicAttributes(RequisiteProRequirement req) {
		Map<String, Object> dynamicAttributes = new HashMap<String, Object>();
		for (RequsiteProValueWithTextAndLabel v : req.getFieldValues()) {
			dynamicAttributes.put(v.getLabel(), v.getText());
		}
		for (RequsiteProValueWithTextAndLabel v : req.getListValues()) {
			List<RequisiteProListValue> values = RequisiteProUtils.asList(Iterables.filter(req.getListValues(),
					RequisiteProPredicates.hasId(v.getLabel())));
			// Exactly one match gives a single String, any other count gives a List of texts,
			// including an empty list for no match; e.g. two matches with texts High and Low store
			// [High, Low]. A later put with the same label replaces the earlier value, including a
			// plain field value.
			if (values.size() == 1) {
				dynamicAttributes.put(v.getLabel(), values.get(0).getText());
			} else {
				Iterable<String> texts = Iterables.transform(values, getText());
				dynamicAttributes.put(v.getLabel(), RequisiteProUtils.asList(texts));
			}
		}
		return dynamicAttributes;
	}

	private static Function<RequisiteProListValue, String> getText() {
		return new Function<RequisiteProListValue, String>() {
			@Nullable
			@Override
			public String apply(@Nullable RequisiteProListValue input) {
				// Rejects a null element with NullPointerException rather than returning null.
				return Preconditions.checkNotNull(input).getText();
			}
		};
	}

	/**
	 * Scales by 10000 and rounds to a whole number so decimal versions stay distinct: 1.25 becomes
	 * 12500 and 2.0 becomes 20000, while digits past the fourth decimal are lost.
	 */
	private static Revision toRevision(double versionNumber) {
		return Revision.numberBased(Math.round(versionNumber * 10000));
	}

	@Nullable
	private ArtifactLink toNullableArtifactLink(RequisiteProRequirement req, ValueWithLabel type) {
		if (req.hasPackageKey()) {
			return toArtifactLink(req.getPackageKey(), type);
		} else {
			return null;
		}
	}

	private List<ArtifactLink> toArtifactLinksFromTraces(Collection<RequisiteProTracedRequirement> traces) {
		List<ArtifactLink> result = new ArrayList<ArtifactLink>(traces.size());
		for (RequisiteProTracedRequirement trace : traces) {
			result.add(toArtifactLink(trace.getKey()));
		}
		return result;
	}

	@Nullable
	private ArtifactLink toNullableArtifactLink(@Nullable RequisiteProRequirement req) {
		// A missing parent requirement gives a null link instead of failing.
		return req == null ? null : toArtifactLink(req.getKey());
	}

	public Artifact convert(RequisiteProPackageWithParent pkg) {
		workingCopy.setAttribute(RequisiteProPackageFields.CHILD_PACKAGES,
				toArtifactLinksFromPackages(pkg.getPackages()));
		workingCopy.setAttribute(RequisiteProPackageFields.DESCRIPTION, pkg.getDescription());
		// The formatted id of a package is its key written as a decimal string, e.g. key 42 gives
		// "42".
		workingCopy.setAttribute(RequisiteProFields.FORMATTED_ID, Long.toString(pkg.getKey()));
		workingCopy.setAttribute(RequisiteProFields.KEY, pkg.getKey());
		workingCopy.setAttribute(RequisiteProPackageFields.NAME, pkg.getName());
		// Packages without a parent get a null PARENT_PACKAGE; the parent link, like child package
		// links, carries the working copy's TYPE.
		workingCopy.setAttribute(RequisiteProPackageFields.PARENT_PACKAGE, //
				pkg.hasParent() ? toArtifactLink(pkg.getParentKey()) : null);
		workingCopy.setAttribute(RequisiteProPackageFields.REVISION, toRevision(pkg));
		return workingCopy.toArtifact();
	}

	private List<ArtifactLink> toArtifactLinksFromPackages(Collection<RequisiteProPackage> packages) {
		List<ArtifactLink> result = new ArrayList<ArtifactLink>(packages.size());
		for (RequisiteProPackage pkg : packages) {
			result.add(toArtifactLink(pkg.getKey()));
		}
		return result;
	}

	private List<ArtifactLink> toArtifactLinksFromChildren(List<RequisiteProRequirement> children) {
		List<ArtifactLink> result = new ArrayList<ArtifactLink>(children.size());
		for (RequisiteProRequirement child : children) {
			result.add(toArtifactLink(child.getKey()));
		}
		return result;
	}

	private ArtifactLink toArtifactLink(long key) {
		ValueWithLabel type = workingCopy.getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.TYPE);
		return toArtifactLink(key, type);
	}

	/**
	 * Each call starts a new handle builder for this connector and the working copy's repository,
	 * so handles share no builder state.
	 */
	private ArtifactLink toArtifactLink(long key, ValueWithLabel type) {
		ValueWithLabel project = workingCopy.getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT);
		ArtifactHandleBuilder builder = ArtifactHandle.builder(service.getConnector(),
				workingCopy.getRepositoryHandle());
		return ArtifactLink.create(RequisiteProUtils.createHandle(builder, project, type, key));
	}

	/**
	 * The revision combines the key text and the name, so for key 42 named Specs its parts are 42
	 * and Specs, and a rename yields a new revision.
	 */
	public static Revision toRevision(RequisiteProIPackage pkg) {
		CompositeRevisionBuilder revisionBuilder = Revision.composite();
		revisionBuilder.add(Long.toString(pkg.getKey()));
		revisionBuilder.add(pkg.getName());
		return revisionBuilder.create();
	}

}
