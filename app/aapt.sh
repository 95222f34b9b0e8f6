#!/bin/bash
# Makes R.java and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -e
T=target; M=../src/main
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
A=${AARS:-../libs/target/aars}
[ -d $A ] || { echo "no unpacked AARs in $A: build from the root, or set AARS=/work/main/libs/target/aars"; exit 1; }
S=(-S $M/res); PKGS=()
for d in $A/*/; do
  if [ -d $d/res ]; then S+=(-S $d/res); fi
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=($p)
done
aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml "${S[@]}" -A $M/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages $(IFS=:; echo "${PKGS[*]}")
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$M/AndroidManifest.xml
android_merged_assets=$PWD/$M/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=py.com.linco.abitapp
P
