#!/bin/bash
# Unpacks the AARs Maven fetched and runs aapt: R for the app and for each library package,
# and target/resources.ap_ that Robolectric loads. Argument: the build directory.
set -e
target="$1"
cd "$(dirname "$0")"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-x"
res_args=()
pkgs=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
monitor="$target/test-aar/monitor"
if [ -f "$target"/test-aar/monitor-*.aar ]; then
  mkdir -p "$monitor" && unzip -qo "$target"/test-aar/monitor-*.aar classes.jar -d "$monitor"
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  --auto-add-overlay "${res_args[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
