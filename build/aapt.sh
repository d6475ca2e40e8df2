#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied by Maven to target/aar), puts their classes into
# target/classes, patches the three things in their res that Debian's aapt (v1) rejects, and runs
# aapt to make R (with final ids) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/assets $T/generated-sources/r
mkdir -p $T/aar-x $T/assets $T/classes $T/generated-sources/r
cp -r src/main/assets/. $T/assets/ 2>/dev/null || true

res_args=() pkgs=()
# order.txt lists the AARs in resolution order; the leftmost -S wins, so the app's res goes first.
for coord in $(grep -oE '[^ ]+:aar:[^ :]+' $T/aar/order.txt); do
  IFS=: read -r group artifact _ version <<<"$coord"
  aar=$T/aar/$artifact-$version.aar
  [ -f "$aar" ] || continue
  x=$T/aar-x/$artifact
  mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -d $T/classes 2>/dev/null || true; }
  done
  [ -d "$x/assets" ] && cp -r "$x/assets/." $T/assets/
  [ -d "$x/res" ] || continue
  find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
  find "$x/res" -name '*.xml' -not -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    pkgs+=("$(grep -oE 'package="[^"]+"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" -A $T/assets -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
