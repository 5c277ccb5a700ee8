#!/usr/bin/env bash
# Android pre-build step, run by exec-maven-plugin in generate-sources.
#  1. unzip every AAR (list written by dependency:build-classpath, in dependency order)
#  2. put classes.jar + libs/*.jar of main AARs into target/classes, of test-only AARs into target/test-classes
#  3. aapt (1, Debian): src/main/res (staged) + every AAR's res -> R.java with constant ids for the
#     manifest package and the extra app packages (all ids, --extra-packages); resources.ap_ (compiled
#     manifest + resources.arsc + assets). Library R classes (androidx.appcompat.R, ...) are written
#     from each AAR's R.txt with the final ids (Gradle-style, keeps generated sources small).
#  4. com/android/tools/test_config.properties for Robolectric
#  5. kotlin-android-extensions compiler plugin made loadable into kotlin-maven-plugin
#  6. the app's sources (src/main/java + stubs/java) staged in $APP_SOURCES, less the files that
#     not-compiling.txt names (one path a line, relative to the project; # starts a comment)
set -euo pipefail

: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}" "${GEN_DIR:?}" "${LOCAL_REPO:?}"
LOCAL_REPO=${LOCAL_REPO%/}
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=${MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
RES_DIR=${RES_DIR:-$BASEDIR/src/main/res}
ASSETS_DIR=${ASSETS_DIR:-$BASEDIR/src/main/assets}
# packages that have a hand-written R.java in the sources: never generate an R for them
SKIP_R_PACKAGES=${SKIP_R_PACKAGES:-com.jaltania.bluetooth.zhjbluetoothsdk}

command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

A=$TARGET/android
mkdir -p "$A" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

# ---- 1+2: unpack AARs ---------------------------------------------------------------
unpack_list() {   # $1 = list file (path-separator separated), $2 = class output dir
  local list=$1 out=$2 aar name dir
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    # directory name: groupId_artifactId, from the repository layout <repo>/g/r/o/u/p/artifact/version/file
    name=${aar#"$LOCAL_REPO"/}; name=${name%/*/*}; name=${name%/*}_${name##*/}; name=${name//\//.}
    dir=$A/aar/$name
    if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      touch "$dir/.stamp"
    fi
    # classes.jar and libs/*.jar -> class output dir (keep META-INF/*.kotlin_module, drop signatures)
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' >/dev/null 2>&1 || true
    done
    echo "$dir"
  done
}
unpack_list "$A/aars-main.txt" "$TARGET/classes" > "$A/aar-dirs-main.txt"
unpack_list "$A/aars-test.txt" "$TARGET/test-classes" > "$A/aar-dirs-test.txt"

# ---- 3: aapt ----------------------------------------------------------------------
# aapt 1 does not know the res/navigation type (aapt2-only): stage a copy of the app's res with
# navigation*/ moved to xml*/ and @navigation/ references rewritten to @xml/ (NavInflater only
# needs an XML resource id). R.navigation.* is added back below as an alias of R.xml.*.
STAGED=$A/res-staged
rm -rf "$STAGED"; cp -r "$RES_DIR" "$STAGED"
nav_names=()
for nd in "$STAGED"/navigation*; do
  [ -d "$nd" ] || continue
  xd="$STAGED/xml${nd#"$STAGED"/navigation}"
  mkdir -p "$xd"
  for f in "$nd"/*.xml; do
    [ -f "$f" ] || continue
    [ -e "$xd/$(basename "$f")" ] && { echo "res clash: $f vs $xd" >&2; exit 1; }
    mv "$f" "$xd/"; nav_names+=("$(basename "$f" .xml)")
  done
  rmdir "$nd"
done
if [ ${#nav_names[@]} -gt 0 ]; then
  { grep -rlZ '@navigation/' "$STAGED" --include='*.xml' || true; } | xargs -0 -r sed -i 's#@navigation/#@xml/#g'
fi
# aapt2 accepts forward references to ids (@id/x before @+id/x, typical in nav graphs and
# RelativeLayouts); aapt 1 does not: turn every "@id/ into "@+id/ outside values*/.
find "$STAGED" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
res_args=(-S "$STAGED")
# app R packages: full R (all ids), like Gradle's non-namespaced R, made by aapt itself
app_pkgs=()
IFS=':' read -r -a extra <<< "$EXTRA_R_PACKAGES"
for p in "${extra[@]}"; do
  [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && app_pkgs+=("$p")
done
extra_pkgs=$(IFS=:; echo "${app_pkgs[*]-}")
# library R packages: only the names listed in the AAR's R.txt (as Gradle does), values from the
# app's R.txt; an AAR with an empty or no R.txt references no R. Main AARs only (test-only AARs
# like androidx.test:monitor have no resources).
declare -A lib_rtxt=()
while read -r dir; do
  [ -n "$dir" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && [ -s "$dir/R.txt" ] || continue
  [ "$p" = "$APP_PACKAGE" ] && continue
  case ":$EXTRA_R_PACKAGES:$SKIP_R_PACKAGES:" in *":$p:"*) continue;; esac
  lib_rtxt[$p]="${lib_rtxt[$p]-} $dir/R.txt"
done < "$A/aar-dirs-main.txt"

assets_args=()
[ -d "$ASSETS_DIR" ] && assets_args=(-A "$ASSETS_DIR")

rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR" "$A/aapt"
echo "[android-prebuild] aapt: $(( ${#res_args[@]} / 2 )) res dirs; R: $(( ${#app_pkgs[@]} + 1 )) app packages, ${#lib_rtxt[@]} library packages"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets_args[@]}" \
  -J "$GEN_DIR" --extra-packages "$extra_pkgs" \
  --output-text-symbols "$A/aapt" \
  -F "$A/resources.ap_"

# library R classes from R.txt
for p in "${!lib_rtxt[@]}"; do
  out=$GEN_DIR/${p//.//}/R.java
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  awk -v pkg="$p" '
    function key(line,   f) { split(line, f, " "); return f[2] " " f[3] (f[1] == "int[]" ? "[]" : "") }
    FNR == NR { val[key($0)] = $0; next }            # first file: the app R.txt (final ids)
    {
      k = key($0)
      if (!(k in val) || (k in done)) next
      done[k] = 1
      split(val[k], f, " ")
      if (f[1] == "int[]") { v = val[k]; sub(/^[^{]*/, "", v); decl = "int[] " f[3] "=" v }
      else decl = "int " f[3] "=" f[4]
      body[f[2]] = body[f[2]] "        public static final " decl ";\n"
    }
    END {
      print "/* generated by android-prebuild.sh from R.txt */"
      print "package " pkg ";"
      print "public final class R {"
      for (t in body) { print "    public static final class " t " {"; printf "%s", body[t]; print "    }" }
      print "}"
    }' "$A/aapt/R.txt" ${lib_rtxt[$p]} > "$out"
done

# R.navigation.<graph> = R.xml.<graph>, in every generated R.java
if [ ${#nav_names[@]} -gt 0 ]; then
  for p in "$APP_PACKAGE" "${app_pkgs[@]}"; do
    r=$GEN_DIR/${p//.//}/R.java
    awk -v names=" ${nav_names[*]} " '
      /public static final class xml \{/ { inxml = 1 }
      inxml && /^    \}/ { inxml = 0 }
      inxml && match($0, /public static final int [A-Za-z0-9_]+=/) {
        n = substr($0, RSTART + 24, RLENGTH - 25)
        if (index(names, " " n " ")) nav = nav "        " $0 "\n"
      }
      { lines[++c] = $0 }
      END {
        for (i = 1; i < c; i++) print lines[i]
        print "    public static final class navigation {"
        printf "%s", nav
        print "    }"
        print lines[c]
      }' "$r" > "$r.tmp" && mv "$r.tmp" "$r"
  done
fi

# ---- 4: Robolectric build-system config -----------------------------------------------
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$A/resources.ap_
android_merged_assets=$ASSETS_DIR
android_custom_package=$APP_PACKAGE
EOF

# ---- 5: kotlin-android-extensions for kotlin-maven-plugin ---------------------------------
T=$A/tools
if [ -f "$T/kotlin-android-extensions.jar" ]; then
  out=$T/kotlin-android-extensions-loadable.jar
  if [ ! -f "$out" ] || [ "$T/kotlin-android-extensions.jar" -nt "$out" ] || [ "$BASEDIR/tools/KaeUnshade.java" -nt "$out" ]; then
    mode=""; [ "${KAE_NEUTRALIZE:-false}" = "true" ] && mode=neutralize
    java -cp "$T/asm.jar:$T/asm-commons.jar" "$BASEDIR/tools/KaeUnshade.java" \
      "$T/kotlin-android-extensions.jar" "$out" $mode
  fi
fi
# ---- 6: compiled sources ------------------------------------------------------------------
if [ -n "${APP_SOURCES:-}" ]; then
  rm -rf "$APP_SOURCES"; mkdir -p "$APP_SOURCES"
  for root in src/main/java stubs/java; do
    [ -d "$BASEDIR/$root" ] && cp -r "$BASEDIR/$root/." "$APP_SOURCES/"
  done
  if [ -f "$BASEDIR/not-compiling.txt" ]; then
    { sed 's/#.*//' "$BASEDIR/not-compiling.txt"; echo; } | while read -r f; do
      [ -n "$f" ] || continue
      [ -e "$BASEDIR/$f" ] || { echo "not-compiling.txt: no such file: $f" >&2; exit 1; }
      rm -f "$APP_SOURCES/${f#*/java/}"
    done
  fi
fi
echo "[android-prebuild] done"
