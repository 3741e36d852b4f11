package com.selvovo.connector.jama.crud.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.GuardedSuspender;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.rest.JamaRestRetrievedItem;
import com.selvovo.connector.jama.model.rest.RequestPatchOperation;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestLinkUpdateVerifier {
	/**
	 * Up to three checks spaced 1, 2 and 3 seconds apart, so about 6 seconds of waiting at most
	 * before giving up.
	 */
	private static final List<Duration> DELAYS = ImmutableList.of(
			Duration.ofSeconds(1), 
			Duration.ofSeconds(2),
			Duration.ofSeconds(3)
	);

	private final RestClient restClient;
	private final RestRequest request;

	public JamaRestLinkUpdateVerifier(final RestClient restClient, final RestRequest request) {
		this.restClient = restClient;
		this.request = request;
	}

	/**
	 * Send the delta to the server and wait for it to commit the update and be ready to be re-read.
	 */
	public void updateVerify(@Nullable final Long parentId, final Object delta, final String path) {

		// Only item or patch deltas are verified, and any other delta type returns without a
		// request or a check.
		if ((delta instanceof JamaItem) || (delta instanceof RequestPatchOperation)) {
			boolean updateCompleted = updateWithGuardedSuspender(parentId, delta, path);

			if (!updateCompleted) {
				// The count in the message is the size of DELAYS, 3 with the current list.
				throw new ConnectorException(MessageFormat
						.format("Artifact link update at "
								+ "{0} failed to register a change after {1} attempts",
								request.getURI().toString(),
								DELAYS.size()));
			}
		}
	}

	/**
	 * Use {@link GuardedSuspender} to await the parentId on the link corresponding to the update. Returns false if
	 * it is not present after the retry attempts are exhausted.
	 */
	@VisibleForTesting
	boolean updateWithGuardedSuspender(@Nullable final Long parentId, final Object delta, final String path) {
		// Each attempt sends the request again and then reads the item back, so the update must be
		// safe to repeat.
		return GuardedSuspender.withDelays(DELAYS).await(() -> {
			JamaItem item = executeAndRetrieveLinkItem(delta, path);
			// A null parentId only matches an item that also has no parent.
			return Objects.equals(item.getParentId(), parentId);
		});
	}

	/**
	 * Execute the request and return the {@link JamaItem} for the verification of the update.
	 */
	private JamaItem executeAndRetrieveLinkItem(final Object delta, final String path) {
		request.execute(Object.class, delta);

		JamaRestRetrievedItem retrievedItem = restClient.doGet(path, JamaRestRetrievedItem.class);
		// A response without an item fails here instead of being treated as an unconfirmed update.
		return Preconditions.checkNotNull(retrievedItem.getItem());
	}
}
