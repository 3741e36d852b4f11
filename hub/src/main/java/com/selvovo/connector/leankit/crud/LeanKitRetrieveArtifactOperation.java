/*
 * Loads one card over REST as a map and turns it into an artifact. retrieveArtifact reads the card
 * id from the handle, fetches the card once, and reports cards in a task board lane as not found.
 * It first fills a fresh schema scope from every schema field except the customId and type
 * identities, then creates a working copy from that scope. A second pass over the working copy's
 * schema splits custom fields from the rest and applies standard, type, custom, blocked, custom
 * id, icon and connected-card values, then optionally the paged child card ids, the board location
 * and the formatted id.
 */
package com.selvovo.connector.leankit.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValue;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.leankit.LeanKitPaginationStrategy;
import com.selvovo.connector.leankit.LeanKitRepositorySchema;
import com.selvovo.connector.leankit.LeanKitValueConversionConfigurator;
import com.selvovo.connector.leankit.model.LeanKitChildCardResult;
import com.selvovo.connector.leankit.options.LeanKitListTypeOptions;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitArtifactSchema;
import com.selvovo.connector.leankit.schema.LeanKitConnectedCardFields;
import com.selvovo.connector.leankit.schema.LeanKitFieldProperties;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;
import com.selvovo.connector.leankit.schema.LeanKitFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Retrieve a single card with all of its values
 */
public class LeanKitRetrieveArtifactOperation extends RetrieveArtifactOperation {
	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;
	/**
	 * Supplies the normalized location used in the card link and decides whether cards carry a
	 * specific card type.
	 */
	@Inject
	private ArtifactRepository repository;
	/**
	 * Decides whether child card ids are fetched at all, which costs an extra paged request.
	 */
	@Inject
	private ArtifactFieldProfile profile;

	/**
	 * Identity skipped by the generic field pass; the card's customId entry is a nested map whose
	 * parts applyCardIdValues reads instead.
	 */
	private static final String CUSTOM_ID = "customId";
	/**
	 * The cast assumes each planning increment is a map; one with no "parent" entry, or a null
	 * one, is top level.
	 */
	private static final Predicate<Object> IS_TOP_LEVEL_INCREMENT = (increment) -> (((Map<?, ?>) increment)
			.get("parent") == null);
	/**
	 * Exact complement of the top level test, so each increment lands in exactly one of the two
	 * planning increment fields.
	 */
	private static final Predicate<Object> IS_SUB_LEVEL_INCREMENT = (increment) -> (((Map<?, ?>) increment)
			.get("parent") != null);

	/**
	 * The card map is fetched once and feeds both the scope pass and the working copy pass.
	 */
	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		Long cardId = handle.getAttributeChecked(LeanKitArtifactHandleSchema.ID);
		Map<String, Object> card = retrieveCard(cardId);
		ArtifactWorkingCopy workingCopy = createWorkingCopy(card);
		// Must run after the working copy exists, and createLocation inside it reads the BOARD
		// attribute that the standard field pass sets.
		applyValuesToWorkingCopy(card, workingCopy, cardId);
		return workingCopy.toArtifact();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> retrieveCard(Long cardId) {
		// Read as a raw map; nested objects such as the lane come back as maps too, which the
		// casts in isTask rely on.
		Map<String, Object> response = client.doGet("/card/" + cardId, Map.class);
		// Tasks are reported exactly like a missing card, so callers cannot tell the two apart.
		if (isTask(response)) {
			throw new ArtifactNotFoundException();
		}

		return response;
	}

	/*
	 * A card whose lane belongs to a task board is a task
	 */
	private boolean isTask(Map<String, Object> cardValues) {
		// A missing lane gives false instead of a NullPointerException, and a lane map without a
		// taskBoard entry is an ordinary board lane.
		return cardValues.get("lane") != null && ((Map<?, ?>) cardValues.get("lane")).get("taskBoard") != null;
	}

	private ArtifactWorkingCopy createWorkingCopy(Map<String, Object> card) {
		// The scope is filled from the card before the working copy is built from it, and the
		// working copy's schema then drives the second pass.
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		applyValuesFromCard(conversions.forEntity(scope), scope.getSchema().getFields(), card);
		return newArtifactWorkingCopy(scope);
	}

	private void applyValuesToWorkingCopy(Map<String, Object> card, ArtifactWorkingCopy workingCopy, Long cardId) {
		// custom fields are special
		List<Field<?>> customFields = FieldIterable.from(workingCopy).filter(LeanKitFieldProperties.isCustomField())
				.toList();
		// and type fields are special
		List<Field<?>> standardFields = new ArrayList<Field<?>>(workingCopy.getSchema().getFields());
		// Leaves every non-custom field; customId and type are still in this list and are skipped
		// inside applyValuesFromCard.
		standardFields.removeAll(customFields);
		// One conversion bound to the working copy is shared by every step below.
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
		applyValuesFromCard(conversion, standardFields, card);
		// Runs after the generic pass, which never writes the type identity.
		applyTypeValues(conversion, card, workingCopy);
		applyCustomValuesFromCard(conversion, customFields, card);
		applyBlockedStatus(conversion, card);
		applyCardIdValues(conversion, card);
		applyCustomIconValues(conversion, card);

		applyConnectedCardStats(conversion, card);

		// Applied after the generic pass, so when the profile asks for child cards these paged ids
		// are the last value given to CHILD_CARDS.
		retrieveAndApplyChildCardValues(conversion, cardId);
		conversion.convert(createLocation(cardId, workingCopy)).applyTo(ArtifactFields.LOCATION);
		// formattedId is the card id, not the custom ID
		conversion.convert(cardId).applyTo(ArtifactFields.FORMATTED_ID);
	}

	/**
	 * Shared by both passes; it skips the customId and type identities because their card values
	 * are nested maps handled by applyCardIdValues and applyTypeValues.
	 */
	private void applyValuesFromCard(ToEntityValueConversion conversion, List<Field<?>> fields, Map<?, ?> card) {
		for (Field<?> field : fields) {
			if (!field.getIdentity().equals(CUSTOM_ID) && !field.getIdentity().equals(LeanKitFields.TYPE.getIdentity())) {
				applyValuesToField(conversion, card, field);
			}
		}
	}

	/**
	 * The card's type value is always converted as a map of strings to objects. With a specific
	 * card type it goes to TYPE; otherwise TYPE is fixed to the CARD option and the card's own
	 * type map goes to CARD_TYPE.
	 */
	private void applyTypeValues(ToEntityValueConversion conversion, Map<String, Object> card,
			ArtifactWorkingCopy workingCopy) {
		Object typeValue = card.get(LeanKitFieldTemplates.TYPE.getIdentity());
		ToEntityValue toEntityValue = conversion.convert(typeValue).asMapOf(String.class, Object.class);
		if (LeanKitRepositorySchema.usesSpecificCardType(repository)) {
			toEntityValue.applyTo(LeanKitFields.TYPE);
		} else {
			// if a custom type is not set, put "card" value in type
			workingCopy.setAttribute(LeanKitFields.TYPE, LeanKitListTypeOptions.CARD);
			toEntityValue.applyTo(LeanKitFieldTemplates.CARD_TYPE);
		}
	}

	/**
	 * Chooses the conversion by the runtime shape of the value: a map becomes Map<String, Object>;
	 * a list becomes strings for tags and child cards and the list-of-maps model type for any
	 * other field; scalars and null pass as they are.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void applyValuesToField(ToEntityValueConversion conversion, Map<?, ?> card, Field<?> field) {
		Object cardValue = getCardValue(field, card);
		ToEntityValue toEntityValue = conversion.convert(cardValue);
		if (cardValue instanceof Map) {
			toEntityValue = toEntityValue.asMapOf(String.class, Object.class);
		}
		if (cardValue instanceof List) {
			if (field.equals(LeanKitFields.TAGS) || field.equals(LeanKitArtifactSchema.CHILD_CARDS)) {
				toEntityValue = toEntityValue.asListOf(String.class);
			} else {
				// E.g. the planning series list of series maps takes this branch.
				toEntityValue = toEntityValue.as(LeanKitValueConversionConfigurator.LIST_MAP_MODEL_TYPE);
			}
		}
		// Raw cast because the field's value type is unknown here.
		toEntityValue.applyTo((Field) field);
	}

	/**
	 * Three fields have no key of their own and are derived from planningIncrements; every other
	 * field is read by identity, giving null when the key is absent.
	 */
	private Object getCardValue(Field<?> field, Map<?, ?> card) {
		if (field.equals(LeanKitFields.PLANNING_SERIES)) {
			return getPlanningSeries(card.get("planningIncrements"));
		}

		if (field.equals(LeanKitFields.TOP_LEVEL_PLANNING_INCREMENTS)) {
			return getPlanningIncrements(IS_TOP_LEVEL_INCREMENT, card);
		}

		if (field.equals(LeanKitFields.SUB_LEVEL_PLANNING_INCREMENTS)) {
			return getPlanningIncrements(IS_SUB_LEVEL_INCREMENT, card);
		}

		return card.get(field.getIdentity());
	}

	/**
	 * If "planningIncrements" is not a list, an empty list is returned. An
	 * increment with a "parent" entry counts as sub level, one without as top level.
	 */
	private Object getPlanningIncrements(Predicate<Object> predicate, Map<?, ?> card) {
		Object planningIncrements = card.get("planningIncrements");
		// Covers a missing key as well, so both increment fields get an empty list rather than
		// null.
		if (!(planningIncrements instanceof List)) {
			return new ArrayList<>();
		}
		// E.g. increments [{id:1}, {id:2, parent:{...}}] give [{id:1}] for top level and the
		// second map for sub level, in original order.
		return ((List<?>) planningIncrements).stream().filter(predicate).collect(Collectors.toList());
	}

	/**
	 * Collects the distinct "series" values in first-seen order using equals on the series maps; a
	 * non-list gives an empty list. E.g. increments with series A, B, A give [A, B]. Increments
	 * lacking "series" add null once.
	 */
	private Object getPlanningSeries(Object cardValue) {
		List<Object> values = new ArrayList<>();

		if (cardValue instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> planningIncrements = (List<Object>) cardValue;
			for (Object planningIncrement : planningIncrements) {
				Object planningSeriesMap = ((Map<?, ?>) planningIncrement).get("series");
				if (!values.contains(planningSeriesMap)) {
					values.add(planningSeriesMap);
				}
			}
		}

		return values;
	}

	/**
	 * Indexes customFields entries by fieldId, keeping only entries with a non-null value; a later
	 * entry with the same fieldId replaces an earlier one. If customFields is not a list, nothing
	 * is applied at all.
	 */
	@VisibleForTesting
	@SuppressWarnings("unchecked")
	void applyCustomValuesFromCard(ToEntityValueConversion conversion, List<Field<?>> customFields, Map<?, ?> card) {
		Object customFieldsObject = card.get("customFields");
		if (customFieldsObject instanceof List) {
			List<?> customFieldValues = (List<?>) customFieldsObject;

			// set up a map for easy retrieval
			Map<Object, Object> values = new HashMap<Object, Object>();
			for (Object object : customFieldValues) {
				if (object instanceof Map) {
					Map<Object, Object> customFieldValuesMap = (Map<Object, Object>) object;
					Object valueByValue = customFieldValuesMap.get("value");
					if (valueByValue != null) {
						Object fieldIdValue = customFieldValuesMap.get("fieldId");
						values.put(fieldIdValue, valueByValue);
					}
				}
			}

			for (Field<?> field : customFields) {
				// HashMap lookup by equals against the identity string, so an entry matches only
				// if its fieldId equals that string; unmatched fields get null converted and
				// applied.
				Object cardObject = values.get(field.getIdentity());
				conversion.convert(cardObject).applyTo((Field<? super Object>) field);
			}
		}
	}

	@SuppressWarnings("boxing")
	private void applyBlockedStatus(ToEntityValueConversion conversion, Map<?, ?> card) {

		// When the card has no blockedStatus map, neither the reason nor the blocked flag is
		// written.
		Object blockedStatusObject = card.get("blockedStatus");
		if (blockedStatusObject instanceof Map) {
			Map<?, ?> blockedStatus = (Map<?, ?>) blockedStatusObject;
			conversion.convert(blockedStatus.get("reason")).as(String.class)
					.applyTo(LeanKitArtifactSchema.BLOCK_REASON);
			conversion.convert(blockedStatus.get("isBlocked")).as(Boolean.class)
					.applyTo(LeanKitArtifactSchema.IS_BLOCKED);
		}

	}

	private void applyCardIdValues(ToEntityValueConversion conversion, Map<?, ?> card) {
		// Splits the nested customId map into value, prefix and url; without the map none of the
		// three fields is written.
		Object customIdObject = card.get("customId");
		if (customIdObject instanceof Map) {
			Map<?, ?> customId = (Map<?, ?>) customIdObject;
			conversion.convert(customId.get("value")).as(String.class).applyTo(LeanKitFields.CUSTOM_ID_VALUE);
			conversion.convert(customId.get("prefix")).as(String.class).applyTo(LeanKitArtifactSchema.CUSTOM_ID_PREFIX);
			conversion.convert(customId.get("url")).as(String.class).applyTo(LeanKitArtifactSchema.CUSTOM_ID_URL);
		}

	}

	private void applyCustomIconValues(ToEntityValueConversion conversion, Map<?, ?> card) {
		// Without a customIcon map, neither icon field is written.
		Object customIconObject = card.get("customIcon");
		if (customIconObject instanceof Map) {
			Map<?, ?> customIcon = (Map<?, ?>) customIconObject;
			conversion.convert(customIcon.get("id")).as(String.class).applyTo(LeanKitArtifactSchema.CUSTOM_ICON_ID);
			conversion.convert(customIcon.get("title")).as(String.class)
					.applyTo(LeanKitArtifactSchema.CUSTOM_ICON_TITLE);
		}
	}

	private void applyConnectedCardStats(ToEntityValueConversion conversion, Map<?, ?> card) {
		// Every connected card field is looked up in the stats map; a missing stats map leaves
		// them all unwritten.
		Object stats = card.get("connectedCardStats");
		if (stats instanceof Map) {
			Map<?, ?> statMap = (Map<?, ?>) stats;
			List<Field<?>> fields = LeanKitConnectedCardFields.getConnectedCardFields();
			for (Field<?> field : fields) {
				applyValuesFromConnectedCard(conversion, field, statMap);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void applyValuesFromConnectedCard(ToEntityValueConversion conversion, Field<?> field, Map<?, ?> statMap) {
		// Only the segment after the first underscore is used as the stats key, e.g. an identity
		// "x_total" reads "total"; an identity without an underscore throws
		// ArrayIndexOutOfBoundsException.
		Object cardValue = statMap.get(field.getIdentity().split("_")[1]); // Removes the field identity prefix
		conversion.convert(cardValue).applyTo((Field<Object>) field);
	}

	private String createLocation(Long cardId, ArtifactWorkingCopy workingCopy) {
		// Needs the BOARD attribute already set on the working copy by the standard field pass.
		String boardId = workingCopy.getAttributeChecked(LeanKitFields.BOARD).getId();
		// e.g. <location>/Boards/View/<boardId>/<cardId>
		return repository.getNormalizedLocation() + "/Boards/View/" + boardId + "/" + cardId;
	}

	private void retrieveAndApplyChildCardValues(ToEntityValueConversion conversion, Long cardId) {
		if (profile.shouldRetrieve(LeanKitArtifactSchema.CHILD_CARDS)) {
			// Fills {0} with the card id as a string.
			String path = UriUtil.replaceFormParameters("/card/{0}/connection/children/ids",
					new Object[] { String.valueOf(cardId) });
			// The strategy is built on the same path that is requested.
			LeanKitPaginationStrategy<LeanKitChildCardResult> paginationStrategy = new LeanKitPaginationStrategy<LeanKitChildCardResult>(
					path);
			List<LeanKitChildCardResult> results = client.doGetPaged(path, LeanKitChildCardResult.class,
					paginationStrategy);
			applyChildCardValues(conversion, results);
		}
	}

	private void applyChildCardValues(ToEntityValueConversion conversion, List<LeanKitChildCardResult> childCardResults) {
		// Flattens the id lists of all pages into one list, keeping page order.
		List<String> results = childCardResults.stream().map(LeanKitChildCardResult::getIds).flatMap(Collection::stream).collect(Collectors.toList());
		conversion.convert(results).applyTo(LeanKitArtifactSchema.CHILD_CARDS);
	}
}
