@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.convert.fields.v3;

import org.eclipse.jdt.annotation.NonNullByDefault;
