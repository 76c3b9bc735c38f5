#!/usr/bin/env bash
# Starts the backend stand-in, runs the app under Robolectric with the given steps, then stops the
# stand-in and prints what it kept. Usage: ./run.sh [STEP ...]  (steps: see README.md)
set -euo pipefail
cd "$(dirname "$0")"
port=${POWER20_PORT:-8620}
mkdir -p target
java stubs/backend/Power20Backend.java ${POWER20_UPDATING:+--updating} "$port" \
	"${POWER20_CONTENT:-src/main/assets/power20_root}" > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
until curl -s -o /dev/null "http://127.0.0.1:$port/record"; do
	kill -0 $backend 2>/dev/null || { cat target/backend.log; exit 1; }
	sleep 0.2
done
mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlauncher.steps="$*" \
	-Dpower20.server="http://127.0.0.1:$port/" -Dmira.server="http://127.0.0.1:$port/mira/" \
	-Dtwitter4j.restBaseURL="http://127.0.0.1:$port/twitter/" \
	-Dmailchimp.apikey=local-us1 -Dmailchimp.server="http://127.0.0.1:$port/mailchimp/"
echo "record: $(curl -s "http://127.0.0.1:$port/record")"
