#!/usr/bin/env bash
# Fetches the AARs of aars.txt, each on its own without transitives, puts their classes with the
# app's own (target/classes) and makes R and the resources APK with Debian's aapt.
set -e
cd "$(dirname "$0")/../.." && mkdir -p target/aar && cd target
res=() pkgs=
while IFS=: read -r group name version; do
    a=~/.m2/repository/${group//.//}/$name/$version/$name-$version.aar
    [ -f "$a" ] || mvn -q -B dependency:get -Dartifact="$group:$name:$version:aar" -Dtransitive=false
    d=aar/$name-$version
    unzip -qo "$a" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done < ../src/build/aars.txt
manifest=$(cd ../src/main && pwd)/AndroidManifest.xml
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$manifest" -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "${pkgs#:}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.jalmezo.radio\n' \
    "$PWD/resources.ap_" "$manifest" > test-classes/com/android/tools/test_config.properties
