#!/usr/bin/env bash
# Puts the Android libraries (AARs) into the build and compiles the resources:
#  - each AAR's classes.jar (and libs/*.jar) is unpacked into target/classes, test-scope AARs
#    into target/test-classes;
#  - Debian's aapt compiles the app's resources with those of the AARs into one resource table,
#    writing R.java for the app, app.player and every library package;
#  - Robolectric's test_config.properties points at the manifest and the compiled resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/android"
rm -rf "$work" "$target/generated-sources/aapt"
mkdir -p "$work" "$target/generated-sources/aapt" "$target/classes" "$target/test-classes"

unpack() { # aar-folder, classes-folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$work/aar/$name"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        echo "$dir"
    done
}

resources=(-S "$base/src/main/res")
packages=app.player
for dir in $(unpack "$target/aar/main" "$target/classes"); do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resources+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages:$package"
    fi
done
unpack "$target/aar/test" "$target/test-classes" > /dev/null

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${resources[@]}" \
    -J "$target/generated-sources/aapt" -F "$work/resources.ap_" --extra-packages "$packages"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.ap_
android_custom_package=org.ralvevia.app
PROPS
