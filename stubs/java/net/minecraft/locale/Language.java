// Stand-in for Minecraft's net.minecraft.locale.Language: the en_us translation table, loaded once from
// every classpath resource "assets/<namespace>/lang/en_us.json" (directories and jars), plus the few
// vanilla GUI lines the stand-ins themselves use (the Minecraft jar, which holds them, is not present).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Language {
    private static final Logger LOG = LoggerFactory.getLogger(Language.class);
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final Map<String, String> BUILT_IN = Map.of(
            "gui.done", "Done", "gui.cancel", "Cancel", "gui.back", "Back", "gui.yes", "Yes",
            "gui.no", "No", "gui.ok", "Ok", "gui.proceed", "Proceed");

    private static volatile Language instance;

    private final Map<String, String> lines;

    private Language(Map<String, String> lines) {
        this.lines = lines;
    }

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = load();
                l = instance;
            }
        }
        return l;
    }

    /** Forget the table; the next lookup reads the classpath again. */
    public static void reload() {
        instance = null;
    }

    public boolean has(String key) {
        return lines.containsKey(key);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return lines.getOrDefault(key, fallback);
    }

    public Map<String, String> lines() {
        return java.util.Collections.unmodifiableMap(lines);
    }

    private static Language load() {
        Map<String, String> out = new HashMap<>(BUILT_IN);
        Set<String> seen = new LinkedHashSet<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = Language.class.getClassLoader();
        try {
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements()) scanRoot(roots.nextElement(), out, seen);
        } catch (IOException e) {
            LOG.warn("Could not list classpath assets: {}", e.toString());
        }
        // Jars without directory entries are not found through "assets"; read the class path too.
        String cp = System.getProperty("java.class.path", "");
        for (String entry : cp.split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path p = Paths.get(entry);
            if (Files.isDirectory(p)) scanDir(p.resolve("assets"), out, seen);
            else if (entry.endsWith(".jar") && Files.isRegularFile(p)) scanJar(p.toFile(), out, seen);
        }
        return new Language(out);
    }

    private static void scanRoot(URL url, Map<String, String> out, Set<String> seen) {
        try {
            if ("file".equals(url.getProtocol())) {
                scanDir(Paths.get(url.toURI()), out, seen);
            } else {
                URLConnection conn = url.openConnection();
                if (conn instanceof JarURLConnection jar) {
                    scanJar(new File(jar.getJarFileURL().toURI()), out, seen);
                }
            }
        } catch (Exception e) {
            LOG.warn("Could not read lang files under {}: {}", url, e.toString());
        }
    }

    /** {@code assetsDir}/&lt;namespace&gt;/lang/en_us.json for each namespace directory. */
    private static void scanDir(Path assetsDir, Map<String, String> out, Set<String> seen) {
        if (!Files.isDirectory(assetsDir)) return;
        try (Stream<Path> namespaces = Files.list(assetsDir)) {
            for (Path ns : (Iterable<Path>) namespaces.sorted()::iterator) {
                Path file = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file) && seen.add(file.toAbsolutePath().normalize().toString())) {
                    try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        read(r, file.toString(), out);
                    }
                }
            }
        } catch (IOException e) {
            LOG.warn("Could not read lang files under {}: {}", assetsDir, e.toString());
        }
    }

    private static void scanJar(File jarFile, Map<String, String> out, Set<String> seen) {
        if (!seen.add(jarFile.getAbsolutePath())) return;
        try (JarFile jar = new JarFile(jarFile)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                if (!LANG_ENTRY.matcher(e.getName()).matches()) continue;
                try (InputStream in = jar.getInputStream(e);
                     Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    read(r, jarFile + "!/" + e.getName(), out);
                }
            }
        } catch (IOException e) {
            LOG.warn("Could not read lang files in {}: {}", jarFile, e.toString());
        }
    }

    private static void read(Reader r, String source, Map<String, String> out) {
        try {
            JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                // Values are stored exactly as written in this stub, and a value that is not a
                // primitive is skipped; Minecraft's loader rewrites %d and %f placeholders, with
                // any width or position, to %s, and fails on a value that is not a primitive.
                if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (RuntimeException e) {
            LOG.warn("Skipping bad lang file {}: {}", source, e.toString());
        }
    }
}
