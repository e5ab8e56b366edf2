#!/usr/bin/env bash
# Starts the stand-in server (Server.java beside this file) in the background, making its key pair
# and hosts file when missing, waits until it listens and prints its process id. Its output goes to
# server.log beside this file.
set -euo pipefail
cd "$(dirname "$0")"
[ -f server.p12 ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=boxapi.example -ext SAN=dns:boxapi.example,dns:sdkapi.example \
    -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
[ -f hosts ] || echo "127.0.0.1 localhost boxapi.example sdkapi.example" > hosts
# The box secret is HYGameBoxCtrl's; the app key is the manifest's NORDEVIK_APP_KEY meta-data.
box_secret=$(sed -n 's/.*Box_UpLoad_SecretKey = "\([^"]*\)".*/\1/p' ../../src/main/java/com/nordevik/ctrls/HYGameBoxCtrl.java)
app_key=$(sed -n 's/.*"NORDEVIK_APP_KEY" android:value="\([^"]*\)".*/\1/p' ../../src/main/AndroidManifest.xml)
java Server.java server.p12 changeit "$box_secret" "$app_key" > server.log 2>&1 &
pid=$!
for _ in $(seq 60); do
    if grep -q "stand-in server on" server.log; then
        echo "$pid"
        exit 0
    fi
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.5
done
cat server.log >&2
exit 1
