#!/usr/bin/env bash
# Runs Debian's aapt over the app's res/ and the AARs' res (unpacked by libs/unpack.sh):
# writes R.java for com.evmebex and every AAR package, the resource package resources.ap_,
# and the test_config.properties that points Robolectric at both.
set -euo pipefail
root=$1 libs=$2 target=$3
res=()
[ -d "$root/src/main/res" ] && res+=(-S "$root/src/main/res")
for d in "$libs"/aar-res/*/res; do res+=(-S "$d"); done
assets=()
[ -d "$root/src/main/assets" ] && assets+=(-A "$root/src/main/assets")
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(paste -sd: "$libs/aar-packages.txt")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.evmebex
CONF
