package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3AddChildRequest;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3AddTrackerChildRequest;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ChildrenResponse;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Item;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ItemSearchResponse;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerRepositoryStateKeys;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldTemplates;
import com.selvovo.connector.intland.codebeamer.search.v3.CodeBeamerV3ItemSearchPaginationStrategy;

import java.lang.module.ModuleDescriptor;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This update will set the position of the artifact in the hierarchy.
 */
class CodeBeamerV3PositionUpdater {
	private static final String BEFORE = "BEFORE";
	private static final String AFTER = "AFTER";
	private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerV3PositionUpdater.class);
	/**
	 * Upper bound on extra move attempts after the first one; once it is reached, a further failed
	 * check ends in a ConnectorException.
	 */
	private static final int MOVE_ITEM_RETRY_LIMIT = 4;
	private final RestClient restClient;
	private final ArtifactDelta artifactDelta;
	private final String itemId;
	private final RepositoryStateProvider repositoryStateProvider;
	/**
	 * Set only by setPositionAndReferenceItemId, to BEFORE or AFTER. It stays null when the item
	 * is already where it belongs, and then moveItem sends nothing.
	 */
	@Nullable
	private String position = null;
	@Nullable
	private String referenceItemId = null;

	CodeBeamerV3PositionUpdater(RestClient restClient, ArtifactDelta artifactDelta,
			RepositoryStateProvider repositoryStateProvider) {
		// The formatted id is read once here, and every URL built by this class uses it.
		this.itemId = artifactDelta.toArtifact().getAttributeChecked(ArtifactFields.FORMATTED_ID);
		this.restClient = restClient;
		this.artifactDelta = artifactDelta;
		this.repositoryStateProvider = repositoryStateProvider;
	}

	/**
	 * Moves an artifact in the hierarchy. If the artifact has parent, move it under the parent artifact. If the
	 * artifact has no parent, move it above whatever is currently at the first position of the list.
	 */
	void updatePosition() {
		if (artifactDelta.toArtifact().isAttributeEmpty(ArtifactFields.PARENT_ARTIFACT)) {
			moveUnderRoot();
		} else {
			moveUnderNewParent();
		}
	}

	/**
	 * Updates both the artifact's predecessor and successor.
	 */
	void updateArtifactPosition() {
		setPositionAndReferenceItemId();

		// The item gets one move, then up to MOVE_ITEM_RETRY_LIMIT further moves while the check
		// fails, so the most PUTs sent is 1 + 4 + 1 = 6 before the exception. The check itself can
		// also throw a RetryOperationException, which ends this loop early.
		moveItem();
		int tries = 0;
		while (!itemHasMovedToCorrectPosition()) {
			moveItem();
			if (tries < MOVE_ITEM_RETRY_LIMIT) {
				tries += 1;
			} else {
				throw new ConnectorException("CodeBeamer failed to move item.");
			}
		}
	}

	/**
	 * Moves the item under a new parent. On repositories above version 10.1 the item is added as a child of the
	 * parent; otherwise it is moved "below" the parent.
	 */
	private void moveUnderNewParent() {
		// A parent link is known to be present here because updatePosition checked PARENT_ARTIFACT
		// before calling this.
		String parentId = Preconditions.checkNotNull(getIdFromArtifactLink(ArtifactFields.PARENT_ARTIFACT,
				artifactDelta));
		if (!CodeBeamerIdRetriever.isValidFormattedId(parentId)) {
			throw new LinkedArtifactNotFoundException("Parent artifact " + parentId + " not found", null);
		}
		// On newer servers the item is appended through the children endpoint. Older servers need
		// a PUT that carries the whole item body.
		if (isRepositoryVersionAboveTen()) {
			String path = UriUtil.replaceUriVariables("/items/{parentId}/children", parentId);

			restClient.createPost(path).execute(Void.class, new CodeBeamerV3AddChildRequest(itemId));
		} else {
			String path = UriUtil.replaceUriVariables("/items/{id}?referenceItemId={referenceItem}&position=BELOW",
					itemId, parentId);
			restClient.createPut(path).execute(Void.class, getPositionUpdatePayload());
		}
	}

	/**
	 * If an item has no parent, we can't set it's predecessor/successor to null in the same way we can with other
	 * artifacts. Therefore, we just have to find the first item in that tracker and move it to before the first item.
	 * This results in it having a null predecessor.
	 */
	private void moveUnderRoot() {
		// Throws IndexOutOfBoundsException if the tracker has no root items. The list is unsorted,
		// so the root item with the lowest ordinal is picked.
		CodeBeamerV3Item rootItem = getUnsortedRootItems().stream()
				.min(Comparator.comparingLong(CodeBeamerV3Item::getOrdinal))
				.orElseThrow(IndexOutOfBoundsException::new);
		if (isRepositoryVersionAboveTen()) {
			// One step before the reference ordinal, held at 0 or above. For example, ordinal 5
			// gives 4, and ordinal 0 gives 0.
			long positionBefore = rootItem.getOrdinal() > 0 ? rootItem.getOrdinal() - 1 : 0;
			String path = UriUtil.replaceUriVariables("/trackers/{trackerId}/children", getTypeId());
			restClient.createPatch(path).execute(Void.class,
					new CodeBeamerV3AddTrackerChildRequest(positionBefore, new CodeBeamerV3AddChildRequest(itemId)));
		} else {
			String path = UriUtil.replaceUriVariables("/items/{id}?referenceItemId={referenceItem}&position=BEFORE",
					itemId, rootItem.getId());
			restClient.createPut(path).execute(Void.class, getPositionUpdatePayload());
		}
	}

	private boolean isRepositoryVersionAboveTen() {
		RepositoryState state = repositoryStateProvider.get();
		if (state.hasStateFor(CodeBeamerRepositoryStateKeys.VERSION)) {
			String version = state.get(CodeBeamerRepositoryStateKeys.VERSION);
			// A version string that does not start with a digit counts as "not above". The
			// comparison is strictly greater, so "10.1" itself is false and "10.1.1" or "11" is
			// true. An empty version string would throw on charAt(0).
			return Character.isDigit(version.charAt(0))
					&& ModuleDescriptor.Version.parse(version).compareTo(ModuleDescriptor.Version.parse("10.1")) > 0;
		}
		return false;
	}

	/**
	 * If there is a successor or a predecessor and the item isn't there, then the request was unsuccessful. We can try
	 * again.
	 */
	private boolean itemHasMovedToCorrectPosition() {
		List<String> newLevel = retrieveSiblings();
		int index = newLevel.indexOf(itemId);
		int indexOfReferenceItem = newLevel.indexOf(referenceItemId);
		// With no reference item nothing was moved, so only the absolute index and the neighbours
		// get checked. If that fails, a RetryOperationException is thrown rather than returning
		// false.
		if (referenceItemId == null || position == null) {
			checkItemIsAtDesiredIndex(index);
			checkSiblingsInPlace(index, newLevel);
			return true;
		} else {
			// Both ids must still be among the siblings. indexOf returns -1 when an id is missing,
			// and that is treated as a hard failure.
			checkItemUnderParent(index);
			checkItemUnderParent(indexOfReferenceItem);
			// A true result means the item is not directly next to the reference item on the
			// requested side. Returning false here is the only case that makes the caller loop and
			// move again.
			if (itemHasMoved(index, indexOfReferenceItem)) {
				LOGGER.error("Item {} was not moved {} {}. Trying again.", new Object[] { itemId, position,
						referenceItemId });
				return false;
			}
			checkItemIsAtDesiredIndex(index);
			checkSiblingsInPlace(index, newLevel);
			return true;
		}
	}

	private void checkItemIsAtDesiredIndex(int index) {
		if (index != getDesiredIndex()) {
			LOGGER.error("Item {} was not moved to position {} under parent.", itemId, getDesiredIndex());
			throw getPositionException();
		}
	}

	private void checkItemUnderParent(int index) {
		if (index == -1) {
			throw new ConnectorException(MessageFormat.format("Item {0} is no longer under parent", itemId));
		}
	}

	private boolean itemHasMoved(int index, int indexOfReferenceItem) {
		// For example, with BEFORE and the reference at index 3, the item must be at index 2. With
		// AFTER it must be at index 4.
		return (BEFORE.equals(position) && index != indexOfReferenceItem - 1)
				|| (AFTER.equals(position) && index != indexOfReferenceItem + 1);
	}

	/**
	 * When codebeamer is moving items, it doesn't always move them fast enough for the message to return. If we retry
	 * in the second, the item might have a different successor or predecessor. To avoid this, we make sure the items
	 * position relative to the successor and predecessor is the same.
	 */
	private void checkSiblingsInPlace(int index, List<String> siblings) {
		String predId = CodeBeamerV3PositionUpdater.getIdFromArtifactLink(CodeBeamerFieldTemplates.PREDECESSOR,
				artifactDelta);
		String sucId = CodeBeamerV3PositionUpdater.getIdFromArtifactLink(CodeBeamerFieldTemplates.SUCCESSOR,
				artifactDelta);
		// Only the predecessor's mismatch is reported when both neighbours are out of place.
		if (predId != null && !isSiblingInPlace(siblings, predId, index - 1)) {
			LOGGER.error("Item {} is in position but predecessor isn't in position.", itemId);
			throw getPositionException();
		} else if (sucId != null && !isSiblingInPlace(siblings, sucId, index + 1)) {
			LOGGER.error("Item {} is in position but successor isn't in position.", itemId);
			throw getPositionException();
		}
	}

	private void setPositionAndReferenceItemId() {
		List<String> siblings = retrieveSiblings();
		int currentIndex = siblings.indexOf(itemId);

		// With no siblings, or when the item is already first (no predecessor) or last (no
		// successor), position stays null and no move happens.
		if (siblings.isEmpty() && (getPredecessor() == null || getSuccessor() == null)) {
			return;
		} else if (getPredecessor() == null) {
			if (currentIndex == 0) {
				return;
			} else {
				position = BEFORE;
				referenceItemId = getFirstSiblingId(siblings);
			}
		} else if (getSuccessor() == null) {
			if (currentIndex == siblings.size() - 1) {
				return;
			} else {
				position = AFTER;
				referenceItemId = getLastSiblingId(siblings);
			}
		} else {
			setMiddlePositionAndReferenceItemId(siblings);
		}
	}

	/**
	 * It was easy enough to verify that a predecessor was or was not in place, but knowing what to do next was more
	 * challenging. First, we go through a few checks to make sure the item being moved is in the general area it needs
	 * to be. Those checks are in
	 * {@link CodeBeamerV3PositionUpdater#setPositionBasedOnSiblings(List, String, String, int, int) setPositionBasedOnSiblings}
	 */
	private void setMiddlePositionAndReferenceItemId(List<String> siblings) {
		String predecessorId = Preconditions.checkNotNull(CodeBeamerV3PositionUpdater.getIdFromArtifactLink(
				CodeBeamerFieldTemplates.PREDECESSOR, artifactDelta));
		String successorId = Preconditions.checkNotNull(CodeBeamerV3PositionUpdater.getIdFromArtifactLink(
				CodeBeamerFieldTemplates.SUCCESSOR, artifactDelta));
		int desiredIndex = getDesiredIndex();
		int currentIndex = siblings.indexOf(itemId);
		// When the item moves toward the end, the items after it shift left. So the predecessor is
		// expected at desiredIndex and the successor at desiredIndex + 1. When it moves toward the
		// start, the expected indices are desiredIndex - 1 and desiredIndex.
		if (currentIndex < desiredIndex) {
			setPositionBasedOnSiblings(siblings, predecessorId, successorId, desiredIndex, desiredIndex + 1);
		} else if (currentIndex > desiredIndex) {
			setPositionBasedOnSiblings(siblings, predecessorId, successorId, desiredIndex - 1, desiredIndex);
		} else {
			// The item is already at its index. It is accepted only if both neighbours match, and
			// otherwise the whole operation is retried later.
			if (isSiblingInPlace(siblings, predecessorId, desiredIndex - 1)
					&& isSiblingInPlace(siblings, successorId, desiredIndex + 1)) {
				return;
			} else {
				throw getPositionException();
			}
		}
	}

	/**
	 * If neither the predecessor nor the successor is at its desired index, we have to throw a
	 * {@link RetryOperationException}.
	 */
	private void setPositionBasedOnSiblings(List<String> siblings, String predId, String sucId, int predIndex,
			int sucIndex) {
		// The predecessor is preferred as the anchor; the successor is used only when the
		// predecessor is out of place.
		if (isSiblingInPlace(siblings, predId, predIndex)) {
			position = AFTER;
			referenceItemId = predId;
		} else if (isSiblingInPlace(siblings, sucId, sucIndex)) {
			position = BEFORE;
			referenceItemId = sucId;
		} else {
			throw getPositionException();
		}
	}

	private RetryOperationException getPositionException() {
		return new RetryOperationException(new ConnectorException(
				"Predecessor and successor are not in the right place yet. "
						+ "This exception should resolve itself automatically; no user action is required."));
	}

	private void moveItem() {
		if (referenceItemId == null || position == null) {
			return;
		} else {
			restClient.createPut(
					MessageFormat.format("/items/{0}?referenceItemId={1}&position={2}", itemId, referenceItemId,
							position)).execute(Void.class, getPositionUpdatePayload());
		}
	}

	/**
	 * The move item request is sent with the item itself as its body, so the current item is fetched and passed in.
	 * 
	 * @return the item as returned by codebeamer
	 */
	private Object getPositionUpdatePayload() {
		return restClient.doGet(MessageFormat.format("/items/{0}", itemId), Object.class);
	}

	/**
	 * Finds out if the sibling item has the same id as as the sibling in the desired place.
	 */
	private boolean isSiblingInPlace(List<String> siblings, String sibId, int siblingPosition) {
		// Indices outside the list return false instead of throwing, so this works for the first
		// and last slots.
		return siblingPosition >= 0 && siblingPosition < siblings.size()
				&& siblings.get(siblingPosition).equals(sibId);
	}

	/**
	 * @return Either the children of the specified parent, or the item's in a tracker that aren't children of other
	 *         items.
	 */
	private List<String> retrieveSiblings() {
		if (artifactDelta.toArtifact().isAttributeEmpty(ArtifactFields.PARENT_ARTIFACT)) {
			return getSortedRootItems();
		} else {
			return getChildrenOfParent();
		}
	}

	/**
	 * Ordinal determines the order the items are in.
	 * 
	 * @return sorted list of root item codes.
	 */
	private List<String> getSortedRootItems() {
		List<CodeBeamerV3Item> rootItems = getUnsortedRootItems();

		// Sorted by ordinal ascending. The search returns root items in no defined order.
		return rootItems.stream().sorted(new Comparator<CodeBeamerV3Item>() {
			@Override
			public int compare(@Nullable CodeBeamerV3Item o1, @Nullable CodeBeamerV3Item o2) {
				return Long.valueOf(Preconditions.checkNotNull(o1).getOrdinal()).compareTo(
						Preconditions.checkNotNull(o2).getOrdinal());
			}
		}).map(CodeBeamerV3Item::getId).collect(Collectors.toList());
	}

	/**
	 * Queries codebeamer for items that have no parents. The results are not ordered, so a call to
	 * {@link CodeBeamerV3PositionUpdater#getSortedRootItems() getSortedRootItems} is needed.
	 * 
	 * @return root items in the tracker.
	 */
	private List<CodeBeamerV3Item> getUnsortedRootItems() {
		String trackerId = getTypeId();
		// The tracker id goes into the query unencoded.
		String queryString = UriUtil.replaceFormParameters("tracker.id={type:unencoded} AND parentId IS NULL",
				trackerId);
		CodeBeamerV3ItemSearchPaginationStrategy paginationStrategy = new CodeBeamerV3ItemSearchPaginationStrategy(
				queryString);
		return restClient.doGetPaged(paginationStrategy.getUriForFirstPage(), CodeBeamerV3ItemSearchResponse.class,
				paginationStrategy,
				(Function<CodeBeamerV3ItemSearchResponse, List>) CodeBeamerV3ItemSearchResponse::getItems);
	}

	private String getTypeId() {
		String trackerId = artifactDelta.toArtifact().getAttributeChecked(ArtifactFields.TYPE)
				.getId();
		return CodeBeamerIdRetriever.getTrackerFormattedIdFromUri(trackerId);
	}

	/**
	 * Codebeamer uses their formatted id in the url, but in the background use a uri. This method just looks in the
	 * delta and gets the artifacts formatted id.
	 */
	@Nullable
	static String getIdFromArtifactLink(FieldTemplate<ArtifactLink> link, ArtifactDelta artifactDelta) {
		if (artifactDelta.toArtifact().isAttributeEmpty(link)) {
			return null;
		}
		return artifactDelta.toArtifact().getAttributeChecked(link).getTarget()
				.getAttributeChecked(ArtifactFields.FORMATTED_ID);
	}

	/**
	 * @return list of siblings who all have the same parent
	 */
	private List<String> getChildrenOfParent() {
		String parentId = Preconditions.checkNotNull(getIdFromArtifactLink(ArtifactFields.PARENT_ARTIFACT,
				artifactDelta));
		CodeBeamerV3RetrieveChildrenPaginationStrategy paginationStrategy = new CodeBeamerV3RetrieveChildrenPaginationStrategy(
				parentId);
		List<CodeBeamerV3Object> children = restClient.doGetPaged(paginationStrategy.getUriForFirstPage(),
				CodeBeamerV3ChildrenResponse.class, paginationStrategy,
				(Function<CodeBeamerV3ChildrenResponse, List>) CodeBeamerV3ChildrenResponse::getItems);
		return children.stream().map(CodeBeamerV3Object::getId).collect(Collectors.toList());
	}

	private int getDesiredIndex() {
		// Only the last dotted segment is used, and it is 1-based. For example, "2.1.3" gives
		// index 2 among the siblings.
		String chapter = artifactDelta.toArtifact().getAttribute(CodeBeamerFieldTemplates.ABSOLUTE_POSITION);
		if (Strings.isNullOrEmpty(chapter)) {
			throw new ConnectorException(
					"Must provide an absolute position value for position update. Please check that your product is configured correctly.");
		}
		String[] chapterPieces = chapter.split("\\.");
		String stringIndex = chapterPieces[chapterPieces.length - 1];
		try {
			// A segment of "0" would give -1, which no sibling index matches.
			return Integer.parseInt(stringIndex) - 1;
		} catch (NumberFormatException e) {
			throw new ConnectorException("Must provide an absolute position value in the correct format. (ex. 2.1.3)",
					e);
		}
	}

	@Nullable
	private ArtifactLink getSuccessor() {
		return artifactDelta.toArtifact().getAttribute(CodeBeamerFieldTemplates.SUCCESSOR);
	}

	@Nullable
	private ArtifactLink getPredecessor() {
		return artifactDelta.toArtifact().getAttribute(CodeBeamerFieldTemplates.PREDECESSOR);
	}

	private String getFirstSiblingId(List<String> siblings) {
		return siblings.get(0);
	}

	private String getLastSiblingId(List<String> siblings) {
		return siblings.get(siblings.size() - 1);
	}
}
