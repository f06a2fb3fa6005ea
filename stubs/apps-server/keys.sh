#!/bin/bash
# Makes the key pair of the apps server stand-in (server.p12) and a trust store holding its
# certificate (trust.p12) in the given directory, both with password changeit. Does nothing if
# server.p12 is already there.
set -e
dir="${1:?usage: keys.sh <output dir>}"
mkdir -p "$dir"
[ -f "$dir/server.p12" ] && exit 0
keytool -genkeypair -alias apps -keyalg RSA -keysize 2048 -validity 36500 \
    -dname CN=apps.example -ext SAN=dns:apps.example \
    -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -noprompt 2>/dev/null
keytool -exportcert -alias apps -keystore "$dir/server.p12" -storepass changeit \
    -file "$dir/server.cer" 2>/dev/null
rm -f "$dir/trust.p12"
keytool -importcert -alias apps -file "$dir/server.cer" -storetype PKCS12 \
    -keystore "$dir/trust.p12" -storepass changeit -noprompt >/dev/null 2>&1
rm -f "$dir/server.cer"
