#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied to $1/aars, merges their classes into $1/classes
# and writes $1/aapt.args: a -S for each res/ folder and the --extra-packages list of their R packages.
# The res/ folders are patched for Debian's aapt, which links against API 29 (see ../shared/NOTES.md).
set -euo pipefail
target=$1
out=$target/aars-unpacked
rm -rf "$out" && mkdir -p "$out" "$target/classes"
dirs=() pkgs=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$out/$name
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
  done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    rm -rf "$d"/res/*-v3[1-9] "$d"/res/*-v3[1-9]-* "$d"/res/*-v[4-9][0-9]*
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
      -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    dirs+=("-S" "$d/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
{ printf '%s\n' "${dirs[@]}"; printf -- '--extra-packages\n%s\n' "$(IFS=:; echo "${pkgs[*]}")"; } > "$target/aapt.args"
