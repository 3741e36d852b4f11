/*
 * Serves REST endpoints for listing connectors, reading one connector, fetching its branding icon
 * and resolving a connector's unsatisfied requirements with a selected file. The discovery service
 * supplies connectors and the converter turns them and their requirements into REST models.
 * Requirement resolution runs from selectRequirementFile through resolveUnsatisfiedRequirement to
 * findConnectorRequirement, which picks the requirement by its converted REST id. The file
 * retriever's chosen file is then opened as a stream and handed to the discovery service.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactConnectorBranding;
import com.selvovo.artifacts.ArtifactConnectorBranding.BrandingIcon;
import com.selvovo.artifacts.ConnectorRequirement;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.repository.ConnectorRequirementsFileRetriever;
import com.selvovo.hub.repository.license.LicensedConnectorService;
import com.selvovo.internal.services.rest.converters.ConnectorModelConverter;
import com.selvovo.services.rest.model.RestConnector;
import com.selvovo.services.rest.model.RestConnectorRequirement;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.http.CacheControl;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ConnectorWebService.BASE_PATH)
public class ConnectorWebService {

	public static final String BASE_PATH = "/api/connectors";
	public static final String BRANDING_FILENAME = "branding.png";
	/**
	 * Fixes the icon size used by the branding endpoint; a connector without data at this size
	 * fails the state check there.
	 */
	public static final BrandingIcon BRANDING_ICON = BrandingIcon.ICON_64;

	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final LicensedConnectorService licensedConnectorService;
	private final ConnectorModelConverter converter;
	private final ConnectorRequirementsFileRetriever connectorRequirementsFileRetriever;

	@Inject
	ConnectorWebService(final ConnectorDiscoveryService connectorDiscoveryService,
			final LicensedConnectorService licensedConnectorService, final ConnectorModelConverter converter,
			final ConnectorRequirementsFileRetriever connectorRequirementsFileRetriever) {
		this.connectorDiscoveryService = connectorDiscoveryService;
		this.licensedConnectorService = licensedConnectorService;
		this.converter = converter;
		this.connectorRequirementsFileRetriever = connectorRequirementsFileRetriever;
	}

	@GetMapping
	public Collection<RestConnector> listConnectors() {
		// Only connectors whose kind is licensable are listed, in the order discovery returns
		// them.
		return connectorDiscoveryService.getConnectors().stream().filter(
				c -> licensedConnectorService.isLicensable(c.getKind())).map(converter::toRestConnector).collect(
				Collectors.toList());
	}

	@GetMapping("/{kind}")
	public RestConnector getConnector(@PathVariable final String kind) {
		WebServicePreconditions.validateNotNullOrEmpty(kind, "Must provide kind.");
		// Looks the connector up directly, without the licensable filter that listConnectors
		// applies.
		return converter.toRestConnector(connectorDiscoveryService.getConnector(kind));
	}

	@GetMapping(value = "/{kind}/" + BRANDING_FILENAME, produces = MediaType.IMAGE_PNG_VALUE)
	public ResponseEntity<byte[]> getBranding(@PathVariable final String kind) throws IOException {
		WebServicePreconditions.validateNotNullOrEmpty(kind, "Must provide kind.");
		ArtifactConnector connector = connectorDiscoveryService.getConnector(kind);

		ArtifactConnectorBranding branding = connector.getDefaultBranding();
		// Throws IllegalStateException with "No branding found" when the connector has no image at
		// the configured size.
		Preconditions.checkState(branding.hasImageData(BRANDING_ICON), "No branding found");
		byte[] brandingPNG;

		// try-with-resources closes the image stream once it has been read fully into the byte
		// array.
		try (InputStream in = branding.getImageData(BRANDING_ICON)) {
			brandingPNG = ByteStreams.toByteArray(in);
		}

		// Sends Cache-Control max-age=86400, one day in seconds, so clients can reuse the icon
		// without asking again.
		final CacheControl cacheControl = CacheControl.maxAge(1, TimeUnit.DAYS);
		return ResponseEntity.ok().cacheControl(cacheControl).body(brandingPNG);
	}

	@GetMapping("/{kind}/requirements")
	public List<RestOption> getConnectorRequirementFileOptions(@PathVariable final String kind) {
		// Each filename becomes an option whose label and value are both that name.
		return connectorRequirementsFileRetriever.listFilenames().stream().map(
				name -> new RestOption(name, name)).collect(Collectors.toList());
	}

	@PostMapping("/{kind}/requirements/{requirementId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void selectRequirementFile(@PathVariable final String kind, @PathVariable final String requirementId,
			@RequestBody RestOption requirementFileOption) throws IOException {
		// The body is checked first; validateNotNullOrEmpty then returns the option's value, which
		// becomes the file name passed on.
		WebServicePreconditions.validateNotNull(requirementFileOption, "Must provide requirementFileOption");
		resolveUnsatisfiedRequirement(kind, requirementId,
				WebServicePreconditions.validateNotNullOrEmpty(requirementFileOption.getValue(),
						"requirementFileOption must have value"));
	}

	private void resolveUnsatisfiedRequirement(final String kind, final String requirementId, String fileName)
			throws IOException {
		// The connector is looked up again by kind so its current unsatisfied requirements are
		// searched.
		ArtifactConnector connector = connectorDiscoveryService.getConnector(kind);
		ConnectorRequirement<InputStream> requirement = findConnectorRequirement(connector, requirementId);
		// The selected file is opened with Files.newInputStream and the new stream is passed to
		// the discovery service together with the matched requirement.
		connectorDiscoveryService.resolveUnsatisfiedRequirement(kind, requirement,
				Files.newInputStream(connectorRequirementsFileRetriever.retrieveFile(fileName)));
	}

	private ConnectorRequirement<InputStream> findConnectorRequirement(final ArtifactConnector connector,
			final String requirementId) {
		// Each requirement is converted to obtain the same id clients see, and the first one whose
		// id equals requirementId is chosen.
		for (ConnectorRequirement<?> connectorRequirement : connector.getUnsatisfiedRequirements()) {
			RestConnectorRequirement restConnectorRequirement = converter
					.toRestConnectorRequirement(connectorRequirement);
			if (restConnectorRequirement.getId().equals(requirementId)) {
				// Throws IllegalStateException when the matched requirement does not take an
				// InputStream, before any cast is made.
				Preconditions.checkState(connectorRequirement.getInputType() == InputStream.class);
				// unchecked cast; the input type check above makes it safe
				return (ConnectorRequirement<InputStream>) connectorRequirement;
			}
		}
		// No unsatisfied requirement had the requested id, so the request fails as not found.
		throw new NotFoundException("Connector requirement not found");
	}
}
