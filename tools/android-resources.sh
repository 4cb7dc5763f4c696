#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go into target/classes, their
# res/ to aapt, which writes R.java for the app and appcompat and the resource APK for Robolectric.
# The test AARs in target/test-aar (Robolectric's) only give their classes to target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
libraryRes=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # $1: the AAR, $2: where its classes go
    local dir="$target/aar-unpacked/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
    if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then libraryRes+=(-S "$dir/res"); fi
}
for aar in "$target"/test-aar/*.aar; do unpack "$aar" "$target/test-classes"; done
libraryRes=()
for aar in "$target"/aar/*.aar; do unpack "$aar" "$target/classes"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libraryRes[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages android.support.v7.appcompat
