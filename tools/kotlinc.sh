#!/usr/bin/env bash
# Runs the *embeddable* Kotlin compiler in a forked JVM, with the kotlin-android-extensions plugin
# (synthetic views + @kotlinx.android.parcel.Parcelize) and, for main, kapt (annotation processors in
# target/kapt-processors, e.g. Glide's compiler -> GlideApp).
# Then javac compiles the .java sources in the build and kapt's output against the Kotlin classes.
# usage: kotlinc.sh main|test <basedir> <builddir> <app.package> [excluded paths under src/main/java, * matches /]
set -euo pipefail
MODE=$1; BASE=$2; OUT=$3; PKG=$4; EXCLUDED=${5:-}
KC=$OUT/kotlinc
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
COMPILER_CP=$KC/kotlin-compiler-embeddable.jar:$KC/kotlin-stdlib.jar:$KC/kotlin-script-runtime.jar:$KC/kotlin-reflect.jar:$KC/kotlin-daemon-embeddable.jar:$KC/trove4j.jar:$KC/annotations.jar
# kapt touches javac internals: open them on JDK 17
OPENS=()
for p in code comp file jvm main parser processing tree util; do OPENS+=(--add-opens "jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED"); done

AE=plugin:org.jetbrains.kotlin.android
PLUGIN_ARGS=(-Xplugin="$KC/plugin-android-extensions.jar"
  -P "$AE:package=$PKG" -P "$AE:variant=main;$BASE/src/main/res" -P "$AE:experimental=true"
  -P "$AE:defaultCacheImplementation=hashMap")
# -Xskip-metadata-version-check: android-all 15 ships META-INF/kotlin-stdlib*.kotlin_module with metadata 1.9,
# which Kotlin 1.7 otherwise rejects. (tools/check-kotlin-metadata.sh guards the real libraries instead.)
# -Xnullability-annotations: android-all keeps android.annotation.Nullable, which the SDK's android.jar
# that the code was written against does not; this makes Kotlin see those as platform types again.
COMMON=(-no-stdlib -no-reflect -jvm-target 17 -Xskip-metadata-version-check -nowarn
  -Xnullability-annotations=@android.annotation:ignore)

kotlinc() { "$JAVA" -Xmx3g -Xss4m "${OPENS[@]}" -cp "$COMPILER_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "$@"; }

# the sources of one side: every .kt/.java below the given folders but the excluded ones
sources() {
  local dir f rel pat skip
  for dir in "$@"; do
    [ -d "$dir" ] || continue
    while IFS= read -r f; do
      rel=${f#"$BASE/src/main/java/"}; skip=
      set -f; for pat in $EXCLUDED; do [[ $rel == $pat ]] && { skip=1; break; }; done; set +f
      [ -z "$skip" ] && echo "$f"
    done < <(find "$dir" -name '*.kt' -o -name '*.java' | sort)
  done
  return 0
}

if [ "$MODE" = main ]; then
  mapfile -t SRC < <(sources "$BASE/src/main/java" "$BASE/stubs/android")
  CP="$OUT/classes:$(cat "$OUT/cp-main.txt")"
  GEN=()   # R is already compiled into target/classes by android-res.sh
  DEST=$OUT/kotlin-classes; FINAL=$OUT/classes
  bash "$BASE/tools/check-kotlin-metadata.sh" "$CP"
  # --- kapt (stubs + apt) ---
  APCP=$(ls "$OUT"/kapt-processors/*.jar 2>/dev/null | paste -sd, - || true)
  if [ -n "$APCP" ]; then
    rm -rf "$OUT/generated-sources/kapt" "$OUT/kapt"; mkdir -p "$OUT/generated-sources/kapt" "$OUT/kapt"/{stubs,classes,inc}
    KA=plugin:org.jetbrains.kotlin.kapt3
    KAPT_ARGS=(-Xplugin="$KC/plugin-kapt.jar" -P "$KA:aptMode=stubsAndApt" -P "$KA:sources=$OUT/generated-sources/kapt"
      -P "$KA:classes=$OUT/kapt/classes" -P "$KA:stubs=$OUT/kapt/stubs" -P "$KA:incrementalData=$OUT/kapt/inc"
      -P "$KA:correctErrorTypes=true")
    IFS=, read -ra APS <<< "$APCP"; for j in "${APS[@]}"; do KAPT_ARGS+=(-P "$KA:apclasspath=$j"); done
    kotlinc "${COMMON[@]}" -classpath "$CP" -d "$OUT/kapt/classes" "${PLUGIN_ARGS[@]}" "${KAPT_ARGS[@]}" "${SRC[@]}"
    GEN+=("$OUT/generated-sources/kapt")
  fi
else
  mapfile -t SRC < <(sources "$BASE/src/test/java" "$BASE/stubs/server")
  CP="$OUT/test-classes:$OUT/classes:$(cat "$OUT/cp-test.txt")"
  GEN=(); DEST=$OUT/kotlin-test-classes; FINAL=$OUT/test-classes
fi
[ ${#SRC[@]} -gt 0 ] || { echo "kotlinc: no $MODE sources"; exit 0; }
# -d must NOT be a classpath entry: with -d target/classes (which holds the unpacked AAR classes) kotlinc
# fails with "cannot access 'androidx.core.app.TaskStackBuilder.SupportParentable' which is a supertype of ...".
rm -rf "$DEST"
kotlinc "${COMMON[@]}" -classpath "$CP" -d "$DEST" "${PLUGIN_ARGS[@]}" "${SRC[@]}" ${GEN[@]+"${GEN[@]}"}
cp -r "$DEST/." "$FINAL/"
JAVA_SRC=$( { printf '%s\n' "${SRC[@]}" | grep '\.java$'; [ ${#GEN[@]} -gt 0 ] && find "${GEN[@]}" -name '*.java'; } || true)
if [ -n "$JAVA_SRC" ]; then
  echo "$JAVA_SRC" > "$OUT/javac-$MODE.txt"
  "${JAVA_HOME:+$JAVA_HOME/bin/}javac" -nowarn --release 17 -encoding UTF-8 -proc:none -cp "$DEST:$CP" -d "$FINAL" @"$OUT/javac-$MODE.txt"
fi
