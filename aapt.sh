#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aars, puts their classes on the class paths, and makes R and the resources apk with
# Debian's aapt from the app's res/ and every library AAR's res/.
set -euo pipefail
cd "$(dirname "$0")/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p classes aars/test-classes generated-sources/r
res=(-S ../src/main/res)
packages=()
for aar in aars/main/*.aar aars/test/*.aar; do
  [ -e "$aar" ] || continue
  dir=aars/unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  case "$aar" in aars/main/*) classes=classes ;; *) classes=aars/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ "$classes" = classes ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I "$framework" -J generated-sources/r -F resources.apk --extra-packages "$extra"
