#!/usr/bin/env bash
# Android pre-build step for a plain-Maven build. Run by exec-maven-plugin in generate-sources,
# working directory = ${project.basedir}.
#   arg 1 = framework-res.apk (Debian android-framework-res, API 29)
#   arg 2 = R packages besides the app's own, ':'-separated (the same R is written for each)
#   arg 3 = first-commit files (paths under src/main/java) not yet in the build
#  1. copy src/main/java without the files of arg 3 to target/build-src (the compiled source folder)
#  2. explode each AAR copied by maven-dependency-plugin; unzip its classes.jar into target/classes (main)
#     or target/test-classes (test)
#  3. aapt (v1) over src/main/res + every AAR's res/ and assets/ -> R.java for the app, arg 2 and each library package,
#     and target/aapt/resources.ap_ (binary resources + assets) for Robolectric
#  4. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
FW="${1:-/usr/share/android-framework-res/framework-res.apk}"
R_PACKAGES="${2:-}"
EXCLUDED="${3:-}"
BASE="$(pwd)"
T="$BASE/target"
GEN="$T/generated-sources/aapt"
OUT="$T/aapt"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
# library R packages whose R.java the first commit holds (their ids are fixed by res/values/public.xml)
OWN_R="androidx.cardview androidx.test.core androidx.test.ext.junit"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/build-src" && mkdir -p "$T" && cp -al "$BASE/src/main/java" "$T/build-src"
# classes of the project's own packages from an earlier build must not stand in for excluded files
rm -rf "$T/classes/de/fenvonia" "$T/classes/de/melbevan" "$T/classes/de/calrilio" "$T/classes/galrofen" "$T/classes/com/seltetec" "$T/classes/org/ksoap2"
for f in $EXCLUDED; do
  [ -e "$T/build-src/$f" ] || { echo "excluded file not found: $f" >&2; exit 1; }
  rm -f "$T/build-src/$f"
done

fix_res() { # make AAR values (written for aapt2) acceptable to aapt v1
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  # aapt v1 rejects forward references "@id/x" to ids declared later with "@+id/x"
  find "$1/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}
explode() { # $1 = dir with *.aar, $2 = class output dir
  local aar dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      (cd "$dir" && jar xf "$aar")
      fix_res "$dir"
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$2" && jar xf "$j" && rm -f META-INF/MANIFEST.MF); fi
      done
      touch "$dir/.exploded"
    fi
  done
}
explode "$T/aar/main" "$T/classes"
explode "$T/aar/test" "$T/test-classes"

rm -rf "$GEN" && mkdir -p "$GEN" "$OUT"
res_args=(-S "$BASE/src/main/res")      # app first: leftmost -S wins on duplicates
pkgs=()
[ -n "$R_PACKAGES" ] && IFS=: read -r -a pkgs <<< "$R_PACKAGES"
for d in "$T"/aar/main/*/ "$T"/aar/test/*/; do   # test AARs (androidx.test:core) carry res too
  d="${d%/}"
  # the support library's compat part repeats androidx core's font attrs in another format; the picker's calls need none of its res
  [ "$(basename "$d")" = com.android.support.support-compat ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
    case " $OWN_R " in *" $pkg "*) continue;; esac
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra="$(IFS=:; echo "${pkgs[*]}")"
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")
for d in "$T"/aar/main/*/assets; do   # the AARs' assets (the picker's font)
  [ -n "$(ls -A "$d")" ] && asset_args+=(-A "$d")
done

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

app_pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$app_pkg
PROPS
echo "android-prebuild: R for $app_pkg + ${#pkgs[@]} packages"
