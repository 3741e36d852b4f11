/*
 * The XmlJavaTypeAdapter annotation makes JAXB build this holder through
 * ProCloudServerLinkDescriptionAdapter. That adapter fills either a single link's id, direction
 * and type or a map of link references. Fields left unset by the chosen path stay null.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.jdt.annotation.Nullable;

@XmlJavaTypeAdapter(ProCloudServerLinkDescriptionAdapter.class)
public class ProCloudServerLinkDescription {

	/**
	 * Maps a '#'-prefixed link id to the resource substring extracted for it; set only on the
	 * reference-list path.
	 */
	@Nullable
	private Map<String, String> linkReferences;

	@Nullable
	private String linkId;

	@Nullable
	private String linkDirection;

	@Nullable
	private String type;

	public @Nullable Map<String, String> getLinkReferences() {
		return linkReferences;
	}

	public void setLinkReferences(Map<String, String> linkReferences) {
		this.linkReferences = linkReferences;
	}

	public @Nullable String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public @Nullable String getLinkDirection() {
		return linkDirection;
	}

	public void setLinkDirection(String linkDirection) {
		this.linkDirection = linkDirection;
	}

	public @Nullable String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
