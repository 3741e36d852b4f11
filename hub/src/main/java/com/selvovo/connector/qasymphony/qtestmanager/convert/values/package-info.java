@NonNullByDefault
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import org.eclipse.jdt.annotation.NonNullByDefault;
