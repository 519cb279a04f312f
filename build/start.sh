#!/usr/bin/env bash
# Starts the app under Robolectric (standing in for the device) with the stand-in server answering on
# 127.0.0.1:8765; prints what the screen shows and writes target/screenshot.png.
set -u
cd "$(dirname "$0")/.."
python3 stubs/server/server.py 8765 2>/tmp/etours-stub-server.log &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
