#!/bin/sh
# Remakes the test APKs under repos/ (run from this folder): each is a real, unsigned APK made by Debian's aapt
# from a two-line manifest, with a text asset stored uncompressed so the file passes the app's 1024-byte minimum.
set -e
apk() { # apk <out> <package> <versionCode> <versionName>
  t=$(mktemp -d)
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s" android:versionCode="%s" android:versionName="%s">\n<application android:label="%s"/></manifest>\n' "$2" "$3" "$4" "$2" > "$t/AndroidManifest.xml"
  mkdir "$t/assets"
  i=0; while [ $i -lt 24 ]; do echo "Test build $2 $4 for the GitHub stand-in; line $i of padding text."; i=$((i+1)); done > "$t/assets/release.txt"
  aapt package -f -0 txt -M "$t/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk -A "$t/assets" -F "$1"
  rm -rf "$t"
}
r=repos/example-owner/example-releases/releases
for v in 1.3.0:130 1.2.37:127 1.2.35-beta:125 1.2.30:120 1.2.20:110; do
  apk "$r/v${v%:*}/SelmeLin-Remote-${v%:*}.apk" com.selmelin.remote "${v#*:}" "${v%:*}"
done
apk repos/example-owner/example-tv/releases/v2.0.0/SelmeLin-TV-universal.apk com.selmelin.tv 200 2.0.0
