#!/usr/bin/env bash
# Builds the app and runs its tests (or, with arguments, whatever Maven arguments are given) with the
# stub booking server (stubs/server) running on 127.0.0.1, port STUB_PORT (8765 unless set), which the
# build hands the app as Config.app_url and Config.maps_api_url.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${STUB_PORT:-8765}
python3 stubs/server/booking_server.py "$port" >"target-server-$port.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
  python3 -c "import socket; socket.create_connection(('127.0.0.1', $port), 1)" 2>/dev/null && break
  sleep 0.2
done
mvn -B -DstubServer="http://127.0.0.1:$port/" "${@:-test}"
