#!/usr/bin/env python3
"""Makes the app's resources usable by the compilers and by Robolectric.

1. One aapt run over src/main/res and the libraries' res/ folders (libs/target/aapt.args) writes every R
   class the sources import (APP_PACKAGES, plus the libraries' own) and the resource package target/app.ap_,
   which also holds src/main/assets.
2. For each layout it writes the kotlinx.android.synthetic accessors that the Kotlin files import
   (kotlinx.android.synthetic.main.<layout> for Activity, Fragment and Dialog; .view for View).
3. It writes com/android/tools/test_config.properties, which tells Robolectric where the resources are.
Arguments: the project root, app/target and the source folder that the compilers read.
"""
import os
import subprocess
import sys
import xml.etree.ElementTree as ET

# The R packages that the sources import or use from their own package; com.mv.maker is the manifest's.
APP_PACKAGES = """com.ai.fly com.ai.fly.base com.ai.fly.user com.ai.fly.video com.ai.fly.pay com.ai.fly.commopt
com.ai.fly.material.home com.ai.fly.settings com.ai.fly.login com.ai.material.videoeditor3 com.ai.material.proeditor
com.ai.material.proeditorimpl com.bi.baseui com.bi.minivideo.main com.bi.musicstore com.yy.bi.videoeditor
com.yy.bi.videoeditor.common com.dralavo.davinci com.dralavo.templatemaker com.dralavo.overseaads com.dralavo.webview
com.dralavo.onlinegallery com.dralavo.mediaprocessing com.midaza.push com.obdelia.luluchatchannel com.ad.admob
com.velrolin.imageeditor com.widget""".split()
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PLAIN_VIEWS = {"View", "ViewStub", "SurfaceView", "TextureView", "ViewGroup"}
# Generic view classes of the libraries, with the star projection their Kotlin type needs.
GENERIC_VIEWS = {"com.youth.banner.Banner": "<*, *>", "com.zhpan.bannerview.BannerViewPager": "<*>"}


def aapt(root, target, src):
    with open(os.path.join(root, "libs/target/aapt.args")) as f:
        lib_args = f.read().split("\n")
    lib_args = [a for a in lib_args if a]
    i = lib_args.index("--extra-packages")
    packages = APP_PACKAGES + [p for p in lib_args[i + 1].split(":") if p]
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                    "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
                    "-S", os.path.join(root, "src/main/res"), *lib_args[:i],
                    "-A", os.path.join(root, "src/main/assets"),
                    "-I", FRAMEWORK, "-J", src, "-F", os.path.join(target, "app.ap_"),
                    "--extra-packages", ":".join(packages)], check=True)


def view_type(tag):
    if "." in tag:
        return tag + GENERIC_VIEWS.get(tag, "")
    if tag in ("include", "merge", "fragment", "requestFocus"):
        return "android.view.View"
    return ("android.view." if tag in PLAIN_VIEWS else "android.widget.") + tag


def synthetic(root, src):
    layouts = os.path.join(root, "src/main/res/layout")
    for name in sorted(os.listdir(layouts)) if os.path.isdir(layouts) else []:
        if not name.endswith(".xml"):
            continue
        layout = name[:-4]
        ids = {}
        for el in ET.parse(os.path.join(layouts, name)).iter():
            ref = el.get(ANDROID_NS + "id", "")
            if ref.startswith("@+id/") or ref.startswith("@id/"):
                ids.setdefault(ref.split("/", 1)[1], view_type(el.tag))
        pkg = "kotlinx.android.synthetic.main." + layout
        for sub, receivers in (("", ("android.app.Activity", "androidx.fragment.app.Fragment", "android.app.Dialog")),
                               (".view", ("android.view.View",))):
            lines = ["@file:Suppress(\"UNCHECKED_CAST\")", f"package {pkg}{sub}", ""]
            for vid, vtype in ids.items():
                for receiver in receivers:
                    finder = "requireView().findViewById" if receiver.endswith("Fragment") else "findViewById"
                    lines.append(f"val {receiver}.{vid}: {vtype} get() = {finder}<android.view.View>"
                                 f"(com.mv.maker.R.id.{vid}) as {vtype}")
            out = os.path.join(src, *pkg.split("."), *sub.split(".")[1:])
            os.makedirs(out, exist_ok=True)
            with open(os.path.join(out, "Synthetic.kt"), "w") as f:
                f.write("\n".join(lines) + "\n")


def test_config(root, target):
    out = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={os.path.join(target, 'app.ap_')}\n"
                f"android_merged_manifest={os.path.join(root, 'src/main/AndroidManifest.xml')}\n"
                "android_custom_package=com.mv.maker\n")


if __name__ == "__main__":
    root, target, src = (os.path.abspath(a) for a in sys.argv[1:4])
    aapt(root, target, src)
    synthetic(root, src)
    test_config(root, target)
