#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied into target/aars: their
# classes go to target/classes (test AARs to target/test-classes), and their resources are linked
# with the app's own by aapt2, which writes R for the app and for each library that has
# resources, and the resource package that Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

libs=()
packages=()
for scope in main test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
      libs+=(-R "$T/flat/$name.zip")
      # Only libraries whose code reads its own R need one.
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
    fi
  done
done

aapt2 compile --dir src/main/res -o "$T/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R "$T/flat/app.zip" --extra-packages "$extra" \
  --java "$T/generated-sources/r" -o "$T/resources.apk"

# Robolectric finds the resources through this file on the test class path.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torderix.xworkerbee_chamcongchung
EOF
