package com.lannevan.core.shell.scripts;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/** Loads the bundled shell and awk scripts by name, as they are stored, and keeps them. */
@Component
public class ShellScriptLoader {

    private final ResourceReader reader = new ResourceReader();
    private final Map<String, String> scripts = new ConcurrentHashMap<>();

    public String getScript(String name) {
        return scripts.computeIfAbsent(name, key -> new String(reader.readResource(key), StandardCharsets.UTF_8));
    }

    /** The bundled default script, as stored (run by the host detection). */
    public String getDefaultScript() {
        return scripts.computeIfAbsent(ScriptPaths.defaultPath(), key -> new String(reader.readDefaultResource(), StandardCharsets.UTF_8));
    }
}
