#!/bin/bash
# Does the Android build's part that Maven can't: unpacks the AARs that Maven copied to
# target/aar-repo, puts their classes on the class path, makes R and target/resources.ap_ with
# aapt, and tells Robolectric where the manifest and resources are.
set -e
cd "$(dirname "$0")"
root=$(pwd)
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/generated-sources/r target/classes target/test-classes/com/android/tools
res=()
pkgs=()
for aar in $(find target/aar-repo -name '*.aar' | sort); do
    dir=target/aar/$(echo "$aar" | sed 's|target/aar-repo/||; s|/|_|g')
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$root/$aar")
    case "$aar" in
        */androidx/test/*) out=target/test-classes ;;
        *) out=target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "$root/$jar")
    done
    [ "$out" = target/test-classes ] && continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=app.quavotec
EOF
