#!/usr/bin/env bash
# Unpacks each AAR (the support library and what it brings: Maven puts no AAR on a class path), puts
# its classes into target/classes, links the app's resources with each AAR's res/ (Debian's aapt),
# writes R for the app and for each AAR package, and the test_config.properties through which
# Robolectric finds the resource package, manifest and assets.
set -euo pipefail
target="$1"; root="$(cd "$(dirname "$0")/.." && pwd)"
res=(-S "$root/src/main/res"); pkgs=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aar/*.aar; do
  d="${aar%.aar}"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$target/classes" -x "META-INF/*" || [ $? -eq 11 ]  # 11: an empty jar
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
assets="$root/src/main/assets"; [ -d "$assets" ] || { assets="$target/assets"; mkdir -p "$assets"; }
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CFG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.syvonex.wisdomforparents
CFG
