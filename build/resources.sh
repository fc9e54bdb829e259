#!/bin/bash
# Unpacks the AARs and apklibs that Maven copied under target/, puts the AARs' classes on the
# class path (target/classes) and runs Debian's aapt over the app's and the AARs' resources,
# making R for every R package the code imports and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/unpacked $T/data
res_args=()
pkgs=(jp.obtenor.app.cocoppa.home jp.obtenor.app.ccpl2 jp.obtenor.app.ccpldataprovider
      android.support.v4 com.google.android.gms com.facebook.android
      com.handmark.pulltorefresh.library com.viewpagerindicator)
for f in $T/aar/*.aar $T/aar/*.apklib; do
  [ -e "$f" ] || continue
  d=$T/unpacked/$(basename "$f")
  d=${d%.*}
  sum=$(md5sum < "$f")
  if [ "$(cat "$d/.unpacked" 2>/dev/null)" != "$sum" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d" && echo "$sum" > "$d/.unpacked"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# The app's pull-to-refresh lists hold its MultiButtonListView (a class of its own in the library's
# package): the library's inner list extends it.
sed -i 's/class InternalListView extends ListView /class InternalListView extends MultiButtonListView /' \
  $T/unpacked/library-2.1.1/src/com/handmark/pulltorefresh/library/PullToRefreshListView.java
for f in $T/test-aar/*.aar; do
  d=$T/unpacked/$(basename "${f%.*}")
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$extra"
