#!/bin/sh
# Unpacks the AARs' classes onto the class paths and makes R with Debian's aapt.
# args: build dir, extra R packages (a:b); run in the project folder
set -eu
T=$1 FW=/usr/share/android-framework-res/framework-res.apk S= P=$2
rm -rf "$T/aar" "$T/generated-sources/r" "$T/resources.ap_"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for a in "$T"/aars/*/*.aar; do
  d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  case $a in */compile/*|*/provided/*) o=$T/classes ;; *) o=$T/test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$o"; fi
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p*\)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S="$S -S $d/res"
  fi
  if [ -s "$d/R.txt" ]; then P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"; fi
done
# Test settings (src/test/res) override the SDK's own in the resources that tests run with.
if [ -d src/test/res ]; then S="-S src/test/res -S src/main/res $S"; else S="-S src/main/res $S"; fi
A=; if [ -d src/main/assets ]; then A="-A src/main/assets"; fi
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay --max-res-version 29 -M src/main/AndroidManifest.xml $A $S \
  -I $FW -J "$T/generated-sources/r" --extra-packages "${P#:}" -F "$T/resources.ap_" 2>&1 \
  | grep -v -e '^nothing matches overlay' -e '^max res' || true
test -f "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF2
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
EOF2
