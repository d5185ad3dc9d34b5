#!/usr/bin/env bash
# Unpacks the AARs that the dependency plugin copied, puts their classes on the class path
# (target/classes) and packages the app's resources with theirs through Debian's aapt:
# R.java for the app and each library, and the resource package that Robolectric reads.
set -euo pipefail
aars=$1 target=$2
top=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes gen=$target/generated-sources/r out=$target/robolectric
mkdir -p "$classes" "$target/test-classes" "$gen" "$out/com/android/tools"
res=() pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use (Robolectric's): their classes go to the test class path.
for aar in "$aars"/test/*.aar; do
  unzip -q -o -p "$aar" classes.jar > "$aar.jar" && unzip -q -o "$aar.jar" -d "$target/test-classes"
done
# Syntax of newer build tools that this aapt does not read.
python3 - "$aars" <<'PY'
import pathlib, re, sys
for f in pathlib.Path(sys.argv[1]).glob("*/res/**/*.xml"):
    t = o = f.read_text(encoding="utf-8")
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
    if f.parent.name.startswith("layout"):
        t = t.replace('"@id/', '"@+id/')
    if t != o:
        f.write_text(t, encoding="utf-8")
PY
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/app.ap_"
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.fenmenia.forcavenda
PROPS
