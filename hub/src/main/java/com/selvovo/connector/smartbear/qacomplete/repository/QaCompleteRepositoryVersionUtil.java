/*
 * Static helpers that read the boolean version flags stored by the repository state operation, to
 * tell which linked item features the connected server supports.
 */
package com.selvovo.connector.smartbear.qacomplete.repository;

import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

public class QaCompleteRepositoryVersionUtil {

	private QaCompleteRepositoryVersionUtil() {
	}

	public static boolean isLinkedItemsSupported(RepositoryStateProvider stateProvider) {
		return stateProvider.get().get(QaCompleteRetrieveRepositoryStateOperation.AFTER_V11_4_FOR_LINKED_ITEMS);
	}

	/**
	 * This will check for version V11.8 and later.
	 */
	public static boolean isLinkedItemsChangeDetectionSupported(RepositoryStateProvider stateProvider) {
		// Reads the 11.8 flag, not the 11.4 one, so this can be false while isLinkedItemsSupported
		// is true.
		return stateProvider.get().get(QaCompleteRetrieveRepositoryStateOperation.AFTER_V11_8_FOR_LINKED_ITEMS);
	}
}
