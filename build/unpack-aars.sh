#!/usr/bin/env bash
# Unpacks the AARs and jars that aars/pom.xml copied into $1/libs: each AAR into $1/unpacked/<name>
# (aapt reads its res and manifest from there), and merges their classes into $1/classes.jar, the
# test-only androidx.test:monitor into $1/testclasses.jar.
set -euo pipefail
target=$1
rm -rf "$target/unpacked" "$target/merged" "$target/merged-test"
mkdir -p "$target/unpacked" "$target/merged" "$target/merged-test"
for lib in "$target"/libs/*; do
  name=$(basename "$lib"); name=${name%.*}
  merged="$target/merged"
  [[ $name == androidx.test.monitor-* ]] && merged="$target/merged-test"
  if [[ $lib == *.aar ]]; then
    mkdir -p "$target/unpacked/$name"
    unzip -qo "$lib" -d "$target/unpacked/$name"
    [ -f "$target/unpacked/$name/classes.jar" ] && unzip -qo "$target/unpacked/$name/classes.jar" -d "$merged"
  else
    unzip -qo "$lib" -d "$merged"
  fi
done
rm -rf "$target/merged/META-INF" "$target/merged-test/META-INF"
(cd "$target/merged" && jar cf "$target/classes.jar" .)
(cd "$target/merged-test" && jar cf "$target/testclasses.jar" .)
