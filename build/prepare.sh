#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/classes and links src/main/res with their res/ by Debian's aapt.
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
T=target; mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
FW=$(dpkg -L android-framework-res | grep 'framework-res\.apk$' | head -1)
res=(-S src/main/res); pk=()
for aar in $(tr ':' ' ' < $T/aar-paths.txt); do
  n=$(basename "$aar" .aar); d=$T/aars/$n; mkdir -p $d
  unzip -qo "$aar" -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x "META-INF/*" 2>/dev/null || true
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res+=(-S $d/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
# androidx.core keeps its given R (src/main/java/androidx/core/R.java); the project packages without an R of their own get one
pk+=(com.gallarix.auditsdk com.pritenex.ocr)
extra=$(IFS=:; echo "${pk[*]}" | tr ":" "\n" | grep -vx androidx.core | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$FW" \
  -J $T/generated-sources/r -F $T/resources.ap_ ${extra:+--extra-packages $extra}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=uni.UNIE901D82
P
