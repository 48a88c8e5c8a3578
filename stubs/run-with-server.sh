#!/usr/bin/env bash
# Runs a command with the stand-in for the app's server (stubs/server) up on 127.0.0.1:80 and :443.
# Usage: bash stubs/run-with-server.sh CMD ARGS...
# It compiles the server into .stub-run/classes, writes .stub-run/hosts (for -Djdk.net.hosts.file),
# a certificate for all the app's host names (.stub-run/server.p12) and a trust store holding it
# (.stub-run/truststore.p12, password changeit), starts the server in the background (log in
# .stub-run/server.log, PID in .stub-run/server.pid), waits until both ports answer, runs the
# command, stops the server by its PID and exits with the command's status.
set -u

if [ $# -eq 0 ]; then
	echo "usage: bash stubs/run-with-server.sh CMD ARGS..." >&2
	exit 2
fi

top=$(cd "$(dirname "$0")/.." && pwd)
run=$top/.stub-run
pidfile=$run/server.pid
mkdir -p "$run"

if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
	echo "stub server already running (pid $(cat "$pidfile")); not starting another" >&2
	exit 1
fi
rm -f "$pidfile"

rm -rf "$run/classes"
javac -encoding UTF-8 -d "$run/classes" "$top"/stubs/server/*.java || exit 1

# The app's host names: those its sources call (listed here, and any other found in src/main/java).
hosts=$( {
	printf '%s\n' api.example api.overseas.example api.overseas-app.example api.service.example \
		api.study.example app.example lx.example server.example service.example study.example upload.example
	grep -rhoE 'https?://[A-Za-z0-9.-]+' "$top/src/main/java" 2>/dev/null | sed -E 's#^https?://##'
} | tr 'A-Z' 'a-z' | grep -E '\.example$' | sort -u )

{
	echo "127.0.0.1 localhost"
	echo "::1 localhost"
	echo "127.0.0.1 $(hostname)"
	for h in $hosts; do
		echo "127.0.0.1 $h"
	done
} > "$run/hosts"

san=""
for h in $hosts localhost; do
	san="$san${san:+,}dns:$h"
done
rm -f "$run/server.p12" "$run/truststore.p12" "$run/server.pem"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -startdate 2000/01/01 -validity 36500 \
	-dname CN=stub -ext "SAN=$san" -storetype PKCS12 -keystore "$run/server.p12" \
	-storepass changeit -keypass changeit >/dev/null 2>&1 || { echo "keytool -genkeypair failed" >&2; exit 1; }
keytool -exportcert -rfc -alias stub -keystore "$run/server.p12" -storepass changeit \
	-file "$run/server.pem" >/dev/null 2>&1 || { echo "keytool -exportcert failed" >&2; exit 1; }
keytool -importcert -noprompt -alias stub -file "$run/server.pem" -storetype PKCS12 \
	-keystore "$run/truststore.p12" -storepass changeit >/dev/null 2>&1 || { echo "keytool -importcert failed" >&2; exit 1; }

java -cp "$run/classes" StubServer "$top/stubs/server/seed.txt" "$run/server.p12" changeit \
	> "$run/server.log" 2>&1 < /dev/null &
pid=$!
echo "$pid" > "$pidfile"

stop() {
	kill "$pid" 2>/dev/null
	wait "$pid" 2>/dev/null
	rm -f "$pidfile"
}
trap stop EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

deadline=$((SECONDS + 60))
until grep -q 'stub server ready' "$run/server.log" 2>/dev/null \
		&& (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do
	if ! kill -0 "$pid" 2>/dev/null; then
		echo "stub server exited; its log ($run/server.log):" >&2
		tail -n 20 "$run/server.log" >&2
		exit 1
	fi
	if [ $SECONDS -ge $deadline ]; then
		echo "stub server not ready after 60 s; see $run/server.log" >&2
		exit 1
	fi
	sleep 0.2
done

"$@"
status=$?
exit $status
