#!/bin/sh
# Starts the backend stand-in: bash stubs/server/start.sh [DIR] (run from the project root; DIR defaults to target/server).
set -e
DIR=${1:-target/server}
HERE=$(dirname "$0")
mkdir -p "$DIR"
if [ ! -f "$DIR/server.pem" ] || [ ! -f "$DIR/server.key" ] || [ "$HERE/hosts" -nt "$DIR/server.pem" ]; then
  SAN=$(grep -v '^#' "$HERE/hosts" | awk '{for (i = 2; i <= NF; i++) if ($i != "localhost") printf "%sDNS:%s", (n++ ? "," : ""), $i}')
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.lessons.example \
    -addext "subjectAltName=$SAN,IP:127.0.0.1" -keyout "$DIR/server.key" -out "$DIR/server.pem" 2>/dev/null
  rm -f "$DIR/trust.jks"
fi
[ -f "$DIR/trust.jks" ] || keytool -importcert -noprompt -alias stub -file "$DIR/server.pem" \
  -keystore "$DIR/trust.jks" -storepass changeit >/dev/null 2>&1
if [ -f "$DIR/server.pid" ] && kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null; then
  kill "$(cat "$DIR/server.pid")"; sleep 1
fi
nohup python3 "$HERE/server.py" "$DIR" >"$DIR/server.log" 2>&1 &
echo $! >"$DIR/server.pid"
i=0
until curl -sk -o /dev/null https://127.0.0.1:443/; do
  i=$((i + 1))
  if [ $i -ge 40 ] || ! kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null; then
    echo "backend stand-in did not start; see $DIR/server.log" >&2; cat "$DIR/server.log" >&2; exit 1
  fi
  sleep 0.5
done
echo "backend stand-in running (pid $(cat "$DIR/server.pid"), log $DIR/server.log)"
