#!/usr/bin/env bash
# Unpacks the served AARs (classes onto the class path, res for aapt) and runs Debian's aapt,
# which makes R for the app, the in-house library and every AAR package, and the resource
# package that Robolectric loads.
# usage: android.sh BASEDIR AAR_DIR R_DIR CLASSES_DIR [RESOURCE_APK]
set -euo pipefail
base=$1 aars=$2 rdir=$3 classes=$4 apk=${5:-}
x="$aars/x"
mkdir -p "$x" "$rdir" "$classes"
sargs=() packages=com.selrelix.library:com.facebook
for aar in "$aars"/*.aar; do
  d="$x/$(basename "$aar" .aar)"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -q -o "$aar" -d "$d"; }
  if [ ! -e "$classes/.aar-classes" ]; then
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
  fi
  [ -d "$d/res" ] && sargs+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages="$packages:$p"
done
touch "$classes/.aar-classes"
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" \
  -S "$base/src/main/res" "${sargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" ${apk:+-F "$apk"}
