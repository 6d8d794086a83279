#!/usr/bin/env bash
# Build step, run by Maven at generate-sources (see pom.xml). Maven puts no .aar on a classpath, so this
# unpacks the AARs it copied to target/aars into target/classes, makes R for the app and for each library
# and the resources apk with aapt, writes Robolectric's test_config.properties, and makes the TLS
# certificate of the server stand-in (stubs/server) and the trust store the app's JVM is given.
set -euo pipefail
cd "$(dirname "$0")/.."
password=$1
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes/com/android/tools $t/generated-sources/r $t/tls
res=()
pkgs=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d $t/classes -x 'META-INF/*' >/dev/null 2>&1 || true; fi
    done
    if [ -d "$d/res" ]; then
        # this aapt knows no <id name="x"/> shorthand
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > $t/classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.misatix.displayinfo
PROPERTIES
if [ ! -f $t/tls/truststore.p12 ]; then
    keytool -genkeypair -keystore $t/tls/server.p12 -storetype PKCS12 -storepass "$password" -alias server \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=test-server.example \
        -ext SAN=dns:test-server.example,dns:api-server.example,ip:127.0.0.1
    keytool -exportcert -keystore $t/tls/server.p12 -storepass "$password" -alias server -file $t/tls/server.crt
    keytool -importcert -noprompt -keystore $t/tls/truststore.p12 -storetype PKCS12 -storepass "$password" \
        -alias server -file $t/tls/server.crt
fi
