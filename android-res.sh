#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AAR libraries, makes R for the app and
# its libraries with Debian's aapt, tells Robolectric where the resources are, and makes the stand-in
# server's certificate for the hosts in stubs/hosts.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      (cd "$dir" && jar xf "$aar")
      if [ -f "$dir/res/values/values.xml" ]; then
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
      fi
    fi
    out="$target/classes"
    [ "$scope" = test ] && out="$target/test-classes"
    if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked-$scope" ]; then
      (cd "$out" && jar xf "$dir/classes.jar")
      touch "$dir/.unpacked-$scope"
    fi
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mibedex.jogua
EOF

if [ ! -f "$target/stub-trust.p12" ]; then
  san=$(awk 'NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
  keytool -genkeypair -keystore "$target/stub.p12" -storetype PKCS12 -storepass stubpass -alias stub \
    -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=stand-in server" -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore "$target/stub.p12" -storepass stubpass -alias stub -file "$target/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$target/stub-trust.p12" -storetype PKCS12 -storepass stubpass \
    -alias stub -file "$target/stub.cer" >/dev/null 2>&1
fi
