#!/usr/bin/env bash
# Build step run by pom.xml in generate-sources:
# explodes each library AAR, puts its classes into target/classes (on javac's and surefire's
# class paths), links the app's and the libraries' resources with Debian's aapt (R classes and
# the resource package), and tells Robolectric where they are.
# Usage: aar-res.sh <AAR class path> <target dir> <framework-res.apk>
set -euo pipefail
aars=$1 target=$2 framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)
ex=$target/aars
list=$(tr ':' '\n' <<< "$aars")

# A changed AAR list starts over, so old and new library classes never mix.
if [ "$(cat "$ex/list.txt" 2>/dev/null)" != "$list" ]; then
  rm -rf "$ex" "$target/classes" "$target/aapt.stamp"
  mkdir -p "$ex" "$target/classes"
  i=0
  for aar in $list; do
    i=$((i + 1))
    d=$ex/$(printf '%03d' $i)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    mkdir -p "$d/res"
    # aapt 1 can't read some of the newer resource forms; rewrite them in the exploded copy.
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's/="@id\//="@+id\//g' {} +
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' module-info.class -d "$target/classes"
    done
  done
  echo "$list" > "$ex/list.txt"
fi

# Links again only when a resource or the manifest changed since the last link.
res=("$base/stubs/res" "$base/src/main/res")
if [ -f "$target/aapt.stamp" ] && [ -z "$(find "${res[@]}" "$base/src/main/AndroidManifest.xml" -newer "$target/aapt.stamp" | head -1)" ]; then
  exit 0
fi
args=() pkgs=()
for d in "$ex"/*/; do
  args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview keeps its own R class in src/main/java.
  if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
done
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "${res[0]}" -S "${res[1]}" "${args[@]}" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lorvavex.singtraffic
EOF
touch "$target/aapt.stamp"
