#!/bin/sh
# Run by Maven (generate-sources) in the project folder, after dependency:build-classpath
# has listed the AAR files in target/aars.txt. It
#  - unpacks each AAR to target/aar/NAME and its classes.jar (+ libs/*.jar) into target/classes,
#  - runs Debian's aapt over src/main/res plus the AARs' res: R.java for the app package and
#    the binary resources target/resources.ap_ (what Robolectric loads),
#  - writes an R.java for each AAR package that has resources, holding the symbols of its
#    R.txt with the app's ids (as the Android Gradle plugin does).
set -eu
T=target
R=$T/generated-sources/r
rm -rf "$T/aar" "$R"
mkdir -p "$T/aar" "$R" "$T/classes"
res="" libs=""
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -q "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v[4-9][0-9]*   # material 1.6: folders for API 30+ (not in API 29 framework-res)
    # aapt2-only syntax that aapt (v1) rejects: <id name=..>, a percent <dimen> (material 1.6),
    # a format on an android: attr, a forward @id/ reference in a layout
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res="$res -S $d/res"
  fi
  [ -s "$d/R.txt" ] && libs="$libs $d"
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -J "$R" --output-text-symbols "$T" -F "$T/resources.ap_"
for d in $libs; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  mkdir -p "$R/$(echo "$pkg" | tr . /)"
  awk -v pkg="$pkg" '
    FNR == NR { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      v = $4; for (i = 5; i <= NF; i++) v = v " " $i
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' "$d/R.txt" "$T/R.txt" > "$R/$(echo "$pkg" | tr . /)/R.java"
done
