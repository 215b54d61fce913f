#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after dependency:copy-dependencies put each AAR in target/aars/<scope>/*.aar.
# Produces target/generated-sources/r/**/R.java (app + every library package), target/resources.ap_,
# and target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# unpack each AAR once (jar from the JDK, no unzip needed); classes.jar + libs/*.jar onto the class path dirs
for f in "$T"/aars/*/*.aar; do
  d="${f%.aar}"; [ "$d/AndroidManifest.xml" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
done
mkdir -p "$T/classes" "$T/test-classes"
for d in "$T"/aars/*/*/; do
  case "$d" in "$T"/aars/test/*) out="$T/test-classes";; *) out="$T/classes";; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j" && rm -rf META-INF); done
done
RES=(-S src/main/res)
PKGS=()
for aar in "$T"/aars/compile/*/ "$T"/aars/runtime/*/; do   # test-scope AARs (monitor, espresso-idling-resource): classes only
  [ -d "$aar" ] || continue
  [ -d "$aar/res" ] && RES+=(-S "$aar/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
( IFS=:; echo "aapt: ${#RES[@]} -S args, extra packages ${PKGS[*]}" )
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=dorleto.pngimagepngstickersforvideo
PROPS
