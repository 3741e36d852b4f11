/*
 * Builds the URLs the Remedy connector uses: the SOAP endpoint query string, the WSDL address, and
 * a link to an artifact. The AR system host comes from a repository attribute and falls back to
 * the host of the repository location. For an artifact link, a configured location template is
 * used when one is present, with its Smart IT and identifier tokens replaced. If no template is
 * set, or the filled-in template is not a valid URI, a default forms URL is built from the type's
 * base form name and id field instead. All members are static.
 */
package com.selvovo.connector.bmc.remedy.url;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.repository.RemedyRepositorySchema;
import com.selvovo.connector.bmc.remedy.rest.RemedyTypeId;

import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemedyUrl {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemedyUrl.class);

    /**
     * Token in the location template that is replaced by the form query from getDefaultIdentifier.
     */
    private static final String ARTIFACT_LOCATION_PLACEHOLDER = "_identifier_";
    /**
     * Token that is replaced by the Smart IT path, which has the shape {type}/{instanceId}.
     */
    private static final String ARTIFACT_LOCATION_SMART_IT_PLACEHOLDER = "_smart_it_identifier_";
    private static final String ARTIFACT_LOCATION_LABEL = RemedyRepositorySchema.ARTIFACT_LOCATION.getLabel();

    /**
     * Produces only the query part, with no scheme or path. The AR system host and the web service
     * name are filled into the template by UriUtil.replaceFormParameters.
     */
    public static String urlForSoap(ArtifactRepository repository, String webService) {
        return UriUtil.replaceFormParameters("?server={host}&webService={webService}",
                new Object[] { getArSystemLocation(repository), webService });

    }

    /**
     * Appends a WSDL path, whose host and WSDL name segments are filled in by
     * UriUtil.replacePathSegments, to the normalized repository location.
     */
    public static String urlForWsdl(ArtifactRepository repository, String wsdlName) {
        return repository.getNormalizedLocation() + UriUtil.replacePathSegments("/WSDL/public/{host}/{wsdlname}",
                new Object[] { getArSystemLocation(repository), wsdlName });
    }

    public static URI urlForArtifactLocation(ArtifactRepository repository, ValueWithLabel type, String id,
            @Nullable String instanceId) {
        // Only the presence of the attribute is tested here; its text is read in
        // overrideUrlForArtifactLocation.
        if (repository.getAttribute(RemedyRepositorySchema.ARTIFACT_LOCATION) != null) {
            return overrideUrlForArtifactLocation(repository, type, id, instanceId);
        } else {
            return defaultUrlForArtifactLocation(repository, type, id);
        }
    }

    private static URI overrideUrlForArtifactLocation(ArtifactRepository repository, ValueWithLabel type, String id,
            @Nullable String instanceId) {
        String locationUriString = repository.getAttributeChecked(RemedyRepositorySchema.ARTIFACT_LOCATION).toString();
        // The Smart IT token must be replaced first because it contains "_identifier_" as a
        // substring. Replacing the shorter token first would break the longer one.
        locationUriString = locationUriString.replace(ARTIFACT_LOCATION_SMART_IT_PLACEHOLDER,
                getSmartItIdentifier(type, instanceId));
        locationUriString = locationUriString.replace(ARTIFACT_LOCATION_PLACEHOLDER, getDefaultIdentifier(type, id));

        return createUrl(repository, type, id, locationUriString);
    }

    private static String getSmartItIdentifier(ValueWithLabel type, @Nullable String instanceId) {
        // Without an instance id the Smart IT token is replaced by an empty string, so the link
        // loses its type and id path. A warning is logged instead of failing.
        if (instanceId == null) {
            LOGGER.warn("Unable to retrieve instanceId from repository. "
                    + "Ensure that instanceId exists on the applicable form of the artifact "
                    + "to use Smart IT urls.");
            return "";
        }
        return UriUtil.replaceFormParameters("{type}/{instanceId}", getLowerCaseTypeNameForSmartIt(type), instanceId);
    }

    /**
     * Only these five type ids are supported. Any other type throws ConnectorException whenever an
     * instance id is given, even if the template has no Smart IT token.
     */
    private static String getLowerCaseTypeNameForSmartIt(ValueWithLabel type) {
        switch (type.getId()) {
        case "Work Order":
            return "workorder";
        case "Problem":
            return "problem";
        case "Change":
            return "change";
        case "Incident":
            return "incident";
        case "Task":
            return "task";
        default:
            throw new ConnectorException(MessageFormat.format(
                    "Unable to determine the Smart IT type name for artifact type: {0}", type.getId()));
        }
    }

    private static URI createUrl(ArtifactRepository repository, ValueWithLabel type, String id,
            String locationUriString) {
        try {
            // URI.create throws IllegalArgumentException on malformed text, for example a
            // filled-in template that contains a space. That case falls back to the default forms
            // link instead of propagating.
            return URI.create(locationUriString);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Unable to create a valid location for {}. See connector docs for details on "
                    + "how to format the field.", ARTIFACT_LOCATION_LABEL);
            return defaultUrlForArtifactLocation(repository, type, id);
        }
    }

    private static URI defaultUrlForArtifactLocation(ArtifactRepository repository, ValueWithLabel type, String id) {
        // The path takes the shape /forms/{host}/{formName}/?qual='{fieldId}'="{id}" and is
        // appended to the normalized repository location.
        String artifactUri = UriUtil.replaceFormParameters("/forms/{host}/", getArSystemLocation(repository))
                + getDefaultIdentifier(type, id);
        return URI.create(repository.getNormalizedLocation() + artifactUri);
    }

    private static String getArSystemLocation(ArtifactRepository repository) {
        String arSystemLocation = repository.getAttribute(RemedyRepositorySchema.AR_SYSTEM_LOCATION);
        // A null attribute means no AR system location is configured, so the repository location's
        // own host is used.
        if (arSystemLocation == null) {
            arSystemLocation = repository.getNormalizedLocation().getHost();
        }
        return arSystemLocation;
    }

    private static String getDefaultIdentifier(ValueWithLabel type, String id) {
        // The id is wrapped in double quotes so that the qualification compares the form field
        // with a quoted value; for example, id 42 becomes "42".
        String quotedId = "\"" + id + "\"";
        return UriUtil.replaceFormParameters("{formName}/?qual='{artifactUrlId}'={id}",
                RemedyFormNames.getBaseFormNameForType(type), RemedyTypeId.getBaseFormFieldIdForType(type), quotedId);
    }

    /**
     * The private constructor prevents this static helper from being instantiated.
     */
    private RemedyUrl() {
    }
}
