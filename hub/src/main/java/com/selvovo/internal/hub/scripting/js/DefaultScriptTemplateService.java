/*
 * Loads the text of a JavaScript template for a given script type from a classpath resource beside
 * this class, reading it as UTF-8.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.common.io.Resources;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptTemplateService;

import java.net.URL;
import java.text.MessageFormat;

import org.springframework.stereotype.Component;

@Component
class DefaultScriptTemplateService implements ScriptTemplateService {

	private static final String FILE_PATTERN = "template-{0}.js";

	@Override
	public String retrieve(ScriptType scriptType) {
		checkNotNull(scriptType, "Must provide a scriptType");

		// The loading runs inside CheckedExecutor.call. The name comes from FILE_PATTERN, so a
		// constant named X gives template-X.js, which is resolved against this class's package. A
		// missing resource makes checkNotNull fail inside that call.
		return CheckedExecutor.call(() -> {
			URL templateUrl = checkNotNull(
					DefaultScriptTemplateService.class.getResource(MessageFormat.format(FILE_PATTERN, scriptType.name())));
			return Resources.toString(templateUrl, UTF_8);
		});
	}

}
