// Run by the build (exec-maven-plugin, generate-sources) as a single-file Java program:
//   java tools/AndroidResources.java <target dir> <src/main dir> <framework-res.apk> <android-all.jar> [test manifest]
//
// 0. The manifest compiled into the resources apk is src/main/AndroidManifest.xml with the
//    <application> children of the optional test manifest added (Robolectric in binary
//    resources mode reads activities from the apk's manifest, not from a text file);
//    written to target/AndroidManifest.xml.
// 1. Unzips every .aar that maven-dependency-plugin copied to target/aar-files/{main,test}
//    into target/aars/{main,test}/<name>/ and their classes.jar (+ libs/*.jar) into
//    target/classes (main) or target/test-classes (test), so kotlinc, javac and Surefire
//    see them as ordinary classes.
// 2. Makes the library resources of the main AARs digestible for Debian's aapt v1
//    (Android 10) — see fixLibraryRes() — and runs aapt once over the app's res/ and
//    every library res/ with --extra-packages, so that R.java is written for the app
//    and for every library package with one and the same set of ids, plus a resources
//    apk (target/resources.ap_) that Robolectric loads through test_config.properties.
// 3. Puts back into the generated R.java files the framework attributes that had to be
//    hidden from aapt (see step 2), with their real ids taken from android-all.
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
    static Path target, srcMain, frameworkRes, androidAll, testManifest;

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]);
        srcMain = Paths.get(args[1]);
        frameworkRes = Paths.get(args[2]);
        androidAll = Paths.get(args[3]);
        testManifest = args.length > 4 ? Paths.get(args[4]) : null;
        Path aars = target.resolve("aars");
        Path rDir = target.resolve("generated-sources/r");
        // Stale unpacked AARs and R files from an earlier run are removed first; target/classes is
        // not cleared, so classes unzipped into it earlier stay.
        deleteTree(aars);
        deleteTree(rDir);
        Files.createDirectories(rDir);

        List<Path> libRes = new ArrayList<>();
        Set<String> libPackages = new TreeSet<>();
        for (String scope : List.of("main", "test")) {
            Path classesOut = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(classesOut);
            Path from = target.resolve("aar-files").resolve(scope);
            if (!Files.isDirectory(from)) continue;
            List<Path> aarFiles;
            try (Stream<Path> s = Files.list(from)) {
                // Sorting fixes the order of unpacking and of the -S directories, so runs over the
                // same files give the same aapt command.
                aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : aarFiles) {
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                Path dir = aars.resolve(scope).resolve(name);
                unzip(aar, dir);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                    }
                }
                // Unzip replaces existing files, so a class present in two jars ends up as the one
                // from the later jar.
                for (Path jar : jars) unzip(jar, classesOut);
                if (!scope.equals("main")) continue;  // test AARs: classes only
                // Only main AARs give R packages and res dirs. An AAR manifest without a package
                // attribute stops the build.
                libPackages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
                Path res = dir.resolve("res");
                // Res dirs that hold no regular file get no -S.
                if (Files.isDirectory(res) && hasFiles(res)) libRes.add(res);
            }
        }

        // Must run before aapt, since it rewrites the unpacked values files that aapt reads
        // through -S.
        Map<String, Integer> hiddenAttrs = fixLibraryRes(libRes);

        Path manifest = mergeTestManifest();
        String appPackage = manifestPackage(manifest);
        // The app's package is aapt's main package, so it is not named again in --extra-packages.
        libPackages.remove(appPackage);
        List<String> cmd = new ArrayList<>(List.of(
                "aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(),
                "-I", frameworkRes.toString(),
                "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // aapt v1 gives precedence to the first -S that defines a resource, so the app's res,
        // added before the library dirs, wins. --auto-add-overlay lets later dirs add resources
        // the first one lacks.
        if (Files.isDirectory(srcMain.resolve("res"))) {
            cmd.add("-S"); cmd.add(srcMain.resolve("res").toString());
        }
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(srcMain.resolve("assets"))) {
            cmd.add("-A"); cmd.add(srcMain.resolve("assets").toString());
        }
        if (!libPackages.isEmpty()) {
            cmd.add("--extra-packages"); cmd.add(String.join(":", libPackages));
        }
        // Kept so the exact aapt call can be rerun by hand.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "): " + String.join(" ", cmd));

        // Runs after aapt because it edits the R.java files aapt just wrote.
        if (!hiddenAttrs.isEmpty()) patchStyleables(rDir, hiddenAttrs);
        // The app keeps its own R.java in its sources (ids pinned by res/values/public.xml):
        // aapt's copy for the app package is not compiled.
        String appR = appPackage.replace('.', '/') + "/R.java";
        // Without an app R.java under src/main/java, aapt's copy stays and is compiled.
        if (Files.exists(srcMain.resolve("java").resolve(appR))) Files.deleteIfExists(rDir.resolve(appR));
        System.out.println("[android-resources] " + libRes.size() + " library res dirs, R for "
                + (libPackages.size() + 1) + " packages, framework attrs put back into R: " + hiddenAttrs.keySet());
    }

    // ---- aapt v1 compatibility fixes, applied to the unpacked copies under target/aars ----
    //
    // (a) <id name="x"/> is aapt2-only shorthand; aapt v1 wants <item type="id" name="x"/>.
    // (b) <attr name="android:X"/> inside <declare-styleable>, where X is a framework attribute
    //     newer than framework-res.apk of API 29 (e.g. android:lStar, API 31, in androidx.core's
    //     ColorStateListItem). aapt v1 cannot resolve it, so the line is taken out here and
    //     patchStyleables() puts the attribute back into R.styleable with its real id.
    static final Pattern ID_SHORTHAND = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern STYLEABLE_ANDROID_ATTR =
            Pattern.compile("<declare-styleable\\s+name=\"([^\"]+)\"[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * Matches only a self-closing attr with no other attributes, together with its indent and
     * newline, so removing it leaves no blank line. An attr with a format or with children is
     * kept.
     */
    static final Pattern BARE_ANDROID_ATTR = Pattern.compile("[ \\t]*<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>[ \\t]*\\r?\\n?");

    static Map<String, Integer> fixLibraryRes(List<Path> libRes) throws Exception {
        Set<String> known = frameworkAttrs();
        Map<String, Integer> hidden = new TreeMap<>();   // "Styleable:attr" -> id
        for (Path res : libRes) {
            List<Path> xmls;
            try (Stream<Path> s = Files.walk(res)) {
                // Only files in values* folders, where declare-styleable and id items live.
                xmls = s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                        && p.toString().endsWith(".xml")).collect(Collectors.toList());
            }
            for (Path x : xmls) {
                String text = Files.readString(x, StandardCharsets.UTF_8);
                // The id shorthand is rewritten everywhere in the file, not only inside
                // styleables.
                String out = ID_SHORTHAND.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                Matcher m = STYLEABLE_ANDROID_ATTR.matcher(out);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    String styleable = m.group(1);
                    Matcher a = BARE_ANDROID_ATTR.matcher(m.group(0));
                    StringBuilder body = new StringBuilder();
                    while (a.find()) {
                        String attr = a.group(1);
                        // Attrs that aapt knows stay verbatim. quoteReplacement keeps any $ or \
                        // in the text literal.
                        if (known.contains(attr)) { a.appendReplacement(body, Matcher.quoteReplacement(a.group(0))); continue; }
                        // Fails the build when android-all has no such attr. The key is
                        // "Styleable:attr", so the same styleable in two libraries gives a single
                        // entry.
                        hidden.put(styleable + ":" + attr, androidAttrId(attr));
                        a.appendReplacement(body, "");
                        System.out.println("[android-resources] hid android:" + attr + " from styleable "
                                + styleable + " in " + res.relativize(x) + " of " + res.getParent().getFileName());
                    }
                    a.appendTail(body);
                    m.appendReplacement(sb, Matcher.quoteReplacement(body.toString()));
                }
                m.appendTail(sb);
                out = sb.toString();
                // Files with nothing to change are not rewritten.
                if (!out.equals(text)) Files.writeString(x, out, StandardCharsets.UTF_8);
            }
        }
        return hidden;
    }

    // Puts hidden framework attrs back: R.styleable.S gets the attr id inserted in sorted
    // position, the S_* indices behind it shift by one, and S_android_X is added — exactly
    // what an aapt with a newer framework would have written.
    static void patchStyleables(Path rDir, Map<String, Integer> hidden) throws IOException {
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(rDir)) {
            rFiles = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
        }
        // Every R.java is patched and must hold each styleable, since --extra-packages writes the
        // same ids to every package. A file without the styleable stops the build.
        for (Path rf : rFiles) {
            String src = Files.readString(rf, StandardCharsets.UTF_8);
            // Entries come in TreeMap order. A second hidden attr of the same styleable works on
            // the already patched text, so its indices build on the first.
            for (Map.Entry<String, Integer> e : hidden.entrySet()) {
                String styleable = e.getKey().split(":")[0], attr = e.getKey().split(":")[1];
                int id = e.getValue();
                Matcher arr = Pattern.compile("(public static final int\\[\\] " + styleable + " = \\{)([^}]*)(\\};)").matcher(src);
                if (!arr.find()) throw new IllegalStateException("no styleable " + styleable + " in " + rf);
                List<Long> ids = new ArrayList<>();
                for (String t : arr.group(2).split(",")) if (!t.isBlank()) ids.add(Long.decode(t.trim()));
                // aapt lists a styleable's ids in ascending order. With ids [A, C] and A < id < C,
                // pos is 1: the index constant that was 1 becomes 2, and S_android_X is 1.
                int pos = 0;
                while (pos < ids.size() && ids.get(pos) < id) pos++;
                ids.add(pos, (long) id);
                String newArr = ids.stream().map(v -> String.format("0x%08x", v)).collect(Collectors.joining(", "));
                src = src.substring(0, arr.start(2)) + "\n            " + newArr + "\n        " + src.substring(arr.end(2));
                // Index constants at or after pos move up by one. The array is declared int[] and
                // does not match this pattern.
                Matcher idx = Pattern.compile("public static final int (" + styleable + "_[A-Za-z0-9_]+) = (\\d+);").matcher(src);
                StringBuilder sb = new StringBuilder();
                while (idx.find()) {
                    int i = Integer.parseInt(idx.group(2));
                    idx.appendReplacement(sb, "public static final int " + idx.group(1) + " = " + (i >= pos ? i + 1 : i) + ";");
                }
                idx.appendTail(sb);
                src = sb.toString();
                // The new index constant goes right after the rewritten array.
                int close = src.lastIndexOf("public static final int[] " + styleable + " = {");
                int insertAt = src.indexOf("};", close) + 2;
                src = src.substring(0, insertAt) + "\n        /** android:" + attr + " (hidden from aapt v1, put back by AndroidResources.java) */\n"
                        + "        public static final int " + styleable + "_android_" + attr + " = " + pos + ";" + src.substring(insertAt);
            }
            Files.writeString(rf, src, StandardCharsets.UTF_8);
        }
    }

    static Path mergeTestManifest() throws IOException {
        String main = Files.readString(srcMain.resolve("AndroidManifest.xml"), StandardCharsets.UTF_8);
        if (testManifest != null && Files.exists(testManifest)) {
            Matcher m = Pattern.compile("<application[^>]*>(.*)</application>", Pattern.DOTALL)
                    .matcher(Files.readString(testManifest, StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", ""));
            if (!m.find()) throw new IllegalStateException("no <application> in " + testManifest);
            // Test entries go just before the main manifest's last </application>.
            int at = main.lastIndexOf("</application>");
            if (at < 0) throw new IllegalStateException("no </application> in main manifest");
            main = main.substring(0, at) + "<!-- from " + testManifest.getFileName() + " -->" + m.group(1) + main.substring(at);
        }
        // Written even without a test manifest, so aapt always reads target/AndroidManifest.xml.
        Path out = target.resolve("AndroidManifest.xml");
        Files.writeString(out, main, StandardCharsets.UTF_8);
        return out;
    }

    static Set<String> frameworkAttrs() throws Exception {
        // stderr is merged and all output is read before waitFor, so a full pipe cannot stall
        // aapt.
        Process p = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) attrs.add(m.group(1));
            }
        }
        // An empty list would hide every android: attr, so it counts as a failure.
        if (p.waitFor() != 0 || attrs.isEmpty()) throw new IllegalStateException("cannot list attrs of " + frameworkRes);
        return attrs;
    }

    static URLClassLoader androidAllLoader;
    static int androidAttrId(String attr) throws Exception {
        // A null parent limits the lookup to android-all rather than this tool's classpath. The
        // loader is made once and reused.
        if (androidAllLoader == null) androidAllLoader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null);
        // The class is not initialised; the id is read from its static field.
        return Class.forName("android.R$attr", false, androidAllLoader).getField(attr).getInt(null);
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The lazy match takes the first package attribute inside <manifest ...>.
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dest.resolve(e.getName()).normalize();
                // An entry whose path leaves dest, such as ../x, fails the unzip.
                if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Every jar has one, so it is skipped rather than overwritten by each jar unzipped
                // into the same classes dir.
                if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their directories.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
