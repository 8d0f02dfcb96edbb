#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that the build copied, puts its
# classes in the class folders, and makes, in one aapt call, R for the app and for every AAR with
# resources, and the resource package (resources, manifest, assets) that Robolectric loads.
# Usage: scripts/aapt-package.sh <build folder>
set -euo pipefail
out="$1"
res=(-S src/main/res)
packages=()
for file in "$out"/aar/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar" && mkdir -p "$aar" && unzip -q -o "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'
    done
    [ -n "$(ls -A "$aar/res" 2>/dev/null)" ] || continue
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
for file in "$out"/test-aar/*.aar; do
    unzip -q -o -p "$file" classes.jar > "${file%.aar}.jar"
    unzip -q -o "${file%.aar}.jar" -d "$out/test-classes" -x 'META-INF/*'
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -J "$out/generated-sources/r" \
    --custom-package com.brinedor.superflashlight \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_"
