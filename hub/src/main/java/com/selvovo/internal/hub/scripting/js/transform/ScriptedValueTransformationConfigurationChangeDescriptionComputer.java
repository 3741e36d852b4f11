/*
 * Describes how a scripted transformation changed by turning each transformation into a readable
 * label taken from its script. The three-argument form reports a replaced script only when the old
 * and new labels differ. The two-argument form always yields a single description of the current
 * script. Both depend on isApplicable(), since the label lookup fails with IllegalStateException
 * for any other kind of transformation.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.description.ValueTransformationConfigurationChangeDescriptionComputer;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ScriptedValueTransformationConfigurationChangeDescriptionComputer implements
		ValueTransformationConfigurationChangeDescriptionComputer {

	private final ScriptModelService scriptModelService;

	@Inject
	ScriptedValueTransformationConfigurationChangeDescriptionComputer(ScriptModelService scriptModelService) {
		this.scriptModelService = scriptModelService;
	}

	public List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(
			String summaryPrefix, ValueTransformation<?, ?> transformation, ValueTransformation<?, ?> originalTransformation) {
		String originalScript = getExtensionLabel(originalTransformation);
		String script = getExtensionLabel(transformation);
		// Labels, not script ids, are compared, so two different scripts that share a name produce
		// no change entry.
		if (originalScript.equals(script)) {
			return ImmutableList.of();
		}

		// trim() removes the space left by an empty prefix: prefix "" gives " Custom Data
		// Transformation Updated", which is trimmed to "Custom Data Transformation Updated".
		String summary = MessageFormat.format("{0} Custom Data Transformation Updated", summaryPrefix).trim();
		ConfigurationElementDeltaChangeDescription description = new ConfigurationElementDeltaChangeDescription(summary,
				ImmutableList.of(new ConfigurationElementDeltaChangeDescription.UpdatedChangedValue(originalScript,
						script)));
		return ImmutableList.of(description);
	}

	public List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(
			String summaryPrefix, ValueTransformation<?, ?> transformation) {
		String summary = MessageFormat.format("{0} Custom Data Transformation", summaryPrefix).trim();
		ConfigurationElementDeltaChangeDescription description = new ConfigurationElementDeltaChangeDescription(summary,
				ImmutableList.of(new ConfigurationElementDeltaChangeDescription.SingleChangedValue(
						getExtensionLabel(transformation))));
		return ImmutableList.of(description);
	}

	public boolean isApplicable(ValueTransformation<?, ?> transformation) {
		return transformation instanceof ScriptedValueTransformation;
	}

	private String getExtensionLabel(ValueTransformation<?, ?> transformation) {
		// Throws IllegalStateException for a non-scripted transformation, so callers test
		// isApplicable() first.
		checkState(isApplicable(transformation));
		ScriptedValueTransformation<?, ?> scriptedTransform = (ScriptedValueTransformation<?, ?>) transformation;

		String scriptId = scriptedTransform.getConfiguration().getScriptId();

		try {
			// Uses the script's name. If that name is null, the fallback is "Extension with id: "
			// plus the id, and if the script no longer exists, the label becomes "No longer
			// available (id)".
			return MoreObjects.firstNonNull(scriptModelService.retrieve(scriptId).getName(),
					MessageFormat.format("Extension with id: {0}", scriptId));
		} catch (NotFoundException e) {
			return MessageFormat.format("No longer available ({0})", scriptId);
		}
	}
}
