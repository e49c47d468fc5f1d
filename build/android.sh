#!/usr/bin/env bash
# Lays out what Maven can't: the classes of each AAR dependency (target/aars/main into target/classes,
# test-only ones into target/test-classes), then the app's resources compiled by Debian's aapt2 into
# R.java (target/generated-sources/r) and target/resources.apk, which Robolectric loads.
# Usage: android.sh <project top> <target dir>
set -euo pipefail
top=$1
target=$2
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # <aar dir> <classes dir>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    out="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$out" && mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$target/aars/main" "$target/classes"
for aar in "$target"/aars/test/*.aar; do
  if [ -e "$target/aars/main/$(basename "$aar")" ]; then rm "$aar"; fi
done
unpack "$target/aars/test" "$target/test-classes"

rm -rf "$target/res" "$target/generated-sources/r"
mkdir -p "$target/res" "$target/generated-sources/r"
"$aapt2" compile --dir "$top/src/main/res" -o "$target/res/app.zip"
"$aapt2" link -I "$framework" --manifest "$top/src/main/AndroidManifest.xml" \
  -R "$target/res/app.zip" --auto-add-overlay \
  --java "$target/generated-sources/r" -o "$target/resources.apk"
