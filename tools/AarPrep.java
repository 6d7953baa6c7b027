// AarPrep: make AAR dependencies usable in a plain Maven build (no Android SDK, no Gradle).
//
// Run with the JDK's single-file launcher:  java tools/AarPrep.java key=value ...
//   mainAars=FILE      path list (File.pathSeparator separated) of the main-scope AARs
//   allAars=FILE       same, for all scopes (test-only AARs = all - main)
//   manifest=FILE      app AndroidManifest.xml (must carry package="...")
//   res=DIR            app res/ (may be missing)      assets=DIR  app assets/ (may be missing; merged with
//                      the libraries' assets into work/assets)
//   classes=DIR        where main AAR classes.jar (+ libs/*.jar) are unpacked (target/classes)
//   testClasses=DIR    where test AAR classes are unpacked and test_config.properties is written
//   gen=DIR            generated R.java sources          work=DIR   scratch dir
//   aapt=CMD           Debian aapt (v1)                   framework=FILE  framework-res.apk (API 29)
//   jetify=A,B         AAR file-name prefixes built on the old support library: jetified (jetifier-processor
//                      must be on the launcher's class path) before they are unpacked
//   androidAll=FILE    Robolectric android-all jar (runtime framework; used for android.R.attr ids
//                      of attrs newer than the framework-res.apk given to aapt)
//
// Steps: unpack AARs -> rewrite their res/ so aapt v1 + API 29 accepts it -> one aapt package run
// (app res first, then library res as overlays) -> app R.java from aapt, library R.java from each
// AAR's R.txt with the final ids -> Robolectric's com/android/tools/test_config.properties.
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

public class AarPrep {
  /**
   * Command-line options, filled by main from "key=value" arguments and read by every step; an
   * argument without '=' makes substring(0, -1) throw before anything else runs.
   */
  static Map<String, String> a = new HashMap<>();
  static Set<String> fwPublic = new HashSet<>();        // "type/name" public in framework-res.apk
  /**
   * Filled from the <macro> elements of every library's values files before any res dir is
   * rewritten, so macroExpand sees all of them; a later definition of the same name replaces an
   * earlier one.
   */
  static Map<String, String> macros = new HashMap<>();  // name -> value
  /**
   * Lines written to work/dropped.txt; note() adds rewrite and prune messages, and writeLibR adds
   * "R ..." lines that do not count towards dropped.
   */
  static List<String> notes = new ArrayList<>();
  /**
   * Counts only note() calls, for the summary line main prints at the end.
   */
  static int dropped;

  public static void main(String[] args) throws Exception {
    for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    Path work = Paths.get(a.get("work")).toAbsolutePath();
    Path classes = Paths.get(a.get("classes")), testClasses = Paths.get(a.get("testClasses"));
    Path gen = Paths.get(a.get("gen"));
    List<Path> main = readList(a.get("mainAars")), all = readList(a.get("allAars"));
    // Decides, per AAR, whether its classes go to classes (main scope) or testClasses; AARs listed
    // only in allAars are the test-only ones.
    Set<Path> mainSet = new HashSet<>(main);

    // 1. unpack
    deleteTree(work.resolve("aar")); deleteTree(work.resolve("res")); deleteTree(gen);
    Files.createDirectories(classes); Files.createDirectories(testClasses);
    List<Lib> libs = new ArrayList<>();
    // With no jetify option the split gives one empty prefix, which the isEmpty test below
    // ignores, so nothing is jetified.
    List<String> jetify = List.of(a.getOrDefault("jetify", "").split(","));
    for (Path aar : all) {
      Lib l = new Lib();
      // The file name without ".aar" names both the unpack dir and the rewritten res dir, so two
      // AARs with the same file name would share one directory.
      l.name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      l.dir = work.resolve("aar").resolve(l.name);
      // Taken before the jetify step reassigns aar, because the jetified copy's path is not in
      // mainSet and would always send its classes to testClasses.
      Path target = mainSet.contains(aar) ? classes : testClasses;
      if (jetify.stream().anyMatch(j -> !j.isEmpty() && l.name.startsWith(j))) aar = jetify(aar, work.resolve("jetified"));
      unzip(aar, l.dir, null);
      if (Files.exists(l.dir.resolve("classes.jar"))) unzip(l.dir.resolve("classes.jar"), target, AarPrep::keepClassEntry);
      Path jl = l.dir.resolve("libs");
      if (Files.isDirectory(jl)) try (var st = Files.list(jl)) {
        for (Path j : (Iterable<Path>) st.filter(p -> p.toString().endsWith(".jar"))::iterator) unzip(j, target, AarPrep::keepClassEntry);
      }
      // An AAR without AndroidManifest.xml makes readString throw; one without a package attribute
      // gets pkg null and is skipped when library R classes are written.
      String m = Files.readString(l.dir.resolve("AndroidManifest.xml"));
      Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
      l.pkg = pm.find() ? pm.group(1) : null;
      l.rtxt = l.dir.resolve("R.txt");
      libs.add(l);
    }

    // 2. framework symbols known to aapt (public ones of framework-res.apk)
    Process p = new ProcessBuilder(a.get("aapt"), "dump", "resources", a.get("framework")).redirectErrorStream(true).start();
    // Matches aapt's "spec resource" lines of framework-res.apk, capturing "type/name" and the
    // flags; flag bit 0x40000000 marks a public resource, and only those go into fwPublic.
    Pattern spec = Pattern.compile("^\\s*spec resource 0x[0-9a-f]+ android:([a-z-]+/[^:]+): flags=0x([0-9a-f]+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) {
        Matcher mm = spec.matcher(line);
        if (mm.find() && (Long.parseLong(mm.group(2), 16) & 0x40000000L) != 0) fwPublic.add(mm.group(1));
      }
    }
    // The output is read to its end before waitFor, so aapt cannot block on a full pipe; fewer
    // than 1000 public symbols is treated as a failed dump.
    if (p.waitFor() != 0 || fwPublic.size() < 1000) throw new IllegalStateException("aapt dump of framework failed");

    // 3. rewrite library res for aapt v1 / API 29
    Pattern macroP = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    // All macros are gathered first because rewriteRes expands them while copying each library,
    // and the non-greedy DOTALL pattern takes each <macro> body up to its own closing tag, across
    // lines.
    for (Lib l : libs) for (Path f : xmlFiles(l.dir.resolve("res"))) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      Matcher mm = macroP.matcher(Files.readString(f));
      while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
    }
    List<Path> resDirs = new ArrayList<>();
    Path appRes = Paths.get(a.get("res"));
    // The app's res goes first in resDirs, which becomes the order of -S options, and aapt gives
    // the first match precedence, so app resources win over library ones.
    if (Files.isDirectory(appRes)) { Path dst = work.resolve("res").resolve("_app"); rewriteRes(appRes, dst); resDirs.add(dst); }
    for (Lib l : libs) {
      Path src = l.dir.resolve("res");
      if (!Files.isDirectory(src)) continue;
      Path dst = work.resolve("res").resolve(l.name);
      rewriteRes(src, dst);
      // rewriteRes creates dst only when it writes at least one file, so a library whose res dir
      // holds no files adds nothing to resDirs.
      if (Files.isDirectory(dst)) resDirs.add(dst);
    }

    // Runs after every res dir is rewritten because references cross directories: a library
    // resource may point at one another library lost.
    pruneDangling(resDirs);
    // Written here so the list survives if aapt fails below; main writes it again at the end to
    // add the R notes.
    Files.write(work.resolve("dropped.txt"), notes);

    // 4. aapt package
    Path apk = work.resolve("resources.ap_");
    // -m puts R.java under package folders in gen, and --output-text-symbols writes work/R.txt,
    // which step 5 reads for the ids aapt assigned.
    List<String> cmd = new ArrayList<>(List.of(a.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", a.get("manifest"), "-I", a.get("framework"),
        "-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    // assets: the app's, then each library's (a library file never replaces one the app has)
    Path assets = work.resolve("assets");
    deleteTree(assets);
    Files.createDirectories(assets);
    List<Path> assetDirs = new ArrayList<>();
    if (a.containsKey("assets")) assetDirs.add(Paths.get(a.get("assets")));
    for (Lib l : libs) assetDirs.add(l.dir.resolve("assets"));
    for (Path d : assetDirs) if (Files.isDirectory(d)) try (var st = Files.walk(d)) {
      for (Path f : (Iterable<Path>) st.filter(Files::isRegularFile)::iterator) {
        Path out = assets.resolve(d.relativize(f).toString());
        Files.createDirectories(out.getParent());
        if (!Files.exists(out)) Files.copy(f, out);
      }
    }
    cmd.add("-A"); cmd.add(assets.toString());
    Files.createDirectories(gen);
    Process ap = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor so a full pipe cannot stall aapt; the full command and
    // output go to aapt.log, only the first 20000 characters to stderr.
    String out = new String(ap.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = ap.waitFor();
    Files.writeString(work.resolve("aapt.log"), String.join(" ", cmd) + "\n" + out);
    if (rc != 0) { System.err.println(out.length() > 20000 ? out.substring(0, 20000) : out); throw new IllegalStateException("aapt failed rc=" + rc + " (see " + work.resolve("aapt.log") + ")"); }

    // 5. R for every library package, from its R.txt, with the ids aapt assigned
    Table t = Table.read(work.resolve("R.txt"));
    // Maps framework attr names to ids from the runtime jar, used by writeLibR for android_
    // styleable children that aapt's R.txt does not give an id.
    Map<String, Integer> androidAttr = androidAttrIds(Paths.get(a.get("androidAll")));
    String appPkg = null;
    Matcher am = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(Paths.get(a.get("manifest"))));
    if (am.find()) appPkg = am.group(1);
    // The app package is marked done from the start because aapt already wrote its R.java through
    // -J; done.add also keeps a package shared by several AARs from being written twice.
    Set<String> done = new HashSet<>(); done.add(appPkg);
    int missing = 0;
    for (Lib l : libs) {
      if (l.pkg == null || !Files.exists(l.rtxt) || Files.size(l.rtxt) == 0 || !done.add(l.pkg)) continue;
      missing += writeLibR(l, t, androidAttr, gen);
    }

    // 6. Robolectric binary-resources config
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties pr = new Properties();
    pr.setProperty("android_merged_manifest", Paths.get(a.get("manifest")).toAbsolutePath().toString());
    pr.setProperty("android_merged_resources", appRes.toAbsolutePath().toString());
    pr.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
    pr.setProperty("android_resource_apk", apk.toString());
    pr.setProperty("android_custom_package", appPkg);
    try (Writer w = Files.newBufferedWriter(cfg)) { pr.store(w, "generated by tools/AarPrep.java"); }

    System.out.printf("AarPrep: %d AARs (%d test-only), %d res dirs, %d elements/attributes dropped, %d library R symbols without id%n",
        all.size(), all.size() - main.size(), resDirs.size(), dropped, missing);
    Files.write(work.resolve("dropped.txt"), notes);
  }

  /** rewrites android.support.* references (classes, layouts, manifest) of a support-library AAR to androidx */
  static Path jetify(Path aar, Path dir) throws IOException {
    Files.createDirectories(dir);
    Path out = dir.resolve(aar.getFileName());
    var cfg = com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig();
    var proc = com.android.tools.build.jetifier.processor.Processor.Companion.createProcessor3(cfg, false, false, true, false, false, null);
    proc.transform2(Set.of(new com.android.tools.build.jetifier.processor.FileMapping(aar.toFile(), out.toFile())), true, false);
    return out;
  }

  /**
   * Drops jar manifests, signature files, module descriptors and multi-release version trees, so
   * no single jar's metadata ends up applied to the merged class directory.
   */
  static boolean keepClassEntry(String n) {
    return !(n.equals("META-INF/MANIFEST.MF") || n.endsWith(".SF") || n.endsWith(".RSA") || n.endsWith(".DSA")
        || n.equals("module-info.class") || n.startsWith("META-INF/versions/"));
  }

  /**
   * One unpacked AAR: name from its file name, dir its unpack folder under work/aar, pkg from its
   * manifest (null when absent), rtxt its R.txt, which may be missing or empty.
   */
  static class Lib { String name, pkg; Path dir, rtxt; }

  // ---------------------------------------------------------------- res rewriting
  static final Pattern ANDROID_REF = Pattern.compile("[@?]\\*?android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)|[@?]\\*?([a-z-]+)/android:([A-Za-z0-9_.]+)");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static String macroExpand(String s) {
    for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
      Matcher m = MACRO_REF.matcher(s);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String v = macros.get(m.group(1));
        if (v == null) throw new IllegalStateException("unknown macro " + m.group(1));
        // quoteReplacement keeps '$' and '\' in a macro value literal instead of being read as
        // group references.
        m.appendReplacement(sb, Matcher.quoteReplacement(v));
      }
      m.appendTail(sb);
      s = sb.toString();
    }
    return s;
  }

  /** true if every android: reference in s names a public resource of the framework given to aapt */
  static boolean refsKnown(String s, boolean valueIsAttrRef) {
    Matcher m = ANDROID_REF.matcher(s);
    while (m.find()) {
      // Handles both reference spellings: "@android:color/white" gives type color and name white
      // from groups 1 and 2, "@color/android:white" the same from groups 3 and 4;
      // "?android:textColor" has no type and is checked as "attr/textColor".
      String type = m.group(3) != null ? m.group(3) : m.group(1), name = m.group(3) != null ? m.group(4) : m.group(2);
      if (type == null) type = "attr";           // ?android:foo
      // References with '*' name private framework resources, which are never in fwPublic, so they
      // are not judged here.
      if (m.group(0).contains("*")) continue;    // private ref, leave to aapt
      if (!fwPublic.contains(type + "/" + name)) return false;
    }
    return true;
  }

  /**
   * The name comes without its "android:" prefix; callers strip it with substring(8), the length
   * of that prefix.
   */
  static boolean attrKnown(String androidAttrName) { return fwPublic.contains("attr/" + androidAttrName); }

  static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

  static void rewriteRes(Path src, Path dst) throws Exception {
    // aapt v1 rejects a forward @id/x reference to an @+id/x declared later in the same file:
    // declare every @+id of this res dir up front in a values file.
    Set<String> newIds = new TreeSet<>();
    // First pass: collects every "@+id/name" from the non-values XML files of this res dir, before
    // any file is copied.
    try (var st = Files.walk(src)) {
      for (Path f : (Iterable<Path>) st.filter(p -> p.toString().endsWith(".xml"))::iterator) {
        if (f.getParent().getFileName().toString().startsWith("values")) continue;
        Matcher m = NEW_ID.matcher(Files.readString(f));
        while (m.find()) newIds.add(m.group(1));
      }
    }
    if (!newIds.isEmpty()) {
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      // The TreeSet gives the ids in sorted order, so the generated values file is the same for
      // the same input.
      for (String id : newIds) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
      Files.createDirectories(dst.resolve("values"));
      Files.writeString(dst.resolve("values/aarprep_declared_ids.xml"), sb.append("</resources>\n"));
    }
    // Second pass copies every file into dst at the same relative path, rewriting XML files and
    // skipping the ones dropped whole.
    try (var st = Files.walk(src)) {
      for (Path f : (Iterable<Path>) st.filter(Files::isRegularFile)::iterator) {
        Path out = dst.resolve(src.relativize(f).toString());
        Files.createDirectories(out.getParent());
        String dir = f.getParent().getFileName().toString();
        if (!f.toString().endsWith(".xml")) { Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING); continue; }
        String text = Files.readString(f);
        // Macros are expanded in the raw text before parsing, so both the framework checks and the
        // XML rewriting see the expanded values.
        String expanded = text.contains("@macro/") ? macroExpand(text) : text;
        Matcher api = Pattern.compile("-v(\\d+)$").matcher(dir);
        // For example a file in "drawable-v31" that references a framework resource not public in
        // the API 29 framework is skipped entirely; values dirs are never dropped whole and are
        // pruned element by element in rewriteValues instead.
        if (!dir.startsWith("values") && api.find() && Integer.parseInt(api.group(1)) >= 30 && !refsKnown(expanded, false)) {
          note(f, "whole file dropped (API " + api.group(1) + " only, needs framework resources newer than aapt's -I)");
          continue;
        }
        Document d = parse(expanded);
        // A file whose macros were expanded counts as changed, so the expanded text is written out
        // even when no element was rewritten.
        boolean changed = !expanded.equals(text);
        if (dir.startsWith("values")) changed |= rewriteValues(d, f);
        else {
          int[] counter = {0};
          changed |= rewriteXmlFile(d, d.getDocumentElement(), f, out, counter);
          if (d.getDocumentElement() == null) { note(f, "whole file dropped"); continue; }
        }
        if (changed) write(d, out); else Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static boolean rewriteValues(Document d, Path f) {
    boolean changed = false;
    Element root = d.getDocumentElement();
    // children() returns a separate list, so removing or replacing children of root inside this
    // loop does not upset the iteration.
    for (Element e : children(root)) {
      String tag = e.getTagName();
      // Macro values were already expanded into the text, so their definitions are taken out of
      // the values file.
      if (tag.equals("macro")) { root.removeChild(e); changed = true; continue; }
      if (tag.equals("id")) {                         // aapt2-only shorthand
        Element item = d.createElement("item");
        item.setAttribute("type", "id");
        item.setAttribute("name", e.getAttribute("name"));
        root.replaceChild(item, e); changed = true; continue;
      }
      // For example <dimen name="w">50%</dimen> becomes <item type="dimen" format="fraction"
      // name="w">50%</item>.
      if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {   // aapt2 allows fractions in <dimen>
        Element item = d.createElement("item");
        item.setAttribute("type", "dimen");
        item.setAttribute("format", "fraction");
        item.setAttribute("name", e.getAttribute("name"));
        item.setTextContent(e.getTextContent().trim());
        root.replaceChild(item, e); changed = true; continue;
      }
      if (tag.equals("declare-styleable")) {
        for (Element at : children(e)) {
          String n = at.getAttribute("name");
          if (!n.startsWith("android:")) continue;
          // A framework attr that the API 29 framework does not make public is removed from the
          // styleable and noted.
          if (!attrKnown(n.substring(8))) { e.removeChild(at); note(f, "styleable " + e.getAttribute("name") + ": " + n); changed = true; continue; }
          if (at.hasAttribute("format") || at.hasChildNodes()) {  // android attrs cannot be redefined in aapt v1
            at.removeAttribute("format");
            while (at.getFirstChild() != null) at.removeChild(at.getFirstChild());
            changed = true;
          }
        }
        continue;
      }
      // Style items are removed one by one when they name an unknown framework attr or reference
      // an unknown framework resource; the whole style goes only when its parent does.
      if (tag.equals("style")) {
        for (Element it : children(e)) {
          String n = it.getAttribute("name");
          boolean bad = n.startsWith("android:") && !attrKnown(n.substring(8));
          bad |= !refsKnown(it.getTextContent(), false);
          if (bad) { e.removeChild(it); note(f, "style " + e.getAttribute("name") + ": item " + n + " = " + it.getTextContent().trim()); changed = true; }
        }
        if (!refsKnown(e.getAttribute("parent"), false)) { note(f, "style " + e.getAttribute("name") + " parent " + e.getAttribute("parent") + " -> removed style"); root.removeChild(e); changed = true; }
        continue;
      }
      // Any other value resource is removed whole when its text references a framework resource
      // the framework does not make public.
      if (!refsKnown(e.getTextContent(), false)) {
        note(f, tag + " " + e.getAttribute("name") + " = " + e.getTextContent().trim() + " -> removed");
        root.removeChild(e); changed = true;
      }
    }
    return changed;
  }

  /** layouts, drawables, colors, animators ...: drop unknown android: attributes, outline aapt:attr */
  static boolean rewriteXmlFile(Document d, Element e, Path f, Path out, int[] counter) throws Exception {
    boolean changed = false;
    NamedNodeMap attrs = e.getAttributes();
    // Walks the live attribute map from the end, so removing one attribute does not shift the
    // indexes still to be visited.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr at = (Attr) attrs.item(i);
      String n = at.getName();
      boolean bad = n.startsWith("android:") && !attrKnown(n.substring(8));
      bad |= !refsKnown(at.getValue(), false);
      if (bad) { e.removeAttribute(n); note(f, "<" + e.getTagName() + "> " + n + "=\"" + at.getValue() + "\""); changed = true; }
    }
    for (Element c : children(e)) {
      // For example the first aapt:attr name="android:drawable" inside drawable-v21/foo.xml
      // becomes drawable-v21/foo__inline0.xml, and the parent gets
      // android:drawable="@drawable/foo__inline0"; counter is shared through the recursion, so
      // each inline resource of one file gets the next number.
      if (c.getTagName().equals("aapt:attr")) {   // aapt2 inline resource -> separate file
        // The first element child is taken as the inline resource; an aapt:attr with no element
        // child makes get(0) throw.
        Element inner = children(c).get(0);
        String base = out.getFileName().toString().replaceAll("\\.xml$", "");
        String name = base + "__inline" + (counter[0]++);
        Document nd = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element copy = (Element) nd.importNode(inner, true);
        // The extracted element becomes a document root, so it needs the android namespace
        // declaration its former ancestors carried.
        copy.setAttribute("xmlns:android", "http://schemas.android.com/apk/res/android");
        nd.appendChild(copy);
        // The inline resource goes through the same attribute filtering and nested extraction; its
        // result is not needed because the new file is written in any case.
        rewriteXmlFile(nd, copy, f, out, counter);
        write(nd, out.getParent().resolve(name + ".xml"));
        e.setAttribute(c.getAttribute("name"), "@" + out.getParent().getFileName().toString().replaceAll("-.*", "") + "/" + name);
        e.removeChild(c);
        changed = true;
        continue;
      }
      changed |= rewriteXmlFile(d, c, f, out, counter);
    }
    return changed;
  }

  // A resource dropped above (e.g. values-v31 colors = @android:color/system_*) can leave other
  // resources pointing at nothing: drop those too, until nothing dangles.
  static final Pattern LOCAL_REF = Pattern.compile("@([a-z-]+)/([A-Za-z0-9_.]+)(?![A-Za-z0-9_.:])");
  /**
   * Maps a values tag to the resource type it defines, so string-array and integer-array both
   * define "array/name"; <item> uses its type attribute instead, and tags not listed define
   * nothing.
   */
  static final Map<String, String> TAG_TYPE = Map.ofEntries(Map.entry("color", "color"), Map.entry("dimen", "dimen"),
      Map.entry("string", "string"), Map.entry("style", "style"), Map.entry("bool", "bool"), Map.entry("integer", "integer"),
      Map.entry("fraction", "fraction"), Map.entry("drawable", "drawable"), Map.entry("plurals", "plurals"),
      Map.entry("array", "array"), Map.entry("string-array", "array"), Map.entry("integer-array", "array"), Map.entry("attr", "attr"));

  static boolean dangles(String text, Set<String> defined) {
    Matcher m = LOCAL_REF.matcher(text);
    while (m.find()) if (!defined.contains(m.group(1) + "/" + m.group(2))) return true;
    return false;
  }

  /**
   * Each round rebuilds the set of defined resources from disk, since a removal in one round can
   * leave another resource dangling; it stops after a round that changes nothing, or after 20
   * rounds.
   */
  static void pruneDangling(List<Path> resDirs) throws Exception {
    for (int round = 0; round < 20; round++) {
      Set<String> defined = new HashSet<>();
      Map<Path, Document> values = new LinkedHashMap<>();
      List<Path> others = new ArrayList<>();
      for (Path rd : resDirs) try (var st = Files.walk(rd)) {
        for (Path f : (Iterable<Path>) st.filter(Files::isRegularFile)::iterator) {
          // The resource type is the dir name up to its first '-', so "values-v31" counts as
          // values and "drawable-hdpi" as drawable.
          String dir = f.getParent().getFileName().toString(), type = dir.replaceAll("-.*", "");
          if (type.equals("values")) {
            Document d = parse(Files.readString(f));
            values.put(f, d);
            for (Element e : children(d.getDocumentElement())) {
              String t = e.getTagName().equals("item") ? e.getAttribute("type") : TAG_TYPE.get(e.getTagName());
              if (t != null && !t.isEmpty()) defined.add(t + "/" + e.getAttribute("name"));
              if (e.getTagName().equals("declare-styleable"))
                for (Element at : children(e)) if (!at.getAttribute("name").contains(":")) defined.add("attr/" + at.getAttribute("name"));
            }
          } else {
            String n = f.getFileName().toString();
            // A file outside values defines its type and the name before the first '.', so
            // "drawable-hdpi/ic_x.9.png" defines "drawable/ic_x".
            defined.add(type + "/" + n.substring(0, n.indexOf('.') < 0 ? n.length() : n.indexOf('.')));
            if (n.endsWith(".xml")) { others.add(f); Matcher m = NEW_ID.matcher(Files.readString(f)); while (m.find()) defined.add("id/" + m.group(1)); }
          }
        }
      }
      boolean changed = false;
      for (var en : values.entrySet()) {
        Path f = en.getKey(); Document d = en.getValue(); Element root = d.getDocumentElement(); boolean mod = false;
        for (Element e : children(root)) {
          // Styleables are never pruned, as their children name attrs and hold no @type/name
          // references.
          if (e.getTagName().equals("declare-styleable")) continue;
          if (e.getTagName().equals("style")) {
            if (dangles(e.getAttribute("parent"), defined)) { root.removeChild(e); note(f, "style " + e.getAttribute("name") + ": dangling parent " + e.getAttribute("parent")); mod = true; continue; }
            for (Element it : children(e)) if (dangles(it.getTextContent(), defined)) { e.removeChild(it); note(f, "style " + e.getAttribute("name") + ": dangling item " + it.getAttribute("name") + " = " + it.getTextContent().trim()); mod = true; }
            continue;
          }
          if (dangles(e.getTextContent(), defined)) { root.removeChild(e); note(f, e.getTagName() + " " + e.getAttribute("name") + " = " + e.getTextContent().trim() + ": dangling -> removed"); mod = true; }
        }
        if (mod) { write(d, f); changed = true; }
      }
      for (Path f : others) {
        String text = Files.readString(f);
        // A cheap check on the raw text decides whether a file needs parsing at all.
        if (!dangles(text.replaceAll("@\\+id/", "@id/"), defined)) continue;
        Document d = parse(text);
        boolean[] mod = {false};
        pruneAttrs(d.getDocumentElement(), defined, f, mod);
        if (mod[0]) { write(d, f); changed = true; }
      }
      if (!changed) return;
    }
  }

  /**
   * Only attributes whose value dangles are removed; elements themselves are kept, and values that
   * declare a new id are skipped.
   */
  static void pruneAttrs(Element e, Set<String> defined, Path f, boolean[] mod) {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr at = (Attr) attrs.item(i);
      if (at.getValue().startsWith("@+id/")) continue;
      if (dangles(at.getValue(), defined)) { note(f, "<" + e.getTagName() + "> " + at.getName() + "=\"" + at.getValue() + "\": dangling"); e.removeAttribute(at.getName()); mod[0] = true; }
    }
    for (Element c : children(e)) pruneAttrs(c, defined, f, mod);
  }

  /**
   * Prefixes the file with its grandparent folder name: a library file under
   * work/aar/foo/res/values/x.xml is noted as "foo/values/x.xml", while files pruned under
   * work/res are noted with "res/" in front.
   */
  static void note(Path f, String s) { dropped++; notes.add(f.getParent().getParent().getParent().getFileName() + "/" + f.getParent().getFileName() + "/" + f.getFileName() + ": " + s); }

  /**
   * Collects only element children, as a separate list, so callers can remove nodes while looping
   * over it.
   */
  static List<Element> children(Node n) {
    List<Element> l = new ArrayList<>();
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
    return l;
  }

  /**
   * Parsing is not namespace-aware, so names such as "android:text" and "aapt:attr" stay plain
   * strings and the prefix tests above work on them.
   */
  static Document parse(String s) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(false);
    return f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(s)));
  }

  static void write(Document d, Path out) throws Exception {
    Transformer tr = TransformerFactory.newInstance().newTransformer();
    tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    Files.createDirectories(out.getParent());
    try (OutputStream os = Files.newOutputStream(out)) { tr.transform(new DOMSource(d), new StreamResult(os)); }
  }

  // ---------------------------------------------------------------- R generation
  static class Table {
    Map<String, Integer> ids = new HashMap<>();                      // "type/name" -> id
    Map<String, Map<String, Integer>> styleableChildIds = new HashMap<>(); // styleable -> child field -> attr id
    /**
     * Each R.txt line is "int type name 0xID", "int[] styleable Name { 0x..., ... }" or "int
     * styleable Name_child N"; split(" ", 4) gives the kind, type, name and value.
     */
    static Table read(Path rtxt) throws IOException {
      Table t = new Table();
      Map<String, int[]> arrays = new HashMap<>();
      List<String[]> idx = new ArrayList<>();
      for (String line : Files.readAllLines(rtxt)) {
        String[] p = line.split(" ", 4);
        if (p.length < 4) continue;
        if (p[0].equals("int[]")) {
          String body = p[3].replaceAll("[{}\\s]", "");
          // Ids go through Long and are cast to int because values of 0x80000000 and above do not
          // fit Integer.parseInt; substring(2) drops the "0x".
          int[] v = body.isEmpty() ? new int[0] : Arrays.stream(body.split(",")).mapToInt(x -> (int) Long.parseLong(x.substring(2), 16)).toArray();
          arrays.put(p[2], v);
        } else if (p[1].equals("styleable")) idx.add(p);
        else t.ids.put(p[1] + "/" + p[2], (int) Long.parseLong(p[3].substring(2), 16));
      }
      // index entries: "int styleable Parent_child N" ; the parent is the longest array name that prefixes it
      for (String[] p : idx) {
        String field = p[2];
        int n = Integer.parseInt(p[3].trim());
        // For example "Foo_Bar_android_text 2" first tries "Foo_Bar_android", then "Foo_Bar"; if
        // that array exists with more than 2 entries, child "android_text" of Foo_Bar gets the
        // array's third id.
        for (int cut = field.lastIndexOf('_'); cut > 0; cut = field.lastIndexOf('_', cut - 1)) {
          int[] arr = arrays.get(field.substring(0, cut));
          if (arr != null && n < arr.length) {
            t.styleableChildIds.computeIfAbsent(field.substring(0, cut), k -> new HashMap<>()).put(field.substring(cut + 1), arr[n]);
            break;
          }
        }
      }
      // Styleables with no index entries still get an empty map, so lookups by writeLibR find the
      // name.
      for (String s : arrays.keySet()) t.styleableChildIds.putIfAbsent(s, new HashMap<>());
      return t;
    }
  }

  /**
   * The class loader has no parent, so android.R$attr comes only from the given jar; every static
   * int field gives an attr name and its id.
   */
  static Map<String, Integer> androidAttrIds(Path androidAll) throws Exception {
    Map<String, Integer> m = new HashMap<>();
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
      Class<?> c = Class.forName("android.R$attr", false, cl);
      for (Field f : c.getFields()) if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) m.put(f.getName(), f.getInt(null));
    }
    return m;
  }

  /**
   * Writes the library's R.java with the ids of aapt's single package run instead of the library's
   * own R.txt ids, and returns how many symbols or styleable children got no id; those are left
   * out and noted.
   */
  static int writeLibR(Lib l, Table t, Map<String, Integer> androidAttr, Path gen) throws IOException {
    Map<String, StringBuilder> types = new TreeMap<>();
    List<String> lines = Files.readAllLines(l.rtxt);
    Map<String, List<String>> styleables = new LinkedHashMap<>();
    Set<String> arrayNames = new HashSet<>();
    // First pass collects every styleable array name, so the second pass can attach each
    // "Name_child" entry to its array.
    for (String line : lines) { String[] p = line.split(" ", 4); if (p.length == 4 && p[0].equals("int[]")) { arrayNames.add(p[2]); styleables.put(p[2], new ArrayList<>()); } }
    int missing = 0;
    for (String line : lines) {
      String[] p = line.split(" ", 4);
      if (p.length < 4 || p[0].equals("int[]")) continue;
      if (p[1].equals("styleable")) {
        String field = p[2];
        // Same longest-prefix search as Table.read, but without checking the index, so children
        // keep their order in the library's R.txt.
        for (int cut = field.lastIndexOf('_'); cut > 0; cut = field.lastIndexOf('_', cut - 1))
          if (arrayNames.contains(field.substring(0, cut))) { styleables.get(field.substring(0, cut)).add(field.substring(cut + 1)); break; }
        continue;
      }
      Integer id = t.ids.get(p[1] + "/" + p[2]);
      if (id == null) { missing++; notes.add("R " + l.pkg + ": no id for " + p[1] + "/" + p[2]); continue; }
      types.computeIfAbsent(p[1], k -> new StringBuilder()).append(String.format("    public static final int %s = 0x%08x;%n", p[2], id));
    }
    StringBuilder sty = types.computeIfAbsent("styleable", k -> new StringBuilder());
    for (var en : styleables.entrySet()) {
      Map<String, Integer> known = t.styleableChildIds.getOrDefault(en.getKey(), Map.of());
      List<long[]> kids = new ArrayList<>();   // {id, position in list}
      List<String> names = en.getValue();
      boolean ok = true;
      for (int i = 0; i < names.size(); i++) {
        String c = names.get(i);
        Integer id = known.get(c);
        // Child ids come first from aapt's styleable arrays, then for "android_" children from the
        // android-all attrs (substring(8) drops "android_"), then from the app's own attr ids.
        if (id == null && c.startsWith("android_")) id = androidAttr.get(c.substring(8));
        if (id == null) id = t.ids.get("attr/" + c);
        if (id == null) { ok = false; missing++; notes.add("R " + l.pkg + ": no attr id for styleable " + en.getKey() + "_" + c); continue; }
        // Masking to an unsigned long makes the sort below order ids as unsigned numbers.
        kids.add(new long[] {id & 0xffffffffL, i});
      }
      // The array is written in id order and each index constant is the child's position in it;
      // for example b = 0x7f040002 and android_text = 0x0101014f give { 0x0101014f, 0x7f040002 }
      // with Foo_android_text = 0 and Foo_b = 1.
      kids.sort(Comparator.comparingLong(k -> k[0]));
      sty.append("    public static final int[] ").append(en.getKey()).append(" = {");
      for (int i = 0; i < kids.size(); i++) sty.append(i == 0 ? " " : ", ").append(String.format("0x%08x", kids.get(i)[0]));
      sty.append(" };\n");
      for (int i = 0; i < kids.size(); i++)
        sty.append(String.format("    public static final int %s_%s = %d;%n", en.getKey(), names.get((int) kids.get(i)[1]), i));
    }
    StringBuilder src = new StringBuilder("/* generated by tools/AarPrep.java from " + l.name + "/R.txt */\npackage " + l.pkg + ";\n\npublic final class R {\n  private R() {}\n");
    // The TreeMap writes the nested classes in alphabetical order, and types with no entries, such
    // as an empty styleable, are left out.
    for (var en : types.entrySet()) {
      if (en.getValue().length() == 0) continue;
      src.append("  public static final class ").append(en.getKey()).append(" {\n").append(en.getValue()).append("  }\n");
    }
    src.append("}\n");
    Path out = gen.resolve(l.pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, src);
    return missing;
  }

  // ---------------------------------------------------------------- files
  static List<Path> readList(String file) throws IOException {
    List<Path> l = new ArrayList<>();
    // The file holds one line of paths joined with File.pathSeparator; surrounding whitespace is
    // trimmed and blank entries are skipped.
    for (String s : Files.readString(Paths.get(file)).trim().split(File.pathSeparator)) if (!s.isBlank()) l.add(Paths.get(s.trim()));
    return l;
  }

  static List<Path> xmlFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (var st = Files.walk(dir)) { return st.filter(p -> p.toString().endsWith(".xml")).toList(); }
  }

  interface Keep { boolean test(String name); }

  static void unzip(Path zip, Path dest, Keep keep) throws IOException {
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (keep != null && !keep.test(e.getName())) continue;
        // An entry whose normalized path leaves dest, such as "../x", throws instead of being
        // written.
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest.normalize())) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Paths are deleted in reverse sorted order, so every file and subfolder goes before the
    // folder that holds it.
    try (var st = Files.walk(p)) { for (Path x : (Iterable<Path>) st.sorted(Comparator.reverseOrder())::iterator) Files.delete(x); }
  }
}
