#!/bin/bash
# Stands in for the Android Gradle plugin: unpacks the AARs that Maven copied to target/aar
# (classes into target/classes, res and manifest beside them) and makes R.java and the
# resource apk that Robolectric reads, with Debian's aapt.
set -e
cd target
mkdir -p classes generated-sources/r
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" classes.jar AndroidManifest.xml "res/*" -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    grep -rlZ '<id name=' "$d/res" | xargs -0r sed -i 's/<id name=\("[^"]*"\)/<item type="id" name=\1/g'
    res+=(-S "$d/res")
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.apk
