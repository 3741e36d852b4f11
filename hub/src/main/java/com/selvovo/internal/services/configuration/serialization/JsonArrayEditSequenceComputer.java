/*
 * Computes Levenshtein edit sequences between JSON arrays and a three-way combination of them. The
 * two-array form fills a distance table, then walks it back from the bottom-right corner into a
 * deque of NOOP, INSERT, UPDATE and DELETE edits in array order. The three-array form computes the
 * edits from original to updated and from original to target, then combines them. The result keeps
 * target's extra elements, leaves out elements target removed, and carries over updated's inserts,
 * updates and deletes for the rest.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Objects;
import com.google.common.primitives.Ints;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Deque;
import java.util.LinkedList;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class JsonArrayEditSequenceComputer {

	/**
	 * One step of an edit sequence: INSERT carries the new element, UPDATE carries the old and the
	 * new element, and NOOP and DELETE carry none.
	 */
	static class Edit {
		enum EditType {
			NOOP, INSERT, UPDATE, DELETE
		}

		private final EditType editType;
		private final @Nullable JsonElement originalValue;
		private final @Nullable JsonElement value;

		private Edit(EditType editType, @Nullable JsonElement originalValue, @Nullable JsonElement value) {
			this.editType = editType;
			this.originalValue = originalValue;
			this.value = value;
		}

		public static Edit noop() {
			return new Edit(EditType.NOOP, null, null);
		}

		public static Edit insert(@NonNull JsonElement value) {
			return new Edit(EditType.INSERT, null, value);
		}

		public static Edit update(@NonNull JsonElement originalValue, @NonNull JsonElement value) {
			return new Edit(EditType.UPDATE, originalValue, value);
		}

		public static Edit delete() {
			return new Edit(EditType.DELETE, null, null);
		}

		public EditType getEditType() {
			return this.editType;
		}

		public @Nullable
		JsonElement getOriginalValue() {
			return this.originalValue;
		}

		public @Nullable
		JsonElement getValue() {
			return this.value;
		}

		@Override
		public String toString() {
			return "JsonArrayEditSequenceComputer.Edit(editType=" + this.getEditType() + ", originalValue="
					+ this.getOriginalValue() + ", value=" + this.getValue() + ")";
		}
	}

	public Deque<Edit> computeEditSequence(JsonArray original, JsonArray updated, JsonArray target) {
		Deque<Edit> originalToUpdated = computeEditSequence(original, updated);
		Deque<Edit> originalToTarget = computeEditSequence(original, target);

		return combineEditSequence(originalToUpdated, originalToTarget);
	}

	private Deque<Edit> combineEditSequence(Deque<Edit> originalToUpdated,
			Deque<Edit> originalToTarget) {
		Deque<Edit> editsToApply = new LinkedList<>();

		// Apart from INSERT, every edit in either sequence stands for one original element, so
		// polling both deques together keeps them on the same original element, while an insert is
		// polled from its own deque alone. Example: original [a,b] to updated [a,c] gives NOOP,
		// UPDATE(b,c), and to target [a] gives NOOP, DELETE. The result is a single NOOP, because
		// target deleted b and the update to b is dropped.
		while (!originalToTarget.isEmpty() || !originalToUpdated.isEmpty()) {
			// Always add inserts to the output subtraction prioritizing originalToTarget
			Edit toTargetEdit = originalToTarget.peekFirst();
			Edit toUpdatedEdit = originalToUpdated.peekFirst();
			if (toTargetEdit != null && Edit.EditType.INSERT.equals(toTargetEdit.getEditType())) {
				// An element that exists only in target is kept, and the output marks it as a NOOP
				// at that position.
				editsToApply.add(Edit.noop());
				originalToTarget.poll();
			} else if (toUpdatedEdit != null && Edit.EditType.INSERT.equals(toUpdatedEdit.getEditType())) {
				editsToApply.add(toUpdatedEdit);
				originalToUpdated.poll();
			}
			// Drop deletes
			else if (toTargetEdit != null && Edit.EditType.DELETE.equals(toTargetEdit.getEditType())) {
				originalToTarget.poll();
				originalToUpdated.poll();
			}
			// If originalToUpdated is an edit, use it
			else if (toUpdatedEdit != null && (Edit.EditType.DELETE.equals(toUpdatedEdit.getEditType())
					|| Edit.EditType.UPDATE.equals(toUpdatedEdit.getEditType()))) {
				editsToApply.add(toUpdatedEdit);
				originalToTarget.poll();
				originalToUpdated.poll();
			}
			// Otherwise, no-op
			else {
				editsToApply.add(Edit.noop());
				originalToTarget.poll();
				originalToUpdated.poll();
			}
		}

		return editsToApply;
	}

	public Deque<Edit> computeEditSequence(JsonArray original, JsonArray updated) {
		return backtrackTableForEdits(buildLevenshteinEditDistanceTable(original, updated), original, updated);
	}

	private int[][] buildLevenshteinEditDistanceTable(JsonArray original, JsonArray updated) {
		// table[x][y] is the edit distance between the first x elements of original and the first
		// y of updated, so row 0 and column 0 hold plain insert and delete counts. Elements are
		// compared with Gson's structural equals. For original [a,b] and updated [a,c],
		// table[1][1] is 0 and table[2][2] is 1.
		int table[][] = new int[original.size() + 1][updated.size() + 1];

		for (int x = 0; x <= original.size(); ++x) {
			for (int y = 0; y <= updated.size(); ++y) {
				if (x == 0) {
					table[x][y] = y;
				} else if (y == 0) {
					table[x][y] = x;
				} else {
					// Check for a match
					if (Objects.equal(original.get(x - 1), updated.get(y - 1))) {
						table[x][y] = table[x - 1][y - 1];
					} else {
						table[x][y] = 1 + Ints.min(table[x][y - 1], table[x - 1][y], table[x - 1][y - 1]);
					}
				}
			}
		}

		return table;
	}

	private Deque<Edit> backtrackTableForEdits(int[][] editDistanceTable, JsonArray original, JsonArray updated) {
		Deque<Edit> editSequence = new LinkedList<Edit>();

		int x = original.size();
		int y = updated.size();

		// Walks back from the corner, checking a match first, then delete, then insert, then
		// update. NOOP is only chosen when the cell equals its smallest neighbour, which happens
		// only for matching elements, because a mismatch cell is one more than that minimum. For
		// [a,b] to [a,c]: at (2,2) the minimum 0 comes from the diagonal while the cell is 1,
		// giving UPDATE(b,c); at (1,1) the cell equals the minimum 0, giving NOOP.
		while (x > 0 && y > 0) {
			// Left, top, top-left
			int min = Ints.min(editDistanceTable[x][y - 1], editDistanceTable[x - 1][y],
					editDistanceTable[x - 1][y - 1]);

			if (min == editDistanceTable[x][y]) {
				// No-op; no edits need to be applied
				editSequence.addFirst(Edit.noop());
				--x;
				--y;
			} else if (min == editDistanceTable[x - 1][y]) {
				// Delete; no need to modify elements
				editSequence.addFirst(Edit.delete());
				--x;
			} else if (min == editDistanceTable[x][y - 1]) {
				// Insert; need to add a new element
				editSequence.addFirst(Edit.insert(updated.get(y - 1)));
				--y;
			} else {
				// Update; need to update the modified element
				editSequence.addFirst(Edit.update(original.get(x - 1), updated.get(y - 1)));
				--x;
				--y;
			}
		}

		// Enqueue remaining non-match edits
		while (x > 0) {
			editSequence.addFirst(Edit.delete());
			--x;
		}
		while (y > 0) {
			editSequence.addFirst(Edit.insert(updated.get(y - 1)));
			--y;
		}

		return editSequence;
	}

}
