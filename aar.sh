#!/usr/bin/env bash
# Run by the build at generate-sources. Maven puts no AAR on a class path: this unpacks each AAR
# that it copied to target/aar, puts its classes in target/classes, and has aapt make R (for the
# app and each AAR with resources) and target/resources.ap_, which Robolectric reads.
set -e
cd target/aar
res=() pkgs=()
for aar in *.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d ../classes || [ $? = 11 ]; } # 11: an empty jar
  done
  if [ -d "$dir/res" ]; then
    res+=(-S "target/aar/$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
