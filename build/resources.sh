#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (classes onto the class path,
# res/ for aapt) and links the app's resources with Debian's aapt: R.java and target/app.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
RES=(); PKGS=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  unzip -q -o "$aar" -d "$d"
  out=$T/classes; case $n in monitor-*) out=$T/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt (v1) reads neither aapt2's <id name=".."/> nor API 31's android:lStar.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/app.ap_
# The app's own Manifest.java holds the permission names; aapt's copy gives way to it.
rm -f $T/generated-sources/r/com/brasavel/capsule/Manifest.java
