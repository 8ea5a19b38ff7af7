/*
 * Turns Android library archives into inputs a plain Java build can use, starting from two
 * colon-separated lists in the target folder given as the only argument. Test-only archives give
 * just their classes, while each main archive gives its classes, an extracted res folder and its
 * package name. The aapt argument list grows across the main loop, so aapt runs only once, at the
 * end, with every folder and package. Its outputs are then named with absolute paths in a
 * properties file under test-classes.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin): Maven puts no AAR on a class path, so this unpacks the
 * AARs that dependency:build-classpath listed (classes into target/classes, test-only ones into
 * target/test-classes), copies their res/, runs Debian's aapt once to make R and resources.ap_, and
 * tells Robolectric where the manifest and resources are.
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        // Kept as a list for the contains check below, so an archive on both lists is unpacked
        // only into classes, never also into test-classes.
        List<String> main = Arrays.asList(Files.readString(target.resolve("aars-main.txt")).trim().split(":"));
        List<String> extraPackages = new ArrayList<>();
        // -m creates package folders under the -J output. The app's own src/main/res is the first
        // -S, and aapt lets the leftmost folder win when two folders define the same resource, so
        // the app's resources override its libraries'.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.ap_").toString(),
                "--custom-package", "com.seltavia.m9official", "-S", "src/main/res"));
        for (String aar : Files.readString(target.resolve("aars-test.txt")).trim().split(":")) {
            if (!main.contains(aar)) {
                unpackClasses(new ZipFile(aar), target.resolve("test-classes"));
            }
        }
        for (String aar : main) {
            ZipFile zip = new ZipFile(aar);
            unpackClasses(zip, target.resolve("classes"));
            // Each archive gets its own folder, named after the archive file, so archives never
            // overwrite each other's resources.
            Path res = target.resolve("aar").resolve(Paths.get(aar).getFileName().toString()).resolve("res");
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                if (entry.getName().startsWith("res/") && !entry.isDirectory()) {
                    Path out = res.resolve(entry.getName().substring(4));
                    Files.createDirectories(out.getParent());
                    if (entry.getName().startsWith("res/values")) {
                        // aapt 1 refuses a format on <attr name="android:..."> inside declare-styleable
                        String text = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                        // This applies to every values folder, such as values-v21. For example,
                        // <attr format="color" name="android:textColor"/> becomes <attr
                        // name="android:textColor"/>; the pattern only matches when format is
                        // written before name.
                        Files.writeString(out, text.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:"));
                    } else {
                        Files.copy(zip.getInputStream(entry), out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            if (Files.isDirectory(res)) {
                String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), "UTF-8");
                Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                matcher.find();
                // Listed in --extra-packages so aapt also writes an R class in the library's own
                // package, which the library's compiled code refers to.
                extraPackages.add(matcher.group(1));
                aapt.add("-S");
                aapt.add(res.toString());
            }
        }
        aapt.add("--extra-packages");
        aapt.add(String.join(":", extraPackages));
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO puts aapt's messages in the build log. Any nonzero exit ends the build before
        // the properties file is written.
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_custom_package=com.seltavia.m9official\n");
    }

    // Unpacks classes.jar and libs/*.jar of an AAR into a class folder
    static void unpackClasses(ZipFile aar, Path into) throws IOException {
        // The pattern also matches jars in folders below libs/, since .* crosses slashes. Every
        // other entry, and every non-class file inside the jars, is skipped.
        for (ZipEntry jar : java.util.Collections.list(aar.entries())) {
            if (jar.getName().equals("classes.jar") || jar.getName().matches("libs/.*\\.jar")) {
                try (ZipInputStream in = new ZipInputStream(aar.getInputStream(jar))) {
                    // The nested jar is read as a stream from the archive, without being extracted
                    // to disk.
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                            Path out = into.resolve(entry.getName());
                            Files.createDirectories(out.getParent());
                            // A class present in several archives keeps the copy from the archive
                            // handled last.
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }
}
