// Build helper run by exec-maven-plugin as a single-file Java program (JDK only).
// Unpacks the AARs (classes onto the class paths, res for aapt), the apklib sources,
// runs Debian's aapt to make the R classes and the resource apk, and writes the
// properties Robolectric reads to find the manifest and the resources.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * base and target are static because stamp resolves the helper's own source against base, so main
 * must set both before it calls stamp.
 */
public class AndroidPrep {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // Arguments: 0 is the project directory, 1 the build output directory, 2 the framework
        // resource file given to aapt -I, and 3 to 5 are optional main AAR, test AAR and apklib
        // lists, each split on the platform path separator.
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[2]);
        List<Path> mainAars = split(args.length > 3 ? args[3] : "");
        List<Path> testAars = split(args.length > 4 ? args[4] : "");
        // An AAR named in both lists is dropped from the test list, so its jars are unpacked only
        // into classes and it is not processed twice.
        testAars.removeAll(mainAars);
        List<Path> apklibs = split(args.length > 5 ? args[5] : "");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path rDir = target.resolve("generated-sources/r");
        Path apkSrc = target.resolve("generated-sources/apklib");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path apk = target.resolve("resources.ap_");
        Path config = testClasses.resolve("com/android/tools/test_config.properties");

        // The stamp hashes the argument text and, for every input, its path, size and modification
        // time (directories file by file), plus this helper's own source, so a change to any of
        // them forces a full rerun.
        String stamp = stamp(args, mainAars, testAars, apklibs, manifest, res, assets, frameworkRes);
        Path stampFile = target.resolve("android-prep.stamp");
        // Work is skipped only when the stamp matches and every output checked here still exists;
        // losing any one of them, including the classes/android directory, rebuilds everything.
        if (Files.exists(stampFile) && Files.exists(apk) && Files.exists(config) && Files.isDirectory(rDir)
                && Files.isDirectory(classes.resolve("android")) && stamp.equals(read(stampFile))) {
            System.out.println("AndroidPrep: up to date");
            return;
        }
        // Generated R and apklib sources are wiped first so sources from a library that was
        // removed do not linger.
        delete(rDir);
        delete(apkSrc);
        // resDirs and assetDirs become -S and -A arguments in list order, starting with the
        // project's own directories; packages collects library packages that need their own R
        // class.
        List<String> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>(), packages = new ArrayList<>();
        if (Files.isDirectory(res)) resDirs.add(res.toString());
        if (Files.isDirectory(assets)) assetDirs.add(assets.toString());
        // n is one running index shared by the AAR and apklib loops, so libraries with the same
        // file name still get separate folders, e.g. aar/00-foo and aar/01-foo.
        int n = 0;
        List<Path> all = new ArrayList<>(mainAars);
        all.addAll(testAars);
        for (Path aar : all) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve(String.format("aar/%02d-%s", n++, name));
            delete(dir);
            // Jars go onto the class path matching the list the AAR came from; only test AARs go
            // to test-classes.
            Path out = mainAars.contains(aar) ? classes : testClasses;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory()) continue;
                    String p = e.getName();
                    // Only classes.jar and jars under libs/ are expanded; entries that match
                    // neither branch are ignored.
                    if (p.equals("classes.jar") || (p.startsWith("libs/") && p.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unzip(in, out); }
                    } else if (p.startsWith("res/") || p.startsWith("assets/") || p.equals("AndroidManifest.xml") || p.equals("R.txt")) {
                        copy(zip, e, dir.resolve(p));
                    }
                }
            }
            // An AAR adds an extra R package only when its R.txt is present and not empty.
            addResources(dir, resDirs, assetDirs, packages, Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0);
        }
        for (Path lib : apklibs) {
            String name = lib.getFileName().toString().replaceAll("\\.apklib$", "");
            Path dir = target.resolve(String.format("aar/%02d-%s", n++, name));
            delete(dir);
            try (ZipFile zip = new ZipFile(lib.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory()) continue;
                    String p = e.getName();
                    // The src/ prefix is cut so the path follows the package layout, e.g.
                    // src/a/B.java becomes generated-sources/apklib/a/B.java.
                    if (p.startsWith("src/") && p.endsWith(".java")) copy(zip, e, apkSrc.resolve(p.substring(4)));
                    else if (p.startsWith("res/") || p.startsWith("assets/") || p.equals("AndroidManifest.xml")) copy(zip, e, dir.resolve(p));
                }
            }
            // apklibs carry no R.txt, so having a res directory is the test for an extra R package
            // here.
            addResources(dir, resDirs, assetDirs, packages, Files.isDirectory(dir.resolve("res")));
        }
        Files.createDirectories(rDir);
        Files.createDirectories(apkSrc);
        // -m writes R.java into package directories under -J, -F writes the resource apk, -f
        // overwrites existing outputs and --auto-add-overlay lets later -S directories add
        // resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", frameworkRes.toString(), "-J", rDir.toString(), "-F", apk.toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        for (String d : assetDirs) { cmd.add("-A"); cmd.add(d); }
        // aapt expects the extra packages joined with colons; it then writes an R class for each
        // of them besides the manifest's package.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // inheritIO shows aapt's output in the build log; a non-zero exit fails the build and
        // prints the full command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_resource_apk", apk.toString());
        props.setProperty("android_custom_package", "com.ixtato.paike");
        try (OutputStream o = Files.newOutputStream(config)) { props.store(o, "written by AndroidPrep"); }
        // The stamp is written only after aapt and the properties file succeed, so a run that
        // throws earlier is redone next time.
        Files.write(stampFile, stamp.getBytes(StandardCharsets.UTF_8));
        // The +1 counts the app's own manifest package beside the extra ones.
        System.out.println("AndroidPrep: " + all.size() + " AARs, " + apklibs.size() + " apklibs, R for " + (packages.size() + 1) + " packages");
    }

    static void addResources(Path dir, List<String> resDirs, List<String> assetDirs, List<String> packages, boolean hasR) throws IOException {
        if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
        if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets").toString());
        Path m = dir.resolve("AndroidManifest.xml");
        if (hasR && Files.exists(m)) {
            // Takes the first package="..." attribute in the manifest text; a package already
            // listed is not added again, so aapt gets each name once.
            Matcher mt = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(read(m));
            if (mt.find() && !packages.contains(mt.group(1))) packages.add(mt.group(1));
        }
    }

    /**
     * An empty string gives an empty list and blank entries are dropped; the list is a mutable
     * ArrayList because main calls removeAll on it.
     */
    static List<Path> split(String s) {
        return Arrays.stream(s.split(File.pathSeparator)).map(String::trim).filter(x -> !x.isEmpty())
                .map(Paths::get).collect(Collectors.toCollection(ArrayList::new));
    }

    static String stamp(String[] args, List<Path> a, List<Path> b, List<Path> c, Path... more) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(String.join("\n", args).getBytes(StandardCharsets.UTF_8));
        List<Path> files = new ArrayList<>(a);
        files.addAll(b);
        files.addAll(c);
        files.add(base.resolve("src/build/AndroidPrep.java"));
        for (Path m : more) {
            // Walked files are sorted so the hash does not depend on walk order; a path that is
            // not a directory, even a missing one, is added as is.
            if (Files.isDirectory(m)) try (Stream<Path> s = Files.walk(m)) { s.filter(Files::isRegularFile).sorted().forEach(files::add); }
            else files.add(m);
        }
        for (Path f : files) {
            md.update(f.toString().getBytes(StandardCharsets.UTF_8));
            // A missing file contributes only its path, so its later appearance still changes the
            // stamp.
            if (Files.exists(f)) md.update((Files.size(f) + ":" + Files.getLastModifiedTime(f).toMillis()).getBytes(StandardCharsets.UTF_8));
        }
        // The digest is printed as a positive hex number; leading zeros are lost, which is
        // harmless since stamps are only compared for equality.
        return new java.math.BigInteger(1, md.digest()).toString(16);
    }

    static void unzip(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            // META-INF entries are skipped so jar manifests and signature files are not merged
            // into the class directories.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path f = out.resolve(e.getName()).normalize();
            // An entry whose normalized path falls outside out is skipped rather than written.
            if (!f.startsWith(out)) continue;
            Files.createDirectories(f.getParent());
            // With REPLACE_EXISTING a later jar overwrites a same-named class already unpacked
            // from an earlier one.
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copy(ZipFile zip, ZipEntry e, Path f) throws IOException {
        Files.createDirectories(f.getParent());
        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
    }

    static String read(Path f) throws IOException { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        // Reverse order deletes children before their directories; each delete's boolean result is
        // ignored.
        try (Stream<Path> s = Files.walk(dir)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    }
}
