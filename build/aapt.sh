#!/bin/bash
# Puts the support-library AARs on the class path and links the resources with aapt:
# R for the app, for com.cisco.infinitevideo.commonlib and for each AAR package, plus the
# resource apk and the config that Robolectric reads.
set -e
FW=$1
T=target
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(); PKGS=com.cisco.infinitevideo.commonlib
for a in $T/aar/*.aar; do
	d=$T/aar-x/$(basename $a .aar)
	[ -d $d ] || unzip -qo $a -d $d
	[ -f $d/classes.jar ] && unzip -qon $d/classes.jar -d $T/classes -x 'META-INF/*'
	[ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && RES+=(-S $d/res)
	PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
	-S src/main/res "${RES[@]}" "${ASSETS[@]}" --extra-packages $PKGS -I $FW -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.teltarix.firetv
P
