/*
 * Drives an offline Android resource build with aapt 1 from command-line options, then patches its
 * outputs so resource ids match a supplied R.java. main runs every stage in order and is the only
 * entry point; the helpers below are called from it and share static state: opt holds the options,
 * swapA and swapB hold the type-id exchange, and lastLap holds the timing mark. swapA and swapB
 * must be set before public.xml is written, because swapId reads them there, and again when the
 * APK and the generated R.java are patched back. Two aapt runs are needed: the first only
 * discovers real resource names, and the second builds with pinned ids.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build-time helper, run as a single-file Java program (java AndroidResources.java key=value...) by
 * exec-maven-plugin in generate-sources. Needs Debian's aapt (1, v10) and android-framework-res (API 29).
 *  1. unpacks every AAR listed in the dependency:build-classpath output file; each AAR's classes.jar
 *     (and libs/*.jar) classes go into target/classes, and it notes which library packages' R classes
 *     that bytecode uses;
 *  2. copies each AAR's res/ into a work dir, rewriting the aapt2-only constructs aapt 1 rejects
 *     (<macro>, <id name=..>, format= on android:* attrs in declare-styleable, "30%" dimens, forward @id);
 *  3. builds a "framework supplement" APK that declares the public android:* symbols newer than the API-29
 *     framework-res.apk (lStar, system_* colors...) at their real ids, read from android.R in android-all;
 *  4. aapt pass 1 lists every resource (real names); values/public.xml then pins each resource that the given
 *     R.java names to that R.java's id; aapt pass 2 builds resources.ap_ (+ assets) and R.java;
 *  5. aapt 1 insists attr is type 0x01: if R.java has attr elsewhere (aapt2 puts it at 0x04), pass 2 builds
 *     with the two type ids exchanged and this swaps them back in resources.arsc, binary XML and R.java;
 *  6. writes one R.java per library package (copies of the full table), never the app's own: the given
 *     R.java stays the app's R class; fails the build if any pinned id came out different.
 */
public class AndroidResources {
    /**
     * Filled once by main and read by later stages. The keys main reads with get (work, classes,
     * gen, aarList, framework, androidAll, manifest, res, rJava, apk, assets) must be present,
     * because a missing one yields null and Paths.get then throws; aapt and minSdk have defaults.
     */
    static final Map<String, String> opt = new LinkedHashMap<>();
    /**
     * Used as the xmlns:android of the supplement's manifest.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        // Each argument is split at its first '=', so values may themselves contain '='; an
        // argument without '=' makes substring throw StringIndexOutOfBoundsException.
        for (String s : args) { int i = s.indexOf('='); opt.put(s.substring(0, i), s.substring(i + 1)); }
        long t0 = System.currentTimeMillis();
        Path work = Paths.get(opt.get("work"));
        Path classes = Paths.get(opt.get("classes"));
        Path gen = Paths.get(opt.get("gen"));
        // work and gen start empty on every run, so stale unpacked AARs or R classes never
        // survive; classes is only created, so files already there stay and same-named classes are
        // overwritten.
        deleteTree(work); deleteTree(gen);
        Files.createDirectories(work); Files.createDirectories(classes); Files.createDirectories(gen);

        // ---- 1. AARs ----
        String cp = Files.readString(Paths.get(opt.get("aarList"))).trim();
        List<Path> aars = new ArrayList<>();
        // The list is one line joined by the platform path separator; only .aar entries are kept,
        // since only they carry res, assets, manifests and nested jars.
        for (String s : cp.split(Pattern.quote(File.pathSeparator))) if (s.endsWith(".aar")) aars.add(Paths.get(s));
        // Manifest packages of the AARs, in classpath order and without duplicates; later used to
        // keep only library packages among the R references found in bytecode.
        List<String> packages = new ArrayList<>();
        Set<String> rPackages = new TreeSet<>();   // packages whose R class some AAR class refers to
        List<Path> libRes = new ArrayList<>();
        List<Path> libAssets = new ArrayList<>();
        Map<String, String> macros = new HashMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = work.resolve("aars").resolve(name);
            // The filter accepts everything, so classes.jar, libs, res, assets and the manifest
            // all land under dir.
            unzip(aar, dir, e -> true);
            // Class files of every jar go straight into the shared classes directory, and each R
            // package they reference is added to rPackages.
            for (Path jar : jarsIn(dir)) unpackClasses(jar, classes, rPackages);
            Path mf = dir.resolve("AndroidManifest.xml");
            if (Files.exists(mf)) {
                // Only the first package= match in the raw manifest text counts; the manifest is
                // not parsed as XML.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(mf));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
            Path res = dir.resolve("res");
            // Macros are gathered from every AAR before any res is rewritten, so one library can
            // expand a macro defined in another; a later AAR that redefines a name replaces the
            // earlier body. res trees without files are skipped, so aapt never gets an empty -S.
            if (Files.isDirectory(res) && hasFiles(res)) { libRes.add(res); collectMacros(res, macros); }
            if (Files.isDirectory(dir.resolve("assets"))) libAssets.add(dir.resolve("assets"));
        }
        lap("unpack AARs");
        // ---- 2. rewrite library resources for aapt 1 ----
        List<Path> fixedRes = new ArrayList<>();
        for (Path res : libRes) {
            // Each rewritten copy goes to work/res/<unpack directory name>, because
            // res.getParent() is the AAR's directory from the loop above, which keeps libraries
            // apart.
            Path out = work.resolve("res").resolve(res.getParent().getFileName().toString());
            copyFixed(res, out, macros);
            fixedRes.add(out);
        }
        lap("rewrite res");
        // ---- 3. framework supplement ----
        Path framework = Paths.get(opt.get("framework"));
        // Built now because both aapt passes include it with -I ahead of the framework itself.
        Path supplement = buildSupplement(work, framework, Paths.get(opt.get("androidAll")));

        lap("supplement");
        // ---- 4. aapt ----
        Path manifest = Paths.get(opt.get("manifest"));
        String minSdk = opt.getOrDefault("minSdk", "21");
        // Shared prefix of both passes; --auto-add-overlay lets a later -S directory add resources
        // that earlier ones do not define.
        List<String> base = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "--auto-add-overlay",
                "--min-sdk-version", minSdk, "-M", manifest.toString(), "-I", supplement.toString(), "-I", framework.toString()));
        Path appRes = Paths.get(opt.get("res"));
        Path publicRes = work.resolve("public-res");
        List<String> resArgs = new ArrayList<>();
        resArgs.add("-S"); resArgs.add(publicRes.toString());
        if (Files.isDirectory(appRes)) { resArgs.add("-S"); resArgs.add(appRes.toString()); }
        // Order sets precedence, since aapt 1 takes the first match from left to right: the app's
        // resources override library ones, and libraries earlier in the classpath override later
        // ones.
        for (Path r : fixedRes) { resArgs.add("-S"); resArgs.add(r.toString()); }
        Files.createDirectories(publicRes.resolve("values"));
        // Pass 1 must not pin anything yet, so public-res exists but declares nothing; the file is
        // overwritten with the real pins before pass 2.
        Files.writeString(publicRes.resolve("values/public.xml"), "<resources/>\n");

        // pass 1: what resources exist (real names, dots and all)?
        Path pass1 = work.resolve("pass1.ap_");
        List<String> cmd1 = new ArrayList<>(base); cmd1.addAll(resArgs); cmd1.addAll(List.of("-F", pass1.toString()));
        // quiet hides pass 1's normal output; a failure still prints and throws.
        run(cmd1, true);
        lap("aapt pass 1");
        Map<String, String> realNames = new HashMap<>();   // "type/underscored" -> "type/real.name"
        // Captures the id, the type and the name up to its colon, skipping the package prefix; a
        // dump line for style/Theme.App gives the key style/Theme_App and the value
        // style/Theme.App.
        Pattern spec = Pattern.compile("spec resource 0x([0-9a-f]{8}) [^:]+:([a-z]+)/(\\S+?):");
        for (String line : runOut(List.of(opt.getOrDefault("aapt", "aapt"), "dump", "resources", pass1.toString())).split("\n")) {
            Matcher m = spec.matcher(line);
            // R.java field names have '.' turned into '_', so the map is keyed by the underscored
            // form; names differing only by '.' versus '_' share one key, and the last line wins.
            if (m.find()) realNames.put(m.group(2) + "/" + m.group(3).replace('.', '_'), m.group(2) + "/" + m.group(3));
        }
        lap("aapt dump");
        // public.xml from the given R.java
        Path rJava = Paths.get(opt.get("rJava"));
        // R.java order is kept, so public.xml lists pins in that order. given stays in R.java
        // numbering throughout, and every later comparison uses that numbering.
        Map<String, Integer> given = parseRJava(rJava);
        // aapt 1 aborts ("First type is not attr!") unless attr is type 0x01; aapt2 builds put attr at 0x04
        // or so. So aapt 1 gets attr at 0x01 and the type R.java has at 0x01 gets attr's slot, and
        // afterwards the two type ids are swapped back in resources.arsc, every binary XML and R.java.
        int attrType = given.entrySet().stream().filter(e -> e.getKey().startsWith("attr/"))
                .map(e -> (e.getValue() >> 16) & 0xff).findFirst().orElse(1);
        // Must be set before swapId is used below. With attr at 0x7f04xxxx, swapA=1 and swapB=4;
        // with no attr entries, orElse(1) makes both 1, and every id then passes through
        // unchanged.
        swapA = 1; swapB = attrType;
        if (attrType != 1) System.out.printf("[android-res] R.java has attr at type 0x%02x: aapt 1 builds it at 0x01, then types 0x01 and 0x%02x are swapped%n", attrType, attrType);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // pinned counts written pins; absent collects R.java entries that pass 1 did not list,
        // which are left unpinned and only reported.
        int pinned = 0; List<String> absent = new ArrayList<>();
        for (Map.Entry<String, Integer> e : given.entrySet()) {
            String real = realNames.get(e.getKey());
            if (real == null) { absent.add(e.getKey()); continue; }
            String[] tn = real.split("/", 2);
            if (tn[0].equals("id"))   // ids made by @+id in layouts are not yet "defined" when aapt 1 checks <public>
                pub.append(String.format("  <item type=\"id\" name=\"%s\"/>%n", tn[1]));
            // swapId turns the given id into the numbering aapt 1 must build with, so that the
            // swap back yields the given id again; with attr at 0x04, attr/x 0x7f040007 is pinned
            // as 0x7f010007.
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], tn[1], swapId(e.getValue())));
            pinned++;
        }
        pub.append("</resources>\n");
        Files.writeString(publicRes.resolve("values/public.xml"), pub);
        System.out.printf("[android-res] R.java: %d ids, %d pinned in public.xml, %d not defined by any resource%s%n",
                given.size(), pinned, absent.size(), absent.isEmpty() ? "" : " (first: " + absent.subList(0, Math.min(10, absent.size())) + ")");

        // pass 2: the real thing
        Path apk = Paths.get(opt.get("apk"));
        List<String> cmd2 = new ArrayList<>(base);
        cmd2.addAll(resArgs);
        Path assets = Paths.get(opt.get("assets"));                     // app assets first: first -A wins
        if (Files.isDirectory(assets)) { cmd2.add("-A"); cmd2.add(assets.toString()); }
        for (Path a : libAssets) { cmd2.add("-A"); cmd2.add(a.toString()); }
        Path rDir = work.resolve("r");
        Files.createDirectories(rDir);
        // -m creates package directories under rDir, which genAppR relies on;
        // --output-text-symbols writes an R.txt into work.
        cmd2.addAll(List.of("-m", "-J", rDir.toString(), "--output-text-symbols", work.toString(), "-F", apk.toString()));
        if (Boolean.getBoolean("android.res.verbose")) System.out.println("[android-res] " + String.join(" ", cmd2));
        // aapt 1 checks <public> before it compiles XML files, so resources that XML compilation creates
        // (e.g. drawables extracted from <aapt:attr>) are "not defined": unpin those and go again.
        Pattern notDefined = Pattern.compile("Public symbol (\\w+)/(\\S+) declared here is not defined");
        // At most three builds: attempts 0 and 1 may drop pins and retry, while a failure on
        // attempt 2, or one that removes nothing, is rethrown unchanged.
        for (int attempt = 0; ; attempt++) {
            try { run(cmd2, false); break; }
            catch (AaptException ex) {
                // ex.output is the full, unfiltered aapt output, so every not-defined message is
                // seen even if the printed copy was cut.
                Matcher m = notDefined.matcher(ex.output);
                String xml = Files.readString(publicRes.resolve("values/public.xml"));
                int before = xml.length();
                while (m.find()) xml = xml.replace(String.format("  <public type=\"%s\" name=\"%s\"", m.group(1), m.group(2)), "  <!-- not definable here --><skip type=\"" + m.group(1) + "\"");
                // Each matching <public> line is first tagged, then deleted whole along with its
                // trailing newline, which also removes the id attribute the tagging left behind;
                // the <item type="id"> lines stay.
                xml = xml.replaceAll("  <!-- not definable here --><skip[^\n]*\n", "");
                // Comparing lengths shows whether anything was unpinned: an unchanged file means
                // the error is of another kind, so retrying would only fail again.
                if (attempt >= 2 || xml.length() == before) throw ex;
                System.out.println("[android-res] unpinned resources aapt 1 only creates while compiling XML; retrying");
                Files.writeString(publicRes.resolve("values/public.xml"), xml);
            }
        }
        lap("aapt pass 2");
        // Patches resources.arsc and binary XML inside the APK; the Java source is swapped
        // separately below.
        if (swapA != swapB) { swapTypesInApk(apk); lap("type swap"); }

        // ---- 5. drop the generated app R.java, keep the given one, check they agree ----
        String appPkg = packageOf(manifest);
        // aapt wrote the app R class under the manifest's package, so this path must match where
        // -m -J put it.
        Path genAppR = rDir.resolve(appPkg.replace('.', '/')).resolve("R.java");
        // One R class per library package that AAR code refers to: the app's full table (what aapt's
        // --extra-packages would write, but copying is ~20x faster than letting aapt 1 write each one)
        String appR = swapIdsInJava(Files.readString(genAppR).replaceAll("(?s)/\\*.*?\\*/", ""));
        Files.writeString(genAppR, appR);
        rPackages.retainAll(packages);   // library packages only (not android.R, not the app's own R)
        rPackages.remove(appPkg);
        for (String pkg : rPackages) {
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            // Only the package line changes. Every library R class is a full copy of the app
            // table, so the R fields that library bytecode reads resolve to the same ids.
            Files.writeString(out, appR.replaceFirst("package\\s+" + Pattern.quote(appPkg) + "\\s*;", "package " + pkg + ";"));
        }
        // Parsed after the swap back, so built and given share one numbering.
        Map<String, Integer> built = parseRJava(genAppR);
        int diff = 0, unpinnable = 0;
        String finalPublic = Files.readString(publicRes.resolve("values/public.xml"));
        for (Map.Entry<String, Integer> e : given.entrySet()) {
            Integer b = built.get(e.getKey());
            // Entries missing from the built table are not compared; only ids present on both
            // sides that differ count.
            if (b != null && !b.equals(e.getValue())) {
                String real = realNames.get(e.getKey()), tn[] = real.split("/", 2);
                // A pin dropped by the retry loop could not be honoured, so its difference is only
                // warned about, not failed.
                if (!finalPublic.contains("<public type=\"" + tn[0] + "\" name=\"" + tn[1] + "\"")) { unpinnable++; continue; }
                // Only the first ten are printed, but diff counts every mismatch.
                if (diff++ < 10) System.out.printf("[android-res] MISMATCH %s given 0x%08x built 0x%08x%n", e.getKey(), e.getValue(), b);
            }
        }
        if (unpinnable > 0) System.out.printf("[android-res] WARNING %d R.java ids name resources aapt 1 makes from <aapt:attr> (aapt2 names them $x__0): not pinned%n", unpinnable);
        System.out.printf("[android-res] %d AARs, %d library R classes, %d resources built, %d id mismatches vs %s, %d ms%n",
                aars.size(), rPackages.size(), built.size(), diff, rJava.getFileName(), System.currentTimeMillis() - t0);
        // Thrown last, after the APK and every R class are written, so the outputs can still be
        // inspected.
        if (diff > 0) throw new IllegalStateException("resource ids differ from " + rJava);
    }

    // ---------------------------------------------------------------- library resource rewriting
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * Accepts both the self-closing form and an empty element; either is rewritten to the item
     * form aapt 1 accepts.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Matches percentages such as 30%, negative values and parent-relative %p; <dimen
     * name="w">30%</dimen> becomes an item of type dimen with format fraction holding 30%, while
     * plain dimens like 4dp do not match.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    /**
     * Matches only the opening tag of each attr, self-closing or not, so the rewrite never touches
     * an attr's body.
     */
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
    /**
     * Includes the leading whitespace, so removing it leaves no double space inside the tag.
     */
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /**
     * Reads only .xml files in directories whose name starts with values; each body is trimmed,
     * and a later definition of the same name replaces an earlier one.
     */
    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".xml") && f.getParent().getFileName().toString().startsWith("values"))::iterator) {
                Matcher m = MACRO.matcher(Files.readString(p));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static String expandMacros(String text, Map<String, String> macros) {
        for (int depth = 0; depth < 10 && text.contains("@macro/"); depth++) {
            text = MACRO_REF.matcher(text).replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group())));
        }
        return text;
    }

    /**
     * Mirrors the tree under from into to. Files.walk visits a directory before its entries, so
     * each destination directory exists before files are written into it; non-XML files are copied
     * as bytes, and XML is rewritten as text.
     */
    static void copyFixed(Path from, Path to, Map<String, String> macros) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) { Files.createDirectories(dest); continue; }
                if (!p.toString().endsWith(".xml")) { Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING); continue; }
                String text = Files.readString(p);
                // Values XML gets the resource-table rewrites; every other XML only has its quoted
                // @id references turned into declarations.
                if (p.getParent().getFileName().toString().startsWith("values")) {
                    // Definitions are removed before this file's expansion runs, so only
                    // references get expanded; the bodies were already collected across all AARs.
                    text = MACRO.matcher(text).replaceAll("");                                   // aapt2-only <macro>
                    // Runs before the ID_TAG and ATTR_TAG rewrites; its item output contains
                    // neither an <id nor an <attr tag, so those later patterns leave it alone.
                    text = FRACTION_DIMEN.matcher(text).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                    text = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");  // aapt2 <id name=".."/>
                    text = ATTR_TAG.matcher(text).replaceAll(mr -> {                             // no format= on android:* attrs
                        String tag = mr.group();
                        // Only attr tags whose name starts with android: lose format=; a library's
                        // own attrs keep theirs.
                        return Matcher.quoteReplacement(tag.contains("name=\"android:") ? FORMAT.matcher(tag).replaceAll("") : tag);
                    });
                }
                else text = text.replace("\"@id/", "\"@+id/");                              // aapt 1: no forward @id refs
                // Runs on every XML file after its other rewrites, values files included.
                text = expandMacros(text, macros);
                Files.writeString(dest, text);
            }
        }
    }

    // ---------------------------------------------------------------- framework supplement (API 30+ public symbols)
    static final Map<String, String> ATTR_FORMATS = Map.of("lStar", "float");

    /**
     * Returns the path of the built supplement APK. It first learns from a dump of the framework
     * which symbols exist and which type byte each type uses. It then reflects on android.R in
     * androidAll and emits a stub plus a <public> pin for each public symbol the framework lacks.
     */
    static Path buildSupplement(Path work, Path framework, Path androidAll) throws Exception {
        Set<String> known = new HashSet<>();                     // "attr/name" present in the API-29 table
        Map<String, Integer> typeIds = new HashMap<>();          // "attr" -> 0x01 etc. in the API-29 framework
        Pattern spec = Pattern.compile("spec resource 0x([0-9a-f]{8}) android:([a-z]+)/(\\S+?):");
        for (String line : runOut(List.of(opt.getOrDefault("aapt", "aapt"), "dump", "resources", framework.toString())).split("\n")) {
            Matcher m = spec.matcher(line);
            if (m.find()) {
                // Parsed as a long and narrowed, so an id with the top bit set cannot overflow
                // parseInt; typeIds keeps the type byte of the last entry seen for each type.
                int id = (int) Long.parseLong(m.group(1), 16);
                known.add(m.group(2) + "/" + m.group(3));
                typeIds.put(m.group(2), (id >> 16) & 0xff);
            }
        }
        StringBuilder xml = new StringBuilder("<resources>\n");
        int n = 0;
        // With a null parent, only the bootstrap loader is asked besides androidAll, so android.R
        // comes from that jar and not from this program's class path.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color", "dimen", "string", "style", "id", "integer", "bool", "drawable")) {
                Class<?> c;
                // A type without a nested class in android.R is simply skipped.
                try { c = Class.forName("android.R$" + type, false, cl); } catch (ClassNotFoundException e) { continue; }
                for (Field f : c.getFields()) {
                    // Only static int fields are symbols; any other field is ignored.
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    // Style field names use '_' where the resource name has '.', so every
                    // underscore becomes a dot: Theme_Material becomes Theme.Material.
                    String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    if (known.contains(type + "/" + name)) continue;
                    // When the framework dump has no entry of this type at all, typeIds.get
                    // returns null, the comparison fails, and the symbol is skipped.
                    if (!Integer.valueOf((id >> 16) & 0xff).equals(typeIds.get(type))) continue; // staged/finalized elsewhere
                    // Values are placeholders: the supplement only has to give -I names and ids to
                    // resolve against. An attr gets the broad format list unless ATTR_FORMATS
                    // names a format for it.
                    switch (type) {
                        case "attr": xml.append("  <attr name=\"").append(name).append("\" format=\"")
                                .append(ATTR_FORMATS.getOrDefault(name, "reference|string|integer|boolean|color|float|dimension|fraction")).append("\"/>\n"); break;
                        case "color": xml.append("  <color name=\"").append(name).append("\">#ff000000</color>\n"); break;
                        case "dimen": xml.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                        case "string": xml.append("  <string name=\"").append(name).append("\"></string>\n"); break;
                        case "style": xml.append("  <style name=\"").append(name).append("\"/>\n"); break;
                        case "id": xml.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
                        case "integer": xml.append("  <integer name=\"").append(name).append("\">0</integer>\n"); break;
                        case "bool": xml.append("  <bool name=\"").append(name).append("\">false</bool>\n"); break;
                        case "drawable": xml.append("  <drawable name=\"").append(name).append("\">#00000000</drawable>\n"); break;
                    }
                    // Pins the stub at the id android.R declares, which is why the type byte was
                    // checked above: the pinned id must carry the type byte the framework uses for
                    // that type.
                    xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                    n++;
                }
            }
        }
        xml.append("</resources>\n");
        Path dir = work.resolve("framework-supplement");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/public.xml"), xml);
        // Package android makes these symbols resolve as android:name when the supplement is
        // included with -I.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"" + ANDROID_NS + "\" package=\"android\"/>\n");
        Path apk = work.resolve("framework-supplement.apk");
        // -x makes aapt build framework-style ids with package byte 0x01 instead of 0x7f, which
        // the pinned ids need; output is shown, and a failure throws like any other run.
        run(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), false);
        System.out.printf("[android-res] framework supplement: %d public symbols newer than %s%n", n, framework.getFileName());
        return apk;
    }

    // ---------------------------------------------------------------- type-id swap (package 0x7f)
    static int swapA = 1, swapB = 1;

    /**
     * Changes only ids in package 0x7f, exchanging type bytes swapA and swapB and keeping the
     * rest. With swapA=1 and swapB=4, 0x7f040012 becomes 0x7f010012, 0x7f010003 becomes
     * 0x7f040003, and 0x7f020005 and framework ids stay as they are; applying it twice returns the
     * original.
     */
    static int swapId(int id) {
        if ((id >>> 24) != 0x7f || swapA == swapB) return id;
        int t = (id >> 16) & 0xff;
        t = t == swapA ? swapB : t == swapB ? swapA : t;
        return (id & 0xff00ffff) | (t << 16);
    }

    /**
     * Rewrites each literal made of 0x7f plus six hex digits: the digits are parsed together with
     * 7f as a long, swapped, and printed as lowercase eight-digit hex. Literals written with an
     * uppercase X or F are not matched.
     */
    static String swapIdsInJava(String src) {
        return Pattern.compile("0x7f([0-9a-fA-F]{6})").matcher(src)
                .replaceAll(m -> String.format("0x%08x", swapId((int) Long.parseLong("7f" + m.group(1), 16))));
    }

    /**
     * Copies every entry into a sibling .tmp archive, patching resources.arsc and binary XML in
     * place, then moves it over the APK. Entry lengths never change, because only existing ints
     * and bytes are rewritten.
     */
    static void swapTypesInApk(Path apk) throws IOException {
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(apk)));
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // The whole entry is held in memory; bb wraps this same array, so the patches made
                // through bb are what gets written as b.
                byte[] b = in.readAllBytes();
                ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) swapArsc(bb);
                else if (e.getName().endsWith(".xml") && b.length >= 8 && bb.getShort(0) == 0x0003) swapXml(bb);
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // ZipOutputStream needs the size, compressed size and CRC before a STORED entry is
                // written; for deflated entries they are computed when the entry is closed.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32(); crc.update(b);
                    o.setSize(b.length); o.setCompressedSize(b.length); o.setCrc(crc.getValue());
                }
                out.putNextEntry(o); out.write(b); out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Chunk types, header sizes and counts are unsigned 16-bit little-endian values, so the sign
     * is masked off.
     */
    static int u16(ByteBuffer b, int p) { return b.getShort(p) & 0xffff; }
    /**
     * Swaps the resource id held in the 32-bit int at p.
     */
    static void swapInt(ByteBuffer b, int p) { b.putInt(p, swapId(b.getInt(p))); }
    /**
     * Rewrites only the 32-bit data field, and only when dataType marks it as an id; literal data
     * such as colors or dimensions is left as it is even if its bits start with 0x7f.
     */
    static void swapValue(ByteBuffer b, int p) {            // Res_value: size16 res0 dataType data32
        int type = b.get(p + 3) & 0xff;                      // REFERENCE, ATTRIBUTE, DYNAMIC_REFERENCE, DYNAMIC_ATTRIBUTE
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) swapInt(b, p + 4);
    }

    /**
     * Walks the table's top-level chunks: the table header gives its own size at offset 2 and the
     * total size at 4, and every chunk stores its size at +4. Only package 0x7f is patched, so the
     * framework ids it refers to are left alone.
     */
    static void swapArsc(ByteBuffer b) {
        for (int pos = u16(b, 2), end = b.getInt(4); pos < end; pos += b.getInt(pos + 4)) {
            if (u16(b, pos) != 0x0200 || b.getInt(pos + 8) != 0x7f) continue;          // RES_TABLE_PACKAGE_TYPE, id 0x7f
            int pkg = pos, pkgEnd = pos + b.getInt(pos + 4);
            // Package header layout: type, header size, size, the 4-byte id at +8, then a 128-char
            // UTF-16 name taking 256 bytes, so the type-string offset lies at +268.
            int typeStrings = pkg + b.getInt(pkg + 8 + 4 + 256);                        // swap the two type names
            // The string pool's header size, at +2, gives where its offset array starts, and its
            // string count is at +8. Type id t names string t-1, so swapping those two offsets
            // swaps the type names to match the exchanged ids.
            int idx = typeStrings + u16(b, typeStrings + 2);
            int count = b.getInt(typeStrings + 8);
            // Swaps only if index swapB-1 exists in the pool.
            if (swapB - 1 < count) {
                int x = b.getInt(idx + 4 * (swapA - 1)); b.putInt(idx + 4 * (swapA - 1), b.getInt(idx + 4 * (swapB - 1))); b.putInt(idx + 4 * (swapB - 1), x);
            }
            // Child chunks start after the package header, and each one advances by its own size.
            for (int c = pkg + u16(b, pkg + 2); c < pkgEnd; c += b.getInt(c + 4)) {
                int type = u16(b, c), hs = u16(b, c + 2);
                // A spec chunk's type id byte sits at +8 and is exchanged like the type byte of an
                // id.
                if (type == 0x0202) b.put(c + 8, (byte) swapType(b.get(c + 8) & 0xff));  // RES_TABLE_TYPE_SPEC_TYPE
                if (type != 0x0201) continue;                                            // RES_TABLE_TYPE_TYPE
                b.put(c + 8, (byte) swapType(b.get(c + 8) & 0xff));
                // Byte +9 must be zero: then every entry has a 32-bit offset in the array right
                // after the header, which the loop below depends on.
                if (b.get(c + 9) != 0) throw new IllegalStateException("sparse/offset16 type chunk: not from aapt 1?");
                // entriesStart is relative to the chunk; each offset read below is relative to
                // entriesStart.
                int entryCount = b.getInt(c + 12), entriesStart = c + b.getInt(c + 16);
                for (int i = 0; i < entryCount; i++) {
                    int off = b.getInt(c + hs + 4 * i);
                    // -1 marks an entry absent from this configuration.
                    if (off == -1) continue;
                    // Entry header: size (16 bits), flags (16 bits), key string index (32 bits);
                    // the value or map follows at e + esize.
                    int e = entriesStart + off, esize = u16(b, e), eflags = u16(b, e + 2);
                    if ((eflags & 0x0001) != 0) {                                        // FLAG_COMPLEX: map entry
                        swapInt(b, e + 8);                                               // parent
                        // n map items follow the entry header, starting at e + esize.
                        int n = b.getInt(e + 12);
                        // Each map item is 12 bytes: the 32-bit id of the attr being set, then an
                        // 8-byte Res_value, and both may need swapping.
                        for (int m = e + esize, j = 0; j < n; j++, m += 12) { swapInt(b, m); swapValue(b, m + 4); }
                    } else swapValue(b, e + esize);
                }
            }
        }
    }

    /**
     * The same exchange swapId makes, applied to a bare type byte; other values pass through.
     */
    static int swapType(int t) { return t == swapA ? swapB : t == swapB ? swapA : t; }

    /**
     * Walks the chunks after the XML header, using the same header-size and size fields as the
     * table walk.
     */
    static void swapXml(ByteBuffer b) {
        for (int pos = u16(b, 2), end = b.getInt(4); pos < end; pos += b.getInt(pos + 4)) {
            int type = u16(b, pos), hs = u16(b, pos + 2), size = b.getInt(pos + 4);
            // The resource map is a plain array of attr ids from the header's end to the chunk's
            // end; since attr ids are what the swap moves, this map must change too.
            if (type == 0x0180) for (int p = pos + hs; p < pos + size; p += 4) swapInt(b, p);   // resource map (attr ids)
            else if (type == 0x0102) {                                                        // start element
                // The attribute extension holds namespace and name (4 bytes each), then
                // attributeStart, attributeSize and attributeCount as 16-bit values at +8, +10 and
                // +12. Each attribute's Res_value sits 12 bytes into it, after its namespace, name
                // and raw-value indices.
                int ext = pos + hs, start = u16(b, ext + 8), asize = u16(b, ext + 10), n = u16(b, ext + 12);
                for (int i = 0; i < n; i++) swapValue(b, ext + start + i * asize + 12);
            } else if (type == 0x0104) swapValue(b, pos + hs + 4);                            // CDATA
        }
    }

    // ---------------------------------------------------------------- R.java parsing
    static Map<String, Integer> parseRJava(Path r) throws IOException {
        // Returns type/field mapped to value for every int constant of each nested class, in
        // source order. A class body runs from its opening brace to the next class declaration.
        // The outer R and styleable (int arrays and indices rather than ids) are skipped.
        Map<String, Integer> ids = new LinkedHashMap<>();
        // Comments are stripped first, so commented-out fields or class words inside comments are
        // never parsed.
        String src = Files.readString(r).replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
        Matcher cls = Pattern.compile("class\\s+(\\w+)\\s*\\{").matcher(src);
        List<int[]> spans = new ArrayList<>(); List<String> names = new ArrayList<>();
        while (cls.find()) { spans.add(new int[]{cls.end()}); names.add(cls.group(1)); }
        // Accepts static int with or without final and with any access modifier before it, holding
        // a hex or decimal literal.
        Pattern field = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|-?\\d+)\\s*;");
        for (int i = 0; i < names.size(); i++) {
            String type = names.get(i);
            if (type.equals("R") || type.equals("styleable")) continue;
            int end = i + 1 < names.size() ? spans.get(i + 1)[0] : src.length();
            Matcher m = field.matcher(src.substring(spans.get(i)[0], end));
            while (m.find()) {
                String v = m.group(2);
                // Hex is parsed as a long and narrowed, so ids with the top bit set still fit an
                // int; decimal uses parseInt.
                ids.put(type + "/" + m.group(1), v.startsWith("0x") || v.startsWith("0X") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v));
            }
        }
        return ids;
    }

    /**
     * Returns the first package= value in the raw manifest text and throws when there is none.
     */
    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package= in " + manifest);
        return m.group(1);
    }

    // ---------------------------------------------------------------- utilities
    static long lastLap = System.currentTimeMillis();
    /**
     * Prints the time since the previous lap only when the system property android.res.timing is
     * true, but always moves the mark, so each figure covers just its own stage; the first one
     * counts from class initialization.
     */
    static void lap(String what) {
        long now = System.currentTimeMillis();
        if (Boolean.getBoolean("android.res.timing")) System.out.printf("[android-res]   %s: %d ms%n", what, now - lastLap);
        lastLap = now;
    }

    /**
     * quiet hides all output of a successful run; otherwise routine warning lines are filtered
     * out. Failures are handled in runOutChecked, which prints and throws regardless of quiet.
     */
    static void run(List<String> cmd, boolean quiet) throws Exception {
        String out = runOutChecked(cmd);
        for (String line : out.split("\n"))
            if (!line.isBlank() && !line.contains("ResourceType W") && !line.startsWith("warning: string") && !line.contains("nothing matches overlay file") && !quiet) System.out.println("  aapt: " + line);
    }

    static String runOutChecked(List<String> cmd) throws Exception {
        // stderr is merged into stdout so one read collects everything, and the read finishes
        // before waitFor, so the child cannot stall on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            String shown = Arrays.stream(out.split("\n")).filter(l -> !l.contains("ResourceType W")).collect(Collectors.joining("\n"));
            // Printed output is capped at 20000 characters.
            System.out.println(shown.length() > 20000 ? shown.substring(0, 20000) + "\n..." : shown);
            // The exception keeps the whole unfiltered output, which the pass-2 retry loop
            // searches.
            throw new AaptException("failed (" + p.exitValue() + "): " + String.join(" ", cmd), out);
        }
        return out;
    }

    /**
     * Carries the process output along with the message, so callers can match it.
     */
    static class AaptException extends IllegalStateException {
        final String output;
        AaptException(String msg, String output) { super(msg); this.output = output; }
    }

    static String runOut(List<String> cmd) throws Exception {
        // Used for aapt dump, where only stdout matters: stderr is discarded and the exit code is
        // not examined, so a failed dump just yields less or no output.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /**
     * Matches internal names such as a/b/R$string in a class file's constant pool; group 1 is the
     * slash-separated package, so a/b gives a.b. Only the listed resource types count, and \b
     * keeps a longer nested name from matching.
     */
    static final Pattern R_REF = Pattern.compile("([A-Za-z0-9_/]+)/R\\$(?:anim|animator|array|attr|bool|color|dimen|drawable|font|fraction|id|integer|interpolator|layout|menu|mipmap|plurals|raw|string|style|styleable|transition|xml)\\b");

    /** Unpacks a jar's classes (not META-INF) and notes every package whose R class they use. */
    static void unpackClasses(Path jar, Path dest, Set<String> rPackages) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Directories, META-INF entries and module-info are skipped.
                if (e.isDirectory() || n.startsWith("META-INF/") || n.equals("module-info.class")) continue;
                byte[] b = in.readAllBytes();
                Path out = dest.resolve(n).normalize();
                // Entries whose normalized path would leave dest, for example through ../, are
                // skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.write(out, b);
                if (n.endsWith(".class")) {
                    // ISO_8859_1 maps each byte to exactly one char, so the regex scans raw
                    // constant-pool bytes without decoding errors.
                    Matcher m = R_REF.matcher(new String(b, StandardCharsets.ISO_8859_1));
                    while (m.find()) rPackages.add(m.group(1).replace('/', '.'));
                }
            }
        }
    }

    interface EntryFilter { boolean accept(String name); }

    /**
     * Extracts the entries the filter accepts into dest, creating parent directories as needed.
     */
    static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.accept(e.getName())) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path would leave dest are skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads the stream only up to the end of the current entry.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> jarsIn(Path aarDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs")))
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        return jars;
    }

    /**
     * True when at least one regular file exists anywhere below dir.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse path order visits children before their parents, so each directory is already
        // empty when it is deleted.
        try (Stream<Path> s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
    }
}
