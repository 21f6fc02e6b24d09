#!/usr/bin/env bash
# Run by Maven: unpacks the AARs' classes, links the resources into target/app.apk for
# Robolectric and compiles R.
set -e
t=target
mkdir -p $t/classes $t/gen $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  python3 -m zipfile -e "$aar" "$d"
  [ ! -f "$d/classes.jar" ] || python3 -m zipfile -e "$d/classes.jar" $t/classes
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/app.apk
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
echo "android_resource_apk=$PWD/$t/app.apk" > $t/test-classes/com/android/tools/test_config.properties
