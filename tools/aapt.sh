#!/bin/sh
# Makes R.java for com.meldadex and for every unpacked Android library that has resources, and the
# resources apk that Robolectric reads (named in src/test/resources/com/android/tools/test_config.properties).
# Usage: aapt.sh <project dir> <framework-res.apk>
set -e
base=$1
out=$base/target
res=""
packages=""
for lib in "$out"/aars/*; do
  if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
    res="$res -S $lib/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)"
  fi
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -A "$base/src/main/assets" -I "$2" --extra-packages "${packages#:}" \
  -J "$out/generated-sources/r" -F "$out/resources.apk"
