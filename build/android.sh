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
# Each AAR's resources are linked beneath the app's (the app's last, so its values win), and each AAR package
# gets its R. framework-res.apk (API 29) has no android:attr/lStar, so its one use becomes a local attr of the
# same R name.
overlays=()
packages=()
for aar in "$target"/aars/main/*.aar; do
  [ -e "$aar" ] || continue
  out="$target/aar/$(basename "$aar" .aar)"
  packages+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    { grep -rl 'android:lStar' "$out/res" || true; } | xargs -r sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|'
    "$aapt2" compile --dir "$out/res" -o "$target/res/$(basename "$out").zip"
    overlays+=(-R "$target/res/$(basename "$out").zip")
  fi
done
"$aapt2" compile --dir "$top/src/main/res" -o "$target/res/app.zip"
"$aapt2" link -I "$framework" --manifest "$top/src/main/AndroidManifest.xml" \
  "${overlays[@]}" -R "$target/res/app.zip" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --java "$target/generated-sources/r" -o "$target/resources.apk"
