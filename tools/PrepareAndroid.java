// Build step run by maven-antrun before javac (generate-sources). The Android Gradle plugin is not
// used here, so this does its part: unpack each aar's classes, run Debian's aapt v1 over the app's
// and the aars' res to make R.java and the resource apk, write each library's R from its R.txt, and
// generate the ViewBinding classes (package unnamed) from the app's layouts. An aar still on the old
// support library (it names android/support/ and never androidx/) is first rewritten by Jetifier.
// Args: basedir, framework-res.apk, main aars (path-separated), test aars (path-separated).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import org.w3c.dom.*;

public class PrepareAndroid {
    /**
     * base is the project directory from args[0] and target its target folder; main sets both
     * before calling anything else, and jetify depends on target being set.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = base.resolve("target");
        // A missing argument becomes "", which split turns into an empty list, so both aar lists
        // are optional; args[1] has no such default because the aapt command needs it.
        List<Path> mainAars = split(args.length > 2 ? args[2] : "");
        List<Path> testAars = split(args.length > 3 ? args[3] : "");
        Path stamp = target.resolve("android-prep.stamp");
        // The key joins the raw arguments with the newest modification times under the app's res,
        // its manifest and the tools folder, so editing any of these, or changing an aar path,
        // gives a different key and the whole step runs again.
        String key = String.join("\n", args) + "\n" + newest(base.resolve("src/main/res"))
                + newest(base.resolve("src/main/AndroidManifest.xml")) + newest(base.resolve("tools"));
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) {
            return;
        }
        // The folder is wiped first so that files left by an earlier version of an aar cannot
        // survive in its unpacked res.
        Path aarRes = target.resolve("aar-res");
        deleteTree(aarRes);
        // Maps each library's manifest package to its R.txt, in aar order; a later aar with the
        // same package replaces the earlier entry.
        Map<String, Path> libSymbols = new LinkedHashMap<>();
        // The app's own res is the first -S directory, and aapt v1 lets the leftmost directory win
        // when several define the same resource.
        List<String> resArgs = new ArrayList<>(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path aar : mainAars) {
            // Only a trailing ".aar" is stripped, so "core-1.2.0.aar" unpacks into
            // aar-res/core-1.2.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aarRes.resolve(name);
            // Main aar classes go into target/classes beside the compiled app classes, after any
            // support-library aar has been rewritten by jetify.
            String pkg = unpack(jetify(aar), target.resolve("classes"), dir);
            if (Files.isDirectory(dir.resolve("res"))) {
                resArgs.add("-S");
                resArgs.add(dir.resolve("res").toString());
            }
            // An aar with res but no R.txt, or no package in its manifest, still gives its res to
            // aapt but gets no R class.
            if (pkg != null && Files.exists(dir.resolve("R.txt"))) {
                libSymbols.put(pkg, dir.resolve("R.txt"));
            }
        }
        // Test aars are not jetified and their res is never passed to aapt; only their classes in
        // test-classes are used, and their folder keeps the extension, e.g. test-foo.aar.
        for (Path aar : testAars) {
            unpack(aar, target.resolve("test-classes"), aarRes.resolve("test-" + aar.getFileName()));
        }
        // Cleared so that the R class of a library no longer listed does not remain on the source
        // path.
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        // -m puts R.java in package folders under -J, -I links against the framework apk, and
        // --auto-add-overlay accepts resources that exist only in a later -S directory instead of
        // rejecting them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        cmd.addAll(resArgs);
        // On a non-zero exit the step throws before the stamp is written, so the next build runs
        // aapt again.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // The app's R.txt lines read like "int id send_button 0x7f0a0001" or "int[] styleable Foo
        // { 0x1, 0x2 }"; the limit of 4 keeps everything after the name, braces and spaces
        // included, as one value keyed by "id send_button".
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            values.put(f[1] + " " + f[2], f[3]);
        }
        // Each library's R gets the numbers from the app's table, so library code and
        // resources.ap_ agree on the same ids.
        for (Map.Entry<String, Path> lib : libSymbols.entrySet()) {
            writeLibraryR(lib.getKey(), lib.getValue(), values, gen);
        }
        Path bindings = target.resolve("generated-sources/bindings");
        deleteTree(bindings);
        writeBindings(base.resolve("src/main/res/layout"), bindings.resolve("unnamed"));
        // Written only after every step succeeded, so a failed run never leaves a matching stamp.
        Files.writeString(stamp, key);
    }

    /**
     * Splits on the platform path separator and drops blank pieces, so "" gives an empty list and
     * "a.aar::b.aar" gives two paths.
     */
    static List<Path> split(String s) {
        return Arrays.stream(s.split(File.pathSeparator)).filter(x -> !x.isBlank()).map(Paths::get)
                .collect(Collectors.toList());
    }

    /**
     * For a file this is its own time; for a directory it is the largest time of the directory and
     * everything under it, as a decimal string.
     */
    static String newest(Path p) throws IOException {
        if (!Files.exists(p)) {
            return "0";
        }
        try (Stream<Path> s = Files.walk(p)) {
            return String.valueOf(s.mapToLong(x -> x.toFile().lastModified()).max().orElse(0));
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (Files.exists(p)) {
            try (Stream<Path> s = Files.walk(p)) {
                // Reverse order visits children before their parent, so each directory is already
                // empty when it is deleted.
                s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
            }
        }
    }

    /** The aar itself, or for one on the support library, its copy rewritten to androidx by Jetifier. */
    static Path jetify(Path aar) throws IOException {
        // Each entry of classes.jar is read as ISO-8859-1, which maps every byte to one char, so
        // class-file constant pools can be searched for package paths as plain text.
        boolean support = false, androidx = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry classes = zip.getEntry("classes.jar");
            if (classes != null) {
                try (ZipInputStream z = new ZipInputStream(zip.getInputStream(classes))) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        String c = new String(z.readAllBytes(), StandardCharsets.ISO_8859_1);
                        support |= c.contains("android/support/");
                        androidx |= c.contains("androidx/");
                    }
                }
            }
        }
        // An aar is rewritten only when it names android/support/ and nothing names androidx/; a
        // jar without classes.jar keeps both flags false and is returned unchanged.
        if (!support || androidx) {
            return aar;
        }
        Path out = target.resolve("jetified").resolve(aar.getFileName());
        Files.createDirectories(out.getParent());
        Files.deleteIfExists(out);
        // Uses Jetifier's default mapping config and keeps the entries' previous timestamps.
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform(Set.of(new FileMapping(aar.toFile(), out.toFile())), false);
        return out;
    }

    /** Unpacks classes.jar and libs/*.jar into classes, res/ (rewritten for aapt v1) and R.txt into dir. */
    static String unpack(Path aar, Path classes, Path dir) throws IOException {
        // Stays null when the aar has no manifest or its manifest has no package attribute.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // classes.jar and any jars under libs/ all go into the same classes folder, where
                // a later entry with the same path replaces the earlier one.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unzip(zip.getInputStream(e), classes);
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    pkg = m.find() ? m.group(1) : null;
                } else if (n.equals("R.txt") || n.startsWith("res/")) {
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only XML under res/ is rewritten; R.txt and binary resources such as PNGs
                    // are copied byte for byte.
                    if (n.endsWith(".xml")) {
                        data = rewrite(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, data);
                }
            }
        }
        return pkg;
    }

    /** aapt2-era forms that aapt v1 rejects. */
    static String rewrite(String name, String xml) {
        // In values files, <id name="x"/> and <id name="x"></id> both become <item type="id"
        // name="x"/>, and an android: attr drops its format whichever side of the name it is on,
        // e.g. <attr format="color" name="android:textColor"/> becomes <attr
        // name="android:textColor"/>.
        if (name.startsWith("res/values")) {
            xml = xml.replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>")
                    .replaceAll("<id name=(\"[^\"]+\")\\s*>\\s*</id>", "<item type=\"id\" name=$1/>");
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
        } else {
            // In layouts and other XML, a quoted "@id/foo" becomes "@+id/foo", so aapt creates the
            // id when no values file declares it.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Entries under META-INF, such as jar manifests and signatures, are not copied
                // into the classes folder.
                if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
                    Path out = dest.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> values, Path gen) throws IOException {
        // A TreeMap writes the inner classes in name order, such as attr, id, layout, styleable.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            String value = values.get(f[1] + " " + f[2]);
            // A symbol the app's aapt run did not emit is skipped rather than given a made-up
            // value.
            if (f.length < 4 || value == null) {
                continue;
            }
            // Keeps the library's declared type, int or int[], but takes the value from the app's
            // table; the fields are not final, so they are not constant expressions.
            String decl = f[0].equals("int[]") ? "int[] " + f[2] + " = " + value : "int " + f[2] + " = " + value;
            types.computeIfAbsent(f[1], t -> new StringBuilder())
                    .append("        public static ").append(decl).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((t, body) -> src.append("    public static final class ").append(t).append(" {\n")
                .append(body).append("    }\n"));
        src.append("}\n");
        // Package com.example.lib gives gen/com/example/lib/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src);
    }

    // ViewBinding: one class per layout, a field per android:id (camelCase), an <include> with an id
    // bound to the included layout's binding.
    static void writeBindings(Path layouts, Path out) throws Exception {
        // Without a layout folder no bindings are written, but main still writes the stamp.
        if (!Files.isDirectory(layouts)) {
            return;
        }
        Files.createDirectories(out);
        List<Path> files;
        try (Stream<Path> s = Files.list(layouts)) {
            // Sorted so the classes are generated in a stable order.
            files = s.filter(x -> x.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            // "activity_main.xml" gives layout "activity_main" and, through camel, class
            // ActivityMainBinding.
            String layout = file.getFileName().toString().replace(".xml", "");
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
                    .getDocumentElement();
            String cls = camel(layout, true) + "Binding";
            StringBuilder fields = new StringBuilder(), ctorArgs = new StringBuilder(),
                    assigns = new StringBuilder(), finds = new StringBuilder();
            List<Element> all = new ArrayList<>();
            // The list includes the root itself, so a root with an id gets a field too;
            // findViewById on a view matches the view itself when its id fits.
            collect(root, all);
            for (Element e : all) {
                // The parser is not namespace-aware, so the attribute must be spelled
                // "android:id"; an element without it gives "" and is skipped, while
                // "@+id/send_button" becomes field sendButton.
                String id = e.getAttribute("android:id").replaceFirst("^@\\+?id/", "");
                if (id.isEmpty()) {
                    continue;
                }
                String field = camel(id, false);
                String type;
                String find = "root.findViewById(com.velratia.earjoy.R.id." + id + ")";
                // An include with layout="@layout/item_header" gives a field of type
                // ItemHeaderBinding filled by ItemHeaderBinding.bind on the view found by the
                // include's id.
                if (e.getTagName().equals("include")) {
                    String inc = e.getAttribute("layout").replace("@layout/", "");
                    type = camel(inc, true) + "Binding";
                    find = type + ".bind(" + find + ")";
                } else {
                    type = viewClass(e.getTagName());
                    find = "(" + type + ") " + find;
                }
                fields.append("    public final ").append(type).append(' ').append(field).append(";\n");
                // Fields, constructor parameters, assignments and bind arguments are all appended
                // in the same document order, so each findViewById result lands in its own field.
                ctorArgs.append(", ").append(type).append(' ').append(field);
                assigns.append("        this.").append(field).append(" = ").append(field).append(";\n");
                finds.append(",\n                ").append(find);
            }
            String rootType = viewClass(root.getTagName());
            // inflate always inflates with attachToParent false and adds the view to the parent
            // itself afterwards; the one-argument form passes a null parent and false.
            String src = "package unnamed;\n\n"
                    + "/** Generated from layout " + layout + ".xml by tools/PrepareAndroid.java. */\n"
                    + "public final class " + cls + " implements androidx.viewbinding.ViewBinding {\n"
                    + "    private final " + rootType + " rootView;\n" + fields
                    + "\n    private " + cls + "(" + rootType + " rootView" + ctorArgs + ") {\n"
                    + "        this.rootView = rootView;\n" + assigns + "    }\n\n"
                    + "    @Override\n    public " + rootType + " getRoot() {\n        return rootView;\n    }\n\n"
                    + "    public static " + cls + " inflate(android.view.LayoutInflater inflater) {\n"
                    + "        return inflate(inflater, null, false);\n    }\n\n"
                    + "    public static " + cls + " inflate(android.view.LayoutInflater inflater, "
                    + "android.view.ViewGroup parent, boolean attachToParent) {\n"
                    + "        android.view.View root = inflater.inflate(com.velratia.earjoy.R.layout." + layout
                    + ", parent, false);\n"
                    + "        if (attachToParent) {\n            parent.addView(root);\n        }\n"
                    + "        return bind(root);\n    }\n\n"
                    + "    public static " + cls + " bind(android.view.View view) {\n"
                    + "        " + rootType + " root = (" + rootType + ") view;\n"
                    + "        return new " + cls + "(root" + finds + ");\n    }\n}\n";
            Files.writeString(out.resolve(cls + ".java"), src);
        }
    }

    /**
     * Depth-first, parent before children, in document order; text and comment nodes are skipped.
     */
    static void collect(Element e, List<Element> all) {
        all.add(e);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                collect((Element) n, all);
            }
        }
    }

    /**
     * A dotted tag is used as written, e.g. androidx.recyclerview.widget.RecyclerView; View,
     * ViewStub, SurfaceView and TextureView map to android.view, WebView to android.webkit, and
     * any other tag to android.widget, e.g. TextView becomes android.widget.TextView.
     */
    static String viewClass(String tag) {
        if (tag.contains(".")) {
            return tag;
        }
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView":
                return "android.view." + tag;
            case "WebView":
                return "android.webkit.WebView";
            default:
                return "android.widget." + tag;
        }
    }

    /**
     * Each underscore is dropped and the next char is uppercased, so "btn_send_2" gives "btnSend2"
     * and, with upper true, "item_header" gives "ItemHeader"; "a__b" gives "aB" and a trailing
     * underscore just vanishes.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        boolean up = upper;
        for (char c : s.toCharArray()) {
            if (c == '_') {
                up = true;
            } else {
                b.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return b.toString();
    }
}
