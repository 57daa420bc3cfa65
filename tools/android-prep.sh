#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the library AARs that dependency:copy-dependencies
# left in target/aars, puts their classes into target/classes, and runs Debian's aapt over the app's
# resources and the libraries' ones, giving R.java for every package and the resource apk that
# Robolectric reads (through test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
gen=$target/generated-sources/aapt
mkdir -p "$target/classes" "$gen" "$target/test-classes/com/android/tools"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
done
rm -rf "$target/classes/META-INF"
res=()
for lib in media3-ui recyclerview core customview-poolingcontainer; do res+=(-S "$aars/$lib/res"); done
aapt package -f -m -J "$gen" -F "$target/resources.ap_" -M "$base/src/main/AndroidManifest.xml" \
  -A "$base/src/main/assets" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages androidx.media3.ui:androidx.recyclerview:androidx.core:androidx.customview.poolingcontainer
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.brivetor.live
EOF
