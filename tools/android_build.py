#!/usr/bin/env python3
"""Android build steps that plain Maven lacks, run in generate-sources after the AARs are copied.

Unpacks each AAR's classes.jar and libs/*.jar into target/classes (main) or target/test-classes
(test-only), makes R.java for the app and every library plus a resources APK with Debian's aapt,
writes BuildConfig.java (release: DEBUG is false) and points Robolectric at the manifest and APK.
Usage: android_build.py FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile

framework = sys.argv[1]
root = os.getcwd()
target = os.path.join(root, "target")
gen = os.path.join(target, "generated-sources", "android")
package = "ai.valtazo.calovix"


def unpack_classes(aar, dest, res_dirs, packages):
    name = os.path.splitext(os.path.basename(aar))[0]
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with z.open(entry) as jar_bytes, zipfile.ZipFile(jar_bytes) as jar:
                    for member in jar.namelist():
                        if not member.endswith("/") and member != "META-INF/MANIFEST.MF":
                            jar.extract(member, dest)
        if res_dirs is None:
            return
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if res:
            out = os.path.join(target, "aar-res", name)
            for entry in res:
                z.extract(entry, out)
            res_dirs.append(os.path.join(out, "res"))


def fix_for_aapt(res_dir):
    # aapt v1 knows neither android:lStar nor <id name="x"/> in values files.
    for folder, _, files in os.walk(res_dir):
        for f in files:
            path = os.path.join(folder, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', fixed)
            if fixed != text:
                open(path, "w", encoding="utf-8").write(fixed)


def up_to_date(stamp):
    # Skips the work when nothing it reads changed since the last run (a clean build always runs it).
    if not os.path.exists(stamp):
        return False
    inputs = [os.path.join(root, "pom.xml"), os.path.join(root, "src/main/AndroidManifest.xml")]
    for folder, _, files in os.walk(os.path.join(root, "src/main/res")):
        inputs += [os.path.join(folder, f) for f in files]
    return all(os.path.getmtime(f) < os.path.getmtime(stamp) for f in inputs)


def main():
    stamp = os.path.join(target, "android-build.stamp")
    if up_to_date(stamp):
        return
    res_dirs, packages = [], []
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    main_dir = os.path.join(target, "aar", "main")
    test_dir = os.path.join(target, "aar", "test")
    main_aars = sorted(os.listdir(main_dir)) if os.path.isdir(main_dir) else []
    shutil.rmtree(os.path.join(target, "aar-res"), ignore_errors=True)
    for aar in main_aars:
        unpack_classes(os.path.join(main_dir, aar), classes, res_dirs, packages)
    for aar in sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []:
        if aar not in main_aars:
            unpack_classes(os.path.join(test_dir, aar), test_classes, None, None)
    for d in res_dirs:
        fix_for_aapt(d)

    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(target, "calovix-resources.apk")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(root, "src/main/AndroidManifest.xml"), "-I", framework,
           "-J", gen, "-F", apk, "-S", os.path.join(root, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    extra = sorted(set(p for p in packages if p != package))
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    subprocess.run(cmd, check=True)

    config_dir = os.path.join(gen, *package.split("."))
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "BuildConfig.java"), "w") as f:
        f.write("package %s;\n\n// Made by tools/android_build.py: this is the release build.\n"
                "public final class BuildConfig {\n    public static final boolean DEBUG = false;\n}\n" % package)

    tools_dir = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(tools_dir, exist_ok=True)
    with open(os.path.join(tools_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (os.path.join(root, "src/main/AndroidManifest.xml"), apk, package))
    open(stamp, "w").close()


main()
