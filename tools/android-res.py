#!/usr/bin/env python3
"""Compile the app's and its AARs' resources with Debian's aapt (aapt1, API-29 framework).

Run by the pom (antrun, generate-sources) after the AARs were unzipped to <aar-dir>/<name>/.
  1. copies each AAR's res/ to <work>/aar-res/<name>/ and rewrites what aapt1 can't read
     (aapt2-only syntax such as <macro> and <id/>; formats on android: attrs; attrs newer than API 29);
  2. runs one `aapt package`: R.java for the app package (+ --extra-packages), R.txt, and the
     resource apk (.ap_) that Robolectric loads (test_config.properties: android_resource_apk);
  3. writes an R.java for every AAR package, holding that AAR's symbols (its R.txt) with the
     app's final ids, as Android's own build does: AAR classes refer to their own R class.

usage: android-res.py --manifest M --res DIR --aar-dir DIR --work DIR --gen DIR --apk FILE
                      [--assets DIR] [--extra-packages a:b] [--custom-package P] [--framework APK]
Installs aapt + android-framework-res with apt-get when they are missing and it runs as root
(set ANDROID_RES_NO_INSTALL=1 to forbid that).
"""
import argparse
import os
import re
import shutil
import subprocess
import sys

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
RES_AUTO = "http://schemas.android.com/apk/res-auto"


def framework_resources(framework):
    """{(type, name)} that the framework apk defines (API 29 for Debian's)."""
    out = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True,
                         text=True, check=True).stdout
    return set(re.findall(r"spec resource 0x01[0-9a-f]{6} android:(\w+)/(\w+)", out))


def missing_framework_refs(text, fw):
    refs = set(re.findall(r"@\*?android:(\w+)/([\w.]+)", text))
    return {r for r in refs if r not in fw and r[0] != "attr"}


STANDIN_TYPES = ("color", "dimen", "string", "integer", "bool", "style", "drawable")


def standin_name(name):
    return "android_" + name.replace(".", "_")


def standin_value(typ, name):
    """A private stand-in for a framework resource the API-29 framework lacks."""
    if typ in ("color", "drawable"):
        m = re.match(r"system_(accent1|accent2|accent3|neutral1|neutral2)_(\d+)$", name)
        if m:  # Material You palettes: tone from the shade number (0 white .. 1000 black)
            import colorsys
            hue, sat = {"accent1": (0.60, 0.55), "accent2": (0.60, 0.20), "accent3": (0.85, 0.35),
                        "neutral1": (0.60, 0.02), "neutral2": (0.60, 0.06)}[m.group(1)]
            light = 1.0 - int(m.group(2)) / 1000.0
            r, g, b = colorsys.hls_to_rgb(hue, light, sat)
            return "#FF%02X%02X%02X" % (round(r * 255), round(g * 255), round(b * 255))
        return "#00000000"
    return {"dimen": "0dp", "string": "", "integer": "0", "bool": "false"}.get(typ, "")


def replace_framework_refs(text, missing):
    for typ, name in missing:
        if typ in STANDIN_TYPES:
            text = re.sub(r"@\*?android:%s/%s(?![\w.])" % (typ, re.escape(name)),
                          "@%s/%s" % (typ, standin_name(name)), text)
    return text


def api_level(dirname):
    m = re.search(r"-v(\d+)(?:-|$)", dirname)
    return int(m.group(1)) if m else 0


def fix_values(text):
    # aapt2 shorthand <id name="x"/> -> <item type="id" name="x"/>
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    # aapt1 wants a fraction dimen written as an <item> with format="fraction"
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\"\s*>\s*(-?[\d.]+%p?)\s*</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # <macro> exists only in aapt2: drop the definitions (they are inlined where used)
    text = re.sub(r"<macro\s+name=\"[^\"]+\"\s*>.*?</macro>", "", text, flags=re.S)
    # aapt1 refuses a format on an android: attr inside <declare-styleable>
    text = re.sub(r"(<attr\b[^>]*?name=\"android:\w+\"[^>]*?)\s+format=\"[^\"]*\"", r"\1", text)
    text = re.sub(r"(<attr\b[^>]*?)\s+format=\"[^\"]*\"([^>]*?name=\"android:\w+\")", r"\1\2", text)
    return text


def inline_macros(text, macros):
    return re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), text)


def newer_android_attrs(text, known):
    used = set(re.findall(r"\sandroid:(\w+)\s*=", text))
    used |= set(re.findall(r"name=\"android:(\w+)\"", text))
    used |= set(re.findall(r"\?android:attr/(\w+)", text))
    used |= set(re.findall(r"\?android:(?!attr/)(\w+)", text))
    return used - known


def rewrite_newer_attrs(text, names, is_values):
    """android:X (newer than the framework) -> private attr android_X (app namespace, res-auto)."""
    if not names:
        return text
    pat = "|".join(sorted(names, key=len, reverse=True))
    if is_values:
        # <attr name="android:lStar"/> in styleables and <item name="android:lStar"> in styles
        text = re.sub(r"name=\"android:(%s)\"" % pat, r'name="android_\1"', text)
        text = re.sub(r"\?android:(?:attr/)?(%s)\b" % pat, r"?attr/android_\1", text)
        return text
    # XML files (color/, drawable/, layout/ ...): attribute android:X= -> app:X=
    text2 = re.sub(r"(\s)android:(%s)=" % pat, r"\1rsfix:android_\2=", text)
    text2 = re.sub(r"\?android:(?:attr/)?(%s)\b" % pat, r"?attr/android_\1", text2)
    if text2 != text and "xmlns:rsfix=" not in text2:
        text2 = re.sub(r"(<[A-Za-z][\w.:-]*)", r'\1 xmlns:rsfix="%s"' % RES_AUTO, text2, count=1)
    return text2


def read_manifest_package(path):
    if not os.path.exists(path):
        return None
    m = re.search(r"<manifest[^>]*\spackage=\"([^\"]+)\"", open(path, encoding="utf-8").read())
    return m.group(1) if m else None


def parse_rtxt(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    syms = []
    for line in open(path, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            syms.append((parts[0], parts[1], parts[2], parts[3]))
    return syms


def write_lib_r(pkg, lib_syms, app_index, gen_dir, missing_log):
    by_type = {}
    for kind, typ, name, _ in lib_syms:
        key = (typ, name)
        if key not in app_index:
            # e.g. an old AAR's R.txt also lists symbols of older versions of its dependencies;
            # keep the field so the class links, with an id that matches no resource
            missing_log.append(f"{pkg}: {typ}/{name}")
            app_kind, value = kind, ("{ }" if kind == "int[]" else "0")
        else:
            app_kind, value = app_index[key]
        by_type.setdefault(typ, []).append((app_kind, name, value))
    d = os.path.join(gen_dir, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as f:
        f.write(f"/* Generated by tools/android-res.py from the AAR's R.txt. */\npackage {pkg};\n\n")
        f.write("public final class R {\n")
        for typ in sorted(by_type):
            f.write(f"  public static final class {typ} {{\n")
            for kind, name, value in by_type[typ]:
                if kind == "int[]":
                    f.write(f"    public static final int[] {name} = {value};\n")
                else:
                    f.write(f"    public static final int {name} = {value};\n")
            f.write("  }\n")
        f.write("}\n")


def ensure_tools(framework):
    """Debian's aapt + framework-res.apk; installed here when missing and we are root with apt-get."""
    if shutil.which("aapt") and os.path.exists(framework):
        return
    if os.geteuid() == 0 and shutil.which("apt-get") and os.environ.get("ANDROID_RES_NO_INSTALL") != "1":
        print("android-res.py: installing Debian's aapt and android-framework-res", file=sys.stderr)
        env = dict(os.environ, DEBIAN_FRONTEND="noninteractive")
        subprocess.run(["apt-get", "update", "-q"], check=False, env=env, stdout=sys.stderr)
        subprocess.run(["apt-get", "install", "-y", "-q", "aapt", "android-framework-res"], check=True,
                       env=env, stdout=sys.stderr)
    if not shutil.which("aapt") or not os.path.exists(framework):
        sys.exit("android-res.py: needs Debian's aapt and android-framework-res: "
                 "apt-get install -y aapt android-framework-res")


def merge_assets(app_assets, aar_dir, aars, out):
    """App assets first, then each AAR's assets/ (an earlier file wins)."""
    shutil.rmtree(out, ignore_errors=True)
    srcs = [d for d in app_assets if d and os.path.isdir(d)]
    srcs += [os.path.join(aar_dir, n, "assets") for n in aars
             if os.path.isdir(os.path.join(aar_dir, n, "assets"))]
    if not srcs:
        return None
    for src in srcs:
        for root, _, files in os.walk(src):
            for fn in files:
                rel = os.path.relpath(os.path.join(root, fn), src)
                dst = os.path.join(out, rel)
                if not os.path.exists(dst):
                    os.makedirs(os.path.dirname(dst), exist_ok=True)
                    shutil.copy2(os.path.join(root, fn), dst)
    return out if os.path.isdir(out) else None


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--manifest", required=True)
    ap.add_argument("--res", action="append", required=True, help="app res dir(s), first wins")
    ap.add_argument("--aar-dir", required=True)
    ap.add_argument("--aar-order", default="", help="comma list of AAR dir names, dependents first")
    ap.add_argument("--work", required=True)
    ap.add_argument("--gen", required=True)
    ap.add_argument("--apk", required=True)
    ap.add_argument("--extra-packages", default="")
    ap.add_argument("--custom-package", default="",
                    help="aapt writes the app's R here instead of the manifest package "
                         "(when the manifest package has a hand-written R)")
    ap.add_argument("--framework", default=FRAMEWORK)
    ap.add_argument("--assets", action="append", default=[], help="app assets dir (may be absent)")
    ap.add_argument("--no-aar-res", action="store_true")
    a = ap.parse_args()

    ensure_tools(a.framework)
    fw = framework_resources(a.framework)
    known = {n for t, n in fw if t == "attr"}
    fw_api = 29

    aars = sorted(n for n in os.listdir(a.aar_dir) if os.path.isdir(os.path.join(a.aar_dir, n))
                  and not n.startswith("."))
    if a.aar_order:
        order = [n for n in a.aar_order.split(",") if n]
        aars = [n for n in order if n in aars] + [n for n in aars if n not in order]

    work_res = os.path.join(a.work, "aar-res")
    shutil.rmtree(work_res, ignore_errors=True)
    res_dirs = []
    macros, newer = {}, set()
    libs = []  # (name, package, R.txt)
    for n in aars:
        base = os.path.join(a.aar_dir, n)
        pkg = read_manifest_package(os.path.join(base, "AndroidManifest.xml"))
        rtxt = os.path.join(base, "R.txt")
        if pkg and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            libs.append((n, pkg, rtxt))
        res = os.path.join(base, "res")
        if a.no_aar_res or not os.path.isdir(res) or not any(os.scandir(res)):
            continue
        res_dirs.append((n, res))
        for root, _, files in os.walk(res):
            for fn in files:
                if fn.endswith(".xml"):
                    t = open(os.path.join(root, fn), encoding="utf-8").read()
                    for m in re.finditer(r"<macro\s+name=\"([^\"]+)\"\s*>(.*?)</macro>", t, re.S):
                        macros[m.group(1)] = m.group(2).strip()
                    newer |= newer_android_attrs(t, known)
    # a macro may name another macro
    for _ in range(5):
        macros = {k: inline_macros(v, macros) for k, v in macros.items()}
    app_newer = set()
    for d in a.res:
        for root, _, files in os.walk(d):
            for fn in files:
                if fn.endswith(".xml"):
                    app_newer |= newer_android_attrs(open(os.path.join(root, fn), encoding="utf-8").read(), known)
    if app_newer:
        print("android-res.py: the app's own res uses android: attrs newer than the framework: "
              + ", ".join(sorted(app_newer)), file=sys.stderr)

    fixed_dirs = []
    dropped, plus_ids, standins = [], set(), set()
    for n, res in res_dirs:
        dst = os.path.join(work_res, n)
        shutil.copytree(res, dst)
        for root, _, files in os.walk(dst):
            for fn in files:
                if not fn.endswith(".xml"):
                    continue
                p = os.path.join(root, fn)
                t = orig = open(p, encoding="utf-8").read()
                miss = missing_framework_refs(t, fw)
                if miss:
                    standins.update(m for m in miss if m[0] in STANDIN_TYPES)
                    t = replace_framework_refs(t, miss)
                    if any(m[0] not in STANDIN_TYPES for m in miss):
                        if api_level(os.path.basename(root)) > fw_api:
                            os.remove(p)  # a lower-API variant of this resource stays
                            dropped.append(os.path.relpath(p, work_res))
                            continue
                        print(f"android-res.py: {p} names framework resources the API-{fw_api} "
                              f"framework lacks: {sorted(miss)}", file=sys.stderr)
                plus_ids |= set(re.findall(r"@\+id/(\w+)", t))
                is_values = os.path.basename(root).startswith("values")
                t2 = inline_macros(t, macros)
                if is_values:
                    t2 = fix_values(t2)
                t2 = rewrite_newer_attrs(t2, newer, is_values)
                if t2 != orig:
                    open(p, "w", encoding="utf-8").write(t2)
        fixed_dirs.append(dst)
    if dropped:
        print(f"android-res.py: dropped {len(dropped)} API>{fw_api} resource files that name framework "
              f"resources the API-{fw_api} framework lacks (first: {dropped[:3]})", file=sys.stderr)
    if standins:
        d = os.path.join(work_res, "zz-framework-standins", "values")
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "standins.xml"), "w") as f:
            f.write("<resources>\n")
            for typ, name in sorted(standins):
                if typ == "style":
                    f.write(f'  <style name="{standin_name(name)}"/>\n')
                elif typ == "drawable":
                    f.write(f'  <drawable name="{standin_name(name)}">{standin_value(typ, name)}</drawable>\n')
                else:
                    f.write(f'  <{typ} name="{standin_name(name)}">{standin_value(typ, name)}</{typ}>\n')
            f.write("</resources>\n")
        fixed_dirs.append(os.path.dirname(d))
        print(f"android-res.py: {len(standins)} framework resources newer than API {fw_api} got private "
              f"stand-ins (e.g. {sorted(standins)[:3]})", file=sys.stderr)
    if plus_ids:
        # aapt1 resolves @id/x only after a file with @+id/x was read: declare them all up front
        d = os.path.join(work_res, "zz-ids", "values")
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "ids.xml"), "w") as f:
            f.write("<resources>\n" + "".join(f'  <item type="id" name="{x}"/>\n' for x in sorted(plus_ids))
                    + "</resources>\n")
        fixed_dirs.append(os.path.dirname(d))
    if newer:
        # declare the replacement private attrs once (format-less attrs need a definition)
        d = os.path.join(work_res, "zz-newer-attrs", "values")
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "attrs.xml"), "w") as f:
            f.write("<resources>\n" + "".join(
                f'  <attr name="android_{x}" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n'
                for x in sorted(newer)) + "</resources>\n")
        fixed_dirs.append(os.path.dirname(d))
        print("android-res.py: android: attrs newer than the framework, made private: "
              + ", ".join(sorted(newer)), file=sys.stderr)

    os.makedirs(a.gen, exist_ok=True)
    sym_dir = os.path.join(a.work, "aapt-symbols")
    os.makedirs(sym_dir, exist_ok=True)
    os.makedirs(os.path.dirname(os.path.abspath(a.apk)), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", a.manifest, "-I", a.framework, "-J", a.gen, "-F", a.apk,
           "--output-text-symbols", sym_dir]
    for d in a.res:
        cmd += ["-S", d]
    for d in fixed_dirs:
        cmd += ["-S", d]
    assets = merge_assets(a.assets, a.aar_dir, aars, os.path.join(a.work, "assets"))
    if assets:
        cmd += ["-A", assets]
    if a.extra_packages:
        cmd += ["--extra-packages", a.extra_packages]
    if a.custom_package:
        cmd += ["--custom-package", a.custom_package]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(f"aapt failed ({r.returncode}): {' '.join(cmd)}")

    app_pkg = read_manifest_package(a.manifest)
    own = {app_pkg, a.custom_package} | set(p for p in a.extra_packages.split(":") if p)
    app_index = {(typ, name): (kind, value) for kind, typ, name, value in
                 parse_rtxt(os.path.join(sym_dir, "R.txt"))}
    missing = []
    done = set()
    for n, pkg, rtxt in libs:
        if pkg in own or pkg in done:
            continue
        done.add(pkg)
        write_lib_r(pkg, parse_rtxt(rtxt), app_index, a.gen, missing)
    if missing:
        print(f"android-res.py: {len(missing)} AAR symbols have no resource, given id 0 (first: {missing[:5]})",
              file=sys.stderr)
    print(f"android-res.py: {len(res_dirs)} AAR res dirs, R for {len(done)} AAR packages, "
          f"{len(app_index)} symbols -> {a.apk}")


if __name__ == "__main__":
    main()
