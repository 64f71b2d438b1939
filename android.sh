#!/usr/bin/env bash
# Run by Maven before javac: installs Capacitor from npm, unpacks the AARs that Maven copied to
# target/aar (classes into target/classes), merges the assets, and has Debian's aapt make the R
# classes and the resource APK that Robolectric loads (see src/test/resources).
set -e
npm ci --no-audit --no-fund
cap=node_modules/@capacitor/android/capacitor/src/main
t=target
mkdir -p $t/classes $t/generated-sources/r $t/assets
res=() pkgs=com.getcapacitor.android
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf $d; unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  if [ -d $d/res ]; then
    # aapt 1 knows no <id> element: write it as the <item type="id"> it stands for.
    sed -i 's/<id name=/<item type="id" name=/g' $d/res/values/values.xml 2>/dev/null || true
    res+=(-S $d/res)
    pkgs+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  fi
done
cp -r $cap/assets/. src/main/assets/. $t/assets/
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -S $cap/res "${res[@]}" \
  -A $t/assets -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages $pkgs -F $t/resources.ap_
