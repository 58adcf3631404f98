#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR's classes into target/classes and
# links src/main/res with the AARs' resources through Debian's aapt v1, giving R.java (app and
# library packages) and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
X=$T/aar-unpacked
G=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $X $G $T/res-extra/values

res_dirs=()
for aar in $T/aars/*.aar; do
  d=$X/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # aapt v1 forms of what only aapt2 reads: <id name=..> and a format on a redeclared android: attr
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    fi
  fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
  done
  case "$aar" in
    */material-*) res_dirs=("$d/res" "${res_dirs[@]}") ;;
    *) [ -d "$d/res" ] && res_dirs+=("$d/res") ;;
  esac
done
# appcompat right after material
for i in "${!res_dirs[@]}"; do
  case "${res_dirs[$i]}" in */appcompat-1*)
    ac=${res_dirs[$i]}; unset 'res_dirs[i]'; res_dirs=("${res_dirs[0]}" "$ac" "${res_dirs[@]:1}");;
  esac
done

# aapt v1 refuses an @id/x used before its @+id/x: declare every @+id name up front
grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "${res_dirs[@]}" 2>/dev/null | sort -u | sed -E \
  's#@\+id/(.*)#  <item type="id" name="\1"/>#' | { echo '<resources>'; cat; echo '</resources>'; } \
  > $T/res-extra/values/ids.xml

s_args=()
for r in src/main/res $T/res-extra "${res_dirs[@]}"; do s_args+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${s_args[@]}" -I $FW -J $G \
  -F $T/resources.ap_

# Library R classes: the app R's nested classes are made non-final and each library package gets an
# R whose nested classes extend them (ids are shared).
R=$G/com/obvevia/callrecord/R.java
sed -i -E 's/public static final class/public static class/' $R
types=$(grep -oE 'public static class [a-z_]+' $R | awk '{print $4}')
for d in $X/*/; do
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] || continue
  mkdir -p "$G/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends com.obvevia.callrecord.R.$t {}"; done
    echo "}"; } > "$G/${pkg//.//}/R.java"
done
