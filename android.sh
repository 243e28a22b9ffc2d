#!/usr/bin/env bash
# Run by Maven: unpacks the AARs' classes onto the class paths; aapt makes R and the resource apk.
set -e
t=target
mkdir -p $t/classes $t/test-aar $t/generated-sources/r
res=() pkgs=() n=0
classes() { unzip -qo -p "$1" classes.jar > $t/tmp.jar; unzip -qo $t/tmp.jar -d "$2"; }
for aar in $(tr : ' ' < $t/aars.txt); do
    case $aar in
        */androidx/test/*) classes "$aar" $t/test-aar; continue ;;
    esac
    classes "$aar" $t/classes
    dir=$t/aar/$((n++))
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    fi
done
rm -f $t/tmp.jar
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/gtavcradio.ap_
