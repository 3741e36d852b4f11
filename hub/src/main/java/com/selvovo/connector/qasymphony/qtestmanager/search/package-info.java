@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.search;

import org.eclipse.jdt.annotation.NonNullByDefault;
