#!/bin/bash
# Build step (called by pom.xml): unpacks each AAR that Maven copied to target/aar-files (its classes
# into target/classes, androidx.test:monitor's into target/test-classes); then Debian's aapt compiles src/main/res together with the res of every
# unpacked AAR into com.v3reader.book.R and each library's own R, and into the resources file that
# Robolectric reads through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
gen=target/generated-sources/r
mkdir -p "$gen" target/test-classes/com/android/tools
# target/classes is made anew each build, so no class of a file on pom.xml's left-out list stays there
rm -rf target/classes target/kotlin-classes target/test-classes/androidx
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
  case "$d" in *.monitor-*|*.espresso.*) out=target/test-classes ;; *) out=target/classes ;; esac
  mkdir -p "$out" && [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
done
args=(-S src/main/res)
pkgs=()
for d in target/aars/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the app's assets and each AAR's assets (pdfbox-android's fonts and cmaps), merged as Android's build does
rm -rf target/assets && mkdir -p target/assets
for a in src/main/assets target/aars/*/assets; do [ -d "$a" ] && cp -r "$a/." target/assets/; done
assets=(-A target/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
  ${extra:+--extra-packages "$extra"}
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/target/assets
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.v3reader.book
PROPS
