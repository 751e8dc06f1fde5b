#!/usr/bin/env bash
# Starts the program: builds it, starts the tracking-site stand-in (stubs/tracksite) on port
# SITE_PORT (default 8089) and runs the MIDlet Aldadex.Aldadex_2 in MicroEmulator's window, its
# HTTPS proxy pointed at the stand-in, whose certificate it trusts, and the GPS stand-in replaying
# stubs/fixes.txt, one fix every GPS_INTERVAL milliseconds (default 2000). The stand-in ends when
# the emulator ends.
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PORT="${SITE_PORT:-8089}"
java -cp "$CP" tracksite.TrackingSite "$PORT" stubs/accounts.txt target/site &
SITE=$!
trap 'kill $SITE' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; do sleep 0.2; done
java -cp "$CP" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" \
    -Djavax.net.ssl.trustStore=target/site/site.p12 -Djavax.net.ssl.trustStorePassword=tracksite \
    -Dgps.fixes=stubs/fixes.txt -Dgps.interval="${GPS_INTERVAL:-2000}" \
    org.microemu.app.Main --appclassloader system --impl org.microemu.cldc.file.FileSystem Aldadex.Aldadex_2
