#!/bin/bash
# Unpacks the support library's AARs (classes into target/classes, res/ to aapt), links the
# app's resources with Debian's aapt into R classes and a resource apk, and tells Robolectric
# where they are through com/android/tools/test_config.properties.
set -euo pipefail
FRAMEWORK_RES="$1"
T="$2"
cd "$(dirname "$0")/.."
rm -rf $T/aars-unpacked $T/generated-sources/r
mkdir -p $T/aars-unpacked $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(-S src/main/res)
PACKAGES=com.quavorio.hkconnectplus.engine
for aar in $T/aars/*.aar; do
  dir=$T/aars-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PACKAGES"
BASE=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.quavorio.hkconnectplus
PROPS
