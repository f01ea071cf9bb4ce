// Stand-in for libby (relocated into JalveZa): downloads a library jar from the added Maven repositories into the plugin's folder and adds it to the plugin's class loader.
package com.jalveza.plugin.libs.libby;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitLibraryManager {

    private static final String MAVEN_CENTRAL = "https://repo1.maven.org/maven2/";
    private static final String USER_AGENT = "libby/1.3.1";

    private final Plugin plugin;
    private final Logger logger;
    private final Path saveDirectory;
    private final List<String> repositories = new ArrayList<>();

    public BukkitLibraryManager(Plugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.saveDirectory = plugin.getDataFolder().toPath().resolve("lib");
    }

    public void addMavenCentral() {
        repositories.add(MAVEN_CENTRAL);
    }

    /** Downloads the library unless it is already saved, then adds it to the plugin's class loader. */
    public void loadLibrary(Library library) {
        Path file = downloadLibrary(library);
        addToClasspath(file);
        logger.info("Loaded library " + library + " from " + file);
    }

    /** Returns the saved jar of the library, downloading it first when it is not there yet. */
    public Path downloadLibrary(Library library) {
        Path file = saveDirectory.resolve(library.getPath());
        // A jar already on disk is returned as it is, and a downloaded one is never checked
        // either; libby can compare a downloaded jar with the library's checksum, which this stub
        // never does.
        if (Files.isRegularFile(file)) {
            return file;
        }
        if (repositories.isEmpty()) {
            throw new RuntimeException("No repositories added to download library " + library);
        }
        List<String> failures = new ArrayList<>();
        for (String repository : repositories) {
            String url = repository + library.getPath();
            logger.info("Downloading library " + library + " from " + url);
            try {
                download(url, file);
                logger.info("Downloaded library " + library + " (" + Files.size(file) + " bytes) to " + file);
                return file;
            } catch (IOException e) {
                logger.warning("Could not download " + url + ": " + e.getMessage());
                failures.add(url + " (" + e.getMessage() + ")");
            }
        }
        throw new RuntimeException("Failed to download library " + library + ": " + String.join(", ", failures));
    }

    private void download(String url, Path file) throws IOException {
        // Any URL works (file: too, e.g. a local Maven repository); HTTP answers other than 200 fail.
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(30_000);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        try {
            if (connection instanceof HttpURLConnection http && http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode());
            }
            Files.createDirectories(file.getParent());
            Path temp = Files.createTempFile(file.getParent(), file.getFileName().toString(), ".part");
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
                if (Files.size(temp) == 0) {
                    throw new IOException("empty response");
                }
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                Files.deleteIfExists(temp);
            }
        } finally {
            if (connection instanceof HttpURLConnection http) {
                http.disconnect();
            }
        }
    }

    private void addToClasspath(Path file) {
        ClassLoader loader = plugin.getClass().getClassLoader();
        try {
            Method addURL = loader.getClass().getMethod("addURL", URL.class);
            addURL.invoke(loader, file.toUri().toURL());
        } catch (ReflectiveOperationException | IOException e) {
            throw new RuntimeException("Cannot add " + file + " to the class loader of " + plugin.getName(), e);
        }
    }
}
