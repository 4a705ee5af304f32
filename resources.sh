#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars onto the class paths, and links the app's and
# the AARs' resources with Debian's aapt into R classes and target/resources.apk.
set -e
cd "$(dirname "$0")/target"
rm -rf classes test-classes kotlin-classes aar generated-sources/r
mkdir -p classes test-classes aar generated-sources/r
res=() packages=app.pnd.adshandler
for aar in aars/main/material-*.aar aars/main/*.aar aars/test/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  [ -d "$dir" ] && continue
  unzip -qo "$aar" -d "$dir"
  classes=classes; [[ $aar == aars/test/* ]] && classes=test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $classes; done
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#@id/#@+id/#g' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J generated-sources/r --extra-packages "$packages" -F resources.apk
