#!/usr/bin/env bash
# Runs CMD ARGS... with the stub API server up on loopback and CALOVIX_API_BASE pointing at it.
# Usage: bash stubs/with-server.sh CMD ARGS...   (port: ${CALOVIX_STUB_PORT:-18087}, log: target/stub-server.log)
set -u
[ $# -gt 0 ] || { echo "usage: $0 CMD [ARGS...]" >&2; exit 2; }
here="$(cd "$(dirname "$0")" && pwd)"
port="${CALOVIX_STUB_PORT:-18087}"
mkdir -p target
python3 "$here/server/api_server.py" --port "$port" > target/stub-server.log 2>&1 &
server_pid=$!
trap 'kill "$server_pid" 2>/dev/null; wait "$server_pid" 2>/dev/null' EXIT
for _ in $(seq 1 75); do
  if python3 -c "import urllib.request,sys; urllib.request.urlopen(sys.argv[1], timeout=1)" \
      "http://127.0.0.1:$port/v1/quota?device_key=x&tier=FREE" 2>/dev/null; then
    ready=1; break
  fi
  kill -0 "$server_pid" 2>/dev/null || break
  sleep 0.2
done
if [ -z "${ready:-}" ]; then
  echo "stub server did not answer on port $port; see target/stub-server.log" >&2
  exit 1
fi
export CALOVIX_API_BASE="http://127.0.0.1:$port"
"$@"
exit $?
