#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, from the project's base directory.
# Input : target/aar-files/{main,test}/*.aar (copied there by maven-dependency-plugin)
# Output: target/aars/<groupId.artifactId>/   each aar unpacked
#         target/classes/                     every main aar's classes.jar (+ libs/*.jar) unzipped
#         target/test-classes/                every test-scope aar's classes.jar unzipped (androidx.test:monitor ...)
#         target/generated-sources/r/         R.java for the app package and every library package
#         target/app.ap_                      compiled resources + manifest + assets (Robolectric's android_resource_apk)
set -euo pipefail
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 = aar, $2 = where its classes go
  local d="$T/aars/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2"
  done
  return 0
}

res_args=(-S src/main/res)
pkgs=()
# Alphabetical order. aapt: with several -S the first definition wins; only two colours are
# defined twice (appcompat-v7 and support-compat), and appcompat-v7 sorts first, as it should.
for aar in "$T"/aar-files/main/*.aar; do
  unpack "$aar" "$T/classes"
  d="$T/aars/$(basename "$aar" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # every library whose R.txt is non-empty has code that reads <its package>.R
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aar-files/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$T/test-classes"
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A stubs/assets \
  --extra-packages "$extra" \
  -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/app.ap_"
echo "android-res.sh: $(ls "$T"/aars | wc -l) aars, R for app + ${extra//:/ }"
