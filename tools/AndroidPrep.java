/*
 * Prepares an Android build for the JVM in a fixed order: main runs both AAR lists through unpack,
 * calls aapt with every collected res folder and R package, strips block comments from the
 * generated sources, and last writes the Robolectric config. unpack fills the shared resDirs list
 * and packages set that the aapt command is built from, so it has to run first. Each AAR is
 * extracted once into target/aars, and a .done file marks it as complete. Later runs reuse that
 * folder but still add its res folder and package, and resource XML is rewritten only at first
 * extraction.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (java AndroidPrep.java basedir): unpacks the AndroidX
 * AARs' classes into target/classes (test-only AARs into target/test-classes), runs Debian's aapt
 * over the app's and the AARs' resources to make R and target/resources.ap_, and writes
 * Robolectric's test_config.
 */
public class AndroidPrep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.garrilix.walk";
    /**
     * These packages also receive an R class generated from the merged resources, like the AARs'
     * packages.
     */
    static final List<String> APP_EXTRA = List.of("com.garrilix.tool.scan", "com.garrilix.smzs",
            "com.garrilix.answer", "com.garrilix.heart_rate", "com.garrilix.common");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = base.resolve("target");

        List<String> main = readList(target.resolve("aar-main.txt"));
        List<String> test = readList(target.resolve("aar-test.txt"));
        // An AAR listed in both files is unpacked only with main, so its classes go to
        // target/classes and its res is added once.
        test.removeAll(main);
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>(APP_EXTRA);
        unpack(main, target, target.resolve("classes"), resDirs, packages);
        // Test AARs go second, so their res folders follow the main ones in the -S order.
        unpack(test, target, target.resolve("test-classes"), resDirs, packages);

        Path gen = target.resolve("generated-sources/r");
        // Clearing first removes R files of packages that are no longer listed.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m makes package folders under gen, --auto-add-overlay lets later -S folders add new
        // resources instead of only overriding, and --max-res-version 29 ignores folders versioned
        // above 29.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--max-res-version", "29",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        // aapt gives earlier -S folders precedence, so app resources win over AAR ones.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the build before the config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                // (?s) lets the non-greedy pattern span lines, so each comment up to its first
                // closing mark is removed.
                String text = Files.readString(f).replaceAll("(?s)/\\*.*?\\*/", "");
                Files.writeString(f, text);
            }
        }
        // Robolectric reads this classpath resource, so it goes under test-classes.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static List<String> readList(Path file) throws IOException {
        if (!Files.exists(file)) return new ArrayList<>();
        // Entries split on the platform path separator, e.g. "a.aar:b.aar" on Unix gives two; a
        // missing file gives an empty list, and the list stays mutable for removeAll.
        return Arrays.stream(Files.readString(file).trim().split(File.pathSeparator))
                .filter(s -> !s.isBlank()).collect(Collectors.toCollection(ArrayList::new));
    }

    /** Unzips each AAR once into target/aars, copies its classes, and notes its res and R package. */
    static void unpack(List<String> aars, Path target, Path classes, List<Path> resDirs, Set<String> packages)
            throws IOException {
        for (String aar : aars) {
            // For example, core-1.2.0.aar becomes core-1.2.0, so AARs with the same file name
            // share one folder.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aars").resolve(name);
            // The marker is created last, so an interrupted extraction is deleted and redone next
            // run.
            if (!Files.exists(dir.resolve(".done"))) {
                deleteTree(dir);
                unzip(Files.newInputStream(Paths.get(aar)), dir);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
                }
                // All jars extract into one classes folder, and a later entry with the same path
                // overwrites an earlier one.
                for (Path jar : jars) unzip(Files.newInputStream(jar), classes);
                if (Files.isDirectory(dir.resolve("res"))) fixResources(dir.resolve("res"));
                Files.createFile(dir.resolve(".done"));
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            Path rtxt = dir.resolve("R.txt");
            // Only an AAR with a non-empty R.txt gets an R class, under the first package
            // attribute in its manifest.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
    }

    /** Rewrites the resource syntax that aapt1 rejects. */
    static void fixResources(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f), fixed = text;
                // Only values folders hold definitions; in other folders, @id references become
                // @+id so the id is declared there.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // An android: attr redeclared with a format keeps only its name, whether
                    // format comes before or after it.
                    fixed = fixed.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                    // A percentage dimen such as 50% becomes a fraction item of the same name.
                    fixed = fixed.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>",
                            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                } else {
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                }
                // Files that need no change are not rewritten.
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    static void unzip(InputStream in, Path out) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // normalize plus startsWith skips entries whose names climb out of out, such as
                // ../x.
                Path dest = out.resolve(e.getName()).normalize();
                if (!dest.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(dest); continue; }
                Files.createDirectories(dest.getParent());
                Files.copy(zip, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their folder, so each folder is empty when it is
            // deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
