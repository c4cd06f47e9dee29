#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR of the dependency tree to target/aar-files/. It
#  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, so the AAR classes
#     are on Maven's compile, test and exec class paths;
#  2. runs Debian's aapt over src/main/res + every AAR's res/ to make the R classes
#     (target/generated-sources/r) and target/resources.ap_ (binary resources for Robolectric);
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASE="${1:?project basedir}"
T="$BASE/target"
AARS="$T/aars"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
rm -rf "$AARS"; mkdir -p "$AARS"
for a in "$T"/aar-files/*.aar; do
  n=$(basename "$a" .aar); mkdir -p "$AARS/$n"; unzip -qo "$a" -d "$AARS/$n"
done
# Debian's aapt (Android 10) does not know aapt2's <id name="x"/> shorthand in values files
grep -rl --include='*.xml' '<id ' "$AARS"/*/res 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
# ... nor android:lStar (API 31): drop those references
grep -rl --include='*.xml' 'android:lStar' "$AARS"/*/res 2>/dev/null | xargs -r sed -i -E '/<attr name="android:lStar"/d; /<item name="android:lStar"/d; s/ android:lStar="[^"]*"//g' || true

res_args=()
# the app's own packages whose R classes the code names; androidx.core keeps its checked-in R.java
pkgs=(com.zalletra.common com.zalletra.checkinnonius com.zalletra.checkinbguest com.zalletra.bill com.zalletra.stays com.zalletra.tv)
for d in "$AARS"/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != androidx.core ] && pkgs+=("$p")
  fi
done
# Jetifier's job: AAR classes built on the old android.arch.lifecycle get androidx.lifecycle
grep -rlZ --include='*.class' 'android/arch/lifecycle' "$T/classes" | xargs -0r python3 "$BASE/tools/jetify.py"
extra=$(IFS=:; echo "${pkgs[*]}")

ASSETS_DIR="$BASE/src/main/assets"; [ -d "$ASSETS_DIR" ] || { ASSETS_DIR="$T/merged-assets"; mkdir -p "$ASSETS_DIR"; }
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  -A "$ASSETS_DIR" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$ASSETS_DIR
android_resource_apk=$T/resources.ap_
android_custom_package=com.zalletra
PROPS
echo "android-prep: $(ls -d "$AARS"/*/ | wc -l) AARs, R for com.zalletra + ${#pkgs[@]} packages"
