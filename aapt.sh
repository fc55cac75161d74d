#!/usr/bin/env bash
# Called by the pom with "main" or "test". Unpacks the AARs that maven-dependency-plugin copied
# into target/aars/<kind>: their classes go onto that class path. For "main", Debian's aapt then
# links src/main/res with the AARs' res, writes R for the app, for com.mars and for every AAR
# package, and the resource apk that Robolectric reads (target/resources.ap_).
set -euo pipefail
kind=$1
out=target/classes
[ "$kind" = test ] && out=target/test-classes
mkdir -p "$out"
res_args=()
packages=com.mars
for aar in target/aars/"$kind"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar")
  [ "$kind" = test ] && [ -e target/aars/main/"$name" ] && continue
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects aapt2's <id name=".."/> in res/values.
    find "$dir/res" -path '*values*' -name '*.xml' \
      -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
[ "$kind" = main ] || exit 0
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
