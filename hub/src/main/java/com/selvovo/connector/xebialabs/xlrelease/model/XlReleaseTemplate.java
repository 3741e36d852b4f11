/*
 * Template model holding an id and a title, which converts itself into a labelled value tagged
 * RELEASE.
 */
package com.selvovo.connector.xebialabs.xlrelease.model;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.artifacts.types.releasemanagement.ReleaseManagementArtifactTypes;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseTemplate implements ValueWithLabels.ToValueWithLabel {

	private static final String TYPE_PREFIX = "Release";

	@Nullable
	private String id;
	@Nullable
	private String title;

	/**
	 * A title of Nightly gives the label "Release - Nightly"; a missing id throws
	 * NullPointerException.
	 */
	@Override
	public @NonNull ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.builder().id(checkNotNull(id)).label(MessageFormat.format("{0} - {1}", TYPE_PREFIX,
				title)).tag(ReleaseManagementArtifactTypes.RELEASE).create();
	}

}
