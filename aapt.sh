#!/bin/sh
# aapt.sh TARGET_DIR EXTRA_PACKAGES -- run by exec-maven-plugin in generate-sources, from the
# project directory, after maven-dependency-plugin copied every AAR to TARGET_DIR/aars/<scope>/.
# Each AAR is unpacked and its classes.jar (and libs/*.jar) unzipped into target/classes
# (test-scope AARs, i.e. androidx.test: into target/test-classes). Each AAR with resources adds
# its res/ as an aapt overlay and its manifest package to --extra-packages. aapt then writes
# R.java (final ids, identical in every package) and the resources APK, and
# test_config.properties tells Robolectric where the APK and the manifest are.
set -eu
T=$1 pkgs=$2 res="-S src/main/res"
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
for aar in "$T"/aars/*/*.aar; do
  d=${aar%.aar} cls=$T/classes
  case $aar in "$T"/aars/test/*) cls=$T/test-classes ;; esac
  rm -rf "$d" && unzip -q "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$cls"; done
  [ "$cls" = "$T/classes" ] || continue # test-only AARs: classes only
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue # no resources: no R class needed
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
