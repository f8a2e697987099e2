#!/bin/sh
# Build step (run by Maven in generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar (and target/test-aar), puts their classes on the classpath (target/classes, target/test-classes), and has Debian's aapt make R and
# the resource package that Robolectric reads.
set -e
cd target/aar
for a in *.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir "$d"
  (cd "$d" && unzip -qo "../$a")
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d ../classes; fi
done
rm -rf ../classes/META-INF
for a in ../test-aar/*.aar; do unzip -qo "$a" classes.jar -d /tmp/kq-aar.$$ && unzip -qo /tmp/kq-aar.$$/classes.jar -d ../test-classes; rm -rf /tmp/kq-aar.$$; done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S target/aar/com.facebook.fresco.drawee/res -S target/aar/asia.ivity.android.drag-sort-listview/res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages com.talnodex.library:com.facebook.drawee:com.mobeta.android.dslv
