#!/usr/bin/env bash
# Build step run by exec-maven-plugin in generate-sources: unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes
# (test-only ones into target/test-classes), and runs aapt to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
for aar in "$t"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    out="$t/classes"
    [ -f "$t/aars/main/$name.aar" ] || out="$t/test-classes"
    unzip -qo "$aar" -d "$t/aar/$name"
    for jar in "$t/aar/$name"/classes.jar "$t/aar/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$out" = "$t/classes" ] && [ -n "$(ls -A "$t/aar/$name/res" 2>/dev/null)" ]; then
        res+=(-S "$t/aar/$name/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:cn.pedant.SweetAlert:com.pnikosis.materialishprogress \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
