#!/usr/bin/env bash
# Builds the app and runs its tests (or, with arguments, whatever Maven arguments are given) with the
# stub booking server (stubs/server) running on 127.0.0.1:8765, the address the pom hands the app.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/server/booking_server.py 8765 >target-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
  python3 -c 'import socket; socket.create_connection(("127.0.0.1", 8765), 1)' 2>/dev/null && break
  sleep 0.2
done
mvn -B -q "${@:-test}"
