#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and runs Debian's aapt over
# the app's and the AARs' resources to make R and the resource package that Robolectric loads.
set -euo pipefail
top=$(pwd)
t=$top/target
rm -rf "$t/aar" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/assets" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar-files/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.taltelix.homekit
PROPS
