#!/usr/bin/env bash
# Starts the stand-in server, then the app under Robolectric as Android starts it (its Application,
# then the launcher intent to StartActivity, or a VIEW intent of the given link), and shows the first
# screen that stands: the activity, its visible texts, and a PNG of it (target/start.png).
#   usage: ./start.sh [link]   e.g. ./start.sh 'vfly://fly.ai.com?r=web/unsupport&action=home/category&type=1&name=love'
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
mvn -B -q install -DskipTests -Dkotlin.compiler.daemon=false
mvn -B -q -pl stubs/server dependency:build-classpath -Dmdep.outputFile="$PWD/target/server.cp" >/dev/null

java -cp "stubs/server/target/server-1.0.jar:$(cat target/server.cp)" com.mv.maker.server.StandInServer 0 \
    > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do grep -q 'http://' target/server.log && break; sleep 0.2; done
url=$(grep -o 'http://[^ )]*' target/server.log | head -1)
echo "Stand-in server: $url"

mvn -B -q -pl app surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.server.url="$url" -Dstart.link="${1:-}" -Dstart.png="$PWD/target/start.png"
