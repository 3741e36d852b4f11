package com.selvovo.artifacts.rest.xml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Hands out JAXB contexts, created once per class (creating one is expensive, using one is thread-safe).
 */
public class JAXBContextProvider {

	private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

	private JAXBContextProvider() {
	}

	public static JAXBContext newInstance(Class<?> type) throws JAXBException {
		// Contexts are keyed by exact class, so a subclass gets its own context. None is ever
		// removed.
		JAXBContext context = CONTEXTS.get(type);
		if (context == null) {
			context = JAXBContext.newInstance(type);
			CONTEXTS.put(type, context);
		}
		return context;
	}
}
