package com.selvovo.artifacts;

import com.selvovo.artifacts.types.WebLink;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The web links added to and removed from a field.
 */
public class WebLinksDelta extends ListDelta<WebLink> {

	public WebLinksDelta(List<WebLink> newValues, @Nullable List<WebLink> oldValues) {
		// Links are matched by equality. A null old list makes every link new.
		super(newValues, oldValues);
	}
}
