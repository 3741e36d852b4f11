package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * One outline entry: an item reference and its chapter path, one index per depth.
 */
public class CodeBeamerV3OutlineItem {

	@SerializedName("itemReference")
	private @Nullable CodeBeamerV3Object item;

	@SerializedName("outlineIndexes")
	private @Nullable List<CodeBeamerV3OutlineIndex> chapter;

	/**
	 * Throws NullPointerException when the JSON had no outlineIndexes.
	 */
	public boolean isRootItem() {
		// checks if depth is 1 (aka root level), e.g. "1"
		return Preconditions.checkNotNull(chapter).size() == 1;
	}

	/**
	 * E.g. indexes "1", "2", "3" give "1.2.3"; an empty list gives "". An empty first index would
	 * make the next one start without a dot.
	 */
	public String getChapter() {
		// builds chapter as "1.2.3" based on json list: outlineIndex[0].index + "." + outlineIndex[1].index + "." +
		String result = "";
		for (CodeBeamerV3OutlineIndex index : Preconditions.checkNotNull(chapter)) {
			if (result.isEmpty()) {
				// don't add a "." after the first value
				result = index.index;
			} else {
				result += "." + index.index;
			}
		}
		return result;
	}

	public String getItemId() {
		return Preconditions.checkNotNull(item).getId();
	}

	/**
	 * A non-static inner class, filled only by Gson.
	 */
	private class CodeBeamerV3OutlineIndex {

		@SerializedName("level")
		private String level;

		@SerializedName("index")
		private String index;

	}
}
