#!/usr/bin/env python3
"""Does for the Maven build what Android's build does before compiling (run by the pom in
generate-sources):
- unpacks the AARs that the dependency plugin copied to target/aars: their classes go to
  target/classes (test-only ones to target/test-classes), their resources to target/aar-res,
  rewritten where Debian's aapt (v1) can't read newer resource files;
- runs aapt over the app's and the libraries' resources: R for the app, one R per library
  package (that library's names, the app's ids), and resources.ap_ for Robolectric;
- gathers the sources to compile into target/src-main: src/main/java and stubs/java, less the
  files the pom lists as not built yet (unless --all=true);
- writes Robolectric's test_config.properties.
"""
import argparse
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
# Packages whose R holds the whole table of the app, like aapt's --extra-packages: the base
# library (its Toolbar reads its R) and stand-ins whose R the code imports.
EXTRA_R_PACKAGES = ["cn.solsarex.android.common", "com.baidu.ocr.ui"]
TEST_ONLY_AARS = ("androidx.test.",)
# The old support library (material-dialogs 0.9 runs on it) gives its classes only: its resources
# carry the same names as AndroidX's, which the build already holds.
CLASSES_ONLY_AARS = ("com.android.support.",)

ap = argparse.ArgumentParser()
ap.add_argument("--basedir", required=True)
ap.add_argument("--target", required=True)
ap.add_argument("--package", required=True)
ap.add_argument("--all", default="false")
ap.add_argument("--unbuilt", default="")
args = ap.parse_args()

target = os.path.abspath(args.target)
base = os.path.abspath(args.basedir)
aar_dir = os.path.join(target, "aars")
unpacked = os.path.join(target, "aar-unpacked")
aar_res = os.path.join(target, "aar-res")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
gen_r = os.path.join(target, "generated-sources", "r")
src_out = os.path.join(target, "src-main")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
app_res = os.path.join(base, "src", "main", "res")


def extract_jar(jar_bytes_path, dest):
    with zipfile.ZipFile(jar_bytes_path) as z:
        for n in z.namelist():
            if n.endswith("/") or n.startswith("META-INF/") and not \
                    n.startswith("META-INF/services/") and not n.endswith(".kotlin_module"):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with z.open(n) as s, open(out, "wb") as d:
                shutil.copyfileobj(s, d)


ID_DECL = re.compile(r'<id\s+name="([^"]+)"\s*/>')
ID_DECL2 = re.compile(r'<id\s+name="([^"]+)"\s*>\s*</id>')
ID_REF = re.compile(r'@id/([A-Za-z0-9_.]+)')


def fix_values(text):
    """aapt v1 can't read <id name=..> elements nor format= on android: attrs in styleables."""
    text = ID_DECL.sub(r'<item type="id" name="\1"/>', text)
    text = ID_DECL2.sub(r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:  # an attr named twice in one styleable
                return ""
            seen.add(name)
            if name.startswith("android:"):
                return re.sub(r'\s+format="[^"]*"', "", a.group(0))
            return a.group(0)
        return re.sub(r'<attr\b[^>]*/>', attr, m.group(0))
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def unpack_aars():
    libs = []  # (name, package, res dir or None, R.txt or None)
    ids = set()
    if not os.path.isdir(aar_dir):
        return libs, ids
    for f in sorted(os.listdir(aar_dir)):
        if not f.endswith(".aar"):
            continue
        name = f[:-4]
        dest = os.path.join(unpacked, name)
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(aar_dir, f)) as z:
                z.extractall(dest)
        out = test_classes if name.startswith(TEST_ONLY_AARS) else classes
        os.makedirs(out, exist_ok=True)
        jars = [os.path.join(dest, "classes.jar")]
        libdir = os.path.join(dest, "libs")
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
        for j in jars:
            if os.path.isfile(j):
                extract_jar(j, out)
        pkg = None
        mf = os.path.join(dest, "AndroidManifest.xml")
        if os.path.isfile(mf):
            m = re.search(r'package="([^"]+)"', open(mf, encoding="utf-8").read())
            pkg = m and m.group(1)
        res = os.path.join(dest, "res")
        fixed = None
        if os.path.isdir(res) and os.listdir(res) and out == classes \
                and not name.startswith(CLASSES_ONLY_AARS):
            fixed = os.path.join(aar_res, name)
            if not os.path.isdir(fixed):
                shutil.copytree(res, fixed)
                for root, _, files in os.walk(fixed):
                    for x in files:
                        p = os.path.join(root, x)
                        if not x.endswith(".xml"):
                            continue
                        t = open(p, encoding="utf-8").read()
                        n = fix_values(t) if os.path.basename(root).startswith("values") else t
                        if n != t:
                            open(p, "w", encoding="utf-8").write(n)
            for root, _, files in os.walk(fixed):
                for x in files:
                    if x.endswith(".xml"):
                        ids.update(ID_REF.findall(open(os.path.join(root, x), encoding="utf-8").read()))
        rtxt = os.path.join(dest, "R.txt")
        libs.append((name, pkg, fixed, rtxt if os.path.isfile(rtxt) else None))
    return libs, ids


def run_aapt(libs, ids):
    ids_dir = os.path.join(target, "aar-ids", "values")
    os.makedirs(ids_dir, exist_ok=True)
    with open(os.path.join(ids_dir, "ids.xml"), "w", encoding="utf-8") as o:
        o.write("<resources>\n")
        for i in sorted(ids):
            o.write(f'  <item type="id" name="{i}"/>\n')
        o.write("</resources>\n")
    symbols = os.path.join(target, "r-symbols")
    shutil.rmtree(gen_r, ignore_errors=True)
    os.makedirs(gen_r, exist_ok=True)
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK_RES, "-J", gen_r, "--output-text-symbols", symbols,
           "-F", os.path.join(target, "resources.ap_")]
    for d in [app_res, os.path.join(base, "stubs", "res")]:
        if os.path.isdir(d):
            cmd += ["-S", d]
    for _, _, res, _ in libs:
        if res:
            cmd += ["-S", res]
    cmd += ["-S", os.path.dirname(ids_dir)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")
    return os.path.join(symbols, "R.txt")


def parse_rtxt(path):
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(pkg, entries):
    by_type = {}
    for (typ, name), (kind, value) in entries:
        by_type.setdefault(typ, []).append((kind, name, value))
    d = os.path.join(gen_r, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as o:
        o.write(f"/* Written by tools/prepare.py from aapt's symbols. */\npackage {pkg};\n\npublic final class R {{\n")
        for typ in sorted(by_type):
            o.write(f"  public static final class {typ} {{\n")
            for kind, name, value in by_type[typ]:
                o.write(f"    public static final {kind} {name} = {value};\n")
            o.write("  }\n")
        o.write("}\n")


def write_library_rs(libs, app_rtxt):
    app = parse_rtxt(app_rtxt)
    app_items = sorted(app.items())
    done = {args.package}
    for pkg in EXTRA_R_PACKAGES:
        write_r(pkg, app_items)
        done.add(pkg)
    for name, pkg, _, rtxt in libs:
        if not pkg or pkg in done or not rtxt or name.startswith(TEST_ONLY_AARS):
            continue
        done.add(pkg)
        entries = []
        for key, (kind, value) in sorted(parse_rtxt(rtxt).items()):
            entries.append((key, app.get(key, (kind, value))))
        write_r(pkg, entries)


def gather_sources():
    unbuilt = set()
    if args.all != "true":
        unbuilt = {l.strip() for l in args.unbuilt.splitlines() if l.strip()}
    wanted = {}
    for root_dir in [os.path.join(base, "src", "main", "java"), os.path.join(base, "stubs", "java")]:
        if not os.path.isdir(root_dir):
            continue
        for root, _, files in os.walk(root_dir):
            for x in files:
                if not x.endswith((".kt", ".java")):
                    continue
                p = os.path.join(root, x)
                rel = os.path.relpath(p, root_dir)
                if rel in unbuilt:
                    continue
                wanted[rel] = p
    # Keep unchanged copies so that their timestamps stay.
    for root, _, files in os.walk(src_out):
        for x in files:
            rel = os.path.relpath(os.path.join(root, x), src_out)
            if rel not in wanted:
                os.remove(os.path.join(root, x))
    for rel, p in wanted.items():
        out = os.path.join(src_out, rel)
        if os.path.isfile(out) and os.path.getmtime(out) == os.path.getmtime(p) \
                and os.path.getsize(out) == os.path.getsize(p):
            continue
        os.makedirs(os.path.dirname(out), exist_ok=True)
        shutil.copy2(p, out)
    for root, dirs, files in os.walk(src_out, topdown=False):
        if root != src_out and not os.listdir(root):
            os.rmdir(root)
    with open(os.path.join(target, "src-main.list"), "w") as o:
        o.write("\n".join(sorted(wanted)) + "\n")


def write_test_config():
    d = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as o:
        o.write(f"android_merged_manifest={manifest}\n")
        o.write(f"android_resource_apk={os.path.join(target, 'resources.ap_')}\n")
        o.write(f"android_custom_package={args.package}\n")


libs, ids = unpack_aars()
rtxt = run_aapt(libs, ids)
write_library_rs(libs, rtxt)
gather_sources()
write_test_config()
