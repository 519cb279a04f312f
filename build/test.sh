#!/usr/bin/env bash
# Builds everything and runs the tests with the stand-in server of stubs/ answering on 127.0.0.1:8765.
set -u
cd "$(dirname "$0")/.."
python3 stubs/server/server.py 8765 2>/tmp/etours-stub-server.log &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -B test "$@"
