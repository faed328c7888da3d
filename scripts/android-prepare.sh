#!/bin/bash
# Unpacks the AARs, links the app's and the libraries' resources with Debian's aapt (R classes),
# builds the native stand-ins of stubs/native and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native
RES_ARGS=""; PKGS=""
for a in $T/aar-files/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS="$RES_ARGS -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
  -A src/main/assets -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${PKGS#:}"
for s in stubs/native/*/; do
  [ -d "$s" ] || continue
  lib=$(basename "$s")
  JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  out=$T/native/lib$lib.so
  if [ ! -f "$out" ] || [ -n "$(find "$s" -newer "$out" -type f)" ]; then
    flags=""; [ -f "$s/flags" ] && flags=$(cat "$s/flags")
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$out" "$s"/*.c $flags
  fi
done
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$(readlink -f $T)/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.torderix.demo
P
