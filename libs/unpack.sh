#!/usr/bin/env bash
# Unpacks each AAR in $1/aars: classes (and bundled jars) into $1/classes, resources into
# $1/aar-res/<name>/res with the three text fixes Debian's aapt v1 needs, and each AAR's package
# into $1/aar-packages.txt (for aapt's --extra-packages).
set -euo pipefail
target=$1
cd "$target"
stamp=aar-res/.done
if [ -f "$stamp" ] && [ -z "$(find aars classes-only-aars -newer "$stamp" -name '*.aar' 2>/dev/null | head -1)" ]; then exit 0; fi
rm -rf aar-res aar-tmp classes/androidx classes/com classes/org classes/permissions
mkdir -p aar-res classes aar-tmp
: > aar-packages.txt
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  tmp=aar-tmp/$name
  mkdir -p "$tmp"
  unzip -qo "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mkdir -p "aar-res/$name"
    cp -r "$tmp/res" "aar-res/$name/res"
    # 1. values: no format on redeclared android: attributes; 2. <id name> as item;
    find "aar-res/$name/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/(<attr [^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' \
      -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")/\1\2/g' \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    # 3. layouts: "@id/ becomes "@+id/
    find "aar-res/$name/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    [ -n "$pkg" ] && echo "$pkg" >> aar-packages.txt
  fi
done
# AARs in classes-only-aars: only the classes the unpacked ones lack (no resources, no overwrite)
for aar in classes-only-aars/*.aar; do
  [ -f "$aar" ] || continue
  tmp=aar-tmp/classes-only-$(basename "$aar" .aar)
  mkdir -p "$tmp"
  unzip -qo "$aar" classes.jar -d "$tmp"
  unzip -qn "$tmp/classes.jar" -d classes -x 'META-INF/*' 2>/dev/null || true
done
sort -u -o aar-packages.txt aar-packages.txt
rm -rf aar-tmp
touch "$stamp"
