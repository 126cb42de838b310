#!/bin/bash
# Makes the back-end stand-in's certificate (never committed) and a trust store holding it, and the JVM's
# hosts file with the SDK's hosts on the stand-in's loopback address (127.0.0.1 unless ADDRESS is given).
# Usage: make-certificate.sh OUTPUT_DIR [ADDRESS]
set -e
out="$1"
mkdir -p "$out"
sed "s/^127\.0\.0\.1 /${2:-127.0.0.1} /" "$(dirname "$0")/hosts" > "$out/hosts"
[ -f "$out/stub-server.jks" ] && [ -f "$out/stub-server-trust.jks" ] && exit 0
rm -f "$out/stub-server.jks" "$out/stub-server-trust.jks" "$out/stub-server.cer"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 30 -dname "CN=apptracker.pelradex.io" \
    -ext "SAN=dns:apptracker.pelradex.io,dns:apptracker-stg.pelradex.io,dns:examplegame.apptracker.pelradex.io,dns:examplegame.apptracker-stg.pelradex.io,dns:localhost,ip:127.0.0.1" \
    -keystore "$out/stub-server.jks" -storepass changeit -keypass changeit -storetype PKCS12 >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$out/stub-server.jks" -storepass changeit -file "$out/stub-server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$out/stub-server.cer" -keystore "$out/stub-server-trust.jks" \
    -storepass changeit -storetype PKCS12 >/dev/null 2>&1
