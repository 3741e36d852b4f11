/*
 * Builds the REST view of an ArtifactConnector: its kind, label, optional branding icon path,
 * whether its kind is licensed, the authenticators it offers, its default authenticator, its
 * repository categories and any unsatisfied requirements. Authenticators are sorted with one put
 * first, then filtered by a license check on the cookie script feature. Each requirement gets an
 * id derived from its input type and message. Apart from the two injected license services the
 * converter holds no state, so its public conversions can be called in any order.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ConnectorRequirement;
import com.selvovo.artifacts.StandardRepositoryCategory;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.repository.license.LicensedConnectorService;
import com.selvovo.internal.services.rest.ConnectorWebService;
import com.selvovo.services.license.HubFeatures;
import com.selvovo.services.rest.model.RestConnector;
import com.selvovo.services.rest.model.RestConnectorRequirement;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestRepositoryCategory;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ConnectorModelConverter {

	/**
	 * Id of the authenticator that is listed only when the COOKIE_SCRIPT_AUTHENTICATOR feature is
	 * licensed.
	 */
	static final String COOKIE_SCRIPT_AUTHENTICATOR_ID = "com.selvovo.authenticator.cookie.script";

	private final LicensedConnectorService licensedConnectorService;
	private final LicensedFeatureService licensedFeatureService;

	@Inject
	public ConnectorModelConverter(LicensedConnectorService licensedConnectorService,
			LicensedFeatureService licenseService) {
		this.licensedConnectorService = licensedConnectorService;
		this.licensedFeatureService = Preconditions.checkNotNull(licenseService);
	}

	public RestConnector toRestConnector(ArtifactConnector artifactConnector) {
		// The connector kind serves both as the key for the connector license check and as the id
		// of the authenticator to list first.
		RestConnector result = new RestConnector(artifactConnector.getKind(), artifactConnector.getLabel(),
				getBrandingPath(artifactConnector),
				licensedConnectorService.isLicensed(artifactConnector.getKind()),
				toRestAuthenticators(artifactConnector.listAuthenticators(), artifactConnector.getKind()),
				getDefaultAuthenticator(artifactConnector),
				toRestRepositoryCategories(artifactConnector.listRepositoryCategories()));

		List<RestConnectorRequirement> unsatisfiedRequirements = getConnectorRequirements(artifactConnector);

		// The requirements list is set only when it has entries, so a connector with none keeps
		// whatever the RestConnector constructor gave that field.
		if (!unsatisfiedRequirements.isEmpty()) {
			result.setUnsatisfiedRequirements(unsatisfiedRequirements);
		}
		return result;
	}

	private List<RestRepositoryCategory> toRestRepositoryCategories(Set<StandardRepositoryCategory> listRepositoryCategories) {
		
		// Categories are matched by enum constant name, so a StandardRepositoryCategory with no
		// same-named RestRepositoryCategory makes valueOf throw IllegalArgumentException.
		return listRepositoryCategories.stream()
				.map(StandardRepositoryCategory::name)
				.map(RestRepositoryCategory::valueOf)
				.collect(Collectors.toList());
	}

	private RestOption getDefaultAuthenticator(ArtifactConnector artifactConnector) {
		Authenticator authenticator = artifactConnector.getDefaultAuthenticator();
		return new RestOption(authenticator.getId(), authenticator.getLabel());
	}

	private List<RestOption> toRestAuthenticators(Set<Authenticator> authenticators, String standardAuthenticatorId) {
		// Sorting runs before filtering; the cookie script authenticator is dropped when its
		// feature is unlicensed, and every other authenticator is kept.
		return authenticators.stream().sorted(comparatorByLabel(standardAuthenticatorId))
				.filter(authenticator -> (!authenticator.getId().equals(COOKIE_SCRIPT_AUTHENTICATOR_ID))
						|| licensedFeatureService
								.isLicensed(HubFeatures.COOKIE_SCRIPT_AUTHENTICATOR))
				.map(a -> new RestOption(a.getId(), a.getLabel())).collect(Collectors.toList());
	}

	private Comparator<Authenticator> comparatorByLabel(String standardAuthenticatorId) {
		// The authenticator whose id equals the given id sorts ahead of the others; the rest are
		// ordered by String.compareTo on labels, which is case-sensitive, so "Zeta" comes before
		// "alpha".
		return (a1, a2) -> {
			if (a1.getId().equals(standardAuthenticatorId)) {
				return -1;
			}
			if (a2.getId().equals(standardAuthenticatorId)) {
				return 1;
			}
			return a1.getLabel().compareTo(a2.getLabel());
		};
	}

	private List<RestConnectorRequirement> getConnectorRequirements(ArtifactConnector artifactConnector) {
		return artifactConnector.getUnsatisfiedRequirements().stream().map(this::toRestConnectorRequirement)
				.collect(Collectors.toList());
	}

	public RestConnectorRequirement toRestConnectorRequirement(ConnectorRequirement<?> requirement) {
		Preconditions.checkNotNull(requirement);
		return new RestConnectorRequirement(createId(requirement), requirement.getMessage(), requirement.getClass().getSimpleName());
	}

	private String createId(ConnectorRequirement<?> requirement) {
		// The id is the decimal string of Objects.hash over the text "inputTypeName:message" and
		// the UTF-8 charset object, so two requirements with equal input type name and message get
		// the same id.
		return String.valueOf(
				Objects.hash(MessageFormat.format("{0}:{1}",requirement.getInputType().getName(), requirement.getMessage()), StandardCharsets.UTF_8));
	}

	@Nullable
	String getBrandingPath(ArtifactConnector connector) {
		// Returns null when the default branding has no BRANDING_ICON image; otherwise a connector
		// of kind "example" yields "/api/connectors/example/branding.png".
		if (!connector.getDefaultBranding().hasImageData(ConnectorWebService.BRANDING_ICON)) {
			return null;
		}
		return "/api/connectors/" + connector.getKind() + "/branding.png";
	}

}
