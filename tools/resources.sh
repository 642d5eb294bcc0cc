#!/bin/bash
# Makes R.java and the resource package of a program with Debian's aapt, from its manifest,
# res and assets (src/main for telnetia, src/jianyin for jianyin) and the res/ of every unpacked AAR; puts the AARs' classes.jar
# on the class path (androidx.test's on the test class path only).
set -e
base=$1; target=$2; app=${3:-telnetia}
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-aars" "$target/generated-sources/r"
extra=(); packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && unzip -qo "$aar")
done
for dir in "$aars"/*/; do
  dir=${dir%/}
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unzipped" ]; then
    case $(basename "$dir") in
      *monitor) out=$target/test-aars ;;
      *) out=$target/classes ;;
    esac
    (cd "$out" && unzip -qo "$dir/classes.jar" -x 'META-INF/*') && touch "$dir/.unzipped"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    extra+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
joined=$(IFS=:; echo "${packages[*]}")
# program name, its manifest, its resources, its assets
build() {
  local name=$1 manifest=$2 res=$3 assets=$4
  [ -f "$manifest" ] || return 0
  local args=(package -f -m --auto-add-overlay -M "$manifest" -I "$framework"
              -J "$target/generated-sources/r" -F "$target/$name-resources.ap_")
  [ -d "$res" ] && args+=(-S "$res")
  args+=("${extra[@]}")
  [ -d "$assets" ] && args+=(-A "$assets")
  [ -n "$joined" ] && args+=(--extra-packages "$joined")
  aapt "${args[@]}"
}
if [ "$app" = telnetia ]; then
  build telnetia "$base/src/main/AndroidManifest.xml" "$base/src/main/res" "$base/src/main/assets"
else
  build "$app" "$base/src/$app/AndroidManifest.xml" "$base/src/$app/res" "$base/src/$app/assets"
fi
