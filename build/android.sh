#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the libraries' AARs (classes onto a class folder, res for
# aapt), makes R for the app and every library with Debian's aapt, and writes the config through
# which Robolectric loads that same resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar" "$T/gen" "$T/android-classes" "$T/test-android-classes" "$T/test-config/com/android/tools"
res=() pkgs=()
for scope in compile runtime provided test; do
  out=$T/android-classes
  [ "$scope" = test ] && out=$T/test-android-classes
  for a in "$T"/aars/$scope/*.aar; do
    [ -f "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
      if [ -d "$d/res" ]; then
        # aapt 1 reads neither aapt 2's short id items, formats on android: attributes, nor @id/
        # references to ids that no file declares with @+id/.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      fi
    fi
    if [ "$scope" != test ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

stamp=$T/resources.ap_
if [ ! -f "$stamp" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$stamp" -print -quit)" ]; then
  rm -rf "$T/gen" && mkdir -p "$T/gen"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/gen" -F "$stamp"
  javac -J-Xmx3g -nowarn -d "$T/android-classes" $(find "$T/gen" -name R.java)
fi

cat > "$T/test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$stamp
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.valbevan.securevault
EOF
