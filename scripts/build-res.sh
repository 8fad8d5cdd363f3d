#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml):
#  1. copies src/main/java less the files named in scripts/leave-out.txt to target/src-main (what is compiled);
#  2. unpacks the classes of each AAR that Maven copied to target/aars into target/classes;
#  3. compiles src/main/res and every AAR's res with aapt2, links them against Debian's framework-res.apk
#     into target/resources.ap_ and writes the R classes to target/generated-sources/r;
#  4. tells Robolectric where the manifest and resources are (test_config.properties).
set -e
cd "$(dirname "$0")/.."
bash scripts/install-deps.sh
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/src-main
cp -r src/main/java $T/src-main
grep -v '^\s*\(#\|$\)' scripts/leave-out.txt 2>/dev/null | while read -r f; do
    rm -f "$T/src-main/${f#src/main/java/}"
done

mkdir -p $T/classes $T/aar-x $T/res-flat $T/generated-sources/r
extra=""
flats=""
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ ! -f "$dir/.unpacked" ]; then
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
        for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*'; done
        touch "$dir/.unpacked"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f $T/res-flat/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
        flats="$flats -R $T/res-flat/$name.zip"
    fi
    [ -n "$pkg" ] && extra="$extra${extra:+:}$pkg"
done

rm -f $T/res-flat/app.zip
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
rm -rf $T/generated-sources/r/*
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml $flats -R $T/res-flat/app.zip \
    --auto-add-overlay --java $T/generated-sources/r ${extra:+--extra-packages $extra} -o $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=cn.valririo.www.valririo_pos_android_new.kdsV2ValririoFood
PROPS
