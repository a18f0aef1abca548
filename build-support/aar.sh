#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path (target/classes),
# and has Debian's aapt make R (for every package the code imports it from) and the resource apk.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
pkgs="com.sz.fspmobile:com.sz.pns:com.dalleria.pattern:com.dalleria.cert:kr.co.quavilor.mcardsdk"
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    # aapt v1 does not know <id name=".."/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
  fi
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -q -o "../../$d/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ])
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
root=$(pwd)
{
  echo "android_resource_apk=$root/$T/resources.ap_"
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$root/src/main/assets"; fi
} > "$T/test-classes/com/android/tools/test_config.properties"
# R is compiled here, so that the compiler's excludes of not-yet-built packages never hide it
javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name '*.java')
