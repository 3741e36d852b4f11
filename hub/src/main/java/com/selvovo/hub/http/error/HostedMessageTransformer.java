/*
 * Rewrites user-facing error text when the deployment environment service reports a hosted
 * deployment, and reads that setting again on every call. A detailed rich-text message that
 * contains a marker heading is cut at the marker and gets a user-action section that points to
 * support. A plain message gets a support sentence appended when the exception's class carries the
 * OnPremiseMessagingException annotation. In all other cases the input is returned unchanged.
 */
package com.selvovo.hub.http.error;

import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService.DeploymentEnvironment;
import com.selvovo.hub.deployment.environment.OnPremiseMessagingException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class HostedMessageTransformer {

	/**
	 * Marker heading that separates details valid everywhere from details that do not apply to
	 * hosted deployments; the content is both searched for it and split on it.
	 */
	private static final String NOT_APPLICABLE_TO_HOSTED_DEPLOYMENT = "h2(not-applicable-to-hosted-deployment).";
	private static final String USER_ACTION_HEADER = "h2. User Action\n\n";
	private static final String HOSTED_DEPLOYMENT_USER_ACTION = "Please contact \"Acme Support\":https://links.acme.example/product-support.";
	private static final String CONTACT_SUPPORT = "Please contact Acme Support: https://links.acme.example/product-support.";
	private final DeploymentEnvironmentService deploymentEnvironmentService;
	/**
	 * Escapes the marker's parentheses and dot so that String.split, which takes a regex, matches
	 * the marker literally.
	 */
	private final Escaper escaper = Escapers.builder().addEscape('(', "\\(").addEscape(')', "\\)").addEscape('.',
			"\\.").build();

	@Inject
	public HostedMessageTransformer(DeploymentEnvironmentService deploymentEnvironmentService) {
		this.deploymentEnvironmentService = deploymentEnvironmentService;
	}

	public RichText modifyDetailedMessageForHostedDeployment(RichText detailedMessageRichText) {
		if (shouldModifyDetailedMessageForHostedDeployment(detailedMessageRichText)) {
			// Example: "Cause text\n\n" followed by the marker and "\n\nRestart the server"
			// becomes "Cause text\n\n" plus the user-action header and support line; the original
			// media type is kept.
			String modifiedMessage = extractApplicableDetailsFromMessage(detailedMessageRichText) + USER_ACTION_HEADER
					+ HOSTED_DEPLOYMENT_USER_ACTION;
			return RichText.create(modifiedMessage, detailedMessageRichText.getMediaType());
		} else {
			return detailedMessageRichText;
		}
	}

	public String updateMessageForHostedDeployment(Throwable cause, String message) {
		// The cause is checked as passed in, without unwrapping; the message and the support
		// sentence are joined by one space.
		return shouldModifyMessageForHostedDeployment(cause) ? String.join(" ", message, CONTACT_SUPPORT) : message;
	}

	private boolean shouldModifyDetailedMessageForHostedDeployment(RichText detailedMessageRichText) {
		return DeploymentEnvironment.HOSTED.equals(deploymentEnvironmentService.get())
				&& detailedMessageRichText.getContent().contains(NOT_APPLICABLE_TO_HOSTED_DEPLOYMENT);
	}

	private boolean shouldModifyMessageForHostedDeployment(Throwable cause) {
		return DeploymentEnvironment.HOSTED.equals(deploymentEnvironmentService.get())
				&& cause.getClass().isAnnotationPresent(OnPremiseMessagingException.class);
	}

	private String extractApplicableDetailsFromMessage(RichText detailedMessageRichText) {
		// Element 0 holds the content that comes before the first occurrence of the marker.
		return detailedMessageRichText.getContent().split(escaper.escape(NOT_APPLICABLE_TO_HOSTED_DEPLOYMENT))[0];
	}
}
