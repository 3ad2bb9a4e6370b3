#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs copied to target/aars, puts their classes in
# target/classes (test scope: target/test-aar-classes) and makes R with aapt. Arg: app package.
set -euo pipefail
pkg=$1
t=target
rm -rf $t/aar $t/test-aar-classes $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-aar-classes $t/generated-sources/r
res=() extra=()
for scope in compile runtime test; do
  [ -d $t/aars/$scope ] || continue
  dest=$t/classes; [ $scope = test ] && dest=$t/test-aar-classes
  for aar in $t/aars/$scope/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $dest
    done
    if [ $scope != test ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res+=(-S "$d/res")
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ "$p" = androidx.cardview ] || extra+=("$p")
    fi
  done
done
# copy-dependencies keeps old versions: start from a clean copy next time
rm -rf $t/aars
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --custom-package "$pkg" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
