/*
 * Interprets Integrity SOAP responses for the client. isSuccessful accepts a work-items response
 * that reports success, and otherwise defers to the base check. createUnsuccessfulException
 * flattens a SOAP fault's details into one string and maps it onto the connector's exception types
 * with substring tests in a fixed order. The first matching test wins, and a fault that matches
 * none keeps its details in an IntegritySoapFaultException.
 */
package com.selvovo.connector.ptc.integrity.soap;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.soap.SoapFault;
import com.selvovo.artifacts.soap.SoapResponse;
import com.selvovo.artifacts.soap.SoapResponseProcessor;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.w3c.dom.Element;

/**
 * The IntegritySoapResponseProcessor handles Integrity specific soap faults, when interpretation is needed.
 * 
 * 
 */
public class IntegritySoapResponseProcessor extends SoapResponseProcessor {

    public ConnectorException createUnsuccessfulException(SoapResponse<?> response) {
        // A non-fault body gives an empty string, which none of the substring tests match, so it
        // ends at the generic ConnectorException below.
        String faultDetails = getFaultDetails(getSoapFault(response));
        // Order matters: detail text containing both User and PermissionException yields
        // PersonNotFoundException, because the person test runs before the permission test.
        if (authenticationFailed(faultDetails)) {
            return new AuthenticationFailedException();
        }
        if (licenseMissingOrExpired(faultDetails)) {
            return new AuthenticationFailedException("A license issue occurred. " + faultDetails);
        }
        if (personNotFound(faultDetails)) {
            return new PersonNotFoundException(faultDetails);
        }
        if (artifactLinkNotFound(faultDetails)) {
            // Only the fault text is passed on; the second argument is left null.
            return new LinkedArtifactNotFoundException(faultDetails, null);
        }
        if (artifactNotFound(faultDetails)) {
            // A fixed message is used here, so the fault details are not carried into this
            // exception.
            return new ArtifactNotFoundException("Could not find the requested item");
        }
        if (permissionDenied(faultDetails)) {
            return new PermissionDeniedException(faultDetails);
        }

        if (response.getBody() instanceof SoapFault) {
            return new IntegritySoapFaultException(faultDetails);
        }

        return new ConnectorException("Error processing SOAP response");
    }

    @Override
    public boolean isSuccessful(SoapResponse<?> response) {
        if (isSuccessfulIntegrityWorkItemResponse(response.getBody())) {
            return true;
        }

        return super.isSuccessful(response);
    }

    private boolean isSuccessfulIntegrityWorkItemResponse(Object response) {

        // The status must equal success exactly, case included; any other status or body type
        // falls through to the base check.
        return (response instanceof IntegrityWorkItemsResponse && ("success"
                .equals(((IntegrityWorkItemsResponse) response).getReturnStatus())));
    }

    @Nullable
    private SoapFault getSoapFault(SoapResponse<?> response) {
        if (response.getBody() instanceof SoapFault) {
            return (SoapFault) response.getBody();
        }
        return null;
    }

    private String getFaultDetails(@Nullable SoapFault fault) {
        if (fault == null) {
            return "";
        }
        // The fault builds its details with serializeDetails, and a null result becomes an empty
        // string so the substring tests never see null.
        return Strings.nullToEmpty(fault.getDetails(this::serializeDetails));
    }

    private String serializeDetails(@Nullable List<Serializable> details) {
        if (details == null) {
            return "";
        }
        // Each detail entry is rendered and the results are joined with commas, so a test can
        // match text from any entry.
        return details.stream().map(this::serializeDetail).collect(Collectors.joining(","));
    }

    private String serializeDetail(Serializable detail) {
        if (detail instanceof Element) {
            Element faultElement = (Element) detail;

            // For example, an element with class attribute X and text Y gives "X - Y"; a missing
            // attribute leaves the class part empty, since DOM getAttribute returns an empty
            // string.
            return MessageFormat.format("{0} - {1}", faultElement.getAttribute("class"), faultElement.getTextContent());
        }

        return detail.toString();
    }

    /**
     * Each predicate below is a plain, case-sensitive substring test on the joined detail text,
     * against class names, message fragments or fixed codes.
     */
    private boolean personNotFound(String faultDetails) {
        return faultDetails.contains("MKS6411834") || faultDetails.contains("User");
    }

    private boolean artifactLinkNotFound(String faultDetails) {
        return faultDetails.contains("MKS6411972") || faultDetails.contains("MKS124066");
    }

    private boolean authenticationFailed(String faultDetails) {
        return faultDetails.contains("NoCredentialsException");
    }

    private boolean artifactNotFound(String faultDetails) {
        return faultDetails.contains("ItemNotFoundException") || invalidItemID(faultDetails);
    }

    private boolean invalidItemID(String faultDetails) {
        return faultDetails.contains("MKS124364") || faultDetails.contains("MKS933807");
    }

    private boolean permissionDenied(String faultDetails) {
        return faultDetails.contains("PermissionException");
    }

    private boolean licenseMissingOrExpired(String faultDetails) {
        return faultDetails.contains("Integrity Client license") || faultDetails.contains("MKS124788");
    }

}
