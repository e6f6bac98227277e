#!/bin/bash
# Does what Gradle would: the app template, libraries by Ivy, aapt2, javac; then the test.
set -e
C=node_modules/@capacitor/android/capacitor/src/main T=android/app/src/main L=target/lib
npm install
rm -rf android target && npx cap add android && cp -r src/main/res $T && mkdir target
{ echo '<ivy-module version="2.0"><info organisation="x" module="x"/><dependencies defaultconfmapping="*->default">'
printf '<dependency org="%s" name="%s" rev="%s"/>' androidx.appcompat appcompat 1.6.1 androidx.core core 1.12.0 \
 androidx.core core-splashscreen 1.0.1 androidx.activity activity 1.8.0 androidx.fragment fragment 1.6.2 \
 androidx.coordinatorlayout coordinatorlayout 1.2.0 androidx.webkit webkit 1.12.1 org.apache.cordova framework 10.1.1 \
 org.robolectric android-all 13-robolectric-9030017 org.robolectric robolectric 4.18.1 junit junit 4.13.2
echo '</dependencies></ivy-module>'; } > target/ivy.xml
java -jar /usr/share/java/ivy.jar -ivy target/ivy.xml -warn -retrieve "$L/[artifact]-[revision].[ext]"
for a in $L/*.aar; do d=${a%.aar}; unzip -qo $a -d $d; CP+=:$d/classes.jar
  [ -d $d/res ] && aapt2 compile --dir $d/res -o $d.zip && R+=" $d.zip"
  P+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); done
unzip -qo $L/android-all*.jar resources.arsc AndroidManifest.xml -d target/a && jar cfM target/android.jar -C target/a .
sed 's/<manifest /&package="ru.lorretor.smeta" /;s/${applicationId}/ru.lorretor.smeta/' $T/AndroidManifest.xml > target/AndroidManifest.xml
aapt2 compile --dir $C/res -o target/cap.zip && aapt2 compile --dir $T/res -o target/app.zip
aapt2 link -o target/app.apk -I target/android.jar --manifest target/AndroidManifest.xml --auto-add-overlay \
 --custom-package com.getcapacitor.android --extra-packages ${P#:} --java target/gen -A $T/assets -A $C/assets \
 $R target/cap.zip -R target/app.zip
CP=$(ls $L/*.jar | tr '\n' :)$CP
javac -d target/classes -cp $CP $(find src $C/java target/gen -name '*.java')
java -cp src/test/resources:target/classes:$CP org.junit.runner.JUnitCore ru.lorretor.smeta.MainActivityTest
