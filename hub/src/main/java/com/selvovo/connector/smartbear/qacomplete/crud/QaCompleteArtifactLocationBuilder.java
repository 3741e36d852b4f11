/*
 * Builds the browser URL of a QaComplete artifact. It switches between the hosted web UI and the
 * repository's own location, depending on whether the repository host is one of the two hosted
 * names.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteArtifactType;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

public class QaCompleteArtifactLocationBuilder {

	private final ArtifactRepository repository;

	public QaCompleteArtifactLocationBuilder(ArtifactRepository repository) {
		this.repository = repository;
	}

	/**
	 * Hosted, project 7, id 42 gives <web UI>/Common/?ProjId=7&Tab=<tab>&Action=Edit&id=42, while
	 * self-hosted gives <location>/Common/Logon.asp?ProjId=7&Tab=<tab>&id=42. Long.toString keeps
	 * MessageFormat from inserting grouping separators into large ids.
	 */
	public URI buildUrlForArtifact(String projectId, String artifactType, Long id) {
		return URI.create(MessageFormat.format("{0}/Common/{1}?ProjId={2}&Tab={3}{4}&id={5}", getWebUiLocation(),
				getLogonPath(), projectId, QaCompleteArtifactType.tabNameForTypeId(artifactType), getAction(),
				Long.toString(id)));
	}

	private boolean isOnDemand() {
		String host = repository.getNormalizedLocation().getHost();
		return "qacomplete.smartbear.com".equals(host) || "rest.qacomplete.smartbear.com".equals(host);
	}

	private URI getWebUiLocation() {
		if (isOnDemand()) {
			try {
				return new URI("https://app.qacomplete.smartbear.com");
			} catch (URISyntaxException e) {
				throw new ConnectorException("Invalid URI", e);
			}
		} else {
			return repository.getNormalizedLocation();
		}
	}

	private String getLogonPath() {
		return isOnDemand() ? "" : "Logon.asp";
	}

	private String getAction() {
		return isOnDemand() ? "&Action=Edit" : "";
	}
}
