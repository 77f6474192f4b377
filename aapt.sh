#!/bin/bash
# Run by Maven: unpacks the AARs into target/classes, links the app's and the AARs' resources
# with aapt into target/resources.ap_, compiles the AARs' R classes and tells Robolectric where
# the resources and the manifest are. The app's own R.java is the hand-written one.
set -e
cd target
rm -rf aars gen && mkdir -p gen classes/com/android/tools
res=() pkgs=
for a in aar/*.aar; do
  d=aars/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  if [ -s "$d/R.txt" ]; then
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    [ -d "$d/res" ] && res+=(-S "$d/res") && find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "${pkgs#:}" -J gen -F resources.ap_
rm gen/kr/co/zalderex/mygpsrtk/R.java
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" \
  "$(dirname "$PWD")/src/main/AndroidManifest.xml" > classes/com/android/tools/test_config.properties
