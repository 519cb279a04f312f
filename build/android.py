# Build step for Maven (generate-sources): unpacks the AARs, builds the resources with Debian's aapt and
# writes BuildConfig. Usage: python3 build/android.py <stub server base URL>
import glob, os, re, shutil, subprocess, sys, zipfile

SERVER = sys.argv[1]
T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GEN = f"{T}/generated-sources/r"
LSTAR = "0x01010647"


def unpack(aar, out):
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [f"{out}/classes.jar"] + glob.glob(f"{out}/libs/*.jar"):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(f"{T}/classes", [n for n in z.namelist() if n != "META-INF/MANIFEST.MF"])


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def rewrite_res(src, dst, macros):
    """Copies a library's res folder, rewritten into the forms aapt v1 reads (aapt2 takes the newer ones)."""
    for folder in os.listdir(src):
        if api_level(folder) > 29:
            continue
        for name in os.listdir(f"{src}/{folder}"):
            os.makedirs(f"{dst}/{folder}", exist_ok=True)
            path, out = f"{src}/{folder}/{name}", f"{dst}/{folder}/{name}"
            if not name.endswith(".xml"):
                shutil.copy(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
            text = re.sub(r"<attr format=\"[^\"]+\" (name=\"android:[^\"]+\")", r"<attr \1", text)
            text = re.sub(r"\s*<attr name=\"android:lStar\"\s*/>", "", text)
            text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>\s*", "", text)
            text = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], text)
            text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            if folder.startswith("layout"):
                text = text.replace('="@id/', '="@+id/')
            open(out, "w", encoding="utf-8").write(text)


def add_lstar(r_java):
    """aapt v1 knows no android:lStar (API 31): put it back into ColorStateListItem, as core's code reads it."""
    text = open(r_java, encoding="utf-8").read()
    m = re.search(r"(public static final int\[\] ColorStateListItem\s*=\s*\{)([^}]*)\}", text)
    if not m or "ColorStateListItem_android_lStar" in text:
        return
    ids = [i.strip() for i in m.group(2).split(",") if i.strip()]
    ids.append(LSTAR)
    ids.sort(key=lambda i: int(i, 16))
    at = ids.index(LSTAR)
    text = text.replace(m.group(0), m.group(1) + " " + ", ".join(ids) + " }")

    def shift(f):
        n = int(f.group(2))
        return f"{f.group(1)}{n + 1 if n >= at else n};"
    text = re.sub(r"(public static final int ColorStateListItem_\w+\s*=\s*)(\d+);", shift, text)
    text = text.replace("public static final int ColorStateListItem_android_alpha",
                        f"public static final int ColorStateListItem_android_lStar = {at};\n"
                        "        public static final int ColorStateListItem_android_alpha")
    open(r_java, "w", encoding="utf-8").write(text)


def main():
    shutil.rmtree(f"{T}/aar", ignore_errors=True)
    shutil.rmtree(f"{T}/res-libs", ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    os.makedirs(f"{T}/classes", exist_ok=True)
    shutil.rmtree(f"{T}/assets", ignore_errors=True)
    shutil.copytree("src/main/assets", f"{T}/assets") if os.path.isdir("src/main/assets") else os.makedirs(f"{T}/assets")
    libs = []
    for aar in sorted(glob.glob(f"{T}/aars/*.aar")):
        out = f"{T}/aar/" + os.path.basename(aar)[:-4]
        unpack(aar, out)
        if os.path.isdir(f"{out}/assets"):
            shutil.copytree(f"{out}/assets", f"{T}/assets", dirs_exist_ok=True)
        package = re.search(r"package=\"([^\"]+)\"", open(f"{out}/AndroidManifest.xml").read()).group(1)
        if os.path.isdir(f"{out}/res") and os.listdir(f"{out}/res"):
            libs.append((out, package))
    macros = {}
    for out, _ in libs:
        for values in glob.glob(f"{out}/res/values/*.xml"):
            macros.update(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", open(values, encoding="utf-8").read()))
    res_args = ["-S", "src/main/res"]
    for out, _ in libs:
        dst = f"{T}/res-libs/" + os.path.basename(out)
        rewrite_res(f"{out}/res", dst, macros)
        res_args += ["-S", dst]
    packages = sorted({p for _, p in libs})
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-I", FRAMEWORK,
                    "-M", "src/main/AndroidManifest.xml", *res_args, "-A", f"{T}/assets",
                    "--extra-packages", ":".join(packages), "-J", GEN, "-F", f"{T}/resources.ap_"], check=True)
    for r_java in glob.glob(f"{GEN}/**/R.java", recursive=True):
        add_lstar(r_java)
    os.makedirs(f"{GEN}/com/draratia/etours", exist_ok=True)
    open(f"{GEN}/com/draratia/etours/BuildConfig.java", "w").write(f"""package com.draratia.etours;

public final class BuildConfig {{
  public static final boolean SHOW_DEBUG_UI = true;
  public static final String HOSTING_URL_FLAVOR_FOLDER = "yerevan";
  public static final String CONTENT_URL = "{SERVER}content/";
  public static final String CLOUD_FUNCTIONS_URL = "{SERVER}functions/";
  public static final String PLACES_URL = "{SERVER}places/";
}}
""")


main()
