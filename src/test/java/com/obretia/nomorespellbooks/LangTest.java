/*
 * Scans the main Java sources for quoted strings shaped like translation keys and fails, listing
 * every key absent from the English language file, then checks that one key takes its two
 * arguments.
 */
package com.obretia.nomorespellbooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

// Resources: every translation key the compiled code uses has an English line taking its arguments.
class LangTest {
    @Test
    void everyKeyTheCodeUsesIsInTheLanguageFile() throws IOException {
        JsonObject lang = JsonParser.parseString(Files.readString(
                Path.of("src/main/resources/assets/nomorespellbooks/lang/en_us.json"))).getAsJsonObject();
        // Matches only quoted keys with one of these six prefixes followed by lowercase letters,
        // underscores and dots; keys of any other shape go unchecked.
        Pattern key = Pattern.compile("\"((message|label|screen|button|key|attribute)\\.[a-z_.]+)\"");
        // Sorted, so the failure message lists missing keys in a stable order.
        Set<String> missing = new TreeSet<>();
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            // NmsNetwork.java is excluded from the scan.
            sources = files.filter(f -> f.toString().endsWith(".java") && !f.endsWith("NmsNetwork.java")).toList();
        }
        for (Path source : sources) {
            Matcher m = key.matcher(Files.readString(source));
            while (m.find()) if (!lang.has(m.group(1))) missing.add(m.group(1));
        }
        assertTrue(missing.isEmpty(), "missing from en_us.json: " + missing);
        // The slot line takes used then total, e.g. 2 and 5 give "Slots: 2 / 5".
        assertEquals("Slots: 2 / 5", Component.translatable("label.nomorespellbooks.slots", 2, 5).getString());
    }
}
