#!/usr/bin/env bash
# Android build step for a plain-Maven project (run by exec-maven-plugin in generate-sources).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# Inputs : target/aar-files/{main,test}/*.aar  (maven-dependency-plugin copy-dependencies, type aar)
#          src/main/AndroidManifest.xml, src/main/res, tools/framework-delta/
# Outputs: target/aars/<kind>/<aar>/              the unzipped AARs
#          target/classes, target/test-classes     every AAR's classes.jar (+ libs/*.jar) exploded there,
#                                                  so kotlinc, javac and surefire see them with no classpath tricks
#          target/generated-sources/aapt/**/R.java R for the app package and for every AAR package with resources
#          target/resources.ap_                    compiled resources + binary manifest (Robolectric's android_resource_apk)
#          target/sources                          src/main/java and stubs/lib
set -euo pipefail
basedir=$(cd "$1" && pwd); target=$2

# 0. the main sources both compilers read
rm -rf "$target/sources"; mkdir -p "$target/sources"
cp -r "$basedir/src/main/java/." "$target/sources/"
[ -d "$basedir/stubs/lib" ] && cp -r "$basedir/stubs/lib/." "$target/sources/"
fw=/usr/share/android-framework-res/framework-res.apk       # Debian package android-framework-res (API 29)
for tool in aapt aapt2; do command -v $tool >/dev/null || { echo "missing $tool: apt-get install -y aapt android-framework-res" >&2; exit 1; }; done
[ -f "$fw" ] || { echo "missing $fw: apt-get install -y android-framework-res" >&2; exit 1; }

unzip_to() {  # unzip_to <zip> <dir> [entries...]
  local zip=$1 dir=$2; shift 2
  mkdir -p "$dir"
  if command -v unzip >/dev/null; then unzip -q -o "$zip" "$@" -d "$dir" 2>/dev/null || [ $? -eq 11 ]   # 11 = no matching entry
  else (cd "$dir" && jar xf "$zip" "$@"); fi
}

# 1+2. unzip AARs, explode their classes
for kind in main test; do
  classes=$target/classes; [ $kind = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  rm -rf "$target/aars/$kind"
  for aar in "$target/aar-files/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d=$target/aars/$kind/$(basename "$aar" .aar)
    unzip_to "$aar" "$d"
    [ -f "$d/classes.jar" ] && unzip_to "$d/classes.jar" "$classes" -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip_to "$j" "$classes" -x 'META-INF/MANIFEST.MF'; done
  done
done

# 3. framework "delta": public android: resources added in API 30-35 (android:lStar used by androidx.core >= 1.7, ...)
#    compiled as a second package 0x01 that aapt2 reads next to Debian's API-29 framework-res.apk
work=$target/aapt; rm -rf "$work"; mkdir -p "$work/flat"
aapt package -f -x -M "$basedir/tools/framework-delta/AndroidManifest.xml" -S "$basedir/tools/framework-delta/res" \
     -F "$work/framework-delta.apk"

# 4. compile every res/ (AARs in name order, the app last = highest priority), then link
overlays=(); pkgs=()
for d in "$target"/aars/main/*/; do
  name=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$work/flat/$name.zip"
    overlays+=(-R "$work/flat/$name.zip")
  fi
  # AAR code references <its package>.R; old AARs list inherited symbols in R.txt without having res/
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir "$basedir/src/main/res" -o "$work/flat/app.zip"
gen=$target/generated-sources/aapt; rm -rf "$gen"; mkdir -p "$gen"
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
assets=(); [ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")
aapt2 link -o "$target/resources.ap_" \
  -I "$fw" -I "$work/framework-delta.apk" \
  --manifest "$basedir/src/main/AndroidManifest.xml" \
  --min-sdk-version 21 --target-sdk-version 34 \
  --auto-add-overlay "${overlays[@]}" -R "$work/flat/app.zip" "${assets[@]}" \
  --java "$gen" "${extra[@]}" \
  --emit-ids "$work/ids.txt" --output-text-symbols "$work/R.txt"
echo "android-prep: $(ls "$target"/aars/main | wc -l) main AARs, $(ls "$target"/aars/test 2>/dev/null | wc -l) test AARs, R for ${#pkgs[@]}+1 packages, $(wc -l < "$work/ids.txt") resource ids"
