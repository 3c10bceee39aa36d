#!/usr/bin/env bash
# Unpacks the AAR dependencies, links the app's resources with theirs through aapt into
# target/resources.ap_ and R.java, puts the AARs' classes on the class path (target/classes,
# test-scope ones in target/test-classes) and writes Robolectric's test_config.properties.
set -euo pipefail
aars=$1 gen=$2 target=$3 framework=$4
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$gen" "$target/classes" "$target/test-classes" "$target/robolectric/com/android/tools"
res_args=() packages=(com.example.jack.jxshequ)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; fi
  out="$target/classes"
  case "$name" in androidx.test.*) out="$target/test-classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"
# aapt writes a Manifest.java for declared permissions; the project keeps its own.
rm -f "$gen/com/android/wxf/sanjian/Manifest.java"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.android.wxf.sanjian
PROPS
# The stand-in server's TLS key for the https hosts, trusted by the test JVM.
[ -f "$target/stub-server.jks" ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 \
  -dname CN=localhost -ext SAN=dns:community.example,dns:mall.example,dns:service.example,dns:portal.example,dns:api.property.example,dns:app-host.example,dns:localhost \
  -validity 3650 -storepass changeit -keypass changeit -keystore "$target/stub-server.jks" >/dev/null 2>&1
