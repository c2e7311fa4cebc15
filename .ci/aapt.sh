#!/bin/bash
# Maven puts no AAR on a class path: unpack each resolved AAR (list from dependency:build-classpath)
# into target/classes and link all resources with aapt2, keeping the ids of the committed R.java.
set -euo pipefail
T=$1; A=$T/aar; G=$T/generated-sources/r; M=com/belretia/zpluskeygen
rm -rf "$A" "$G"; mkdir -p "$A" "$G" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pk=()
for f in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$A/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$d/res.zip"; res+=(-R "$d/res.zip"); fi
  pk+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
done
aapt2 compile --dir src/main/res -o "$A/app.zip"
awk '/static final class/{t=$5} t!="styleable" && /static int [A-Za-z0-9_]+ = [0-9]+;/{sub(";","",$6); n=$4; if(FILENAME~/play/) gsub("_",".",n);
  printf "com.belretia.zpluskeygen:%s/%s = 0x%08x\n", t, n, $6}' src/main/java/$M/R.java src/main/java/com/google/android/play/core/client/R.java > "$A/ids.txt"
aapt2 link -o "$T/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${res[@]}" "$A/app.zip" --stable-ids "$A/ids.txt" --java "$G" --non-final-ids \
  --extra-packages "$(IFS=:; echo "${pk[*]}")"
rm -f "$G/$M/R.java" "$G/com/google/android/play/core/client/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.belretia.zpluskeygen
P
