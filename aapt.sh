#!/usr/bin/env bash
# Makes com.hi.wallpaper.R (and each AAR's R) and the resources package with Debian's aapt,
# puts the AARs' classes into target/classes and tells Robolectric where the resources are.
# Called by the pom in generate-sources with the build directory.
set -e
target=$1
res_args=() packages=()
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  if [ -d "$aar/res" ]; then
    # aapt 1 refuses <id name="x"/> in values files
    grep -rlZ '<id name=' "$aar/res" | xargs -0r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g'
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --custom-package com.hi.wallpaper \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
for jar in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
  [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
done
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.hi.wallpaper
PROPS
