/*
 * Creates a RequisiteProPackage or requirement from an artifact delta and returns a handle built
 * from the project, the type and the key the server assigns. createArtifact reads project and type
 * from the delta and sends packages to createPackage and every other type to createRequirement.
 * Both paths resolve an optional linked package by its key through getPackageChecked before
 * anything is created. For requirements, that package is turned into a slash-separated path by
 * walking its parents up to the top package.
 */
package com.selvovo.connector.ibm.requisitepro.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProPackageFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProRequirementFields;
import com.selvovo.connector.ibm.requisitepro.RequisiteProUtils;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackageWithParent;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackages;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirements;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactHandleSchemaOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactSchemaScopeOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProCreateArtifactOperation extends CreateArtifactOperation {
	@Inject
	private RestClient client;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		Artifact artifact = input.toArtifact();

		ValueWithLabel project = artifact.getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT);
		ValueWithLabel type = artifact.getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.TYPE);

		// Any type that isPackage rejects is treated as a requirement type, and its id becomes the
		// requirement type in the payload.
		if (RequisiteProTypes.isPackage(type)) {
			return createPackage(input, project);
		} else {
			return createRequirement(input, project, type);
		}
	}

	private ArtifactHandle createPackage(ArtifactDelta input, ValueWithLabel project) {
		RequisiteProPackages payload = new RequisiteProPackagesBuilder().fromDelta(input);
		// Both branches below overwrite this, so the 0 never reaches the handle.
		long key = 0;

		ArtifactLink parentPackage = input.toArtifact().getAttribute(
				RequisiteProPackageFields.PARENT_PACKAGE);
		if (parentPackage != null) {
			long parentPackageKey = parentPackage.getTarget().getAttributeChecked(
					RequisiteProDefineArtifactHandleSchemaOperation.KEY);
			// Runs before the create so that a parent link to a missing package is reported as a
			// linked-artifact error before anything is created; the returned package itself is not
			// used.
			getPackageChecked(parentPackageKey, project);

			key = RequisiteProClient.create(client, project).createPackageInParent(payload, parentPackageKey).getKey();
		} else {
			key = RequisiteProClient.create(client, project).createPackage(payload).getKey();
		}

		return RequisiteProUtils.createHandle(newHandleBuilder(), project, RequisiteProTypes.PACKAGE_TYPE, key);
	}

	/**
	 * Fetches a package by key and rethrows ArtifactNotFoundException as
	 * LinkedArtifactNotFoundException with the key in the message, because at both call sites the
	 * key comes from a link in the delta.
	 */
	private RequisiteProPackage getPackageChecked(long key, ValueWithLabel project) {
		try {
			return RequisiteProClient.create(client, project).getPackage(key);
		} catch (ArtifactNotFoundException e) {
			throw new LinkedArtifactNotFoundException(MessageFormat.format(
					"Package with the given key does not exist {0}", key), e);
		}
	}

	private ArtifactHandle createRequirement(ArtifactDelta input, ValueWithLabel project, ValueWithLabel type) {
		String packagePath = getPackageName(input, project);

		RequisiteProRequirements payload = RequisiteProRequirementsBuilder.create(type.getId()).fromDelta(input);
		if (packagePath != null) {
			// The builder puts exactly one requirement into the payload, so the path goes on
			// element 0; a null path leaves the requirement without a package.
			Preconditions.checkNotNull(payload.getRequirements()).get(0).setPackage(packagePath);
		}

		long key = RequisiteProClient.create(client, project).createRequirement(payload).getKey();
		return RequisiteProUtils.createHandle(newHandleBuilder(), project, type, key);
	}

	@Nullable
	private String getPackageName(ArtifactDelta input, ValueWithLabel project) {
		String packagePath = null;
		ArtifactLink pkgLink = input.toArtifact().getAttribute(
				RequisiteProRequirementFields.PACKAGE_CREATION);
		if (pkgLink != null) {
			long packageKey = pkgLink.getTarget().getAttributeChecked(
					RequisiteProDefineArtifactHandleSchemaOperation.KEY);
			RequisiteProPackage pkg = getPackageChecked(packageKey, project);

			// skip the leading slash, if any (the top package yields an empty path)
			String fullPath = getPackageNameRecursive(pkg, project);
			// For example, "/B/C" becomes "B/C", while "" is kept as is because substring(1) on an
			// empty string would throw.
			packagePath = fullPath.isEmpty() ? fullPath : fullPath.substring(1);
		}
		return packagePath;
	}

	/**
	 * Recurses up to the package with no parent, which contributes no name, adding "/" plus the
	 * name at each level. For C under B under parentless A, the calls return "", "/B" and then
	 * "/B/C". Each level costs two client requests.
	 */
	private String getPackageNameRecursive(RequisiteProPackage pkg, ValueWithLabel project) {
		RequisiteProClient reqProClient = RequisiteProClient.create(client, project);

		RequisiteProPackageWithParent pkgWithParent = reqProClient.getPackageWithParent(pkg.getKey());
		if (!pkgWithParent.hasParent()) {
			return "";
		}

		RequisiteProPackage parentPkg = reqProClient.getPackage(pkgWithParent.getParentKey());
		return getPackageNameRecursive(parentPkg, project) + "/" + pkg.getName();
	}
}
