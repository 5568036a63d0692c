#!/bin/sh
# Run by Maven in generate-sources (see pom.xml). Maven puts no AAR on a class path, so this
# unpacks every AAR that the dependency plugin copied: main AAR classes into target/classes,
# test-only AAR classes into target/test-classes. Then Debian's aapt makes R for the project and
# for the libraries that read their own R, and the resource apk that Robolectric loads (with the
# test assets beside the main ones).
set -e
T="$1"
SRC="$(cd "$(dirname "$0")" && pwd)/src/main"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/tmp"
RES=""
unpack() { # $1 aar file, $2 class folder
    d="$T/aar/$(basename "$1" .aar)"
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        # unzip exits 11 for a jar with no classes (support-v4 is only a group of other AARs)
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
}
for f in "$T"/aar-main/*.aar; do
    unpack "$f" "$T/classes"
    d="$T/aar/$(basename "$f" .aar)"
    # AndroidX resources clash with the support library's; only support and Facebook res are used.
    case "$(basename "$f")" in
        com.android.support.*|com.facebook.*) if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi ;;
    esac
done
for f in "$T"/aar-test/*.aar; do
    unpack "$f" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$SRC/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$SRC/res" $RES -A "$SRC/assets" -A "$SRC/../test/assets" \
    -J "$T/generated-sources/r" \
    --extra-packages android.support.v7.appcompat:android.support.compat:com.facebook.common:com.facebook.login:com.facebook.share \
    -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$SRC/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.quadara.elnolin.android.sdk
PROPS
