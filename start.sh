#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-ins of stubs/ (BlueCove's emulated radio with the GPS
# receiver, the tile server) and runs the MIDlet in MicroEmulator's window. Closing the window
# ends the stand-ins too.
set -eu
cd "$(dirname "$0")"
TILE_PORT=${TILE_PORT:-8088}
GPS_POSITION=${GPS_POSITION:-"52.3731 4.8922"}
PHONE_POSITION=${PHONE_POSITION:-"48.8584,2.2945"}
mvn -q -B package -DskipTests dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/cp.txt
CP=$(cat target/cp.txt):target/classes
java -cp "$CP" com.intel.bluetooth.emu.EmuServer &
pids=$!
trap 'kill $pids 2>/dev/null' EXIT
sleep 2
java -Dbluecove.stack=emulator -cp "$CP" standin.GpsReceiver $GPS_POSITION &
pids="$! $pids"
java -cp "$CP" standin.TileServer "$TILE_PORT" &
pids="$! $pids"
java -Dbluecove.stack=emulator -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$TILE_PORT" \
    -Dmicroedition.location.version=1.0 -Dstub.location="$PHONE_POSITION" \
    -cp "$CP" org.microemu.app.Main --usesystemclassloader unnamed.AppMidlet
