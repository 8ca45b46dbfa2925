#!/usr/bin/env bash
# Prepares the Android side of the Maven build: unpacks the AAR libraries' classes onto the class
# path and makes R with Debian's aapt from src/main/res and the AARs' res.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ] || ! command -v unzip >/dev/null; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

# AARs: classes into target/classes (test scope into target/test-classes), res for aapt.
x="$t/aar-x"
mkdir -p "$x" "$t/classes" "$t/test-classes"
ress=() pkgs=()
for scope in compile runtime provided test; do
  [ -d "$t/aar/$scope" ] || continue
  out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
  for aar in "$t/aar/$scope"/*.aar; do
    n=$(basename "$aar" .aar); d="$x/$n"
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
          -e 's#android:lStar="[^"]*"##g' {} +
      fi
      touch "$d/.done"
    fi
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' || [ $? -eq 1 ]; fi
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' || true; done
    if [ "$scope" != test ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      ress+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

# R and the resource apk Robolectric reads.
mkdir -p "$t/generated-sources/r"
# The second R package that the favourites screen imports gets the same ids.
extra=$(printf '%s\n' "${pkgs[@]}" li.degen.lit | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${ress[@]}" \
  -I "$fw" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/app.apk"
find "$t/generated-sources/r" -name R.java > "$t/r-sources.txt"
# javac inlines R's ids: when they change, the Java sources must be compiled again.
sum=$(md5sum "$t/generated-sources/r/com/telnenex/lit_iptv/R.java" | cut -d' ' -f1)
if [ "$sum" != "$(cat "$t/r.md5" 2>/dev/null)" ]; then
  find "$root/src/main/java" "$root/stubs" -name '*.java' -exec touch {} +
  echo "$sum" > "$t/r.md5"
fi
javac -nowarn -d "$t/classes" @"$t/r-sources.txt"
mkdir -p "$t/test-classes/com/android/tools"
echo "android_resource_apk=$t/app.apk" > "$t/test-classes/com/android/tools/test_config.properties"
