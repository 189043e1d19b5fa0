#!/usr/bin/env bash
# Android steps that Maven has no plugin for, called by pom.xml.
#   resources TARGET: unpack the copied AARs' classes into TARGET/aar-classes (and the test AARs into
#                     TARGET/test-aar-classes), then run Debian's aapt to make R and TARGET/resources.ap_
#   glide TARGET:     drop the GlideRequests.java that Glide's processor writes; the committed one is used
set -euo pipefail
cd "$(dirname "$0")/.."
target="$2"

unpack() { # $1 folder of .aar files, $2 classes folder, $3 folder for the unzipped AARs
    rm -rf "$2" "$3"
    mkdir -p "$2" "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$3/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qq -o "$jar" -d "$2"
        done
    done
    return 0
}

case "$1" in
resources)
    unpack "$target/aars" "$target/aar-classes" "$target/aar-unpacked"
    unpack "$target/test-aars" "$target/test-aar-classes" "$target/test-aar-unpacked"
    res_args=() packages=()
    for dir in "$target"/aar-unpacked/*; do
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
    gen="$target/generated-sources/r"
    rm -rf "$gen"
    mkdir -p "$gen"
    extra=$(IFS=:; echo "${packages[*]}")
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk \
        -J "$gen" -F "$target/resources.ap_" -A src/main/assets \
        -S src/main/res "${res_args[@]}" --extra-packages "$extra"
    ;;
glide)
    rm -f "$target/generated-sources/glide/com/valdario/sequin/helpers/GlideRequests.java"
    ;;
esac
