/*
 * Turns an artifact delta into a RequisiteProPackages payload holding one package with the
 * required name, the description when present, and the key when the artifact's schema defines a
 * key field.
 */
package com.selvovo.connector.ibm.requisitepro.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFieldTemplates;
import com.selvovo.connector.ibm.requisitepro.RequisiteProPackageFields;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackages;

import java.util.Collections;

public class RequisiteProPackagesBuilder {

	public RequisiteProPackages fromDelta(ArtifactDelta input) {
		Artifact artifact = input.toArtifact();

		RequisiteProPackages result = new RequisiteProPackages();
		RequisiteProPackage pkg = new RequisiteProPackage();
		pkg.setName(artifact.getAttributeChecked(RequisiteProPackageFields.NAME));
		String description = artifact.getAttribute(RequisiteProPackageFields.DESCRIPTION);
		if (description != null) {
			pkg.setDescription(description);
		}

		// The key is copied only when the schema has a key field; once it does,
		// getAttributeChecked demands a value for it.
		Field<Long> keyField = artifact.getSchema().getField(RequisiteProFieldTemplates.KEY);
		if (keyField != null) {
			Long key = artifact.getAttributeChecked(keyField);
			pkg.setKey(key);
		}

		// singletonList is immutable, so this payload always holds exactly one package.
		result.setPackages(Collections.singletonList(pkg));

		return result;
	}

}
