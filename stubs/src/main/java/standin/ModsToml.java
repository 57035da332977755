// Stand-in host: what the loader reads from the mod's META-INF/neoforge.mods.toml (mod id, mixin configs).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public record ModsToml(URL url, String modId, List<String> mixinConfigs) {
    public static final String PATH = "META-INF/neoforge.mods.toml";

    /** Reads the [[mods]] modId and the [[mixins]] config entries (plain key = "value" lines). */
    public static ModsToml read(ClassLoader loader) {
        URL url = loader.getResource(PATH);
        if (url == null) {
            throw new IllegalStateException("No " + PATH + " on the class path");
        }
        String section = "";
        String modId = null;
        List<String> mixins = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                int eq = line.indexOf('=');
                if (line.startsWith("[")) {
                    section = line;
                } else if (eq > 0 && !line.startsWith("#")) {
                    String key = line.substring(0, eq).strip();
                    String value = line.substring(eq + 1).strip();
                    if (value.startsWith("\"")) {
                        // Only double-quoted values are unwrapped, cut at the next quote with no
                        // escape handling; a single-quoted TOML string keeps its quotes here.
                        value = value.substring(1, value.indexOf('"', 1));
                    }
                    // Only the first modId is kept, though a mods.toml may declare several
                    // [[mods]] entries.
                    if (section.equals("[[mods]]") && key.equals("modId") && modId == null) {
                        modId = value;
                    } else if (section.equals("[[mixins]]") && key.equals("config")) {
                        mixins.add(value);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (modId == null) {
            throw new IllegalStateException("No [[mods]] modId in " + url);
        }
        return new ModsToml(url, modId, List.copyOf(mixins));
    }
}
