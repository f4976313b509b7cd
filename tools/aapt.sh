#!/usr/bin/env bash
# Makes R for the app and for every AAR library at once with Debian's aapt, and the resource
# package (.ap_) that Robolectric loads. Arguments: build directory, manifest, output .ap_ file.
# The libraries are read from <build directory>/classpath.txt: each jar with an .aar beside it is an AAR.
set -euo pipefail
target=$1; manifest=$2; apk=$3
app=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aars"; rm -rf "$aars" "$target/generated-sources/r"; mkdir -p "$aars" "$target/generated-sources/r"
res=(-S "$app/src/main/res"); packages=()
for jar in $(tr ':' ' ' < "$target/classpath.txt"); do
  aar="${jar%.jar}.aar"
  [ -f "$aar" ] || continue
  dir="$aars/$(basename "${jar%.jar}")"; mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # aapt takes <item type="id"/> where newer AARs write <id/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$apk" --extra-packages "$extra"
