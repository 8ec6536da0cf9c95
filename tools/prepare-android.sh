#!/usr/bin/env bash
# Runs in Maven's initialize phase (exec-maven-plugin), after maven-dependency-plugin has copied
# every AAR to target/aar-files/main/ (compile+runtime scope) and target/aar-files/all/ (+ test scope).
#
#  1. AAR classes: classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test-only AARs -> target/test-classes
#     (both are on the Maven class paths, so kotlinc, kapt, javac and surefire see them).
#  2. Resources: one aapt (Debian package `aapt`, framework = Debian `android-framework-res`) run over the app's and
#     every AAR's res/ -> target/android/resources.ap_ (binary resources for Robolectric) and R.java for the app
#     package and every library package (--extra-packages) -> target/generated-sources/r (compiled by javac).
#  3. Robolectric config: target/generated-test-resources/android/com/android/tools/test_config.properties
set -euo pipefail
BASE=$1
T=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "prepare-android: aapt missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "prepare-android: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

MAIN=$T/aars/main
ALL=$T/aars/all
# unzip each copied .aar into its own directory
for scope in main all; do
  rm -rf "$T/aars/$scope"; mkdir -p "$T/aars/$scope"
  for f in "$T/aar-files/$scope"/*.aar; do
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "$T/aars/$scope/$n"
  done
done
mkdir -p "$T/classes" "$T/test-classes"

unpack_classes() { # aar-dir dest
  local d=$1 dest=$2
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$dest"; fi
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done; fi
  return 0
}

# 1. classes
for d in "$MAIN"/*/; do unpack_classes "$d" "$T/classes"; done
for d in "$ALL"/*/; do
  n=$(basename "$d")
  [ -d "$MAIN/$n" ] || unpack_classes "$d" "$T/test-classes"
done

# 2. resources: sanitize a copy of each library's res/ (attributes the API-29 framework-res doesn't know)
RES=$T/android/res
rm -rf "$RES" "$T/generated-sources/r"
mkdir -p "$RES" "$T/generated-sources/r"
S_ARGS=()
[ -d "$BASE/src/main/res" ] && S_ARGS+=(-S "$BASE/src/main/res")
PKGS=()
for d in "$ALL"/*/; do
  n=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$RES/$n"
    S_ARGS+=(-S "$RES/$n")
  fi
done
# aapt2-only shorthand <id name="x"/> -> aapt1's <item type="id" name="x"/>
grep -rlE '<id name=' "$RES" | while read -r f; do
  sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$f"
done
# attributes added after API 29 (lStar: API 31) -> drop their uses; aapt would fail on them
grep -rlE 'android:lStar' "$RES" | while read -r f; do
  sed -i -E '/<attr name="android:lStar"\s*\/>/d; /<item name="android:lStar">/d; s/ android:lStar="[^"]*"//g' "$f"
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${S_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/android/resources.ap_"

# 3. Robolectric: merged manifest + binary resources of the app
CFG=$T/generated-test-resources/android/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=de.syrarix.kettlebelltracker
EOF
echo "prepare-android: $(ls "$MAIN" | wc -l) main AARs, $(ls "$ALL" | wc -l) AARs in all, ${#PKGS[@]} R packages, resources.ap_ $(stat -c %s "$T/android/resources.ap_") bytes"
