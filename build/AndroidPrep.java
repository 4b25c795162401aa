// Build helper run by exec-maven-plugin in generate-sources (java single-file source launcher, JDK 11+).
// 1. Unzips every AAR listed in the given list files (written by maven-dependency-plugin:build-classpath)
//    into its own folder under <work>/, and copies each AAR's classes.jar (+ libs/*.jar) contents into a
//    class output folder (target/classes for main AARs, target/test-classes for test AARs).
// 2. Runs Debian's aapt over the app's res/ plus every main AAR's res/ (as overlays), producing R.java
//    for the app package and for every AAR package (--extra-packages), and a resources apk for Robolectric.
// Usage: java AndroidPrep.java key=value ...   (keys: see the `arg(...)` calls below)
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Both phases work from the single argument map; main AARs feed the class output, aapt's overlays
 * and --extra-packages, while test AARs feed only the test class output.
 */
public class AndroidPrep {
    /**
     * Filled from key=value words in main; a repeated key keeps its last value.
     */
    static Map<String, String> a = new HashMap<>();

    /**
     * Every key read through here is mandatory and a missing one stops the run with its name; only
     * appPackage is read with getOrDefault and may be left out.
     */
    static String arg(String k) {
        String v = a.get(k);
        if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
        return v;
    }

    public static void main(String[] args) throws Exception {
        // Splits at the first '=', so a value may itself contain '='; a word with no '=' makes
        // indexOf return -1 and substring(0, -1) throws.
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        Path work = Paths.get(arg("work"));
        // Removes the whole previous work tree so each run starts from freshly unpacked AARs.
        deleteTree(work);
        List<Path> resDirs = new ArrayList<>();
        // LinkedHashSet drops repeated package names and keeps first-seen order for
        // --extra-packages.
        Set<String> packages = new LinkedHashSet<>();
        unpackAll(readList(arg("mainAars")), work.resolve("main"), Paths.get(arg("classesOut")), resDirs, packages);
        List<Path> testRes = new ArrayList<>();
        // Test AARs add classes only: their res dirs are collected just to be reported, and their
        // packages go into a throwaway set.
        unpackAll(readList(arg("testAars")), work.resolve("test"), Paths.get(arg("testClassesOut")), testRes, new LinkedHashSet<>());
        if (!testRes.isEmpty()) System.out.println("[android-prep] note: test AAR resources ignored: " + testRes);

        // Checked before genDir is deleted, so a missing framework file stops the build with the
        // install hint and leaves earlier generated sources in place.
        if (!Files.isRegularFile(Paths.get(arg("frameworkRes"))))
            throw new IllegalStateException(arg("frameworkRes") + " not found: apt-get install -y aapt android-framework-res");
        Path gen = Paths.get(arg("genDir"));
        // Emptying genDir means R.java files of packages that are no longer passed cannot linger
        // from a previous run.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = Paths.get(arg("apk"));
        Files.createDirectories(apk.getParent());
        Files.deleteIfExists(apk);

        // The app's own res is the first -S; by aapt's left-to-right precedence it wins over any
        // AAR resource of the same name, and --auto-add-overlay lets AARs add resources the app
        // lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                arg("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", arg("manifest"),
                "-I", arg("frameworkRes"),
                "-J", gen.toString(),
                "-F", apk.toString(),
                "-S", arg("res")));
        // AAR res dirs follow in list order, so the numbering from unpackAll also sets their
        // precedence among each other.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(Paths.get(arg("assets")))) { cmd.add("-A"); cmd.add(arg("assets")); }
        // The manifest package already gets its R.java, so it is taken out of the extras; PKG
        // never captures an empty name, so the default "" removes nothing.
        packages.remove(a.getOrDefault("appPackage", ""));
        // A colon-separated list, e.g. "a.b:c.d"; the flag is left out when no extra package
        // remains.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        System.out.println("[android-prep] " + String.join(" ", cmd));
        Process p;
        try {
            // inheritIO sends aapt's output straight to the build log; an IOException here means
            // the executable could not be started.
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot run " + arg("aapt") + ": apt-get install -y aapt android-framework-res", e);
        }
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);
    }

    /**
     * A missing list file counts as no AARs; entries are split on the platform path separator like
     * a classpath, e.g. "x.aar:y.aar\n" gives two paths, and blank pieces are skipped.
     */
    static List<Path> readList(String file) throws IOException {
        List<Path> out = new ArrayList<>();
        Path f = Paths.get(file);
        if (!Files.exists(f)) return out;
        for (String s : new String(Files.readAllBytes(f), "UTF-8").trim().split(Pattern.quote(File.pathSeparator)))
            if (!s.trim().isEmpty()) out.add(Paths.get(s.trim()));
        return out;
    }

    /**
     * Captures the double-quoted package attribute inside the <manifest start tag; a single-quoted
     * value is not matched.
     */
    static final Pattern PKG = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    static void unpackAll(List<Path> aars, Path into, Path classesOut, List<Path> resDirs, Set<String> packages) throws IOException {
        Files.createDirectories(classesOut);
        int n = 0;
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // numbered: android.arch.core:runtime:1.1.1 and android.arch.lifecycle:runtime:1.1.1 share a file name
            Path dir = into.resolve(String.format("%02d-%s", ++n, name));
            // Every entry is extracted so classes.jar, libs, res and the manifest can be read from
            // disk below.
            unzip(aar, dir, e -> true);
            Path classes = dir.resolve("classes.jar");
            // All class jars go into one output folder, so a same-named entry from a later jar
            // replaces the earlier one.
            if (Files.exists(classes)) unzip(classes, classesOut, AndroidPrep::isClassEntry);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs))
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path j : ds) unzip(j, classesOut, AndroidPrep::isClassEntry);
                }
            Path res = dir.resolve("res");
            // A res folder holding only empty folders is skipped.
            if (Files.isDirectory(res) && hasFiles(res)) resDirs.add(res);
            Path mf = dir.resolve("AndroidManifest.xml");
            if (Files.exists(mf)) {
                // Comments are removed first so a commented-out manifest tag or package attribute
                // cannot match.
                Matcher m = PKG.matcher(new String(Files.readAllBytes(mf), "UTF-8").replaceAll("(?s)<!--.*?-->", ""));
                if (m.find()) packages.add(m.group(1));
            }
        }
    }

    /**
     * Rejects the jar manifest and META-INF signature files, compared in upper case, e.g.
     * meta-inf/cert.rsa is dropped while META-INF/services/x is kept.
     */
    static boolean isClassEntry(String n) {
        String u = n.toUpperCase(Locale.ROOT);
        return !(u.equals("META-INF/MANIFEST.MF") || (u.startsWith("META-INF/") && (u.endsWith(".SF") || u.endsWith(".RSA") || u.endsWith(".DSA"))));
    }

    interface Filter { boolean accept(String entry); }

    static void unzip(Path zip, Path dest, Filter f) throws IOException {
        // Each entry is resolved against the normalized absolute root and refused if it lands
        // outside it, e.g. "../x" or an absolute name.
        Path root = dest.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!f.accept(e.getName())) continue;
                Path out = root.resolve(e.getName()).normalize();
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parents are created here because an archive need not list a directory entry
                // before its files.
                Files.createDirectories(out.getParent());
                // Reads only to the end of the current entry, since ZipInputStream ends each
                // entry's data there.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        // The walk includes the folder itself and stops at the first regular file at any depth.
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (java.util.stream.Stream<Path> s = Files.walk(p)) {
            // Reverse lexical order puts each path before its parent ("a/b" sorts after "a"), so
            // contents are deleted before the folder that holds them.
            for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
        }
    }
}
