#!/usr/bin/env bash
# Maven puts no AAR on a class path and can't unpack one: this unpacks the AARs that the build
# copied to target/aar, puts their classes on the class path (androidx.test's on the test one),
# and builds the app's resources with Debian's aapt: R.java for each package, a resource APK and
# the test_config.properties through which Robolectric finds manifest and resources.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/classes/com/android/tools
res=(-S src/main/res)
extra=
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  case "$name" in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ] || [ ! -f "$out/.$name" ]; then
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'; fi
    touch "$out/.$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    extra="$extra${extra:+:}$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done

apk=$T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$apk
android_custom_package=com.galsatix.emagazine
CONF
if [ -f "$apk" ] && [ -f $T/generated-sources/r/com/galsatix/emagazine/R.java ] \
    && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml android-res.sh -newer "$apk")" ]; then
  exit 0
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -J $T/generated-sources/r -F "$apk"
