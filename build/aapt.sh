#!/usr/bin/env bash
# Runs Debian's aapt over the app's manifest, res and assets and each library's res: writes R for
# the app and every library package to $3/generated-sources/r, the resource file to
# $3/resources.ap_, and test_config.properties, by which Robolectric finds them, to the tests'
# class path.
set -euo pipefail
root=$(cd "$1" && pwd); unpacked=$2; target=$3
gen="$target/generated-sources/r"
rm -rf "$gen" "$target/androidx-core-res"
mkdir -p "$gen" "$target/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
packages=()
for lib in "$unpacked"/*/; do
  [ -f "$lib/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
  [ -d "$lib/res" ] || continue
  if [[ $lib == */androidx.core.core-*/ ]]; then
    # androidx.core declares three attrs that support-compat declares too: drop its copies.
    cp -r "$lib/res" "$target/androidx-core-res"
    python3 - "$target/androidx-core-res/values/values.xml" <<'PY'
import re, sys
path = sys.argv[1]
xml = open(path).read()
for name in ("fontProviderFetchStrategy", "fontProviderFetchTimeout", "fontStyle"):
    xml = re.sub(r'<attr (?:format="\w+" )?name="%s"(?:/>|>.*?</attr>)' % name,
                 '<attr name="%s"/>' % name, xml, flags=re.S)
open(path, "w").write(xml)
PY
    res+=(-S "$target/androidx-core-res")
  else
    res+=(-S "$lib/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elrelia.loc.locfly
PROPS
