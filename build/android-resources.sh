#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs that copy-dependencies put in target/aar (classes onto
# the class paths through target/classes, res for aapt), mends what Debian's aapt 1 rejects in their res,
# then makes R.java for the app and every library package and target/resources.ap_, which Robolectric loads
# through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d $t/classes; fi
  done
  rm -f $t/classes/META-INF/MANIFEST.MF
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -m1 -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# aapt 1 wants <item type="id"> for ids in values, no format on android: attributes, and @+id/ for an id
# used before the line that defines it.
find $t/aar-x -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g' \
  -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
find $t/aar-x -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$base/$t/resources.ap_" "$base/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
