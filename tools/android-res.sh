#!/usr/bin/env bash
# Android resource step for a Maven build (no Android SDK; Debian's aapt + android-framework-res).
#  - unpacks classes.jar (+ libs/*.jar) of every AAR into target/classes (test-only AARs into target/test-classes)
#  - runs aapt once over app res + every AAR's res: R.java for the app package and (same ids) for every
#    AAR package that has resources (--extra-packages), plus a binary resource apk (resources.ap_)
#  - writes com/android/tools/test_config.properties so Robolectric (binary resources mode) loads that apk
#  (the .aar files are copied to target/aars and target/aars-test by maven-dependency-plugin:copy-dependencies)
# usage: android-res.sh <basedir> <builddir> <app.package>
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r"

unpack_classes() {  # <aar dir> <dest>
  local d=$1 dest=$2
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
  if [ -d "$d/libs" ]; then
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
  fi
  return 0
}

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1; }

explode() {  # target/aars/x.aar -> target/aars/x/ (fresh each run)
  for a in "$1"/*.aar; do [ -f "$a" ] || continue; rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
}
explode "$OUT/aars"; explode "$OUT/aars-test"

# AAR res/ was written for aapt2; rewrite the two aapt2-only forms that aapt v1 rejects:
#   <id name="x"/>                          -> <item type="id" name="x"/>   ("Found tag id where item is expected")
#   <attr format=".." name="android:foo"/>   -> <attr name="android:foo"/>   ("Attribute android:foo has already been defined")
#   "@id/x" forward references in layouts    -> "@+id/x"                     ("No resource found ... @id/x")
for v in "$OUT"/aars/*/res/values*/*.xml; do
  [ -f "$v" ] || continue
  perl -pi -e 's#<id\s+name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
               s#<id\s+name="([^"]*)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
               s#(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)#$1$2#g;
               s#(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"#$1#g' "$v"
done
for f in "$OUT"/aars/*/res/*/*.xml; do
  case "$f" in */res/values*) continue;; esac
  grep -q '"@id/' "$f" && perl -pi -e 's#"\@id/#"\@+id/#g' "$f" || true
done

RES_ARGS=(); EXTRA=()
[ -d "$BASE/src/main/res" ] && RES_ARGS+=(-S "$BASE/src/main/res")
for d in "$OUT"/aars/*/; do
  d=${d%/}
  unpack_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(manifest_package "$d"); [ -n "$p" ] && [ "$p" != "$PKG" ] && EXTRA+=("$p")
  fi
done
for d in "$OUT"/aars-test/*/; do
  [ -d "$d" ] && unpack_classes "${d%/}" "$OUT/test-classes"
done

EXTRA_PKGS=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA_PKGS" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"

# Compile R up front into target/classes. (Passing the R.java files to kotlinc as Java sources breaks
# kotlinc's lookup of nested binary classes in the same packages, e.g. "cannot access
# 'androidx.core.app.TaskStackBuilder.SupportParentable' which is a supertype of ...".)
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
find "$OUT/generated-sources/r" -name R.java > "$OUT/r-sources.txt"
"$JAVAC" -nowarn --release 17 -encoding UTF-8 -d "$OUT/classes" @"$OUT/r-sources.txt"

# Robolectric reads this from the test classpath (what AGP's includeAndroidResources writes)
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF
echo "android-res: $(( ${#RES_ARGS[@]} / 2 )) res dirs, R for $PKG + $(echo "$EXTRA_PKGS" | tr ':' '\n' | grep -c .) library packages"
